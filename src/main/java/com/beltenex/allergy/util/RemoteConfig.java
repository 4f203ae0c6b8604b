/*
 * Wraps the shared Firebase Remote Config instance. The constructor sets the minimum fetch
 * interval and loads in-app defaults from an XML resource. Later, fetchRemoteConfig fetches new
 * values and activates them only if the fetch succeeds.
 */
package com.beltenex.allergy.util;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.beltenex.allergy.R;

public class RemoteConfig {
    FirebaseRemoteConfig mFirebaseRemoteConfig;
    //Default 6 hours
    long cacheExpiration = 3 * 2 * 60 * 60;

    public RemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(cacheExpiration)
                .build();
        // The settings are applied asynchronously; the constructor does not wait for them.
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    public void fetchRemoteConfig(final Activity activity) {
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // On failure nothing is activated, so the previously active values or the
                        // XML defaults stay in use.
                        if (task.isSuccessful()) {
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            mFirebaseRemoteConfig.activate();
                        }
                    }
                });
    }

}
