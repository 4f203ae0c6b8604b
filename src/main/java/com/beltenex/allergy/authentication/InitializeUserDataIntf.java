package com.beltenex.allergy.authentication;

/**
 * Notified once loading the user data has ended, whether it worked or not.
 */
public interface InitializeUserDataIntf {

    /**
     * <b>Description </b> : Callback when user data fetched successfully or failed.
     * @param isSuccess
     */
    public void didFinishInitializingUserData(boolean isSuccess);

}
