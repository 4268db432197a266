/*
 * Gift of an app from getGifts: its name and its content text.
 */
package com.belmetra.app.bean;

import java.io.Serializable;

public class Gift implements Serializable {
    private String name;
    private String content;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
