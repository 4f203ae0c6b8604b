package com.beltenex.adLibrary;

import com.beltenex.adLibrary.ad_sdk_handler.AdHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs ad result callbacks in the order their requests were queued, holding early results until
 * all earlier ones have arrived. Not synchronized, so it should be used from one thread.
 */
public class ExecuteCallbacksInSubmittedOrderListener {

    private List<String> requestQueue = new ArrayList<String>();

    private class AdCallbackWrapper {
        public String guid;
        public Runnable callback;
    }

    private List<AdCallbackWrapper> callbacksForLaterUnordered = new ArrayList<AdCallbackWrapper>();

    public void queueRequest(String guid) {
        // A null guid is never queued, so its result runs without regard to order.
        if (guid != null) {
            requestQueue.add(guid);
        }
    }

    public void onAdLoaded(AdHandler adHandler) {
        handleCallbackResult(adHandler.getGuid(), new Runnable() {
            @Override
            public void run() {
                // No-op
            }
        });
    }

    public void onAdFailed(AdHandler adHandler) {
        handleCallbackResult(adHandler.getGuid(), new Runnable() {
            @Override
            public void run() {
                // No-op
            }
        });
    }

    private void handleCallbackResult(String guid, Runnable runnable) {
        if (requestQueue.size() > 0) {
            String frontRequest = requestQueue.get(0);
            // Only a result for the front request runs now; it may then unblock results held
            // behind it.
            if (frontRequest.equals(guid)) {
                // we can execute right away, since this is the first submitted in the queue
                requestQueue.remove(0);
                runnable.run();
                runQueuedCallbacks();
            } else {
                // queue until the time comes that we have the correct order
                AdCallbackWrapper adCallbackWrapper = new AdCallbackWrapper();
                adCallbackWrapper.guid = guid;
                adCallbackWrapper.callback = runnable;
                // Held until every earlier request has reported. A guid that was never queued
                // waits here forever while the queue is not empty.
                callbacksForLaterUnordered.add(adCallbackWrapper);
            }
        } else {
            // no requests in our queue; execute the callback without regard to ordering
            runnable.run();
        }
    }

    private void runQueuedCallbacks() {
        // Drains the queue front to back and stops at the first request with no stored result, so
        // order is kept. For example, with queue A,B,C and stored results for C and B, A's result
        // runs A, B and then C.
        while (requestQueue.size() > 0) {
            String guid = requestQueue.get(0);
            AdCallbackWrapper adCallbackWrapper = null;
            if (guid != null) {
                adCallbackWrapper = findCallbackInList(guid);
            }
            if (adCallbackWrapper != null) {
                // we found a required callback
                requestQueue.remove(guid); // remove it from requestQueue
                callbacksForLaterUnordered.remove(adCallbackWrapper); // remove it from callbacksForLater
                adCallbackWrapper.callback.run();
            } else {
                // we stop at the first instance where we can't find the request
                break;
            }
        }
    }

    private AdCallbackWrapper findCallbackInList(String guid) {
        AdCallbackWrapper result = null;
        for (AdCallbackWrapper entry : callbacksForLaterUnordered) {
            if (guid.equals(entry.guid)) {
                result = entry;
                break;
            }
        }
        return result;
    }
}
