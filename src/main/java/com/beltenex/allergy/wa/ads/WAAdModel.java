package com.beltenex.allergy.wa.ads;

import android.app.Activity;
import android.os.Bundle;

import com.beltenex.allergy.AdConstantsAllergy;
import com.beltenex.allergy.util.SharedPreferenceUtil;

public class WAAdModel {

    /**
     * Resets the ad session key when the app comes back after at least 30 minutes
     * since the stored background time.
     *
     * @param activity_ the activity whose intent extras are checked
     */
    public static void updateAdSessionCount(Activity activity_){

        // The result is discarded, so this read has no effect on the session logic below.
        SharedPreferenceUtil.getBooleanFromSP(activity_, "background", false);

        Bundle extras = activity_.getIntent().getExtras();
        // Defaults to true so a launch without extras is treated like a return to a running app.
        Boolean isAppNotFinishes = true;

        if(extras!= null){
            isAppNotFinishes = extras.getBoolean("FirstTime", true);
        }

        if(isAppNotFinishes) {
            Long previousBackgroundTime = SharedPreferenceUtil.getLongFromSP(activity_, "background_time", -1L);
            // -1 means no background time was ever stored, so nothing is reset.
            if(previousBackgroundTime != -1L){
                long timeFromBackGround = System.currentTimeMillis() - previousBackgroundTime;
                // 1800000 ms is 30 minutes; a gap of exactly 30 minutes already resets the key.
                if (timeFromBackGround >= 1800000L){
                    // reset the session key because user return after 30 mins of app
                    AdConstantsAllergy.updateSessionKey(activity_);
                }
            }
        }
    }
}
