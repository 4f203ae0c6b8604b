/*
 * Shared base for ad handlers: holds an identifying UUID string and an optional listener for
 * callbacks run in submitted order.
 */
package com.beltenex.adLibrary.ad_sdk_handler;

import com.beltenex.adLibrary.ExecuteCallbacksInSubmittedOrderListener;

import java.util.UUID;

/**
 * Base class for ad handlers; each handler gets a random GUID on creation.
 */
public abstract class AdHandler {
    private String guid;

    private ExecuteCallbacksInSubmittedOrderListener executeCallbacksInSubmittedOrderListener;

    public void setExecuteCallbacksInSubmittedOrderListener(
            ExecuteCallbacksInSubmittedOrderListener executeCallbacksInSubmittedOrderListener) {
        this.executeCallbacksInSubmittedOrderListener = executeCallbacksInSubmittedOrderListener;
    }

    public AdHandler() {
        guid = UUID.randomUUID().toString();
    }

    public String getGuid() {
        return guid;
    }

    /**
     * Replaces the random id from the constructor with a caller-chosen one.
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

}
