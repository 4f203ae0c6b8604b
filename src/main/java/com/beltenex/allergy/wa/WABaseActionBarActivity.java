/*
 * Base activity that turns application-wide message codes into dialogs and acts on the buttons of
 * those dialogs. Between onResume and onPause it is registered with the application object as a
 * message handler. handleMessage either handles a code directly or maps it to a dialog code for
 * showDialogFragment, which builds and shows the matching dialog. Button clicks come back through
 * onPositiveButtonClicked and onNegativeButtonClicked, keyed by the same dialog codes. The decline
 * time that onNegativeButtonClicked stores for the optional update is read back by handleMessage
 * to hold that dialog back for two days.
 */
package com.beltenex.allergy.wa;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.comscore.Analytics;
import com.beltenex.allergy.ApplicationMessageHandler;
import com.beltenex.allergy.MandatoryLegalWebViewActivity;
import com.beltenex.allergy.R;
import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.util.AllergyUtils;
import com.beltenex.allergy.util.Constants;
import com.beltenex.allergy.util.OnDialogFragmentClickListener;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.util.UserSettings;
import com.beltenex.allergy.util.ui.BelteNexDialogFragment;
import com.beltenex.allergy.wa.deep_link.WAHandleDeepLinkUrl;
import com.beltenex.allergy.wa.location.WALocationManager;
import com.beltenex.allergy.wa.share.ActivityChooserView;
import com.beltenex.allergy.wa.share.WAShareActionProviderHelper;
import com.beltenex.allergy.wa.startup.WAStartupManager;
import com.beltenex.allergylib.util.ApiConstants;
import com.beltenex.core.UpdateProcessUtil;

import java.util.HashMap;
import java.util.Map;

