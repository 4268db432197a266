/*
 * One entry of the getSearchKeywords reply: just the keyword text.
 */
package com.belmetra.app.bean;

import java.io.Serializable;

public class AppSearchKeyword implements Serializable {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }
}
