/*
 * Lists allergy categories from the local allergy 101 database, with a banner header for an
 * article from getUnusedArticle and a toolbar search whose suggestions come from the same
 * database. onActivityCreated sets up the ad libraries and the header. Each onResume reloads the
 * list, refreshes the banner when the last visit is over five minutes old, stores a new visit time
 * in shared preferences and installs a fresh AllergyTypeAdapter. Row taps and deep links both go
 * through handleItemClick, which loads a category's articles and opens
 * Allergies101CategoryActivity. Tracking page and section values are set on resume, when search
 * opens and when it closes, and ads wait while the search field has focus.
 */
package com.beltenex.allergy.allergy101;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.beltenex.adLibrary.ad_type.AdType;
import com.beltenex.allergy.BaseAdsFragment;
import com.beltenex.allergy.R;
import com.beltenex.allergy.db.AllergyArticleData;
import com.beltenex.allergy.db.AllergyArticleMaster;
import com.beltenex.allergy.db.AllergySQLHelper;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.util.Constants;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.util.BelteNexUtils;
import com.beltenex.allergy.util.ui.RemoteWebViewActivity;
import com.beltenex.allergylib.util.Trace;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own banner click listener, row click listener and search query listener, and
 * it registers itself as the ad gate through setCanShowAd(this).
 */
