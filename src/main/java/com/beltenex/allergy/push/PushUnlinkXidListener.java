/*
 * Callback contract reporting whether an unlink request succeeded or failed.
 */
package com.beltenex.allergy.push;

public interface PushUnlinkXidListener {
    void onUnlinkXidSuccess();
    void onUnlinkXidFailure();
}
