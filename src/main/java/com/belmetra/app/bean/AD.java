/*
 * Advert from getADList; only its picture URL is kept.
 */
package com.belmetra.app.bean;

import java.io.Serializable;

public class AD implements Serializable {
    public String picUrl;
}
