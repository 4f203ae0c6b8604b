/*
 * Stand-in for the analytics-router library's model (wbmdsimullytics), not served anywhere: the
 * user id routed to one platform.
 */
package com.beltenex.wbmdsimullytics.model;

public class PlatformUserConfig {

    private final String name;
    private final String userId;

    public PlatformUserConfig(String name, String userId) {
        this.name = name;
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }
}