public class WABaseActionBarActivity extends AppCompatActivity  implements
        ApplicationMessageHandler, OnDialogFragmentClickListener{

    /**
     * Handed to the startup manager on every onResume and false unless changed through
     * setShouldSkipMasterUpdate, so a change takes effect only at the next resume.
     */
    private boolean shouldSkipMasterUpdate = false;


    @Override
    protected void onResume() {
        super.onResume();
        Analytics.notifyEnterForeground();
        // Uses the runtime class's simple name, so each subclass is recorded under its own name
        // rather than under this base class.
        WAHandleDeepLinkUrl.saveLastActivityStarted(this, this.getClass().getSimpleName());
        BelteNexApplication.getInstance().addHandler(this);
        // Runs after addHandler, so this activity is already registered when handleMessageResend
        // is called.
        BelteNexApplication.getInstance().handleMessageResend();
        // The skip flag is set on the startup manager before onResumeForAllActivity is called for
        // this activity, and it is passed again on every resume.
        WAStartupManager.getInstance().setShouldSkipMasterUpdateOnce(shouldSkipMasterUpdate);
        WAStartupManager.getInstance().onResumeForAllActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics exit call pairs with the enter call in onResume, so foreground time is
        // counted only while this activity is resumed.
        Analytics.notifyExitForeground();
        // Undoes the addHandler call from onResume, so the registration lasts only while the
        // activity is resumed.
        BelteNexApplication.getInstance().removeHandler(this);
        WAStartupManager.getInstance().findStatusOfApp(this);
        WALocationManager.removeActivity();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // findStatusOfApp is called here as well as in onPause, so it runs at both steps of
        // leaving the foreground.
        WAStartupManager.getInstance().findStatusOfApp(this);
    }

    /**
     * Returns true for every code it handles and false for any other code, which leaves the
     * message unhandled. For every code except 200, the progress indicator is hidden before any
     * dialog is shown. Code 200 only refreshes the cached login state and leaves the progress
     * indicator as it is.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what!= 200)
            BelteNexApplication.getInstance().hideProgress();
        switch (msg.what) {
            case 200:
                AllergyUtils.isLoggedInCached(this);
                return true;

            // these messages are shown with the dialog of the same code
            case 201:
            case 203:
            case 205:
            case 215:
            case 219:
            case 220:
            case 222:
            case 223:
            case 305:
            case 306:
            case 400:
            case 500:
            case 501:
            case 502:
            case 602:
            case 605:
                // These codes are shown under the same number, and each one has its own case in
                // showDialogFragment.
                showDialogFragment(msg.what);
                return true;
            // Codes 4 and 6 to 12 become dialog code plus 1997: 4 gives 2001, 7 gives 2004 and 12
            // gives 2009.
            case 4:
                showDialogFragment(2001);
                return true;
            case 5:
                //need to check the elapsed time of two days since the update was declined

                final Long currentTime =  System.currentTimeMillis();
                final UserSettings settings = UserSettings.singleton(this);
                // When no decline has been saved yet, the lookup returns the default, which is the
                // currentTime value just read, in string form.
                final String lastDeclinedTime =
                        settings.getSetting("preference_decline_update_time", currentTime.toString());
                // An exact match with currentTime means no decline was ever stored, so the
                // optional update dialog 2002 is shown. Otherwise the dialog is held back while
                // the decline is less than 172800000 ms (48 hours) old. For a decline at time T
                // checked at T plus one day, T + 172800000 > T + 86400000, so nothing is shown.
                // From T plus two days on, the dialog shows again.
                if(Long.parseLong(lastDeclinedTime)==currentTime){  //never declined
                    showDialogFragment(2002);
                }else if( Long.parseLong(lastDeclinedTime) + 172800000L > System.currentTimeMillis()){
                    //pending
                }else{   //if last declined update was two days ago or more
                    //show optional alert
                    showDialogFragment(2002);
                }
                return true;
            case 6:
                showDialogFragment(2003);
                return true;
            case 7:
                showDialogFragment(2004);
                return true;
            case 8:
                showDialogFragment(2005);
                return true;
            case 9:
                showDialogFragment(2006);
                return true;
            case 10:
                showDialogFragment(2007);
                return true;
            case 11:
                showDialogFragment(2008);
                return true;
            case 12:
                showDialogFragment(2009);
                return true;

        }
        return false;
    }
    /**
     * Builds and shows the dialog for one code; a code with no case falls to default and shows
     * nothing. The last constructor argument carries the code, and the two button callbacks below
     * switch on those same code values. Several codes share one text and one fragment tag, and
     * tags are reused across unrelated dialogs (delete_location_error serves 310, 500, 501 and
     * 502), so a tag does not identify a code. Because the method is public, it is also called
     * with codes handleMessage never produces, such as 200, 2010 and the location codes 217, 218,
     * 309, 310 and 311.
     */
    public void showDialogFragment(int msg) {
        BelteNexDialogFragment dialogFragment;
        switch (msg) {
            case 207:
            case 221:
            case 222:
            case 312:
            case 313:
            case 314:
            case 602:
            case 604:
                // These eight codes share the no-connection dialog, which offers a try_again label
                // as well as ok_text.
                dialogFragment = new BelteNexDialogFragment(getString(R.string.error_network),
                        getString(R.string.no_connection),
                        getString(R.string.try_again), getString(R.string.ok_text), msg);
                dialogFragment.show(getSupportFragmentManager(), "dialog_network_error");
                break;
            case 201:
            case 202:
                dialogFragment = new BelteNexDialogFragment(getString(R.string.error),
                        getString(R.string.error_failed_to_retrieve_user_data), null, getString(R.string.ok_text), msg);
                dialogFragment.show(getSupportFragmentManager(), "");
                break;
            case 218:
            case 311:
                dialogFragment = new BelteNexDialogFragment(getString(R.string.txt_required),
                        getString(R.string.please_select_allergies), null, getString(R.string.ok_text), msg);
                dialogFragment.show(getSupportFragmentManager(), "dialog_allergies_error");
                break;
            // Codes 212 and 213 show the same text and differ only in their tag and the code they
            // pass.
            case 212:
                dialogFragment = new BelteNexDialogFragment(getString(R.string.error),
                        getString(R.string.invalid_response), getString(R.string.try_again), getString(R.string.ok_text), 212);
                dialogFragment.show(getSupportFragmentManager(), "dialog_empty_response_error");
                break;
            case 213:
                dialogFragment = new BelteNexDialogFragment(getString(R.string.error),
                        getString(R.string.invalid_response),  getString(R.string.try_again), getString(R.string.ok_text), 213);
                dialogFragment.show(getSupportFragmentManager(), "dialog_invalid_response_error");
                break;
            case 214:
                dialogFragment = new BelteNexDialogFragment(getString(R.string.error_network),
                        getString(R.string.no_connection), null, getString(R.string.ok_text), msg);
                dialogFragment.show(getSupportFragmentManager(), "dialog_personal_data_error");
                break;
            case 219:
                dialogFragment = new BelteNexDialogFragment(getString(R.string.error_has_occured),
                        getString(R.string.error_missing_or_inacurate_profile_info), null, getString(R.string.ok_text), msg);
                dialogFragment.show(getSupportFragmentManager(), "dialog_sss_error");
                break;
            case 220:
                dialogFragment = new BelteNexDialogFragment(getString(R.string.error_sigin_required),
                        getString(R.string.error_chages_to_your_account), null, getString(R.string.ok_text), msg);
                dialogFragment.show(getSupportFragmentManager(), "auth");
                break;
            case 223:
                dialogFragment = new BelteNexDialogFragment(getString(R.string.error_network),
                        getString(R.string.no_network_connectivity), null, getString(R.string.ok_text), msg);
                dialogFragment.show(getSupportFragmentManager(), "dialog_network_error");
                break;
            // Takes the mandatory-update text from the application's update data when that data
            // exists, otherwise the bundled default message; case 2002 below follows the same rule
            // for the optional text.
            case 2001:
                String updateText = (BelteNexApplication.getInstance().getUpdateData() !=null) ?
                        BelteNexApplication.getInstance().getUpdateData().getMandatoryUpdateText() :
                        getString(R.string.mandatory_update_msg);
                // Unlike 2002, no cancel label is passed here; the positive handler for 2001 opens
                // the store page and finishes the activity.
                dialogFragment = new BelteNexDialogFragment(getString(R.string.mandatory_update_title), updateText,
                        null, getString(R.string.txt_update), 2001);
                dialogFragment.show(getSupportFragmentManager(), "dialog_mandatory_app_upgrade");
                break;
            case 2002:
                String optionalText = (BelteNexApplication.getInstance().getUpdateData() !=null) ?
                        BelteNexApplication.getInstance().getUpdateData().getUpdateText() :
                        getString(R.string.optional_update_msg);
                // The cancel label leads to onNegativeButtonClicked, which records the decline
                // time that handleMessage checks for code 5.
                dialogFragment = new BelteNexDialogFragment(getString(R.string.optional_update_title), optionalText,
                        getString(R.string.txt_cancel), getString(R.string.txt_update), 2002);
                dialogFragment.show(getSupportFragmentManager(), "dialog_optional_app_upgrade");
                break;
            case 2003:
                dialogFragment = new BelteNexDialogFragment(getString(R.string.privacy_policy_update_title),
                        getString(R.string.privacy_policy_update_msg),
                        null, getString(R.string.ok_text), 2003);
                dialogFragment.show(getSupportFragmentManager(), "dialog_privacy_policy_update");
                break;
            case 2004:
                dialogFragment = new BelteNexDialogFragment(getString(R.string.tc_update_title),
                        getString(R.string.tc_update_msg),
                        null, getString(R.string.ok_text), 2004);
                dialogFragment.show(getSupportFragmentManager(), "dialog_terms_update");
                break;
            case 2005:
                dialogFragment = new BelteNexDialogFragment(getString(R.string.legal_update_title),
                        getString(R.string.legal_update_msg),
                        null, getString(R.string.ok_text), 2005);
                dialogFragment.show(getSupportFragmentManager(), "dialog_combined_legal_update");
                break;
            case 2006:
                // Starts a full activity instead of a dialog, so no button callback follows for
                // this code.
                Intent intent = new Intent(this, MandatoryLegalWebViewActivity.class);
                startActivity(intent);
                break;
            case 203:
            case 205:
            case 215:

                dialogFragment = new BelteNexDialogFragment(getString(R.string.error),
                        getString(R.string.error_http_506),
                        null, getString(R.string.ok_text), msg);
                dialogFragment.show(getSupportFragmentManager(), "");
                break;
            case 217:
                dialogFragment = new BelteNexDialogFragment(getString(R.string.txt_required),
                        getString(R.string.enter_my_location), null, getString(R.string.ok_text),
                        msg);
                dialogFragment.show(getSupportFragmentManager(), "dialog_location_error");
                break;
            case 310:
                dialogFragment = new BelteNexDialogFragment(getString(R.string.txt_required),
                        getString(R.string.error_need_atleast_one_location), null, getString(R.string.ok_text),
                        msg);
                dialogFragment.show(getSupportFragmentManager(), "delete_location_error");
                break;
            case 309:
                dialogFragment = new BelteNexDialogFragment(getString(R.string.not_found),
                        getString(R.string.unable_to_find_current_location), null, getString(R.string.ok_text),
                        msg);
                dialogFragment.show(getSupportFragmentManager(), "location_error");
                break;
            // Reached only through direct calls, because handleMessage handles code 200 itself
            // without calling this method; the tag matches the one used for 2005.
            case 200:
                dialogFragment = new BelteNexDialogFragment(getString(R.string.error), getString(R.string.error_wrong_personal_group_data),
                        null, getString(R.string.ok_text), 200);
                dialogFragment.show(getSupportFragmentManager(), "dialog_combined_legal_update");
                break;
            case 2007:
                dialogFragment = new BelteNexDialogFragment(getString(R.string.rate_title), getString(R.string.rate_msg),
                        getString(R.string.rate_cancel_text), getString(R.string.rate_done_text),
                        msg);
                dialogFragment.show(getSupportFragmentManager(), "show_rate_popup");
                break;
            case 2008:
                dialogFragment = new BelteNexDialogFragment(getString(R.string.share_title), getString(R.string.share_message),
                        getString(R.string.share_cancel_txt), getString(R.string.share_done_txt),
                        msg);
                dialogFragment.show(getSupportFragmentManager(), "show_share_popup");
                break;
            case 306:
                dialogFragment = new BelteNexDialogFragment(getString(R.string.txt_warning),
                        getString(R.string.invalid_events_error),
                        null,  getString(R.string.ok_text),  msg);
                dialogFragment.show(getSupportFragmentManager(), "invalid_events_error");
                break;
            case 305:
                dialogFragment = new BelteNexDialogFragment(getString(R.string.txt_warning),
                        getString(R.string.unauthorized_events_error),
                        null,  getString(R.string.ok_text),  msg);
                dialogFragment.show(getSupportFragmentManager(), "unauthorized_events_error");
                break;
            case 400:
                dialogFragment = new BelteNexDialogFragment(getString(R.string.error),
                        getString(R.string.error_webpage_unavailable),
                        null, getString(R.string.ok_text), msg);
                dialogFragment.show(getSupportFragmentManager(), "invalid_events_error");
                break;
            case 605:
                dialogFragment = new BelteNexDialogFragment(getString(R.string.error),
                        getString(R.string.error_saving_to_database),
                        null, getString(R.string.ok_text), msg);
                dialogFragment.show(getSupportFragmentManager(), "error_saving_database");
                break;
            case 2010:
                // handleMessage never produces 2010; its positive button starts the tracker or
                // tour flow in onPositiveButtonClicked.
                dialogFragment = new BelteNexDialogFragment(getString(R.string.quick_tip_trakcer_tour_title), getString(R.string.quick_tip_tracker_tour_msg), getString(R.string.share_cancel_txt), getString(R.string.ok_text),msg);
                dialogFragment.show(getSupportFragmentManager(), "show_share_popup");

                break;
            case 500:
                dialogFragment = new BelteNexDialogFragment(getString(R.string.error_update_push_fail),
                        getString(R.string.error_update_push_fail_no_status_in_dict),
                        null, getString(R.string.ok_text), msg);
                dialogFragment.show(getSupportFragmentManager(), "delete_location_error");
                break;
            case 502:
                dialogFragment = new BelteNexDialogFragment(getString(R.string.error_update_push_fail_deserialise_json),
                        getString(R.string.error_update_push_fail_no_status_in_dict),
                        null, getString(R.string.ok_text), msg);
                dialogFragment.show(getSupportFragmentManager(), "delete_location_error");
                break;
            case 501:
                dialogFragment = new BelteNexDialogFragment(getString(R.string.error_update_push_schedule),
                        getString(R.string.error_update_push_schedule_no_rep_or_error),
                        null, getString(R.string.ok_text), msg);
                dialogFragment.show(getSupportFragmentManager(), "delete_location_error");
                break;

            default:
                break;
        }

    }
    /**
     * Acts on the positive button by dialog code. Codes 201, 202, 203, 205, 214 and 215, both
     * update codes and the rate code 2007 open the app's store page. Only the update codes 2001
     * and 2002 also finish this activity. Any other code does nothing.
     */
    @Override
    public void onPositiveButtonClicked(int whichDialog) {
        switch (whichDialog) {
            case 201:
            case 202:
            case 203:
            case 205:
            case 214:
            case 215:
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id=com.beltenex.allergy")));
                break;
            case 2001:
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id=com.beltenex.allergy")));
                finish();
                break;
            case 2002:
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id=com.beltenex.allergy")));
                finish();
                break;
            case 2007:
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id=com.beltenex.allergy")));
                break;
            case 2008:
                // Shows the share chooser; the callback receives the intent the user picked and
                // records a share metric for it against this activity.
                WAShareActionProviderHelper.showShareAppDialog(this, new ActivityChooserView.GetLaunchIntent() {
                    @Override
                    public void getLaunchIntent(Intent intent) {
                        WAShareActionProviderHelper.fireShareAppMetric(WABaseActionBarActivity.this,intent);
                    }
                });
                break;
            case 2010:
                // The static flag is set first, so it is already true when
                // showAllergyTrackerOrTour runs.
                Constants.IS_TRACKER_TOUR_ALERT = true;
                BelteNexApplication.getInstance().showAllergyTrackerOrTour(WABaseActionBarActivity.this);
                break;
            default:
                break;

        }
    }

    @Override
    public void onNegativeButtonClicked(int whichDialog) {
        switch (whichDialog) {
            case 2002:
                final UserSettings settings = UserSettings.singleton(this);
                final Long now = System.currentTimeMillis();
                // Saved as a millisecond string, the form that handleMessage parses for code 5 to
                // hold the optional update dialog back for two days.
                settings.saveSetting("preference_decline_update_time", now.toString());

                UpdateProcessUtil updateProcessUtil = new UpdateProcessUtil(this);

                // Declining the optional update still runs the legal and content flows when update
                // data exists; without update data, only the decline time is saved.
                if (BelteNexApplication.getInstance().getUpdateData() != null) {
                    // The %d placeholder in the legal update URL is replaced with the legal
                    // version from the update data, and both flows receive the application
                    // directory.
                    updateProcessUtil.performLegalFlow(ApiConstants.URL_LEGAL_UPDATE.replace("%d",
                            BelteNexApplication.getInstance().getUpdateData().getLegalVersion()), BelteNexApplication.getInstance().getAppDirectory());
                    updateProcessUtil.performContentFlow(BelteNexApplication.getInstance().getUpdateData().getContentUrl(),
                            BelteNexApplication.getInstance().getAppDirectory());
                }
                break;
            case 2007:
                // Declining the rate prompt stores the refusal flag and resets the rate session
                // count to 0.
                SharedPreferenceUtil.saveBooleanInSP(this,
                        "preference_rate_declined", true);
                SharedPreferenceUtil.saveIntInSP(this,
                        "SP_RATE_SESSION_COUNT", 0);
                break;
            case 2008:
                Map<String,String> contextData = new HashMap<>();
                // Declining the share prompt is recorded as an ad hoc tracking event with a single
                // prop20 entry.
                contextData.put( "prop20",
                        "beltenex.com/app-alg-set/share_alg-share_nothnks");
                Tracking.getInstance(this).OmnitureTrackingAdHoc(contextData);
                break;
            default:
                break;
        }
    }

    public boolean isShouldSkipMasterUpdate() {
        return shouldSkipMasterUpdate;
    }

    public void setShouldSkipMasterUpdate(boolean shouldSkipMasterUpdate) {
        this.shouldSkipMasterUpdate = shouldSkipMasterUpdate;
    }
}
