/*
 * Base activity that supplies a left navigation drawer to the screens extending it. The drawer is
 * an expandable list: a header of fixed rows (allergy forecast, allergies 101, weather, tracker,
 * notifications, sponsor ad), one group per stored profile with that profile's city/state
 * locations as children, and a footer with settings and add-profile rows. Every click only records
 * a target in `state` and starts closing the drawer. The navigation itself runs in
 * navigationDrawerClosed once the drawer has settled closed, and `state` is then reset to -1.
 * onResume rebuilds the profile and location lists from the database each time the activity comes
 * to the front.
 */
package com.beltenex.allergy;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.beltenex.adLibrary.AdLibrary;
import com.beltenex.adLibrary.ad_interface.AdCallBackErrorCode;
import com.beltenex.adLibrary.ad_interface.IAdModel;
import com.beltenex.adLibrary.ad_interface.IAppAdCallBack;
import com.beltenex.allergy.allergy101.Allergies101Activity;
import com.beltenex.allergy.allergy101.Allergies101CategoryActivity;
import com.beltenex.allergy.allergy101.AllergySubCategoryActivity;
import com.beltenex.allergy.dashboard.NotificationsActivity;
import com.beltenex.allergy.dashboard.WeatherForecastActivity;
import com.beltenex.allergy.db.UserDataSQLHelper;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.settings.NotificationManagerUtils;
import com.beltenex.allergy.settings.SettingsActivity;
import com.beltenex.allergy.settings.SettingsFragment;
import com.beltenex.allergy.settings.TourActivity;
import com.beltenex.allergy.tracker.AllergyTrackerActivity;
import com.beltenex.allergy.util.AllergyUtils;
import com.beltenex.allergy.util.LeftMenuExpandableListAdapter;
import com.beltenex.allergy.util.OnDialogFragmentClickListener;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.util.UserSettings;
import com.beltenex.allergy.wa.WABaseActionBarActivity;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.PersonaBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public abstract class BaseNavDrawerActivity extends WABaseActionBarActivity implements OnDialogFragmentClickListener, View.OnClickListener {
    private final String TAG = "BaseNavDrawerActivity";
    /**
     * Codes stored in `state` for clicks on the profile list. Clicks on header and footer rows
     * store the clicked view's id in `state` instead, so one switch in navigationDrawerClosed
     * handles both kinds.
     */
    private static final int GROUP_CLICKED = 1;
    private static final int GROUP_EDIT_CLICKED = 2;
    private static final int CHILD_CLICKED = 3;
    private DrawerLayout mDrawerLayout;
    private ExpandableListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mTitle;
    private String mSelectedItem;
    private SettingsFragment mFragment;
    /**
     * The activity itself, kept for use as a Context and for runOnUiThread from the ad callback.
     */
    private BaseNavDrawerActivity mContext;
    private LeftMenuExpandableListAdapter mLeftMenuExpandableAdapter = null;
    /**
     * Profiles in the order shown as drawer groups. Index positions here are the groupPosition
     * values the list listeners receive.
     */
    private ArrayList<PersonaBean> mGroupDataList = null;
    /**
     * Maps each profile bean to its location names. A profile that has no locations gets no entry,
     * so a lookup for it returns null.
     */
    private HashMap<PersonaBean, ArrayList<String>> mChildDataList = null;
    /**
     * Scratch list used while reordering profiles. setProfilestoLeftMenuAdapter also appends the
     * displayed profiles to it.
     */
    private ArrayList<PersonaBean> mTempGroupSortList = null;
    private View headerView = null, footerView = null;
    /**
     * Pending drawer action: a click constant or a view id, or -1 once navigationDrawerClosed has
     * handled it.
     */
    private int state;
    /**
     * Persona id of the profile last clicked or edited, read when the drawer finishes closing.
     */
    private String mSelectedPersonaID;
    /**
     * Location name of the last clicked child row, or null when the profile has no locations.
     */
    private String mLocationsName;
    private ArrayList<String> mCityStateList = null;
    private static AdLibrary mAdLibraryNav;
    private AppAdCallBack mAppCallBackNav;
    private static HashMap<String, String> mAdProperties;
    private LinearLayout mSponsorAdLayout;
    private View mSponsor_row_divider;
    private TextView mPushNotificaitonTxtCount;
    private RelativeLayout notificationsLayout;
    /**
     * Cached height of the notifications row, used to size the sponsor ad. 0 means it has not been
     * measured yet.
     */
    private int mAdHeight = 0;
    /********************START******************
     * Beacon Variables
     ******************************************/
    private String mPageNameLeftNav = "leftnav";
    private String mBeaconSettings = "settings";
    private String mBeaconAddProfile = "addprfl";
    private String mPageNameAddProfile = "addprfl";

    /*************** END *************************/
    public BaseNavDrawerActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_basenavigation_drawer);
        mContext = this;
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ExpandableListView) findViewById(R.id.left_drawer);

        // enable ActionBar app icon to behave as action to toggle nav drawer
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.allergy);
        // The header and footer are attached here in onCreate, before onResume sets the list
        // adapter, so they stay as the list's first and last rows.
        setLeftNavDrawerWidth();
        createorUpdateHeaderView();
        mDrawerList.addHeaderView(headerView);
        createFooterView();
        mDrawerList.addFooterView(footerView);

        // The sponsor ad is not loaded when the forecast bundle flags a left nav call
        boolean loadAd = true;
        // Example: an intent whose forecast bundle has the left-nav flag set to true leaves loadAd
        // false. A missing extra or a false flag keeps it true.
        Intent mIntent = getIntent();
        if (mIntent != null) {
            Bundle mExtras = getIntent().getExtras();
            if ((mExtras != null) && (mExtras.get("com.beltenex.webmdtemplateapp.EXTRA_FORECAST_BUNDLE") != null)) {
                Bundle mForeCastBundle = mExtras.getBundle("com.beltenex.webmdtemplateapp.EXTRA_FORECAST_BUNDLE");
                if (mForeCastBundle != null && mForeCastBundle.getBoolean("com.beltenex.webmdtemplateapp.EXTRA_WEATHER_FORECAST_CALL_LEFTNAV")) {
                    loadAd = false;
                } else {
                    loadAd = true;
                }
            }
        }
        // The allergies 101 category and subcategory screens never load the sponsor ad, whatever
        // the intent carries.
        if(this instanceof  Allergies101CategoryActivity || this instanceof AllergySubCategoryActivity ) {
            loadAd = false;
        }
        if (loadAd) {
            intialiseLeftNavSponsorAdLib();
        }

        // Item clicks are handled by the group and child listeners set in
        // setProfilestoLeftMenuAdapter. This listener does nothing.
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_list, R.string.drawer_open,
                R.string.drawer_close) {

            // Slide offset from the previous callback. Comparing it with the new offset tells
            // whether the drawer is opening or closing.
            float mPreviousOffset = 0;

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                // Clearing the flag lets the next onPrepareOptionsMenu show the menu items again.
                // Running navigationDrawerClosed here is what turns a recorded click into
                // navigation.
                shouldGoInvisible = false;
                getSupportActionBar().setTitle(mTitle);
                navigationDrawerClosed();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                // Only the start of a drag is forwarded to subclasses. Idle and settling states
                // are passed to the toggle alone.
                if (newState == DrawerLayout.STATE_DRAGGING) {
                    navigationDrawerStartedDragging();
                }
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                // Other components can listen for this broadcast; its CLOSE counterpart is sent
                // from navigationDrawerClosed when nothing was picked.
                Intent intent = new Intent("com.beltenex.allergy.OPEN");
                sendBroadcast(intent);
                // The screen's title is kept, for onDrawerClosed to show again.
                mTitle = getSupportActionBar().getTitle();
                getSupportActionBar().setTitle(R.string.allergy);
                shouldGoInvisible = true;
                // The open drawer is reported to analytics as its own page before subclasses are
                // notified.
                Tracking.setPageName(mPageNameLeftNav);
                Tracking.getInstance(mContext).trackPage();
                navigationDrawerOpened();
            }

            @Override
            public void onDrawerSlide(View view, float slideOffset) {
                // Example: an offset rising from 0.1 to 0.2 hides the menu items at once. When
                // closing, an offset falling from 0.8 to 0.6 keeps them hidden. A fall from 0.6 to
                // 0.4 shows them again, because the offset is now decreasing and below 0.5.
                // supportInvalidateOptionsMenu makes onPrepareOptionsMenu run again.
                if (slideOffset > mPreviousOffset && !shouldGoInvisible) {
                    shouldGoInvisible = true;
                    supportInvalidateOptionsMenu();
                } else if (mPreviousOffset > slideOffset && slideOffset < 0.5
                        && shouldGoInvisible) {
                    shouldGoInvisible = false;
                    supportInvalidateOptionsMenu();
                }
                // Stored before the superclass call so the next callback compares against this
                // offset.
                mPreviousOffset = slideOffset;
                super.onDrawerSlide(view, slideOffset);
            }

        };
        // The toggle is also the drawer listener. removeListenerandLockNavBar detaches it, and
        // then none of the callbacks above fire.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    // Remove all menu items until finished moving
    private boolean shouldGoInvisible = false;

    public boolean onPrepareOptionsMenu(Menu menu) {
        // Visibility is the negation of the flag, so all items are either shown or hidden
        // together.
        hideMenuItems(menu, !shouldGoInvisible);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Reports false when the drawer layout has not been created yet, instead of failing.
     */
    public boolean getDrawerState() {
        if (mDrawerLayout != null) {
            return mDrawerLayout.isDrawerOpen(Gravity.START);
        }
        return false;
    }

    private void hideMenuItems(Menu menu, boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(visible);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // navigationDrawerClosed shows this progress view before it starts another screen. It is
        // hidden again whenever this activity resumes.
        findViewById(R.id.progress_drawer).setVisibility(View.GONE);

        // Calibrating left nav data whenever condenced app comes backs
        if (SharedPreferenceUtil.getBooleanFromSP(mContext, "selected_profile", false)) {
            Trace.d(TAG, "Selected Profile");
            calibrateLeftNavDataForSelectedId();
        } else {
            SharedPreferenceUtil.saveBooleanInSP(mContext, "selected_profile", false);
            Trace.d(TAG, "Not Selected Profile");
            calibrateLeftNavData();
        }

    }

    /**
     * used for calibrating the data like profiles and locations on left nav, putting the profile and location
     * the user selected first.
     */
    public void calibrateLeftNavDataForSelectedId() {
        mTempGroupSortList = new ArrayList<>();
        mChildDataList = new HashMap<>();
        mGroupDataList = new ArrayList<>();
        try {
            String userselectedPersonaID = UserSettings.singleton(mContext).getSelectedPersonaId();
            if (userselectedPersonaID != null && userselectedPersonaID.length() > 0) {
                mTempGroupSortList = UserDataSQLHelper.getAllAllergiesofAllPersona();
                if (mTempGroupSortList != null && mTempGroupSortList.size() > 0) {
                    // sorting grouplist based on selected personaid
                    for (int indx = 0; indx < mTempGroupSortList.size(); indx++) {
                        // The first profile whose id equals the selected id is moved to the
                        // front; the others keep their database order. Example: [A, B, C] with B
                        // selected becomes [B, A, C]. The match uses equals, so it is an exact
                        // id test.
                        if (mTempGroupSortList.get(indx).getPersonaID().equals(userselectedPersonaID)) {
                            mGroupDataList.add(mTempGroupSortList.get(indx));
                            // Removing during the loop is harmless only because the break follows
                            // immediately.
                            mTempGroupSortList.remove(indx);
                            break;
                        }
                    }
                    for (int indx = 0; indx < mTempGroupSortList.size(); indx++) {
                        mGroupDataList.add(mTempGroupSortList.get(indx));
                    }

                }
                // Every profile is checked the same way: an owner profile is shown under the
                // self-profile name instead of its stored first name.
                if (mGroupDataList != null && mGroupDataList.size() > 0) {
                    for (int i = 0; i < mGroupDataList.size(); i++) {
                        if (mGroupDataList.get(i).getRelationshipString().equalsIgnoreCase(getString(R.string.owner_relationship))) {
                            mGroupDataList.get(i).setFirstName(this.getString(R.string.self_profile_name_text));
                        }
                        ArrayList<String> cityStatelist = UserDataSQLHelper.getCityStateFromPersonaWatch(mGroupDataList.get(i).getPersonaID());
                        String userSelectedZip = UserDataSQLHelper.getSelectedLocationFromPersonID(mGroupDataList.get(i).getPersonaID());
                        // A new list is made for each profile, so every map entry owns its own
                        // location list.
                        mCityStateList = new ArrayList<>();
                        if (cityStatelist != null && cityStatelist.size() > 0) {
                            // sorting cityStateList based on userselected
                            for (int indx = 0; indx < cityStatelist.size(); indx++) {
                                // Each location name is resolved to its zip code. The one whose
                                // zip equals the profile's selected zip moves to the front.
                                // Example: locations [X, Y] where Y has the selected zip become
                                // [Y, X].
                                String zipCode = UserDataSQLHelper.getZipsFromPersonaWatchForPersonaId(mGroupDataList.get(i).getPersonaID(), cityStatelist.get(indx));
                                if (zipCode != null && zipCode.length() > 0 && zipCode.equalsIgnoreCase(userSelectedZip)) {
                                    mCityStateList.add(cityStatelist.get(indx));
                                    cityStatelist.remove(indx);
                                    break;
                                }

                            }
                            for (int indx = 0; indx < cityStatelist.size(); indx++) {
                                mCityStateList.add(cityStatelist.get(indx));
                            }
                            if (mCityStateList != null && mCityStateList.size() > 0) {
                                mChildDataList.put(mGroupDataList.get(i), mCityStateList);
                            }
                        }
                    }
                }
                // These checks keep the lists non-null for the adapter. The lists were created at
                // the top of the method, so the checks only matter if that changes.
                if (mGroupDataList == null) {
                    mGroupDataList = new ArrayList<>();
                }
                if (mChildDataList == null) {
                    mChildDataList = new HashMap<>();
                }
                // The adapter is only rebuilt when a selected persona id exists. With no
                // selection, or after an exception, the drawer keeps its previous adapter.
                setProfilestoLeftMenuAdapter();
            }
        } catch (Exception e) {
            Trace.d(TAG, "List of profiles not avilable");
            e.printStackTrace();
        }
    }


    /**
     * used for calibrating the data like Profiles,location list and selected location for which an user land onto dashboard
     */
    public void calibrateLeftNavData() {
        // Unlike the selected-id variant, this keeps profiles and locations in database order and
        // uses the database's location list directly.
        mTempGroupSortList = new ArrayList<>();
        mChildDataList = new HashMap<>();
        mGroupDataList = UserDataSQLHelper.getAllAllergiesofAllPersona();
        // If the profile query returns null, the guards below replace it with an empty list. The
        // drawer then shows only its header and footer.
        if (null != mGroupDataList) {
            try {
                if (mGroupDataList.size() > 0) {
                    for (int i = 0; i < mGroupDataList.size(); i++) {
                        if (mGroupDataList.get(i).getRelationshipString().equalsIgnoreCase(getString(R.string.owner_relationship))) {
                            mGroupDataList.get(i).setFirstName(this.getString(R.string.self_profile_name_text));
                        }
                        mCityStateList = UserDataSQLHelper.getCityStateFromPersonaWatch(mGroupDataList.get(i).getPersonaID());
                        if (mCityStateList != null && mCityStateList.size() > 0) {
                            mChildDataList.put(mGroupDataList.get(i), mCityStateList);
                        }
                    }
                }
            } catch (Exception e) {
                Trace.d(TAG, "Profiles & Location list not existed");
                e.printStackTrace();
            }
        }
        if (mGroupDataList == null) {
            mGroupDataList = new ArrayList<>();
        }
        if (mChildDataList == null) {
            mChildDataList = new HashMap<>();
        }
        setProfilestoLeftMenuAdapter();
    }

    private void setLeftNavDrawerWidth() {
        // The resolution string is read as width, then "X", then height. Only the part before the
        // first "X" is used.
        String deviceRun = AllergyUtils.getDeviceResolution(this);
        ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) mDrawerList.getLayoutParams();
        int indexeOfX = deviceRun.indexOf("X");
        int resolutionWidth = Integer.parseInt(deviceRun.substring(0, indexeOfX));
        // The drawer takes seven eighths of the screen width. Example: "1080X1920" gives 1080 *
        // 3.5 / 4 = 945 pixels.
        int leftMenuWidth = (int) (resolutionWidth * 3.5 / 4);
        params.width = leftMenuWidth;
        mDrawerList.setLayoutParams(params);
        Trace.d(TAG, "Res " + deviceRun);
    }

    /**
     * associate profiles with their cities
     */
    private void setProfilestoLeftMenuAdapter() {

        // Appends the displayed profiles to the scratch list. The list is not cleared here;
        // callers recreate it before calling.
        for (int indx = 0; indx < mGroupDataList.size(); indx++) {
            mTempGroupSortList.add(mGroupDataList.get(indx));
        }
        // A new adapter is built on each refresh, wrapping the same list and map objects this
        // class holds.
        mLeftMenuExpandableAdapter = new LeftMenuExpandableListAdapter(this,
                mGroupDataList, mChildDataList);
        mDrawerList.setAdapter(mLeftMenuExpandableAdapter);
        // Every group is expanded, so each profile's locations are always visible in the drawer.
        for (int i = 0; i < mGroupDataList.size(); i++) {
            mDrawerList.expandGroup(i);
        }
        mDrawerList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes the click, so tapping a profile never collapses its
                // group. The profile switch happens later, in navigationDrawerClosed.
                state = GROUP_CLICKED;
                // The toggle is re-enabled before closing. That makes sure the drawer listener is
                // attached and onDrawerClosed runs the recorded action.
                enableDraweToggle();
                mDrawerLayout.closeDrawer(mDrawerList);
                mSelectedPersonaID = mGroupDataList.get(groupPosition).getPersonaID();
                return true;
            }
        });
        mDrawerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // The lookup uses the same bean objects that were stored as map keys, so it finds
                // the locations of the clicked group.
                ArrayList<String> locationsList = mChildDataList.get(mGroupDataList.get(groupPosition));
                if (locationsList != null && locationsList.size() > 0) {
                    mLocationsName = locationsList.get(childPosition);
                } else {
                    mLocationsName = null;
                }
                state = CHILD_CLICKED;
                mSelectedPersonaID = mGroupDataList.get(groupPosition).getPersonaID();
                enableDraweToggle();
                mDrawerLayout.closeDrawer(mDrawerList);
                // Returns false, unlike the group listener, so the list still applies its default
                // child-click handling.
                return false;
            }
        });
    }

    public void createorUpdateHeaderView() {
        // The header is inflated only once and then reused. Later calls refresh the badge count
        // and row visibility on the same views.
        if (headerView == null) {
            headerView = View.inflate(this, R.layout.left_menu_top_header_view,
                    null);
        }
        RelativeLayout allergyForecastLayout = (RelativeLayout) headerView
                .findViewById(R.id.rel_allergy_forecast_layout);
        RelativeLayout allergies101Layout = (RelativeLayout) headerView
                .findViewById(R.id.rel_allergy_101_layout);
        RelativeLayout weatherForecastLayout = (RelativeLayout) headerView
                .findViewById(R.id.rel_weather_forecast_layout);
        RelativeLayout allergyTrackerLayout = (RelativeLayout) headerView
                .findViewById(R.id.rel_allergy_tracker_layout);
        notificationsLayout = (RelativeLayout) headerView
                .findViewById(R.id.rel_notification_layout);
        LinearLayout notificationCountLayout = (LinearLayout) headerView.findViewById(R.id.notificaiton_count_layout);
        mSponsor_row_divider = headerView.findViewById(R.id.sponsor_row_divider);
        mSponsorAdLayout = (LinearLayout) headerView.findViewById(R.id.ad);
        mPushNotificaitonTxtCount = (TextView) headerView.findViewById(R.id.notifiation_count_txtview);
        int notificationCount = NotificationManagerUtils.getUnReadNotificationsCount();

        // With no unread notifications the badge becomes INVISIBLE rather than GONE, so it keeps
        // its space in the row.
        if (notificationCount > 0) {
            notificationCountLayout.setVisibility(View.VISIBLE);
            mPushNotificaitonTxtCount.setText("" + notificationCount);
        } else {
            notificationCountLayout.setVisibility(View.INVISIBLE);
        }
        ArrayList<String> listAllergies = UserDataSQLHelper.getAllergiesofUser(UserSettings.singleton(mContext).getSelectedPersonaId());

        // Row rules for the selected profile. With no allergies, both the forecast and tracker
        // rows are hidden. If its allergies pass the indoor/outdoor check, both rows show.
        // Otherwise the forecast row is hidden, and the tracker row shows only when tracker
        // history exists.
        if (listAllergies != null && listAllergies.size() > 0) {
            if (BelteNexApplication.getInstance().isIndoorOutdoorAvailable(
                    listAllergies)) {
                allergyForecastLayout.setVisibility(View.VISIBLE);
                allergyTrackerLayout.setVisibility(View.VISIBLE);
            } else {
                allergyForecastLayout.setVisibility(View.GONE);
                if (UserDataSQLHelper.trackerHistoryExistsForPersona(UserSettings.singleton(mContext).getSelectedPersonaId())) {
                    allergyTrackerLayout.setVisibility(View.VISIBLE);
                } else {
                    allergyTrackerLayout.setVisibility(View.GONE);
                }
            }
        } else {
            allergyForecastLayout.setVisibility(View.GONE);
            allergyTrackerLayout.setVisibility(View.GONE);
        }
        // The listeners are set again on every refresh. All rows share this activity's onClick,
        // which tells them apart by view id.
        allergies101Layout.setOnClickListener(this);
        allergyTrackerLayout.setOnClickListener(this);
        weatherForecastLayout.setOnClickListener(this);
        allergyForecastLayout.setOnClickListener(this);
        notificationsLayout.setOnClickListener(this);
    }

    private void createFooterView() {
        // Both footer rows route through onClick, and their view ids become the `state` values
        // handled in navigationDrawerClosed.
        footerView = View.inflate(this, R.layout.left_menu_row_bottom, null);

        RelativeLayout settingsLayout = (RelativeLayout) footerView
                .findViewById(R.id.menu_settings_layout);
        RelativeLayout addprofileLayout = (RelativeLayout) footerView
                .findViewById(R.id.menu_addprofile_layout);
        settingsLayout.setOnClickListener(this);
        addprofileLayout.setOnClickListener(this);

    }

    /**
     * Swaps fragments in the main content view
     */
    private void selectItem(int position) {
        // Replaces whatever is in the content frame with a new settings fragment, checks the given
        // list position, and closes the drawer.
        SettingsFragment fragment = new SettingsFragment();

        // update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment).commit();

        // update selected item and title, then close the drawer
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title is stored as well as shown; onDrawerClosed shows it again.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // syncState must run after state restore, so the indicator matches whether the drawer was
        // left open.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The toggle needs configuration changes to redraw its indicator, for example after
        // rotation.
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /********************
     * START DIALOG METHODS *
     *****************/
    @Override
    public void onPositiveButtonClicked(int dialogId) {
        // Dialog results go to the superclass first, then to the settings fragment when one is
        // held.
        super.onPositiveButtonClicked(dialogId);
        if (mFragment != null) {
            mFragment.onPositiveButtonClicked(dialogId);
        }
    }

    @Override
    public void onNegativeButtonClicked(int dialogId) {
        super.onNegativeButtonClicked(dialogId);
        if (mFragment != null) {
            mFragment.onNegativeButtonClicked(dialogId);
        }
    }

    /********************* END DIALOG METHODS **************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home icon toggles the drawer only while the drawer indicator is shown
        if (item.getItemId() == android.R.id.home) {
            // The home icon toggles the drawer only while the hamburger indicator is on. Once
            // disableDrawerToggle has run, the event passes straight to the superclass.
            if (mDrawerToggle.isDrawerIndicatorEnabled()) {
                if (mDrawerLayout.isDrawerVisible(mDrawerList)) {
                    mDrawerLayout.closeDrawer(mDrawerList);
                    // Closing from the home icon refreshes the header, so the unread badge and row
                    // visibility are current for the next opening. The null check skips this
                    // before the header has been built.
                    if (mPushNotificaitonTxtCount != null) {
                        createorUpdateHeaderView();
                    }
                } else {
                    mDrawerLayout.openDrawer(mDrawerList);
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id becomes the pending action. Only the ids listed in
        // navigationDrawerClosed do anything; any other id falls to its default branch.
        state = v.getId();
        enableDraweToggle();
        mDrawerLayout.closeDrawer(mDrawerList);

    }

    /**
     * It is used for Edit Profile screen
     *
     * @param personaId
     */
    public void onGroupEditClicked(String personaId) {
        // Records the profile to edit. When the drawer closes, that profile becomes the selected
        // persona and the broadcast is sent.
        mSelectedPersonaID = personaId;
        state = GROUP_EDIT_CLICKED;
        enableDraweToggle();
        mDrawerLayout.closeDrawer(mDrawerList);

    }

    /**
     * checking whether the owner has allergies and then whether dependents are available, for adding a profile
     */
    public void launchAddProfile() {
        // Add-profile tracking is only set when an owner profile exists and has allergies. Which
        // extra is prepared depends on whether dependent profiles exist.
        boolean ownerHasAllergies = false;
        boolean dependentsAvailable = false;
        boolean showAsAddMode = true;
        String mOwnerId = UserDataSQLHelper.getOwnerPersonaId();
        Trace.d(TAG, "ownerPersonaId::" + mOwnerId);
        if (mOwnerId != null) {
            ownerHasAllergies = UserDataSQLHelper.isOwnerHasAllergies(mOwnerId);
            Trace.d(TAG, "ownerHasAllergies::" + ownerHasAllergies);
        }
        if (ownerHasAllergies) {
            dependentsAvailable = UserDataSQLHelper.isDependentsAvailable();
            Trace.d(TAG, "dependentsAvailable::" + dependentsAvailable);
            if (dependentsAvailable) {
                Tracking.setPageName(mPageNameAddProfile);
                Tracking.setSubSection(mPageNameAddProfile);
                Bundle mBundle = new Bundle();
                mBundle.putBoolean("com.beltenex.webmdtemplateapp.EXTRAS_ADD_PROFILE_CALLED_FROM_LEFT_NAV", true);
            } else {
                Tracking.setPageName(mPageNameAddProfile);
                Tracking.setSubSection(mPageNameAddProfile);
                Bundle mBundle = new Bundle();
                mBundle.putBoolean("show_relationships_in_add_mode", showAsAddMode);
            }
        }
    }

    /**
     * hiding left Navigation drawer
     */
    public void hideDraweLayout() {
        // Closes the drawer without recording an action. Unless `state` was already set,
        // navigationDrawerClosed takes its default branch.
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * This method is used for heiding top hamburger drawer iocn action bar.
     */
    public void disableDrawerToggle() {
        // Hides the hamburger icon, detaches the listener and locks the drawer closed, so neither
        // the icon nor an edge swipe can open it.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        removeListenerandLockNavBar();
    }

    /**
     * This method is used for locking gestrues and their drawer listner
     */
    private void removeListenerandLockNavBar() {
        // Without the listener, onDrawerClosed and the other callbacks stop firing until
        // enableDraweToggle attaches the toggle again.
        mDrawerLayout.setDrawerListener(null);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

    }

    /**
     * showing hamburger icon on action bar, enabelling gestures on drawer activity and intilaisng drawer listner.
     */
    public void enableDraweToggle() {
        // Reverses removeListenerandLockNavBar and shows the hamburger icon. Click handlers call
        // this before closing the drawer.
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * It is used for redirecting user based on like 101 or allergy forecast based on like indoor and outdoor
     */
    public void showDashboardORLibrary() {
        // A null allergy list does nothing at all. Otherwise the indoor/outdoor check picks
        // between the forecast-or-tour flow and the allergies 101 screen, and then the broadcast
        // is sent.
        ArrayList<String> listAllergies = UserDataSQLHelper.getAllergiesofUser(UserSettings.singleton(mContext).getSelectedPersonaId());
        Trace.d(TAG, "Allergies:: " + listAllergies);
        if (listAllergies != null) {
            if (BelteNexApplication.getInstance().isIndoorOutdoorAvailable(listAllergies)) {
                BelteNexApplication.getInstance().showAllergyForecastOrTour(mContext);
            } else {
                Intent allergies101 = new Intent(mContext, Allergies101Activity.class);
                startActivity(allergies101);

            }
            AllergyUtils.sendLogoutBroadcast(mContext);
        }
    }

    /**
     * Hook for subclasses, called when the user starts dragging the drawer. It does nothing by
     * default.
     */
    protected void navigationDrawerStartedDragging() {
    }

    /**
     * Subclasses that override this should call the superclass to keep the sponsor ad request.
     */
    protected void navigationDrawerOpened() {
        getLeftNavSponsorAd();
    }

    protected void navigationDrawerClosed() {
        // The ad callback reference is dropped first, then the pending action is carried out.
        removeLeftNavSponsorAd();
        switch (state) {
            case GROUP_CLICKED:
                // Each branch shows the progress view and locks the drawer first, so no further
                // drawer gestures interfere while the next screen opens.
                findViewById(R.id.progress_drawer).setVisibility(View.VISIBLE);
                removeListenerandLockNavBar();
                // Setting this flag makes the next onResume put the chosen profile first in the
                // drawer.
                SharedPreferenceUtil.saveBooleanInSP(mContext, "selected_profile", true);
                UserSettings.singleton(mContext).setSelectedPersonaId(mSelectedPersonaID);
                showDashboardORLibrary();
                break;
            case GROUP_EDIT_CLICKED:
                findViewById(R.id.progress_drawer).setVisibility(View.VISIBLE);
                removeListenerandLockNavBar();
                UserSettings.singleton(mContext).setSelectedPersonaId(mSelectedPersonaID);
                // Editing only changes the selected persona and sends the broadcast. No screen is
                // started here.
                AllergyUtils.sendLogoutBroadcast(mContext);
                break;
            case CHILD_CLICKED:
                findViewById(R.id.progress_drawer).setVisibility(View.VISIBLE);
                removeListenerandLockNavBar();
                SharedPreferenceUtil.saveBooleanInSP(mContext, "selected_profile", true);
                // The selected zip is only updated when both the persona id and a location name
                // are present. A profile without locations just becomes the selected persona.
                if (mSelectedPersonaID != null && mSelectedPersonaID.length() > 0) {
                    UserSettings.singleton(mContext).setSelectedPersonaId(mSelectedPersonaID);
                    Trace.d(TAG, "Childs personaId: " + mSelectedPersonaID);
                    if (mLocationsName != null && mLocationsName.length() > 0) {
                        // The location name is mapped back to its zip code. That zip is stored as
                        // the persona's selected location, which onResume then moves to the top of
                        // the list.
                        String userZipCode = UserDataSQLHelper.getZipsFromPersonaWatchForPersonaId(mSelectedPersonaID, mLocationsName);
                        Trace.d(TAG, "Childs zip: " + userZipCode + " LName:: " + mLocationsName);
                        if (userZipCode != null && userZipCode.length() > 0) {
                            Trace.d(TAG, "Childs updated :" + UserDataSQLHelper.updateSelectedZipForPersonaID(
                                    mSelectedPersonaID, userZipCode));
                        }
                    }
                }
                AllergyUtils.copyDBtoSDCard();
                showDashboardORLibrary();
                break;
            case R.id.rel_allergy_forecast_layout:
                findViewById(R.id.progress_drawer).setVisibility(View.VISIBLE);
                removeListenerandLockNavBar();
                BelteNexApplication.getInstance().showAllergyForecastOrTour(this);
                AllergyUtils.sendLogoutBroadcast(mContext);
                break;
            case R.id.rel_allergy_101_layout:
                findViewById(R.id.progress_drawer).setVisibility(View.VISIBLE);
                removeListenerandLockNavBar();
                Intent allergies101 = new Intent(this, Allergies101Activity.class);
                startActivity(allergies101);
                AllergyUtils.sendLogoutBroadcast(mContext);
                break;
            case R.id.rel_allergy_tracker_layout:
                findViewById(R.id.progress_drawer).setVisibility(View.VISIBLE);
                removeListenerandLockNavBar();
                Bundle mTrackerBundle;
                ArrayList<String> listAllergies = UserDataSQLHelper.getAllergiesofUser(UserSettings.singleton(mContext).getSelectedPersonaId());
                if (listAllergies != null && listAllergies.size() > 0) {
                    // Tracker history flag. Indoor/outdoor allergies give false. Other allergies
                    // give true when tracker history exists, otherwise false. No allergies at all
                    // gives true.
                    if (BelteNexApplication.getInstance().isIndoorOutdoorAvailable(
                            listAllergies)) {
                        mTrackerBundle = new Bundle();
                        mTrackerBundle.putBoolean("com.beltenex.webmdtemplateapp.EXTRAS_TRACKER_SHOW_HISTORY", false);
                    } else if (UserDataSQLHelper.trackerHistoryExistsForPersona(UserSettings.singleton(mContext).getSelectedPersonaId())) {
                        mTrackerBundle = new Bundle();
                        mTrackerBundle.putBoolean("com.beltenex.webmdtemplateapp.EXTRAS_TRACKER_SHOW_HISTORY", true);
                    } else {
                        mTrackerBundle = new Bundle();
                        mTrackerBundle.putBoolean("com.beltenex.webmdtemplateapp.EXTRAS_TRACKER_SHOW_HISTORY", false);
                    }
                } else {
                    mTrackerBundle = new Bundle();
                    mTrackerBundle.putBoolean("com.beltenex.webmdtemplateapp.EXTRAS_TRACKER_SHOW_HISTORY", true);
                }
                // The tracker opens on the current date.
                mTrackerBundle.putSerializable("tracker_selected_date_value", Calendar.getInstance().getTime());
                // The tracker tour is shown until its visited flag is set. In that case the
                // tracker bundle is not passed on, because only the tracker activity receives it.
                if (!SharedPreferenceUtil.getBooleanFromSP(this, "is_trackers_tour_visited",
                        false)) {
                    Bundle allergyTrackerTour = new Bundle();
                    allergyTrackerTour.putBoolean("com.beltenex.webmdtemplateapp.EXTRAS_ALLERGY_TOUR", false);
                    allergyTrackerTour.putBoolean("com.beltenex.webmdtemplateapp.EXTRAS_TRACKER_TOUR",
                            true);
                    Intent tour = new Intent(this, TourActivity.class);
                    tour.putExtras(allergyTrackerTour);
                    startActivity(tour);
                } else {
                    Intent allergyTracker = new Intent(this, AllergyTrackerActivity.class);
                    allergyTracker.putExtra("com.beltenex.webmdtemplateapp.EXTRAS_ALLERGY_TRACKER_BUNDLE",
                            mTrackerBundle);
                    startActivity(allergyTracker);
                }
                AllergyUtils.sendLogoutBroadcast(mContext);
                break;
            case R.id.rel_weather_forecast_layout:
                findViewById(R.id.progress_drawer).setVisibility(View.VISIBLE);
                removeListenerandLockNavBar();

                Intent weatherforecaast = new Intent(this, WeatherForecastActivity.class);
                startActivity(weatherforecaast);
                AllergyUtils.sendLogoutBroadcast(mContext);
                break;
            case R.id.menu_settings_layout:
                findViewById(R.id.progress_drawer).setVisibility(View.VISIBLE);
                removeListenerandLockNavBar();
                // The beacon string is set before the settings screen starts.
                Tracking.setBeaconString(mBeaconSettings);
                Intent allergySettingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(allergySettingsIntent);
                AllergyUtils.sendLogoutBroadcast(mContext);
                break;
            case R.id.menu_addprofile_layout:
                findViewById(R.id.progress_drawer).setVisibility(View.VISIBLE);
                removeListenerandLockNavBar();
                // This branch sends no broadcast and starts no screen itself; everything is left
                // to launchAddProfile.
                Tracking.setBeaconString(mBeaconAddProfile);
                launchAddProfile();
                break;
            case R.id.rel_notification_layout:
                findViewById(R.id.progress_drawer).setVisibility(View.VISIBLE);
                removeListenerandLockNavBar();
                // Mark all push notifications as read
                NotificationManagerUtils.markAllNotificationsAsRead();
                Intent pushNOtificationIntent = new Intent(this, NotificationsActivity.class);
                startActivity(pushNOtificationIntent);
                AllergyUtils.sendLogoutBroadcast(mContext);
                break;
            // Nothing in the left nav was clicked, so broadcast that the left nav closed.
            default:
                // The default branch covers closing with no pending action: a swipe, the home
                // icon, or hideDraweLayout. Subclasses report their own page, then the CLOSE
                // broadcast is sent.
                trackPageCallsWhenLeftnavClosed();
                Intent intent = new Intent("com.beltenex.allergy.CLOSE");
                sendBroadcast(intent);
                break;
        }
        // Resetting to -1 after every close stops an earlier click from running again on a later
        // close.
        state = -1;
    }

    /**
     * Subclasses report their page view here when the drawer closes with nothing picked.
     */
    public abstract void trackPageCallsWhenLeftnavClosed();

    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
        }
    }

    private void intialiseLeftNavSponsorAdLib() {
    }

    public void getLeftNavSponsorAd() {
    }

    private void removeLeftNavSponsorAd() {
        // Clearing the callback reference on each close means no ad callback is held while the
        // drawer is shut.
        mAppCallBackNav = null;
    }

    /**
     * Receives sponsor ad events and puts the ad view into the header's ad slot. It also stores
     * the views so they can be shown again later.
     */
    private class AppAdCallBack implements IAppAdCallBack {
        private List<View> mViews;
        private IAdModel mAdModel;

        @Override
        public void onAdAvailable(List<View> views, IAdModel adModel) {
            // An empty or null view list is ignored, leaving the earlier views and model
            // unchanged.
            if (views == null || views.size() == 0) {
                return;
            }
            mViews = views;
            mAdModel = adModel;
            switch (adModel.getAdType()) {
                case SPONSOR_AD: {
                    if (mSponsorAdLayout != null) {
                        // The slot is emptied before adding, so it never holds more than one ad
                        // view.
                        mSponsorAdLayout.setTag("adLayout");
                        mSponsorAdLayout.removeAllViews();
                        if (notificationsLayout != null) {
                            // The notifications row height is read only once, and only after
                            // layout, when it is non-zero. Every later ad uses that cached value.
                            if (mAdHeight == 0) {
                                mAdHeight = notificationsLayout.getHeight();
                            }
                        }
                        ViewGroup.LayoutParams params = null;
                        // Fall back to a fixed height when the notifications row height is unknown
                        if (mAdHeight == 0) {
                            params = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150);
                        } else {
                            params = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mAdHeight);
                        }
                        // Only the first view of the list is shown.
                        View view = views.get(0);
                        view.setBackgroundColor(getResources().getColor(R.color.leftnav_ad_bg_color));
                        mSponsorAdLayout.addView(view, params);
                        mSponsorAdLayout.setVisibility(View.VISIBLE);
                        if (mSponsor_row_divider != null) {
                            mSponsor_row_divider.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onError(View view, AdCallBackErrorCode errorCode, IAdModel adModel) {
            mAdModel = adModel;
            // A missing ad model stops here, since both branches below switch on its ad type.
            if (mAdModel == null) {
                return;
            }
            try {
                switch (errorCode) {
                    case REMOVE_AD: {
                        switch (mAdModel.getAdType()) {
                            case SPONSOR_AD: {
                                if (mContext != null && mSponsorAdLayout != null && mSponsor_row_divider != null) {
                                    // The layout changes are posted with runOnUiThread, because
                                    // Android views may only be changed on the main thread.
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSponsorAdLayout.removeAllViews();
                                            mSponsorAdLayout.setVisibility(View.GONE);
                                            mSponsor_row_divider.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case NOTIFY_DATA_SET_CHANGED:
                        switch (mAdModel.getAdType()) {
                            case SPONSOR_AD: {
                                // Puts the first stored view back into the slot at wrap-content
                                // height. It requires that onAdAvailable has already stored views.
                                if (mContext != null && mViews != null && mSponsorAdLayout != null && mSponsor_row_divider != null) {
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ViewGroup.LayoutParams params = null;
                                            params = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                            mSponsorAdLayout.setBackgroundColor(0xffededed);
                                            mSponsorAdLayout.addView(mViews.get(0), params);
                                            mSponsorAdLayout.setVisibility(View.VISIBLE);
                                            mSponsor_row_divider.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            }
                            default:
                                break;
                        }
                    default:
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onInterstitialAvailable(Object o, IAdModel iAdModel) {

        }

        @Override
        public void onAdClosed(View view, IAdModel iAdModel) {

        }
    }

}
