/*
 * Holds a fixed title that the tab layout library reads through getTabTitle.
 */
package com.belmetra.app.ui.widgets;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * A tab with a title only.
 */
public class TabEntity implements CustomTabEntity {

    private final String title;

    public TabEntity(String title) {
        this.title = title;
    }

    @Override
    public String getTabTitle() {
        return title;
    }
}
