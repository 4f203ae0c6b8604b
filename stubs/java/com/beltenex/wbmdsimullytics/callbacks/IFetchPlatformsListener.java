/*
 * Stand-in for the analytics-router library's callback (wbmdsimullytics), not served anywhere:
 * receives the names of the configured platforms.
 */
package com.beltenex.wbmdsimullytics.callbacks;

import java.util.List;

public interface IFetchPlatformsListener {
    void onPlatformsFetched(List<String> platforms);
}
