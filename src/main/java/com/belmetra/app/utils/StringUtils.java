package com.belmetra.app.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.Locale;

/**
 * Number and text formats of the lists and the detail screen.
 */
public class StringUtils {

    /** Up to 999 as it is, above that "999+". */
    public static String formatComments(int comments) {
        return comments > 999 ? "999+" : String.valueOf(comments);
    }

    /** Below 10000 as it is, then in 万 and 亿 with one decimal: 12345 gives "1.2万". */
    public static String formatDownloads(int downloads) {
        if (downloads < 10000) {
            return String.valueOf(downloads);
        } else if (downloads < 100000000) {
            return String.format(Locale.US, "%.1f万", downloads / 10000f);
        }
        return String.format(Locale.US, "%.1f亿", downloads / 100000000f);
    }

    /** The speed in KB/s: "512K/s", and from 1024 on "1.5M/s". */
    public static String formatDownloadSpeed(float speed) {
        if (speed < 1024) {
            return String.format(Locale.US, "%.0fK/s", speed);
        }
        return String.format(Locale.US, "%.1fM/s", speed / 1024);
    }

    public static String formatNumbersToK(int number, int max) {
        return formatNumbersToK(number, max, true);
    }

    /** Up to max as it is, above it in thousands: 12345 gives "12.3K", or "12K" without decimal. */
    public static String formatNumbersToK(int number, int max, boolean decimal) {
        if (number <= max) {
            return String.valueOf(number);
        }
        return decimal ? String.format(Locale.US, "%.1fK", number / 1000f) : (number / 1000) + "K";
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(text, text));
    }
}
