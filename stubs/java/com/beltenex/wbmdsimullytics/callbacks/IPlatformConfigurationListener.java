/*
 * Stand-in for the analytics-router library's callback (wbmdsimullytics), not served anywhere:
 * receives one platform's user configuration.
 */
package com.beltenex.wbmdsimullytics.callbacks;

import com.beltenex.wbmdsimullytics.model.PlatformUserConfig;

public interface IPlatformConfigurationListener {
    void onPlatformConfigurationReceived(PlatformUserConfig platformUserConfig);
}
