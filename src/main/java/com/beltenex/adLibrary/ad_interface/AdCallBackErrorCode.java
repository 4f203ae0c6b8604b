package com.beltenex.adLibrary.ad_interface;

/**
 * Signals the library sends to the app through IAppAdCallBack.onError, telling it how to recover.
 */
public enum AdCallBackErrorCode {
	/** Make the ad container view invisible
     *
     */
    REMOVE_AD, //Make the ad view invisible
    /**
     * application should run notifyDataSetChanged() on adapter 
     */
    NOTIFY_DATA_SET_CHANGED; //Adapter notifyDataSetChanged
}
