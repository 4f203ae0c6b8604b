/*
 * Lets a handler ask its owner to cancel a running timer.
 */
package com.beltenex.adLibrary.ad_sdk_handler;

public interface IAdLibraryCallback {
    public void cancelTimer();
}
