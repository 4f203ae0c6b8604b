/*
 * Provides a shared base activity for the app's screens. It styles the action bar, finishes itself
 * on a logout broadcast, and runs resume-time work: ad session, data update and session counting.
 * It also maps numeric dialog ids to message dialogs and handles their button clicks. Lifecycle
 * calls are paired: the receiver is registered in onCreate and unregistered in onDestroy, and the
 * message handler is added in onResume and removed in onPause. The activity implements the dialog
 * click listener, so the same dialog id chosen in showDialogFragment comes back to
 * onPositiveButtonClicked or onNegativeButtonClicked to pick the follow-up action.
 */
package com.beltenex.allergy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.comscore.Analytics;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.update.MasterUpdater;
import com.beltenex.allergy.util.AllergyUtils;
import com.beltenex.allergy.util.Constants;
import com.beltenex.allergy.util.OnDialogFragmentClickListener;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.util.UserSettings;
import com.beltenex.allergy.util.ui.BelteNexDialogFragment;
import com.beltenex.allergy.wa.deep_link.WAHandleDeepLinkUrl;
import com.beltenex.allergy.wa.share.ActivityChooserView;
import com.beltenex.allergy.wa.share.WAShareActionProviderHelper;
import com.beltenex.allergy.wa.startup.WAStartupManager;
import com.beltenex.allergylib.util.ApiConstants;
import com.beltenex.core.UpdateProcessUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses inherit the lifecycle bookkeeping and dialog handling; they override handleMessage or
 * the click callbacks to add their own behaviour.
 */
public class BaseActionBarActivity extends AppCompatActivity implements ApplicationMessageHandler, OnDialogFragmentClickListener {

    /**
     * When true, onResume skips all of its bookkeeping except the foreground notification.
     * onCreate resets it to false, so a subclass must set it after calling super.onCreate for the
     * value to hold.
     */
    protected boolean mIsAuthActivity;
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so each activity instance
     * owns exactly one registration.
     */
    private BroadcastReceiver mLogoutReceiver;


    private String TAG = "BaseActionBarActivity";
    // Facebook parameters
    private Bundle facebookShareBundle;
    private static final String FACEBOOK_PERMISSION = "publish_actions";
    private boolean canPresentShareDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar is configured only after super.onCreate, which sets up the AppCompat
        // delegate that getSupportActionBar reads.
        super.onCreate(savedInstanceState);
        getSupportActionBar().setCustomView(R.layout.actionbar_title);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setIcon(R.drawable.logo);
        getSupportActionBar().setBackgroundDrawable(null);
        // Registering here, rather than in onStart or onResume, keeps one registration for the
        // whole life of the instance, matching the single unregister in onDestroy.
        registerLogoutBroadCast();
        mIsAuthActivity = false;
        overridePendingTransition(R.anim.push_left_in, R.anim.anim_move_out);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate; unregistering a receiver that was never
        // registered would throw.
        unregisterReceiver(mLogoutReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the exit notification in onPause, so foreground time is reported only while
        // this screen is resumed.
        Analytics.notifyEnterForeground();
        if (!mIsAuthActivity) {
            // Must run before the background flag is cleared further down, because
            // updateAdSessionCount reads that same preference to decide whether a new ad session
            // is due.
            updateAdSessionCount();
            boolean isBackground = SharedPreferenceUtil.getBooleanFromSP(this, "background", false);
            String allergyDataUpdate = SharedPreferenceUtil.getStringFromSP(this, "allergy_app_background", null);
            // The stored flag is compared case-insensitively against "1"; a missing value (null)
            // or any other text skips the data update.
            if (allergyDataUpdate != null && allergyDataUpdate.equalsIgnoreCase("1")) {
                MasterUpdater updater = new MasterUpdater(this);
                updater.getUpdateData();
            }

            // Each session counter rises once per return from background, and the flag is then
            // cleared so further resumes while the app stays in the foreground are not counted
            // again.
            if (isBackground) {
                BelteNexApplication.getInstance().incrementSessionCount();
                BelteNexApplication.getInstance().incrementRateSessionCount();
                BelteNexApplication.getInstance().incrementShareSessionCount();
                SharedPreferenceUtil.saveBooleanInSP(this, "background", false);
            }
            AllergyUtils.checkUpdatesForPin(this);
            // Stores the current time in milliseconds as a decimal string, since the helper used
            // here saves strings.
            SharedPreferenceUtil.saveStringInSP(this, "app_last_interaction_time", Long.valueOf(System.currentTimeMillis()).toString());
            // Adds this activity as a message handler only while it is resumed; onPause removes it
            // again, so handleMessage is not called on a paused screen.
            BelteNexApplication.getInstance().addHandler(this);


            // Records the runtime subclass name, for example the simple name of whichever screen
            // extends this class, not this base class.
            WAHandleDeepLinkUrl.saveLastActivityStarted(this, this.getClass().getSimpleName());
        }

    }

