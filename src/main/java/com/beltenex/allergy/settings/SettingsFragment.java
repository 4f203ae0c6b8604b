/*
 * Builds the settings screen: it inflates the layout, wires every tappable row to one click
 * handler, hides the debug-only rows, and keeps two toggles in step with stored preferences. The
 * toggles are the temperature unit, stored under "temperature_unit", and diagnostics, stored under
 * "CrashReport". Taps lead to a web page, the store, mail, a tours screen or a callback on the
 * host, and most of them first set a tracking page name or beacon. onActivityCreated sets the
 * context and then runs the setup steps in a fixed order. Two flags keep the toggles' first sync
 * from preferences from being tracked as a user choice, and a third makes sure the diagnostic
 * state is applied once even when no change callback fires.
 */
package com.beltenex.allergy.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.beltenex.allergy.BaseFragment;
import com.beltenex.allergy.R;
import com.beltenex.allergy.authentication.DisclaimerActivity;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.util.Constants;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.util.Utils;
import com.beltenex.allergy.util.BelteNexUtils;
import com.beltenex.allergy.util.ui.WebViewActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Handles both row clicks and toggle changes itself, so each listener registered here is this
 * fragment and the callbacks switch on the view id.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Host callback for rows that the host handles; while it is null those rows do nothing, apart
     * from the share row's static flag.
     */
    private SettingsFragmentEvent mEvents;
    private View mView;
    private Context mContext;
    private LinearLayout mNotificationslayout = null;
    private LinearLayout mAbout_beltenex_allergy = null;
    private LinearLayout mAboutWebmdallergy_forecast = null;
    private LinearLayout mBeltenexCarelayout = null;
    private LinearLayout mPrivacypolicylayout = null;
    private LinearLayout mDoNotSellLayout = null;
    private LinearLayout mTermslayout = null;
    private LinearLayout mRatereviewlayout = null;
    private LinearLayout mFeedback_layout = null;
    private LinearLayout mOtherwebmdapps = null;
    private TextView mTrigger_crash_text = null;
    private View mCrashLayout = null;
    private TextView mVersionnumber = null;
    private View mLineview = null;
    private View mBelowlineview = null;
    private View mVersionlayout = null;
    private CompoundButton mSwitch;
    private CompoundButton mDiagnosticSwitch;
    private LinearLayout mTellFriend;
    private View mXtifyLayout;
    private TextView mXtifyIDTxt;
    private View mUserIDLayout;
    private TextView mUserIDText;

    /**
     * Fixed section, page and beacon names passed to the tracking calls below.
     */
    private String mSectionNameSettings = "set";
    private String mPageNameSettings = "settings";
    private String mTemperatureUnitF = "units_f";
    private String mTemperatureUnitC = "units_c";
    private String mPageNameAbout = "about";
    private String mBeaconTour = "tour";
    private String mPageNameTour = "tour";
    private String mPageNameTermsOfUse = "termsofuse";
    private String mPageNamePrivacyPolicy = "privacypolicy";
    private String mPageNameDoNotSell = "donotsell";
    private String mBeaconFeadback = "feedback";
    private String mBeaconCCPA = "ccpa";
    private String mAdHocCallRate = "rate";
    private String mAdHocCallDiagnosticOn = "diagnostics_on";
    private String mAdHocCallDiagnosticOff = "diagnostics_off";
    private String mBeaconOtherApps = "otherapps";
    private String mPageNameOther = "other";
    /**
     * False until the unit toggle's first change callback has run; that first callback stores the
     * unit but sends no tracking call, and later ones send "units_f" or "units_c".
     */
    private boolean mShouldCallWeatherAdHoc = false;
    /**
     * Same first-callback rule as above, for the diagnostic toggle's "diagnostics_on" and
     * "diagnostics_off" calls.
     */
    private boolean mShouldCallDiagnosticAdHoc = false;
    /**
     * Last diagnostic state applied; handleFeedback uses it to choose between a full device report
     * and a plain mail.
     */
    private boolean isDiagnosticChecked;
    /**
     * Set by every handleDiagnosticToggle run, so initToggle can tell whether setChecked already
     * triggered it.
     */
    private boolean mDidFirstOnCheckedChangedFire = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because every later lookup goes through this view.
        mView = inflater.inflate(R.layout.settings_layout, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reset so that the toggles' first sync from preferences, when the view is
        // recreated, does not send an ad hoc tracking call. Only later changes by the user are
        // tracked.
        mShouldCallDiagnosticAdHoc = false;
        mShouldCallWeatherAdHoc = false;
        // Must be set before initFragment, because the preference reads and writes there take this
        // context.
        mContext = getActivity();
        initFragment();
    }

    private void initFragment() {
        // Views must be looked up before the listener, visibility and toggle steps, which all use
        // these fields.
        initializeUiComponents();
        initializeListeners();
        // Runs on every creation, so the debug rows are never left visible.
        checkProductionDetails();
        // Toggles are synced only after the context is set, since their initial state comes from
        // preferences.
        initToggle();
        // Runs after initToggle, which has already saved the diagnostic state through
        // handleDiagnosticToggle, so this only writes back the value that is now stored.
        checkForDiagnosticStatus();
    }

    /**
     * Finds both toggles, makes this fragment their listener, then sets their checked state from
     * preferences, which can fire onCheckedChanged at once.
     */
    private void initToggle() {
        // API 14 and later use Switch widgets; older releases use ToggleButton, and both are
        // handled as CompoundButton afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mSwitch = (Switch) mView.findViewById(R.id.diagnostic_toggle);
            mSwitch = (Switch) mView.findViewById(R.id.include_units_measure_allergy_toggle);
            mDiagnosticSwitch = (Switch) mView.findViewById(R.id.diagnostic_toggle);
            // The listeners are attached before setChecked below, so an initial change of state
            // already goes through onCheckedChanged.
            mSwitch.setOnCheckedChangeListener(this);
            mDiagnosticSwitch.setOnCheckedChangeListener(this);
        } else {
            mSwitch = (ToggleButton) mView.findViewById(R.id.include_units_measure_allergy_toggle);
            mDiagnosticSwitch = (ToggleButton) mView.findViewById(R.id.diagnostic_toggle);
            mDiagnosticSwitch.setOnCheckedChangeListener(this);
            mSwitch.setOnCheckedChangeListener(this);
        }
        mDiagnosticSwitch.setContentDescription("Diagnostics");
        // Defaults to "F" when nothing is stored, so a fresh install shows Fahrenheit as checked.
        String temperatureSymbol = SharedPreferenceUtil.getStringFromSP(mContext,"temperature_unit","F");
        if (temperatureSymbol != null) {
            // The match ignores case, so "f" also counts as Fahrenheit; any other value, "C"
            // included, unchecks the toggle.
            if (temperatureSymbol.equalsIgnoreCase("F")) {
                mSwitch.setChecked(true);
            } else {
                mSwitch.setChecked(false);
            }
        }
        // Diagnostics default to on when the key has never been saved.
        boolean crashReport = SharedPreferenceUtil.getBooleanFromSP(mContext,"CrashReport", true);
        mDiagnosticSwitch.setChecked(crashReport);
        // setChecked only calls the listener when the state actually changes. If it did not,
        // handleDiagnosticToggle is called here, so isDiagnosticChecked and the static report flag
        // still match the stored value. Example: stored true and the switch already checked means
        // no callback, so this direct call applies true.
        if(!mDidFirstOnCheckedChangedFire) {
            handleDiagnosticToggle(crashReport);
        }
    }

    /**
     * Initialise UI controls
     */
    private void initializeUiComponents() {
        // Each row gets a fixed content description for accessibility services.
        mNotificationslayout = (LinearLayout) mView.findViewById(R.id.ll_daily_tracker_layout);
        mNotificationslayout.setContentDescription("Allergy Notifications");

        mAbout_beltenex_allergy = (LinearLayout) mView.findViewById(R.id.ll_about_beltenex_allergy_layout);
        mAbout_beltenex_allergy.setContentDescription("About Acme Allergy");

        mAboutWebmdallergy_forecast = (LinearLayout) mView.findViewById(R.id.ll_allergy_forecast_layout);
        mAboutWebmdallergy_forecast.setContentDescription("About Acme Allergy");

        mPrivacypolicylayout = (LinearLayout) mView.findViewById(R.id.ll_privacy_policy_layout);
        mPrivacypolicylayout.setContentDescription("Privacy Policy");

        mTermslayout = (LinearLayout) mView.findViewById(R.id.ll_terms_of_user_layout);
        mTermslayout.setContentDescription("Terms of Use");

        mDoNotSellLayout = (LinearLayout) mView.findViewById(R.id.ll_do_not_sell_layout);
        mDoNotSellLayout.setContentDescription("Do Not Sell My Personal Information");


        mRatereviewlayout = (LinearLayout) mView.findViewById(R.id.ll_rate_review_layout);
        mRatereviewlayout.setContentDescription("Rate & Review");


        mFeedback_layout = (LinearLayout) mView.findViewById(R.id.ll_feedback_layout);
        mFeedback_layout.setContentDescription("Feedback");


        mOtherwebmdapps = (LinearLayout) mView.findViewById(R.id.ll_otherwebmd_apps_layout);
        mOtherwebmdapps.setContentDescription("Other Acme Apps");

        mCrashLayout = mView.findViewById(R.id.ll_crash_layout);
        mTrigger_crash_text = (TextView) mView.findViewById(R.id.trigger_crash_text);
        mVersionnumber = (TextView) mView.findViewById(R.id.version_display_text);
        mLineview = mView.findViewById(R.id.version_no_lineview);
        mVersionlayout = mView.findViewById(R.id.ll_version_number_layout);
        mBelowlineview = mView.findViewById(R.id.version_below_lineview);
        mBeltenexCarelayout = (LinearLayout) mView.findViewById(R.id.ll_webmdcare_layout);

        mTellFriend = (LinearLayout) mView.findViewById(R.id.ll_tell_a_friend);

        mXtifyIDTxt = (TextView) mView.findViewById(R.id.xtify_display_text);
        mXtifyLayout = mView.findViewById(R.id.ll_xtify_number_layout);
        mUserIDText = (TextView) mView.findViewById(R.id.user_display_text);
        mUserIDLayout = mView.findViewById(R.id.ll_userid_number_layout);
    }

    /**
     * set Listeners
     */
    private void initializeListeners() {
        // Every row goes to the single onClick below, which chooses the action by view id.
        mNotificationslayout.setOnClickListener(this);
        mAbout_beltenex_allergy.setOnClickListener(this);
        mAboutWebmdallergy_forecast.setOnClickListener(this);
        mPrivacypolicylayout.setOnClickListener(this);
        mTermslayout.setOnClickListener(this);
        mDoNotSellLayout.setOnClickListener(this);
        mRatereviewlayout.setOnClickListener(this);
        mFeedback_layout.setOnClickListener(this);
        mOtherwebmdapps.setOnClickListener(this);
        mTrigger_crash_text.setOnClickListener(this);
        mBeltenexCarelayout.setOnClickListener(this);
        mTellFriend.setOnClickListener(this);
        // The tours row is not kept in a field; it is looked up only to attach the click handler.
        mView.findViewById(R.id.ll_allergy_tours).setOnClickListener(this);
    }

    /**
     * Writes the stored diagnostic value back unchanged; when the key was never saved, the default
     * true gets written, so the key exists from then on.
     */
    private void checkForDiagnosticStatus() {
        if (SharedPreferenceUtil.getBooleanFromSP(mContext,"CrashReport", true)) {
            SharedPreferenceUtil.saveBooleanInSP(mContext,"CrashReport", true);
        } else {
            SharedPreferenceUtil.saveBooleanInSP(mContext,"CrashReport", false);
        }
    }

    /**
     * Hides the debug-only rows (dividers, crash trigger, version, xtify and user id).
     */
    private void checkProductionDetails() {
        // Dividers are looked up by id and null-checked because findViewById returns null when the
        // id is not in the inflated layout.
        View debugHeader = mView.findViewById(R.id.debug_header);
        if (debugHeader != null)
            debugHeader.setVisibility(View.GONE);

        View debugDivider = mView.findViewById(R.id.debug_divider);
        if (debugDivider != null)
            debugDivider.setVisibility(View.GONE);

        View crashDivider = mView.findViewById(R.id.crash_divider);
        if (crashDivider != null)
            crashDivider.setVisibility(View.GONE);

        View userIdDivider = mView.findViewById(R.id.userid_divider);
        if (userIdDivider != null)
            userIdDivider.setVisibility(View.GONE);

        View versionDivider = mView.findViewById(R.id.version_divider);
        if (versionDivider != null)
            versionDivider.setVisibility(View.GONE);

        View xtifyDivider = mView.findViewById(R.id.xtify_divider);
        if (xtifyDivider != null)
            xtifyDivider.setVisibility(View.GONE);

        // The version, xtify and user id rows below are used without a null check, so the layout
        // must contain them.
        mTrigger_crash_text.setVisibility(View.GONE);
        if (mCrashLayout != null) {
            mCrashLayout.setVisibility(View.GONE);
        }
        mVersionlayout.setVisibility(View.GONE);
        mXtifyLayout.setVisibility(View.GONE);
        mUserIDLayout.setVisibility(View.GONE);
        if(mLineview!=null && mBelowlineview !=null) {
            mLineview.setVisibility(View.GONE);
            mBelowlineview.setVisibility(View.GONE);
        }
    }

    private void setUserId() {
        String userId = SharedPreferenceUtil.getStringFromSP(mContext, "user_id");
        if(userId != null && userId.length() > 0) {
            mUserIDText.setText(userId);
        }
    }

    private void setXtifyVersionID() {
        String xtifyid = SharedPreferenceUtil.getStringFromSP(mContext,"com.beltenex.allergy.xid", "");
        if(xtifyid!=null && xtifyid.length()>0){
            mXtifyIDTxt.setText(xtifyid);
        }
    }

    @Override
    public void onResume() {
        // Section and page name are set before super.onResume, so they are already in place during
        // the base class's resume handling.
        setPagecallValuesForMetrics();
        super.onResume();
        // Field from the base class, set to true after each resume.
        mShouldCallPageMetrics = true;
    }

    @Override
    public void onClick(View v) {
        // Each case matches a row id registered in initializeListeners; ids with no case are
        // ignored.
        switch (v.getId()) {
            case R.id.ll_daily_tracker_layout:
                showDailyTrackerAlert();
                break;

            case R.id.ll_about_beltenex_allergy_layout:
                Tracking.setPageName(mPageNameAbout);
                // This static flag is read outside this fragment; the legal and about pages set it
                // false, and the other-apps page sets it true.
                Constants.SHOULD_SHOW_SHARE_MENU = false;
                Intent intent = new Intent(mContext, WebViewActivity.class);
                // The page content is passed under a key that differs for each row, together with
                // the flag that limits ads.
                intent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_SHOULD_RESTRICT_ADS", true);
                intent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ABOUT_ALLERGY", "about.html");
                startActivity(intent);
                break;

            // The forecast, daily tracker and share rows are handed to the host through the
            // callback interface.
            case R.id.ll_allergy_forecast_layout:
                showForecastHelp();
                break;

            case R.id.ll_feedback_layout:
                handleFeedback();
                break;

            // Only the privacy page also records "Settings" as the source screen.
            case R.id.ll_privacy_policy_layout:
                Tracking.setPageName(mPageNamePrivacyPolicy);
                Constants.SHOULD_SHOW_SHARE_MENU = false;
                Intent intent1 = new Intent(mContext, WebViewActivity.class);
                intent1.putExtra("com.beltenex.webmdtemplateapp.EXTRA_SHOULD_RESTRICT_ADS", true);
                intent1.putExtra("FromSourceActivity", "Settings");
                intent1.putExtra("privacy", "https://policies.example/privacy-policy");
                startActivity(intent1);
                break;

            case R.id.ll_terms_of_user_layout:
                Tracking.setPageName(mPageNameTermsOfUse);
                Constants.SHOULD_SHOW_SHARE_MENU = false;
                Intent intent2 = new Intent(mContext, WebViewActivity.class);
                intent2.putExtra("com.beltenex.webmdtemplateapp.EXTRA_SHOULD_RESTRICT_ADS", true);
                intent2.putExtra("termsconditions", "https://policies.example/terms-and-conditions-of-use");
                startActivity(intent2);
                break;

            case R.id.ll_rate_review_layout:
                launchMarket();
                break;

            case R.id.ll_do_not_sell_layout:
                // Records the beacon before the page name, then opens the form in the web view
                // with a localized title.
                Tracking.setBeaconString(mBeaconCCPA);
                Tracking.setPageName(mPageNameDoNotSell);
                Constants.SHOULD_SHOW_SHARE_MENU = false;
                Intent intent3 = new Intent(mContext, WebViewActivity.class);
                intent3.putExtra("com.beltenex.webmdtemplateapp.EXTRA_SHOULD_RESTRICT_ADS", true);
                intent3.putExtra("com.beltenex.webmdtemplateapp.EXTRA_WEBVIEW_TITLE", getResources().getString(R.string.do_not_sell));
                intent3.putExtra("termsconditions",
                        "https://submit-irm.trustarc.com/services/validation/YOUR_TRUSTARC_FORM_ID");
                startActivity(intent3);
                break;

            case R.id.ll_otherwebmd_apps_layout:
                Tracking.setBeaconString(mBeaconOtherApps);
                // Sets a metrics page name from the same address that is passed to the web view,
                // besides the shorter tracking page name.
                BelteNexUtils.setPageNameForMetrics("https://apps.example/mobile");
                Tracking.setPageName(mPageNameOther);
                Constants.SHOULD_SHOW_SHARE_MENU = true;
                Intent intent4 = new Intent(mContext, WebViewActivity.class);
                intent4.putExtra("com.beltenex.webmdtemplateapp.EXTRA_SHOULD_RESTRICT_ADS", true);
                intent4.putExtra("com.beltenex.webmdtemplateapp.EXTRA_OTHERWEBMD_APPS", "https://apps.example/mobile");
                startActivity(intent4);
                break;

            case R.id.ll_webmdcare_layout:
                Intent intent5 = new Intent(mContext, DisclaimerActivity.class);
                // Opens the disclaimer screen with a boolean extra set to true.
                intent5.putExtra("check_disclimar",true);
                startActivity(intent5);
                break;



            // Records the tour beacon, then opens the tours list screen.
            case R.id.ll_allergy_tours:
                Tracking.setBeaconString(mBeaconTour);
                startActivity(new Intent(mContext, ToursDisplayActivity.class));
                break;

            case R.id.ll_tell_a_friend:
                shareToFriend();
                break;
        }
    }

    /**
     * Does nothing when no host callback has been set.
     */
    private void showDailyTrackerAlert() {
        if(mEvents != null) {
            mEvents.onSettingsFragmentDailyTrackerAlert();
        }
    }

    /**
     * Records the feedback beacon and a page call, then sends either a device report or a plain
     * mail, depending on the last diagnostic toggle state.
     */
    private void handleFeedback() {
        String strPostReport = "";

        Tracking.setBeaconString(mBeaconFeadback);
        HashMap<String, String> feedBackMap = new HashMap<>();
        feedBackMap.put("pageName", mBeaconFeadback);
        Tracking.getInstance(mContext).OmnitureTrackingPage(feedBackMap);

        // With diagnostics on, the report text built by getFeedBackreport is handed to
        // Utils.feedbackReport.
        if (isDiagnosticChecked) {
            strPostReport = getFeedBackreport();
            Utils.feedbackReport(getActivity(), strPostReport);

        } else {
            // With diagnostics off, only a mail to the fixed feedback address is started, with no
            // device details.
            Utils.launchmail("feedback@contact.example", mContext);
        }
    }

    /**
     * Builds one line per field, each as "Label : value", covering app name and version, carrier,
     * connection type, language, device model and maker, timezone offset, time, OS level and free
     * space.
     */
    private String getFeedBackreport() {
        Date date = new Date();
        String carrier_name = "";
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // An empty operator name, for example with no SIM or no service, is reported as "None".
        carrier_name = telephonyManager.getNetworkOperatorName();
        if (carrier_name != null && carrier_name.equalsIgnoreCase("")) {
            carrier_name = "None";
        }
        // Offset from UTC in milliseconds at the current instant, daylight saving included; for
        // UTC+5:30 it is 19800000.
        int offset = TimeZone.getDefault().getOffset(date.getTime());
        // Day-month-year, then 24-hour time, in the device's local time zone.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss", Locale.getDefault());
        String strFeedbackTime = format.format(date);
        // Free storage in whole megabytes, as returned by Utils; " MB" is added as text below.
        long availablespace = Utils.getAvailableSpaceInMB();

        String connectiontype = getNetworkType();
        StringBuilder sb = new StringBuilder();
        sb.append("Application Name : ");
        sb.append("Allergy");
        sb.append("\n");
        sb.append("Application Version : ");
        sb.append(BelteNexUtils.getVersionDetails(mContext));
        sb.append("\n");
        sb.append("Carrier Name : ");
        sb.append(carrier_name);
        sb.append("\n");
        sb.append("Connection Type : ");
        sb.append(connectiontype);
        sb.append("\n");
        sb.append("Device Language : ");
        sb.append(Locale.getDefault().getDisplayLanguage());
        sb.append("\n");
        sb.append("Device Model : ");
        sb.append(Build.MODEL);
        sb.append(" : ");
        sb.append(Build.MANUFACTURER);
        sb.append("\n");
        sb.append("Device Time Zone Offset : ");
        sb.append(offset);
        sb.append("\n");
        sb.append("Feedback Time : ");
        sb.append(strFeedbackTime);
        sb.append("\n");
        sb.append("OS Version : ");
        // The numeric API level, such as 29, not the release name.
        sb.append(Build.VERSION.SDK_INT);
        sb.append("\n");
        sb.append("Remaining Device Space : ");
        sb.append(availablespace);
        sb.append(" MB");
        return sb.toString();

    }

    /**
     * Forwards the forecast row tap to the host, if one is set.
     */
    private void showForecastHelp() {
        if(mEvents != null) {
            mEvents.onSettingsFragmentAllergyForecastTapped();
        }
    }

    private void shareToFriend() {
        if(mEvents != null) {
            mEvents.onSettingsFragmentShareTapped();
        }
        // Set even when no host callback is registered.
        Constants.IS_CANCEL_CHECKED = true;
    }

    /**
     * Maps the telephony network type constant to a short readable name for the report.
     */
    private String getNetworkType() {
        String strNetworkType = "";
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = tm.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                strNetworkType = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                strNetworkType = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                strNetworkType = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                strNetworkType = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                strNetworkType = "EVDO rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                strNetworkType = "EVDO rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                strNetworkType = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                strNetworkType = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                strNetworkType = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                strNetworkType = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                strNetworkType = "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                strNetworkType = "EVDO rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                strNetworkType = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                strNetworkType = "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                strNetworkType = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                strNetworkType = "Unknown";
                break;
        }
        // Any type not listed in the switch gives an empty string.
        return strNetworkType;
    }

    /**
     * Records the "rate" ad hoc call before trying to open the store, so the tap is counted even
     * when the store cannot be opened.
     */
    private void launchMarket() {
        Tracking.getInstance(mContext).OmnitureTrackingAdHocWithModule(mAdHocCallRate);
        Uri uri = Uri.parse("market://details?id=com.beltenex.allergy");
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // The market scheme needs a store app to handle it; without one, startActivity throws
        // ActivityNotFoundException.
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * AlertDialog button click callbacks
     */
    public void onNegativeButtonClicked(int eventType) {
        switch (eventType) {
            default:
                break;
        }
    }

    /**
     * For event types 608 and 609 all notifications are cancelled; any other type is ignored.
     */
    public void onPositiveButtonClicked(int eventType) {
        switch (eventType) {
            case 608:
            case 609:
                NotificationManagerUtils.cancelNotifications();
                break;
            default:
                break;
        }
    }

    /**
     * Routes both toggles; the unit toggle is handled inline and the diagnostic toggle through
     * handleDiagnosticToggle.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {

            // Checked means Fahrenheit and is saved as "F"; unchecked means Celsius and is saved
            // as "C". The label for the current state is refreshed from string resources.
            case R.id.include_units_measure_allergy_toggle:
                if (isChecked) {
                    if (buttonView instanceof ToggleButton) {
                        ((ToggleButton) buttonView).setTextOn(getResources().getString(R.string.units_measures_format_strings_foreignheat));
                    } else {
                        ((Switch) buttonView).setTextOn(getResources().getString(R.string.units_measures_format_strings_foreignheat));
                    }
                    // Saved on every callback, including the first sync from preferences, so the
                    // stored value and the toggle stay the same.
                    SharedPreferenceUtil.saveStringInSP(mContext, "temperature_unit", "F");
                    // Example: the view opens with "F" stored, setChecked(true) calls back with
                    // the flag still false, so "F" is saved, nothing is tracked and the flag is
                    // set. If the user then unchecks, "C" is saved and "units_c" is tracked.
                    if(mShouldCallWeatherAdHoc) {
                        Tracking.getInstance(mContext).OmnitureTrackingAdHocWithModule(mTemperatureUnitF);
                    }
                    // Set after the check, so only the callbacks after the first one are tracked.
                    mShouldCallWeatherAdHoc = true;
                } else {
                    if (buttonView instanceof ToggleButton) {
                        ((ToggleButton) buttonView).setTextOff(getResources().getString(R.string.units_measures_format_strings_centegrade));
                    } else {
                        ((Switch) buttonView).setTextOff(getResources().getString(R.string.units_measures_format_strings_centegrade));
                    }
                    // Celsius branch; same save, track-then-set order as the Fahrenheit branch
                    // above.
                    SharedPreferenceUtil.saveStringInSP(mContext, "temperature_unit", "C");
                    if(mShouldCallWeatherAdHoc) {
                        Tracking.getInstance(mContext).OmnitureTrackingAdHocWithModule(mTemperatureUnitC);
                    }
                    mShouldCallWeatherAdHoc = true;
                }
                break;
            // Last case, so ending without a break falls through into nothing.
            case R.id.diagnostic_toggle:
                handleDiagnosticToggle(isChecked);

        }
    }

    /**
     * Applies a diagnostic state: remembers it for feedback, tracks it unless this is the first
     * call since the flag was reset, saves it, and mirrors it into a static flag.
     */
    private void handleDiagnosticToggle(boolean isChecked) {
        // Lets initToggle skip its direct call when setChecked already got here.
        mDidFirstOnCheckedChangedFire = true;
        isDiagnosticChecked = isChecked;
        if (isChecked) {
            // Sends no call the first time after onActivityCreated resets the flag, so the sync
            // from preferences is not counted as a user change.
            if(mShouldCallDiagnosticAdHoc) {
                Tracking.getInstance(mContext).OmnitureTrackingAdHocWithModule(mAdHocCallDiagnosticOn);
            }
            mShouldCallDiagnosticAdHoc = true;
            //If Crash report allowed by user, need to save in shared Preference
            SharedPreferenceUtil.saveBooleanInSP(mContext,"CrashReport", true);
            // Reads the value back from preferences right after saving it, so the static flag
            // always equals what is stored.
            Constants.POSTMARTEMREPORTLOG = SharedPreferenceUtil.getBooleanFromSP(mContext, "CrashReport",false);
        } else {
            if(mShouldCallDiagnosticAdHoc) {
                Tracking.getInstance(mContext).OmnitureTrackingAdHocWithModule(mAdHocCallDiagnosticOff);
            }
            mShouldCallDiagnosticAdHoc = true;
            //If Crash report not allowed by user, need to update saved preference value.
            SharedPreferenceUtil.saveBooleanInSP(mContext,"CrashReport", false);
            Constants.POSTMARTEMREPORTLOG = SharedPreferenceUtil.getBooleanFromSP(mContext, "CrashReport", false);
        }
    }

    /**
     * Called from onResume before the base class's resume.
     */
    @Override
    protected void setPagecallValuesForMetrics() {
        Tracking.setSection(mSectionNameSettings);
        Tracking.setPageName(mPageNameSettings);
    }

    /**
     * used to handle the click event
     *
     * @param event instance of {@link SettingsFragmentEvent}
     */
    public void setSettingsFragmentEvent(SettingsFragmentEvent event) {
        // Replaces any earlier host; passing null turns the host-handled rows into no-ops.
        mEvents = event;
    }

    /**
     * Implemented by the host to handle the daily tracker, forecast help and share rows, each
     * called with no arguments.
     */
    public interface SettingsFragmentEvent {
        public void onSettingsFragmentDailyTrackerAlert();
        public void onSettingsFragmentAllergyForecastTapped();
        public void onSettingsFragmentShareTapped();
    }
}