public class Allergies101Fragment extends BaseAdsFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener,
        BaseAdsFragment.CanShowAd {

    private final String TAG = "Allergies101Fragment";

    /**
     * Page name and section for the list screen. They are restored in Tracking on resume and after
     * search closes, and they are passed to the search adapter with each result set.
     */
    private final String mPageName = "toc";
    private final String mSection = "lib";

    private View mView;
    private ListView mAllergy101CategoryListView;
    private AllergyTypeAdapter mAllergy101Adatper;
    /**
     * Shallow copy of the category list from the database. onResume hands it to setDataList, and
     * the adapter reads it back through getDataList.
     */
    private ArrayList<Object> mAllergy101ListItems;
    private Context mContext;
    private View mHeaderView;
    private LinearLayout mBannerImage;
    private TextView mBannerTitle, mBannerSubTitle;
    private AllergyArticleData articleData;
    private ArrayList<Object> mIntentAllergy101Lisitems;
    private SearchView mSearchView;
    private SearchView.SearchAutoComplete mSearchAutoComplete;
    private Allergy101SearchAdapter mSearchAdapter;
    private MenuItem mSearchMenuItem;
    /**
     * Last query text, reported with the suggestion count when the search view closes.
     */
    private String mSearchString = "";
    /**
     * Used only when the category screen is opened from a deep link through
     * startActivityForResult, so the caller can match the result.
     */
    public static final int LEARN_MORE_REQUEST_CODE = 2312;
    private String mBeaconFeature = "feature";
    /**
     * Armed when the search menu item is selected. The close listeners send end-of-search tracking
     * only while it is true and then clear it, so each opening is reported at most once.
     */
    private boolean mShouldCallSearchCloseTracking = false;

    public Allergies101Fragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        mView = inflater.inflate(
                R.layout.activity_allergies101_fragment, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {

        // The super call comes first and hands the base ad fragment its sponsor ad settings.
        // setCanShowAd(this) then lets canShowAd hold ads back while search has focus.
        super.onActivityCreated(savedInstanceState, "611", "0", "0",
                "1020", AdType.SPONSOR_AD, "238705",
                2, 9);
        setCanShowAd(this);
        // Section and subsection start at "0". They stay "0" when the launching intent has no
        // extras, and they fall back to "0" when an extra is missing or blank, e.g. "  " trims to
        // empty.
        String srsSection = "0";
        String srsSubsection = "0";
        if (getActivity() != null && getActivity().getIntent() != null
                && getActivity().getIntent().getExtras() != null) {
            srsSection = getActivity().getIntent().getExtras().getString("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SECTION");
            if (srsSection == null || srsSection.trim().equalsIgnoreCase("")) {
                srsSection = "0";
            }
            srsSubsection = getActivity().getIntent().getExtras().getString("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SUBSECTION");
            if (srsSubsection == null || srsSubsection.trim().equalsIgnoreCase("")) {
                srsSubsection = "0";
            }
        }

        initialize101AdLib(AdType.BANNER_AD, "238703", srsSection, srsSubsection);

        // mContext must be set before initFragmentViews, because getBannerImageAndTitle uses it to
        // query the database and resolve the image.
        mContext = getActivity();
        initFragmentViews();
    }

    private void initFragmentViews() {

        mAllergy101CategoryListView = (ListView) mView
                .findViewById(R.id.allergy_101_listview);

        // The header is inflated without a parent and holds the banner title, subtitle and image
        // layout.
        mHeaderView = ((Activity) getActivity()).getLayoutInflater()
                .inflate(
                        R.layout.allergy_101_headerview, null);

        mBannerSubTitle = (TextView) mHeaderView
                .findViewById(R.id.banner_article_subtext);
        mBannerImage = (LinearLayout) mHeaderView
                .findViewById(R.id.header_image_layout);
        mBannerTitle = (TextView) mHeaderView
                .findViewById(R.id.banner_article_text);
        mBannerImage.setOnClickListener(this);

        // The banner is filled before the header is attached, so the first draw already shows an
        // article.
        getBannerImageAndTitle();

        // Adding a header moves every row down by one: position 0 is the banner and data item n
        // sits at position n + 1. handleItemClick undoes this with position - 1.
        mAllergy101CategoryListView.addHeaderView(mHeaderView);
        mAllergy101CategoryListView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        // The list is read again on every resume, so the data list below is rebuilt before a new
        // adapter replaces the old one.
        retrieveContentDetailsFromDB();
        setPagecallValuesForMetrics();
        super.onResume();
        // Collapses any open search on return, which may also fire the end-of-search tracking in
        // the collapse listener.
        closeSearch();
        // The banner changes only when the stored visit time is more than five minutes old. The
        // time is then overwritten with now, so the next resume measures from this one.
        boolean isShouldUpdate = shouldUpdateBanner(mContext);
        Trace.d(TAG, "shouldUpdateBanner::" + isShouldUpdate);
        if (isShouldUpdate) {
            getBannerImageAndTitle();
        }

        SharedPreferenceUtil.saveLongInSP(mContext,
                "allergy101_last_interaction_time",
                System.currentTimeMillis());
        // The data list and list view are given to the base ad machinery before the new adapter is
        // created and set.
        setDataList(mAllergy101ListItems);
        setListView(mAllergy101CategoryListView);
        mAllergy101Adatper = new AllergyTypeAdapter();
        mAllergy101CategoryListView.setAdapter(mAllergy101Adatper);
        setListAdapter(mAllergy101Adatper);

    }

    /**
     * Closes search and hides keyboard
     */
    private void closeSearch() {
        // Before onCreateOptionsMenu has run, both fields are null and nothing happens.
        if (mSearchMenuItem != null && mSearchView != null) {
            mSearchView.clearFocus();
            mSearchView.setQuery("", false);
            mSearchView.setFocusable(false);
            MenuItemCompat.collapseActionView(mSearchMenuItem);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The stored time is removed when the fragment is destroyed. A new instance therefore
        // reads 0, and shouldUpdateBanner returns false on its first resume.
        SharedPreferenceUtil.deleteKeyFromSP(mContext,
                "allergy101_last_interaction_time");
    }

    /**
     * Returns true only when a saved time exists and is earlier than now minus five minutes.
     * Example: saved at 10:00 and resumed at 10:04, the cutoff is 9:59, so false; resumed at
     * 10:06, the cutoff is 10:01, so true.
     */
    private boolean shouldUpdateBanner(Context context) {
        boolean shouldUpdate = false;
        long interactionTime = SharedPreferenceUtil.getLongFromSP(context,
                "allergy101_last_interaction_time", 0L);
        Trace.e(TAG, "allergy 101 last interaction time::" + interactionTime);
        if (interactionTime != 0L) {
            // minus 5 minute from current time
            Calendar curCal = Calendar.getInstance();
            // A minute below zero is rolled into the previous hour by the lenient Calendar, e.g.
            // 10:02 becomes 9:57.
            curCal.set(Calendar.MINUTE, curCal.get(Calendar.MINUTE) - 5);
            Trace.e(TAG, "current time::" + curCal.getTimeInMillis());

            // load interaction time
            Calendar savedCal = Calendar.getInstance();
            savedCal.setTimeInMillis(interactionTime);

            if (savedCal.before(curCal)) {
                shouldUpdate = true;
            }
        }

        return shouldUpdate;
    }

    /**
     * The list fields are replaced only when the database handle and the query result are both
     * non-null. An exception is printed and swallowed, which leaves the previous list in place.
     */
    private void retrieveContentDetailsFromDB() {
        SQLiteDatabase database;
        try {
            database = AllergySQLHelper.getAllergy101Database();
            Trace.d(TAG, "ALLERGY 1O1 TABLE:::::" + database);

            if (database != null) {
                ArrayList<Object> arrayListAllergyTypeItems = null;
                ArrayList<Object> categoryList = AllergySQLHelper
                        .getAllergy101ListFromDb(mContext);
                if (categoryList != null
                        && categoryList instanceof ArrayList<?>) {
                    arrayListAllergyTypeItems = categoryList;
                    mIntentAllergy101Lisitems = arrayListAllergyTypeItems;
                    // The clone is a new ArrayList holding the same elements. Rows that getCount
                    // appends to the data list therefore do not reach mIntentAllergy101Lisitems.
                    mAllergy101ListItems = (ArrayList<Object>) arrayListAllergyTypeItems
                            .clone();
                }
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search action item comes from location_settings_menu.
        inflater.inflate(R.menu.location_settings_menu, menu);

        mSearchMenuItem = menu.findItem(R.id.actionitem_search);
        mSearchView = (SearchView) MenuItemCompat
                .getActionView(mSearchMenuItem);
        mSearchView.setQueryHint(getString(R.string.allergy_101_search_hint_text));
        mSearchView.setOnQueryTextListener(this);

        mSearchView.setContentDescription("Search Allergies 101");
        setSearchMenuItemCloseListener();

        mSearchAutoComplete = (SearchView.SearchAutoComplete) mSearchView
                .findViewById(R.id.search_src_text);
        // A threshold of 1 shows suggestions after the first typed character.
        mSearchAutoComplete.setThreshold(1);
        mSearchAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) { // when the search loses focus, load the ad queued meanwhile
                    loadQueuedAd();
                }
            }
        });
        // The suggestion adapter gets its results from onQueryTextChange and onQueryTextSubmit.
        mSearchAdapter = new Allergy101SearchAdapter(getActivity());
        mSearchAutoComplete.setAdapter(mSearchAdapter);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Tracks the end of a search when the search view is closed.
     */
    private void setSearchMenuItemCloseListener() {

        //Collapse listener for ICS and above.
        //Close listener for older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            // From Ice Cream Sandwich on, the end of a search is detected by the action view
            // collapsing; older versions use the SearchView close listener below.
            mSearchMenuItem
                    .setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(final MenuItem item) {
                            Trace.d(TAG, "onMenuItemActionExpand " + item.getItemId());
                            return true; // Return true to expand action view
                        }

                        @Override
                        public boolean onMenuItemActionCollapse(final MenuItem item) {
                            Trace.d(TAG, "onMenuItemActionCollapse "
                                    + item.getItemId());
                            // Reports the last query and the number of suggestions shown. It then
                            // puts the toc page name and section back and records a page view for
                            // the list.
                            if (mSearchAdapter != null && mShouldCallSearchCloseTracking) {
                                Tracking.getInstance(mContext).setBeaconForEndSearchString(
                                        mSearchString, mSearchAdapter.getCount());
                                Tracking.setPageName(mPageName);
                                Tracking.setSection(mSection);
                                Tracking.getInstance(mContext).trackPage();
                            }
                            // Cleared every time, so a later collapse without reselecting the menu
                            // item sends nothing.
                            mShouldCallSearchCloseTracking = false;
                            return true;
                        }
                    });
        } else {
            mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {

                @Override
                public boolean onClose() {
                    Trace.d(TAG, "mSearchView on close ");
                    if (mSearchAdapter != null && mShouldCallSearchCloseTracking) {
                        Tracking.getInstance(mContext).setBeaconForEndSearchString(
                                mSearchString, mSearchAdapter.getCount());
                        Tracking.setPageName(mPageName);
                        Tracking.setSection(mSection);
                        Tracking.getInstance(mContext).trackPage();
                    }
                    mShouldCallSearchCloseTracking = false;
                    // Returning false lets SearchView carry out its default close.
                    return false;
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Selecting search switches Tracking to the search-results page, records that page view
        // and arms end-of-search tracking.
        if (item.getItemId() == R.id.actionitem_search) {

            Trace.d(TAG, "search menu item accessed");
            mShouldCallSearchCloseTracking = true;
            Tracking.setPageName("search-results");
            Tracking.setSection("lib");
            Map<String, String> searchResultsMap = new HashMap<String, String>();
            searchResultsMap.put("pageName", "search-results");
            Tracking.getInstance(mContext).OmnitureTrackingPage(
                    searchResultsMap);
        }
        // The superclass result is returned so the item's normal handling, such as expanding the
        // action view, still happens.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the category screen of the allergy with the given name, for a result.
     *
     * @param activity
     * @param allergyTypeList
     * @param allergyName
     */
    private static boolean handleDeepLink(Activity activity, List<Object> allergyTypeList, String allergyName) {
        // Looks up the list position for the name and opens it for a result. The check position >
        // 0 excludes the -1 returned when the name is not found.
        if (allergyName != null) {
            int position = findIndexOfAllergyName(allergyTypeList, allergyName);
            if (position > 0) {
                return handleItemClick(activity, allergyTypeList, position, true);
            }
        }
        return false;
    }

    /**
     * Returns the position of the {@link AllergyArticleMaster} for the specified allergy name
     *
     * @param allergyTypeList - The list of AllergyArticleMaster
     * @param allergyName     - The allergy name to search for
     * @return -1 if allergy name is not found else the position of the allergy in the allergy name list
     */
    private static int findIndexOfAllergyName(List<Object> allergyTypeList, String allergyName) {
        // Counting starts at 1 to match the header-shifted list positions. Every element is
        // counted, including non-master ones, so the result can go straight to handleItemClick.
        // Example: [A, B] with name "B" gives 2, and handleItemClick reads index 1. The match is
        // exact and case-sensitive.
        if (allergyTypeList != null && allergyName != null && !allergyName.isEmpty()) {
            int i = 1;
            for (Object itemObj : allergyTypeList) {
                if (itemObj instanceof AllergyArticleMaster) {
                    AllergyArticleMaster allergyArticleMaster = (AllergyArticleMaster) itemObj;
                    if (allergyArticleMaster.getAllergyName() != null &&
                            allergyArticleMaster.getAllergyName().equals(allergyName)) {
                        return i;
                    }
                }
                i++;
            }
        }
        return -1;
    }

    private void getBannerImageAndTitle() {

        // When no article is returned, the banner keeps whatever it showed before.
        articleData = AllergySQLHelper.getUnusedArticle(mContext);

        if (articleData != null) {
            mBannerSubTitle.setText(articleData.getAsset_title());
            mBannerTitle.setText(articleData.getAsset_type());
            try {
                // getImageID is a drawable name resolved at runtime. getIdentifier returns 0 when
                // nothing matches, and setBackgroundResource(0) removes the background.
                int resId = getResources().getIdentifier(articleData.getImageID(),
                        "drawable", mContext.getPackageName());
                mBannerImage.setBackgroundResource(resId);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the banner layout is registered with this listener.
        switch (v.getId()) {
            case R.id.header_image_layout:
                onBannerImageClick();
                break;
        }
    }

    /**
     * Opens the webview for Image based article
     */
    private void onBannerImageClick() {
        Tracking.setBeaconString(mBeaconFeature);
        // The flag is set before the article check, so it is true even when no article opens.
        Constants.SHOULD_SHOW_SHARE_MENU = true;
        // The article opens only when it has a non-null dctm id. Its URL also sets the metrics
        // page name.
        if (articleData != null && articleData.getDctm_id() != null) {

            BelteNexUtils.setPageNameForMetrics(articleData.getUrl());
            Intent intent = new Intent(mContext, RemoteWebViewActivity.class);

            intent.putExtra(
                    "com.beltenex.webmdtemplateapp.EXTRA_WEBVIEW_RELEVANCE_CODE",
                    articleData.getRelevance_code()
            );
            // These use the same section and subsection keys that this fragment reads from its own
            // intent in onActivityCreated.
            intent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SECTION",
                    articleData.getAllergy_type());
            intent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SUBSECTION",
                    articleData.getSection());
            intent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_TIP_INTENT_DATA",
                    articleData.getUrl());
            intent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ARTICLEID",
                    articleData.getTopic_id());
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position includes the header row; handleItemClick maps it to a data index.
        handleItemClick(getActivity(), getDataList(), position, false);
    }

    /**
     * Opens the category screen of the allergy with the given name, for a result.
     *
     * @param activity
     * @param allergyName
     */
    public static boolean startLearnMoreActivity(Activity activity, String allergyName) {
        // Returns false for a null or empty name, a missing database, a null list, an unknown
        // name, a category without articles, or any caught exception.
        if (allergyName == null || allergyName.isEmpty()) {
            return false;
        }
        SQLiteDatabase database;
        try {
            database = AllergySQLHelper.getAllergy101Database();
            if (database != null) {
                ArrayList<Object> categoryList = AllergySQLHelper.getAllergy101ListFromDb(activity);
                if (categoryList != null && categoryList instanceof ArrayList<?>) {
                    // The database is closed before the deep link result is returned.
                    boolean handled = handleDeepLink(activity, categoryList, allergyName);
                    // The database is closed on both the matched and the unmatched path.
                    database.close();
                    return handled;
                }
                database.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Turns a list position into data index position - 1. Position 0 (the header), a hidden View
     * spacer or an "adLayout" string returns false.
     */
    private static boolean handleItemClick(Activity activity, List<Object> allergyTypeList, int position, boolean shouldOpenForResult) {
        // position 0 is the list header
        if (allergyTypeList != null && allergyTypeList.size() > 0 && position > 0 && allergyTypeList.get(position - 1) instanceof AllergyArticleMaster) {

            AllergyArticleMaster master = (AllergyArticleMaster) allergyTypeList.get(position - 1);

            // getAllergyType must hold a decimal integer, because parseInt throws on anything
            // else.
            int allergy_type = Integer.parseInt(master.getAllergyType());
            ArrayList articles = AllergySQLHelper.getArticlesForAllergyType(allergy_type);
            Trace.d("ARRAY CATEGORY:::", "ARRAY CATEGORY:::" + articles);
            // The category screen opens only when the type has at least one article; otherwise the
            // method returns false.
            if (articles != null && articles.size() > 0) {
                Intent intent = new Intent(activity,
                        Allergies101CategoryActivity.class);
                intent.putExtra("com.beltenex.webmdtemplateapp.EXTRAS_CATEGORYLIST", articles);
                //Allergy Type
                intent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SECTION", master.getAllergyType());
                intent.putExtra("com.beltenex.webmdtemplateapp.EXTRAS_HEADERTITLE", master.getAllergyName());
                intent.putExtra("com.beltenex.webmdtemplateapp.EXTRAS_COLORCODE", master.getColorCode());
                intent.putExtra("com.beltenex.webmdtemplateapp.EXTRAS_ALLERGYTYPE", master.getAllergyType());
                String headerImage = null;
                // the icon name is passed with underscores instead of hyphens
                if (master.getIconFileName().contains("-")) {
                    master.getIconFileName().replace("-", "_");
                }
                // Every hyphen in the icon name becomes an underscore, e.g. "tree-pollen" becomes
                // "tree_pollen".
                headerImage = master.getIconFileName().replace("-", "_");

                intent.putExtra("com.beltenex.webmdtemplateapp.EXTRAS_BANNERICONIMAGE", headerImage);
                // Deep links open for a result with LEARN_MORE_REQUEST_CODE, while row taps start
                // the activity plainly.
                if (shouldOpenForResult) {
                    activity.startActivityForResult(intent, LEARN_MORE_REQUEST_CODE);
                } else {
                    activity.startActivity(intent);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mSearchString = newText;
        mSearchAdapter.clearSearchResults();
        final ArrayList<Object> results = AllergySQLHelper.searchArticles(newText);
        mSearchAdapter.updateSearchResults(results, newText, mPageName, mSection, null);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(final String newText) {
        mSearchString = newText;
        mSearchAdapter.clearSearchResults();
        final ArrayList<Object> results = AllergySQLHelper.searchArticles(newText);
        mSearchAdapter.updateSearchResults(results, newText, mPageName, mSection, null);
        return true;
    }

    @Override
    protected void setPagecallValuesForMetrics() {
        Tracking.setPageName(mPageName);
        Tracking.setSection(mSection);
    }

    @Override
    protected void onAdsVisible() {

    }

    @Override
    protected void onAdsGone() {

    }

    @Override
    public boolean queueAd() {
        return true;
    }

    @Override
    public boolean canShowAd() {
        if (mSearchAutoComplete != null) {
            return !mSearchAutoComplete.hasFocus();
        }
        return true;
    }

    /**
     * Rows come from the fragment's data list. SponsorAdsBaseAdapter supplies the views for ad
     * positions.
     */
    public class AllergyTypeAdapter extends SponsorAdsBaseAdapter {

        @Override
        public Object getItem(final int position) {
            return getDataList().get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public int getCount() {
            // An empty or null list gives 0. A list of exactly two items gets a hidden View
            // appended to the list itself, e.g. [A, B] becomes [A, B, View] and the count is 3.
            // Later calls then see size 3 and return it directly.
            if (getDataList() != null && getDataList().size() > 0) {
                if (getDataList().size() == 2) {
                    View v = new View(mContext);
                    v.setVisibility(View.GONE);
                    getDataList().add(v);
                    return 3;
                } else {
                    return getDataList().size();
                }
            } else {
                return 0;
            }
        }

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {

            // allow the ad adapter to give the proper view
            View adView = super.getView(position, convertView, parent);
            // A non-null view from the base adapter means this position is an ad row.
            if (adView != null) {
                return adView;
            }

            Trace.d(TAG, "getView():position:" + position + ":value:"
                    + getDataList().get(position));
            // A new row is inflated on every call; convertView is not reused.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.allergy_101_types_row, null);

            final ImageView allergyTypeImage = (ImageView) convertView
                    .findViewById(R.id.allergy_type_img);
            final TextView allergy101LabelText = (TextView) convertView
                    .findViewById(R.id.allergy_type_textview);

            // The row depends on the element type. A master shows its name and icon, while a View
            // spacer or an "adLayout" string hides the row.
            if (getDataList().get(position) instanceof AllergyArticleMaster) {
                allergyTypeImage.setVisibility(View.VISIBLE);
                allergy101LabelText.setVisibility(View.VISIBLE);
                convertView.setVisibility(View.VISIBLE);
                if (getDataList() != null && getDataList().size() > 0) {
                    allergy101LabelText
                            .setText(((AllergyArticleMaster) (getDataList()
                                    .get(position))).getAllergyName());
                    setAllergyTypeForImageView(
                            (AllergyArticleMaster) (getDataList().get(position)),
                            allergyTypeImage);
                }
            } else if (getDataList().get(position) instanceof View) {
                allergyTypeImage.setVisibility(View.GONE);
                allergy101LabelText.setVisibility(View.GONE);
                convertView.setVisibility(View.GONE);
            } else if (getDataList().get(position) instanceof String) {
                if (getDataList().get(position).toString()
                        .equalsIgnoreCase("adLayout")) {
                    allergyTypeImage.setVisibility(View.GONE);
                    allergy101LabelText.setVisibility(View.GONE);
                    convertView.setVisibility(View.GONE);
                }
            }
            // Also hides any row whose label is empty or equals the content description string,
            // such as rows whose label was never set.
            if (allergy101LabelText.getText().toString()
                    .equalsIgnoreCase(getString(R.string.content_descriiption_text))
                    || allergy101LabelText.getText().toString()
                    .equalsIgnoreCase("")) {
                allergyTypeImage.setVisibility(View.GONE);
                allergy101LabelText.setVisibility(View.GONE);
                convertView.setVisibility(View.GONE);
            }
            return convertView;
        }

        // assign image for the particular allergy type
        private void setAllergyTypeForImageView(
                final AllergyArticleMaster master, final ImageView imageView) {

            // The icon is resolved by drawable name and applied only when the name is non-empty
            // and a resource is found. Otherwise the row keeps the layout's default image.
            if (master != null && master.getImageFileName() != null
                    && !master.getImageFileName().isEmpty()) {
                int drawableResId = getActivity()
                        .getResources()
                        .getIdentifier(
                                master.getImageFileName(),
                                "drawable",
                                getActivity()
                                        .getPackageName()
                        );

                if (drawableResId != 0) {
                    imageView.setImageResource(drawableResId);
                }
            }
        }

    }

}
