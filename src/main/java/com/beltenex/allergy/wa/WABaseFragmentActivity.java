/*
 * On resume, this base activity for fragment hosts reports entering the foreground and records its
 * class name as the last activity started. On pause and on stop it asks the startup manager for
 * the app status. Unlike the action-bar base, it registers no message handler and shows no
 * dialogs.
 */
package com.beltenex.allergy.wa;

import androidx.fragment.app.FragmentActivity;

import com.comscore.Analytics;
import com.beltenex.allergy.wa.deep_link.WAHandleDeepLinkUrl;
import com.beltenex.allergy.wa.startup.WAStartupManager;

public class WABaseFragmentActivity extends FragmentActivity  {

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.notifyEnterForeground();
        WAHandleDeepLinkUrl.saveLastActivityStarted(this, this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.notifyExitForeground();
        WAStartupManager.getInstance().findStatusOfApp(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        WAStartupManager.getInstance().findStatusOfApp(this);
    }

}
