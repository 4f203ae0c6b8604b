/*
 * Fetches update information in the background and hands it to a listener on the main thread.
 * doInBackground ignores its parameters and calls ContentUpdateServices.getAppUpdatesInfo up to
 * three times, pausing two seconds after each null result. onPostExecute passes the first non-null
 * result to the listener. If every try returns null, or an exception escapes the loop, nothing is
 * delivered.
 */
package com.beltenex.core;

import android.os.AsyncTask;

import com.beltenex.allergylib.webservices.ContentUpdateServices;
import com.beltenex.allergylib.webservices.beans.UpdateData;

public class GetURLContentsTask extends AsyncTask<String , Double, UpdateData> {
    private GetURLContentsListener getURLContentsListener;
    private int numOfTry = 0;

    @Override
    protected UpdateData doInBackground(String... params) {
        UpdateData uD = null;
        try {
            while (numOfTry < 3) {
                uD = ContentUpdateServices.getAppUpdatesInfo();
                if (uD != null) return uD;

                numOfTry++;

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // An interrupted pause is only logged, and the loop goes on to the next try.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uD;
    }

    @Override
    protected void onPostExecute(UpdateData result) {
        if(result != null){
            callback(result);
        }
    }

    private void callback(UpdateData uD){
        if(getURLContentsListener != null){
            getURLContentsListener.onContentsDownloaded(uD);
        }
    }

    public void setGetURLContentsListener(GetURLContentsListener listener) {
        this.getURLContentsListener = listener;
    }

    public GetURLContentsListener getGetURLContentsListener() {
        return getURLContentsListener;
    }
}
