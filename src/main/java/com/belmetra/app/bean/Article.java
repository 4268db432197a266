/*
 * Article of an app from getArticles; only the title is kept.
 */
package com.belmetra.app.bean;

import java.io.Serializable;

public class Article implements Serializable {
    private String title;

    public String getTitle() {
        return title;
    }
}
