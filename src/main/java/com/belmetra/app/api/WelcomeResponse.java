/*
 * Start-up reply; only its config, the store's own newest release, is read.
 */
package com.belmetra.app.api;

import com.belmetra.app.bean.AppConfig;

public class WelcomeResponse {
    private AppConfig config;

    public AppConfig getConfig() {
        return config;
    }
}
