package com.beltenex.allergy;

import android.os.Message;

/**
 * Callback used to process an android.os.Message.
 */
public interface ApplicationMessageHandler {
    
    /**
     * @param message Message to handle
     * @return if we handled the message
     */
    
    public boolean handleMessage(Message message);
}