    /**
     * Starts a new ad session only when the app was in the background and a background time was
     * recorded. For example, a background_time of 1,000,000 and a current time of 2,800,000 give a
     * difference of 1,800,000, which meets the threshold, so the session key is updated.
     */
    private void updateAdSessionCount() {
        boolean isBkgrnd = SharedPreferenceUtil.getBooleanFromSP(this, "background", false);
        if(isBkgrnd){
            Long sp_background_time = SharedPreferenceUtil.getLongFromSP(this, "background_time", -1L);
            // A value of -1 is the default used when no background time was ever saved, and it
            // skips the check.
            if(sp_background_time != -1L) {
                // a new ad session starts after 30 minutes in the background
                if ((System.currentTimeMillis() - sp_background_time) >= 1800000L) {
                    AdConstantsAllergy.updateSessionKey(this);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.notifyExitForeground();
        // Removing the handler here mirrors addHandler in onResume. Note that it runs even for
        // auth activities, which never added themselves.
        BelteNexApplication.getInstance().removeHandler(this);

        // App status is evaluated both on pause and again on stop, so it is refreshed as the
        // screen leaves the foreground and again once it is no longer visible.
        WAStartupManager.getInstance().findStatusOfApp(this);


    }

    @Override
    protected void onStop() {
        super.onStop();

        WAStartupManager.getInstance().findStatusOfApp(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Only keeps the bundle in a field; no sharing happens in this method.
     */
    public void shareViaFacebook(Bundle bundle) {
        this.facebookShareBundle = bundle;

    }


    /**
     * Returning false tells the caller the message was not consumed; subclasses override this to
     * handle application messages.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // by default no further processing is needed
        return false;
    }

    private void registerLogoutBroadCast() {

        // Any broadcast with the logout action closes this activity, so every open screen built on
        // this class finishes when that action is sent.
        mLogoutReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                BaseActionBarActivity.this.finish();

            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.beltenex.allergy.LOGOUT");
        // From Android 13, the flag form of registerReceiver is used. RECEIVER_NOT_EXPORTED keeps
        // other apps from delivering the logout action to this receiver. Older versions use the
        // plain two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mLogoutReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mLogoutReceiver, intentFilter);

    }

    /**
     * Shows the dialog that belongs to the given dialog id.
     */
    public void showDialogFragment(final int dialogId) {
        BelteNexDialogFragment dialog;
        // Each case builds a dialog from a title, a message, a second button label (or null), a
        // main button label and the dialog id. The id lets dismissDialogFragment and the click
        // callbacks tell dialogs apart. Ids with no case fall through and show nothing.
        switch (dialogId) {
            case 223:
                dialog = new BelteNexDialogFragment(getString(R.string.error_network), getString(R.string.no_network_connectivity), null, getString(R.string.ok_text), dialogId);
                dialog.show(getSupportFragmentManager(), "dialog_network_error");
                break;
            case 212:
                dialog = new BelteNexDialogFragment(getString(R.string.error), getString(R.string.invalid_response), getString(R.string.try_again), getString(R.string.ok_text), dialogId);
                dialog.show(getSupportFragmentManager(), "dialog_empty_response_error");
                break;
            case 213:
                dialog = new BelteNexDialogFragment(getString(R.string.error), getString(R.string.invalid_response), getString(R.string.try_again), getString(R.string.ok_text), dialogId);
                dialog.show(getSupportFragmentManager(), "dialog_invalid_response_error");
                break;
            case 309:
                dialog = new BelteNexDialogFragment(getString(R.string.not_found), getString(R.string.unable_to_find_current_location), null, getString(R.string.ok_text), dialogId);
                dialog.show(getSupportFragmentManager(), "location_error");
                break;

            case 214:
                dialog = new BelteNexDialogFragment(getString(R.string.error_network), getString(R.string.no_connection), null, getString(R.string.ok_text), dialogId);
                dialog.show(getSupportFragmentManager(), "dialog_personal_data_error");

                break;
            case 217:
                dialog = new BelteNexDialogFragment(getString(R.string.txt_required), getString(R.string.enter_my_location), null, getString(R.string.ok_text), dialogId);
                dialog.show(getSupportFragmentManager(), "dialog_location_error");

                break;

            // These ids all share one dialog with a retry label and the same tag, so the click
            // callbacks see the original id but the dialogs look identical.
            case 207:
            case 221:
            case 222:
            case 312:
            case 313:
            case 314:
            case 602:
            case 604:
                dialog = new BelteNexDialogFragment(getString(R.string.error_network), getString(R.string.no_connection), getString(R.string.try_again), getString(R.string.ok_text), dialogId);
                dialog.show(getSupportFragmentManager(), "dialog_network_error");
                break;
            case 219:
                dialog = new BelteNexDialogFragment(getString(R.string.error_has_occured), getString(R.string.error_missing_or_inacurate_profile_info), null, getString(R.string.ok_text), dialogId);
                dialog.show(getSupportFragmentManager(), "dialog_sss_error");


                break;
            case 220:
                dialog = new BelteNexDialogFragment(getString(R.string.error_sigin_required), getString(R.string.error_chages_to_your_account), null, getString(R.string.ok_text), dialogId);
                dialog.show(getSupportFragmentManager(), "auth");
                break;
            case 218:
            case 311:
                dialog = new BelteNexDialogFragment(getString(R.string.txt_required), getString(R.string.please_select_allergies), null, getString(R.string.ok_text), dialogId);
                dialog.show(getSupportFragmentManager(), "dialog_allergies_error");

                break;

            case 200:
                dialog = new BelteNexDialogFragment(getString(R.string.error), getString(R.string.error_wrong_personal_group_data), null, getString(R.string.ok_text), dialogId);
                dialog.show(getSupportFragmentManager(), "dialog_combined_legal_update");
                break;
            case 201:
            case 202:
                dialog = new BelteNexDialogFragment(getString(R.string.error), getString(R.string.error_failed_to_retrieve_user_data), null, getString(R.string.ok_text), dialogId);
                // An empty tag is passed here, so this dialog can only be found again through its
                // id argument, as dismissDialogFragment does.
                dialog.show(getSupportFragmentManager(), "");
                break;

            case 203:
            case 205:
            case 215:
                dialog = new BelteNexDialogFragment(getString(R.string.error), getString(R.string.error_http_506), null, getString(R.string.ok_text), dialogId);
                dialog.show(getSupportFragmentManager(), "");


                break;
            case 400:
                dialog = new BelteNexDialogFragment(getString(R.string.error), getString(R.string.error_webpage_unavailable), null, getString(R.string.ok_text), dialogId);
                dialog.show(getSupportFragmentManager(), "invalid_events_error");
                break;
            case 310:
                dialog = new BelteNexDialogFragment(getString(R.string.txt_required),
                        getString(R.string.error_need_atleast_one_location), null, getString(R.string.ok_text), dialogId);
                dialog.show(getSupportFragmentManager(), "delete_location_error");
                break;
            case 500:
                dialog = new BelteNexDialogFragment(
                        getString(R.string.error_update_push_fail),
                        getString(R.string.error_update_push_fail_no_status_in_dict), null,
                        getString(R.string.ok_text), dialogId);
                dialog.show(getSupportFragmentManager(),
                        "delete_location_error");


                break;
            case 501:
                dialog = new BelteNexDialogFragment(
                        getString(R.string.error_update_push_schedule),
                        getString(R.string.error_update_push_schedule_no_rep_or_error),
                        null, getString(R.string.ok_text), dialogId);
                dialog.show(getSupportFragmentManager(),
                        "delete_location_error");
                break;

            case 502:

                dialog = new BelteNexDialogFragment(
                        getString(R.string.error_update_push_fail_deserialise_json),
                        getString(R.string.error_update_push_fail_no_status_in_dict),
                        null, getString(R.string.ok_text), dialogId);
                dialog.show(getSupportFragmentManager(),
                        "delete_location_error");


                break;

            case 2001:
                // Uses the server-supplied mandatory update text when update data is present;
                // otherwise it falls back to the bundled default message.
                String msg = BelteNexApplication.getInstance().getUpdateData() != null ? BelteNexApplication.getInstance().getUpdateData().getMandatoryUpdateText() : getString(R.string.mandatory_update_msg);
                dialog = new BelteNexDialogFragment(getString(R.string.mandatory_update_title), msg, null, getString(R.string.txt_update), dialogId);
                dialog.show(getSupportFragmentManager(), "dialog_mandatory_app_upgrade");
                break;

            case 2002:
                // Same fallback as the mandatory case, but with the optional update text and a
                // cancel label, which gives the user a way to decline.
                String optionalMsg = BelteNexApplication.getInstance().getUpdateData() != null ? BelteNexApplication.getInstance().getUpdateData().getUpdateText() : getString(R.string.optional_update_msg);
                dialog = new BelteNexDialogFragment(getString(R.string.optional_update_title), optionalMsg, getString(R.string.txt_cancel), getString(R.string.txt_update), dialogId);
                dialog.show(getSupportFragmentManager(), "dialog_optional_app_upgrade");
                break;

            case 2003:
                dialog = new BelteNexDialogFragment(getString(R.string.privacy_policy_update_title), getString(R.string.privacy_policy_update_msg), null, getString(R.string.ok_text), dialogId);
                dialog.show(getSupportFragmentManager(), "dialog_privacy_policy_update");
                break;

            case 2004:
                dialog = new BelteNexDialogFragment(getString(R.string.tc_update_title), getString(R.string.tc_update_msg), null, getString(R.string.ok_text), dialogId);
                dialog.show(getSupportFragmentManager(), "dialog_terms_update");
                break;


            case 2005:
                dialog = new BelteNexDialogFragment(getString(R.string.legal_update_title), getString(R.string.legal_update_msg), null, getString(R.string.ok_text), dialogId);
                dialog.show(getSupportFragmentManager(), "dialog_combined_legal_update");
                break;

            case 2006:
                // Unlike the other ids, this one opens a full activity instead of a dialog, so no
                // click callback follows.
                startActivity(new Intent(this,MandatoryLegalWebViewActivity.class));
                break;

            case 605:
                dialog = new BelteNexDialogFragment(getString(R.string.error),
                        getString(R.string.error_saving_to_database), null, getString(R.string.ok_text), dialogId);
                dialog.show(getSupportFragmentManager(), "error_saving_database");
                break;
            case 305:
                dialog = new BelteNexDialogFragment(getString(R.string.txt_warning), getString(R.string.unauthorized_events_error) , null, getString(R.string.ok_text), dialogId);
                dialog.show(getSupportFragmentManager(), "unauthorized_events_error");
                break;
            case 306:
                dialog = new BelteNexDialogFragment(getString(R.string.txt_warning), getString(R.string.invalid_events_error) , null, getString(R.string.ok_text), dialogId);
                dialog.show(getSupportFragmentManager(), "invalid_events_error");
                break;
            case 2007:
                dialog = new BelteNexDialogFragment(getString(R.string.rate_title), getString(R.string.rate_msg), getString(R.string.rate_cancel_text), getString(R.string.rate_done_text), dialogId);
                dialog.show(getSupportFragmentManager(), "show_rate_popup");
                break;
            case 2008:
                dialog = new BelteNexDialogFragment(getString(R.string.share_title), getString(R.string.share_message), getString(R.string.share_cancel_txt), getString(R.string.share_done_txt), dialogId);
                dialog.show(getSupportFragmentManager(), "show_share_popup");
                break;
            case 2010:
                dialog = new BelteNexDialogFragment(getString(R.string.quick_tip_trakcer_tour_title), getString(R.string.quick_tip_tracker_tour_msg), getString(R.string.share_cancel_txt), getString(R.string.ok_text), dialogId);
                dialog.show(getSupportFragmentManager(), "show_share_popup");
                break;


        }

    }

    /**
     * Picks the error dialog from login and network state. If logged in, it shows 219 regardless
     * of connectivity. If not logged in, it shows 202 when online and 214 when offline.
     */
    private void handlePersonaError() {
        boolean isLoggedIn = AllergyUtils.isLoggedInCached(this);
        boolean isConnected = BelteNexApplication.isOnline(this);
        if (isLoggedIn) {
            showDialogFragment(219);
        } else {
            showDialogFragment(isConnected ? 202 : 214);
        }
    }

    /**
     * Dismisses each dialog shown by showDialogFragment with this dialog id, which the dialogs
     * keep as their request code. Any exception is printed rather than thrown.
     */
    public void dismissDialogFragment(int tagID) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Checks every fragment currently attached to this activity's support manager and
            // dismisses each match, so two dialogs shown with the same id are both closed.
            for (Fragment frag : fragmentManager.getFragments()) {
                if (frag instanceof BelteNexDialogFragment && frag.getArguments().getInt(BelteNexDialogFragment.ARG_REQUEST_CODE) == tagID) {
                    DialogFragment fragment = (DialogFragment) frag;
                    fragment.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the id of the dialog whose main button was pressed and runs the matching action;
     * ids not listed do nothing beyond closing the dialog.
     */
    @Override
    public void onPositiveButtonClicked(int dialogId) {
        Intent intent = null;
        switch (dialogId) {
            case 2002:
                // Both update cases open the app's store page and then finish this activity, which
                // takes the user away from the current screen.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.beltenex.allergy"));
                startActivity(intent);
                finish();
                break;
            case 2001:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.beltenex.allergy"));
                startActivity(intent);
                finish();
                break;

            case 2007:
                // The rate case opens the same store page but keeps this activity open, so the
                // user returns here afterwards.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.beltenex.allergy"));
                startActivity(intent);
                break;
            case 2008:
                // Shows the share chooser, and the callback receives the launch intent the user
                // picked so the share metric can record that choice.
                WAShareActionProviderHelper.showShareAppDialog(BaseActionBarActivity.this,
                        new ActivityChooserView.GetLaunchIntent() {

                            @Override
                            public void getLaunchIntent(Intent launchIntent) {
                                WAShareActionProviderHelper.fireShareAppMetric(BaseActionBarActivity.this,launchIntent);
                            }
                        });
                break;
            case 2010:
                // The static flag is set before the call, so it is already true when
                // showAllergyTrackerOrTour runs.
                Constants.IS_TRACKER_TOUR_ALERT = true;
                BelteNexApplication.getInstance().showAllergyTrackerOrTour(this);
                break;
        }

    }

    /**
     * Receives the id of the dialog whose second button was pressed; only the optional update,
     * rate and share dialogs have follow-up work here.
     */
    @Override
    public void onNegativeButtonClicked(int dialogId) {
        switch (dialogId) {
            case 2002:
                // Saves the decline time as a millisecond string, so the optional update prompt
                // can be measured against it later.
                UserSettings.singleton(this).saveSetting("preference_decline_update_time",
                        Long.valueOf(System.currentTimeMillis()).toString());
                UpdateProcessUtil updateProcessUtil = new UpdateProcessUtil(this);
                if (BelteNexApplication.getInstance().getUpdateData() != null) {
                    // Replaces the "%d" placeholder in the legal update URL with the legal version
                    // string, then runs the legal flow before the content flow. Without update
                    // data, only the decline time is saved.
                    updateProcessUtil.performLegalFlow(ApiConstants.URL_LEGAL_UPDATE.replace("%d", BelteNexApplication.getInstance().getUpdateData().getLegalVersion()), BelteNexApplication.getInstance().getAppDirectory());
                    updateProcessUtil.performContentFlow(BelteNexApplication.getInstance().getUpdateData().getContentUrl(), BelteNexApplication.getInstance().getAppDirectory());
                }
                break;
            case 2007:
                // Marks rating as declined and resets the rate session counter to 0, so counting
                // toward the next rate prompt starts over.
                SharedPreferenceUtil.saveBooleanInSP(this, "preference_rate_declined", true);
                SharedPreferenceUtil.saveIntInSP(this, "SP_RATE_SESSION_COUNT", 0);
                break;

            case 2008:
                Map<String,String> adHocMap = new HashMap<String,String>();
                // A declined share is recorded as a single ad hoc tracking entry under prop20.
                adHocMap.put("prop20", "beltenex.com/app-alg-set/share_alg-share_nothnks");
                Tracking.getInstance(this).OmnitureTrackingAdHoc(adHocMap);
                break;
        }
    }


}
