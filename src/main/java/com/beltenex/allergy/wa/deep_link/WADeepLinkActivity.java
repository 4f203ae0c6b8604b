package com.beltenex.allergy.wa.deep_link;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beltenex.allergy.R;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.wa.WASplashActivity;
import com.beltenex.allergy.wa.home.WAHomeActivity;
import com.beltenex.allergy.wa.startup.WAStartupManager;

import java.util.HashMap;
import java.util.Map;

public class WADeepLinkActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deep_link);

        Intent intent = getIntent();

        // Assumes the launch intent carries data; getActionData parses the Uri without a null
        // check.
        WADeepLinkAction action = WAHandleDeepLinkUrl.getActionData(intent.getData());
        // As task root nothing of the app is running, so the data is saved first and then the
        // normal startup path is taken.
        if (isTaskRoot()) {
            //No activities in back stack
            //Start up default startup activity
            WAHandleDeepLinkUrl.passDataToHomeActivity(this, action);
            startUpApp();
        } else {
            if (isLastActivityHome())
            {
                //Home was the last activity started, it picks up the stored deep link data
                WAHandleDeepLinkUrl.passDataToHomeActivity(this, action);
                // Home is finishing and will not read the stored data, so the app is started fresh
                // to pick it up.
                if (WAStartupManager.getInstance().wasMainActivityFinishing()) {
                    //Main activity was finishing, start up as if this were the task root
                    startUpApp();
                }
            } else {
                //Return to the home activity, clearing the activities above it,
                //so it shows the deep link content.
                WAHandleDeepLinkUrl.passDataToHomeActivity(this, action);
                Intent intent1 = new Intent(this, WAHomeActivity.class);
                // CLEAR_TOP brings the existing home screen forward and closes what is above it
                // instead of adding another copy.
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent1);
            }
        }

        sendMetric();
        // This activity only routes the link and never stays on screen.
        finish();
    }

    private void sendMetric() {
        Map<String, String> appMetricsMap = new HashMap<>();
        appMetricsMap.put("prop20", "analytics.example/app-alg-notification/notification_alg-external");
        Tracking.getInstance(this).OmnitureTrackingAdHoc(appMetricsMap);
    }

    private boolean isLastActivityHome() {
        String lastActivity = WAHandleDeepLinkUrl.getLastActivityStarted(this);

        // Compared against the simple class name, so whatever saves the last activity must use
        // getSimpleName too.
        if (lastActivity != null && lastActivity.equals(WAHomeActivity.class.getSimpleName())) {
            //last Activity launched from this application was Home
            return true;
        }

        return false;
    }

    private void startUpApp() {
        Intent intent = new Intent(this, WASplashActivity.class);
        this.startActivity(intent);
    }
}
