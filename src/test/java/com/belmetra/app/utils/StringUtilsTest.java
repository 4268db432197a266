/*
 * Pins the unit boundaries of StringUtils' number formats. Comments cap at 999+, downloads switch
 * to 万 at 10000 and to 亿 at 100000000, and the K format applies above the given threshold, with
 * one decimal unless the third argument is false. Speed switches from K/s to M/s at 1024.
 */
package com.belmetra.app.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StringUtilsTest {

    @Test
    public void countsSwitchUnitsAtTheirBoundaries() {
        assertEquals("999", StringUtils.formatComments(999));
        assertEquals("999+", StringUtils.formatComments(1000));
        assertEquals("9999", StringUtils.formatDownloads(9999));
        assertEquals("1.0万", StringUtils.formatDownloads(10000));
        assertEquals("1.0亿", StringUtils.formatDownloads(100000000));
        assertEquals("9999", StringUtils.formatNumbersToK(9999, 9999));
        assertEquals("12.3K", StringUtils.formatNumbersToK(12345, 9999));
        assertEquals("12K", StringUtils.formatNumbersToK(12345, 9999, false));
    }

    @Test
    public void speedSwitchesToMegabytesAt1024K() {
        assertEquals("1023K/s", StringUtils.formatDownloadSpeed(1023));
        assertEquals("1.0M/s", StringUtils.formatDownloadSpeed(1024));
    }
}
