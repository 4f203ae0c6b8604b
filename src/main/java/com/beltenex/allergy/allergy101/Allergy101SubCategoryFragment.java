/*
 * Shows one allergy type's subcategories or articles in a list whose first row is a header with
 * title, colour strip and banner icon. onActivityCreated works out ad targeting from the
 * activity's intent and finds the views. Each onResume re-reads the fragment arguments, rebuilds
 * the data list with a placeholder at index 0 and attaches a new adapter. Tapping a subcategory
 * row loads its articles from the database and opens another subcategory screen, while tapping an
 * article opens it in a web view activity. A search action view queries articles on every text
 * change and reports a search-end beacon when it closes after being opened from the menu.
 */
package com.beltenex.allergy.allergy101;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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
import com.beltenex.allergy.db.AllergySQLHelper;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.util.Constants;
import com.beltenex.allergy.util.BelteNexUtils;
import com.beltenex.allergy.util.ui.RemoteWebViewActivity;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.AllergyArticleDataBean;

import java.util.ArrayList;

/**
 * Acts as its own list click listener and search text listener. The list it hands to the base
 * class through setDataList is the one the adapter and the click handler read back through
 * getDataList(), so positions in all three match.
 */
public class Allergy101SubCategoryFragment extends BaseAdsFragment implements AdapterView.OnItemClickListener,
        SearchView.OnQueryTextListener {

    private AllergySubCategoryAdapter mListAdapter;
    /**
     * Set in onActivityCreated by casting the host activity, so this fragment can only be hosted
     * by AllergySubCategoryActivity; any other host throws ClassCastException there.
     */
    private AllergySubCategoryActivity mContext;
    /**
     * Shallow copy of the argument list with a placeholder View inserted at index 0, so list index
     * 0 lines up with the header row the adapter draws at position 0.
     */
    private ArrayList<Object> mSubCategoryBean;
    /**
     * The list exactly as read from the arguments, without the placeholder.
     */
    private ArrayList<AllergyArticleDataBean> mIntentSubCategoryBean;
    private ListView mSubCategoryListView;
    private MenuItem mSearchMenuItem;
    private SearchView mSearchView;
    private View mView;
    private TextView mHeaderTextView;
    private String mHeaderText;
    private String mHeaderBgColor;
    private String mBannerIconText;
    private ImageView mBannerIconImageView;
    private String TAG = "Allergy101SubCategoryFragment";
    private Allergy101SearchAdapter mSearchAdapter;
    private SearchView.SearchAutoComplete mSearchAutoComplete;
    /**
     * Last query typed or submitted, reported with the result count when the search view closes.
     */
    private String mSearchString = "";
    private String mAllergyType;
    private String mCategoryListItems;
    /**
     * Armed when the search menu item is selected and cleared on every collapse or close, so the
     * end-of-search beacon is sent at most once per opening.
     */
    private boolean mShouldCallSearchCloseTracking = false;
    private LinearLayout mHeaderbgLayout;
    /**
     * Stays empty unless the arguments carry a non-empty page name; used for metrics and passed to
     * the search adapter.
     */
    private String mCurrentPageName = "";
    /**
     * Inflated once in initFragmentViews and returned by the adapter as row 0 on every getView
     * call.
     */
    private View mHeaderView;
    private String mSelectedSubCategoryName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_allergy_101_subcategory, container, false);

        return mView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Uses the base class's overload that takes a fixed ad configuration and the sponsor ad
        // type, in place of the plain lifecycle call.
        super.onActivityCreated(savedInstanceState, "611", "0", "0", "1020", AdType.SPONSOR_AD, "238705", 3, 9);
        mContext = (AllergySubCategoryActivity) getActivity();
        // Both ad targeting values start at "0" and are replaced only by non-blank values from the
        // intent. For example, type "3" plus a subsection found in the database gives zone "3" and
        // the looked-up value; a blank subsection leaves the second at "0".
        String mAllergyZone = "0";
        String mAllergyAllergy = "0";
        if (getActivity() != null && getActivity().getIntent() != null) {
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                if (extras.getString("com.beltenex.webmdtemplateapp.EXTRAS_ALLERGYTYPE") != null) {
                    mAllergyType = extras.getString("com.beltenex.webmdtemplateapp.EXTRAS_ALLERGYTYPE");
                    if (mAllergyType != null && !mAllergyType.trim().equals("")) {
                        mAllergyZone = mAllergyType;
                    }
                }
                if (extras.getString("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SUBSECTION") != null) {
                    mSelectedSubCategoryName = extras.getString("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SUBSECTION");
                    if (mSelectedSubCategoryName != null && !mSelectedSubCategoryName.trim().equals("")) {
                        if (mAllergyType != null && !mAllergyType.trim().equals("")) {
                            // parseInt runs on the trimmed type, so " 3 " becomes 3; a non-numeric
                            // type throws NumberFormatException here.
                            String mAllergyCategoryValue = AllergySQLHelper.getSubcategoryForAllergyCategory(
                                    Integer.parseInt(mAllergyType.trim()), mSelectedSubCategoryName);
                            if (mAllergyCategoryValue != null && !mAllergyCategoryValue.trim().equals("")) {
                                mAllergyAllergy = mAllergyCategoryValue;
                            }
                        }
                    }
                }
            }
        }
        // The banner ad gets the resolved zone and allergy values, or the "0" defaults.
        initialize101AdLib(AdType.BANNER_AD, "238703",
                mAllergyZone, mAllergyAllergy);
        // Views must be found here, before onResume, because getFragmentData writes into the
        // header views and onResume hands the list view to the base class.
        initFragmentViews();

    }

    /**
     * The header layout is inflated with no parent because it is never added as a list header; the
     * adapter returns it as the view for position 0.
     */
    private void initFragmentViews() {
        mSubCategoryListView = (ListView) mView.findViewById(R.id.subcategory_list);
        mHeaderView = getActivity().getLayoutInflater().inflate(R.layout.allergy_101_category_headerview, null);
        mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.header_textview);
        mHeaderbgLayout = (LinearLayout) mHeaderView.findViewById(R.id.header_background_color_strip);
        mBannerIconImageView = (ImageView) mHeaderView.findViewById(R.id.banner_icon_img);
        mSubCategoryListView.setOnItemClickListener(this);
    }

    /**
     * Order matters: the arguments are read first so the page name is set before metrics and
     * super.onResume run, and the data list and list view go to the base class before the new
     * adapter is attached, so the adapter reads the fresh list. The list is rebuilt from the
     * arguments on every resume.
     */
    @Override
    public void onResume() {
        initActionBar();
        getFragmentData();
        setPagecallValuesForMetrics();
        super.onResume();
        // A search left open when the screen was left is collapsed with its query cleared.
        closeSearch();
        setDataList(mSubCategoryBean);
        setListView(mSubCategoryListView);
        mListAdapter = new AllergySubCategoryAdapter();
        mSubCategoryListView.setAdapter(mListAdapter);
        setListAdapter(mListAdapter);
    }

    /**
     * Does nothing until onCreateOptionsMenu has run, since both search fields are set there.
     * setQuery with submit false clears the text without calling onQueryTextSubmit, and collapsing
     * the item fires the collapse listener, which tracks only if the flag is armed.
     */
    private void closeSearch() {
        if (mSearchMenuItem != null) {
            if (mSearchView != null) {
                mSearchView.clearFocus();
                mSearchView.setQuery("", false);
                mSearchView.setFocusable(false);
                MenuItemCompat.collapseActionView(mSearchMenuItem);
            }

        }
    }

    /**
     * Shows the up arrow and the section title, and has the host turn off its drawer toggle so the
     * home button is handled by onOptionsItemSelected, which finishes the activity.
     */
    private void initActionBar() {
        if (mContext != null) {
            View customActionBarView = mContext.getLayoutInflater().inflate(R.layout.actionbar_title, null);
            ((TextView) customActionBarView.findViewById(R.id.actionbar_title_text))
                    .setText(R.string.left_menu_allergy_101);
            mContext.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mContext.getSupportActionBar().setHomeButtonEnabled(true);
            mContext.getSupportActionBar().setTitle(getResources().getString(R.string.left_menu_allergy_101));

            mContext.disableDrawerToggle();
        }
    }

    /**
     * getArguments() must not be null or the first lookup throws. Each key is optional, and a
     * field whose key is absent keeps whatever value it already had.
     */
    private void getFragmentData() {
        Bundle mBundle = getArguments();
        if (mBundle.getSerializable("com.beltenex.webmdtemplateapp.EXTRAS_SUBCATEGORYBEAN") != null) {
            mIntentSubCategoryBean = (ArrayList<AllergyArticleDataBean>) mBundle
                    .getSerializable("com.beltenex.webmdtemplateapp.EXTRAS_SUBCATEGORYBEAN");
            // ArrayList.clone is shallow: the beans are shared, but inserting the placeholder does
            // not change the argument list. Three beans give four entries, with the beans at
            // positions 1 to 3.
            mSubCategoryBean = (ArrayList<Object>) mIntentSubCategoryBean.clone();
            View view = new View(mContext);
            // The placeholder is a View, so the adapter hides it like other View entries if it is
            // ever drawn below position 0.
            view.setTag("header");
            mSubCategoryBean.add(0, view);
        }
        if (mBundle.getString("com.beltenex.webmdtemplateapp.EXTRAS_HEADERTITLE") != null) {
            mHeaderText = mBundle.getString("com.beltenex.webmdtemplateapp.EXTRAS_HEADERTITLE");
        }

        if (mBundle.getString("com.beltenex.webmdtemplateapp.EXTRAS_BANNERICONIMAGE") != null) {
            mBannerIconText = mBundle.getString("com.beltenex.webmdtemplateapp.EXTRAS_BANNERICONIMAGE");

            try {
                // getIdentifier returns 0 when no drawable has that name; any exception from
                // loading the icon is caught so the rest of the arguments are still read.
                int bannerIconId = getResources().getIdentifier(mBannerIconText, "drawable",
                        mContext.getPackageName());
                Trace.d("bannerIconId::", "bannerIconId::" + bannerIconId);
                mBannerIconImageView.setImageResource(bannerIconId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (mBundle.getString("com.beltenex.webmdtemplateapp.EXTRAS_ALLERGYTYPE") != null) {
            mAllergyType = mBundle.getString("com.beltenex.webmdtemplateapp.EXTRAS_ALLERGYTYPE");
            if (mAllergyType != null && !mAllergyType.trim().equals("")) {
                // Only a non-blank allergy type is passed on as the base class's section.
                setBeltenexSection(mAllergyType);
            }
        }

        if (mBundle.getString("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SUBSECTION") != null) {
            mSelectedSubCategoryName = mBundle.getString("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SUBSECTION");
            if (mSelectedSubCategoryName != null && !mSelectedSubCategoryName.trim().equals("")) {
                if (mAllergyType != null && !mAllergyType.trim().equals("")) {
                    // Same database lookup as in onActivityCreated; here a non-blank result
                    // becomes the base class's subsection instead of an ad targeting value.
                    String mAllergyCategoryValue = AllergySQLHelper.getSubcategoryForAllergyCategory(
                            Integer.parseInt(mAllergyType.trim()), mSelectedSubCategoryName);
                    if (mAllergyCategoryValue != null && !mAllergyCategoryValue.trim().equals("")) {
                        setBeltenexSubSection(mAllergyCategoryValue);
                    }
                }
            }
        }

        if (mBundle.getString("com.beltenex.webmdtemplateapp.EXTRAS_COLORCODE") != null) {
            mHeaderBgColor = mBundle.getString("com.beltenex.webmdtemplateapp.EXTRAS_COLORCODE");
        }

        if (mBundle.getString("com.beltenex.webmdtemplateapp.EXTRAS_CATEGORYLISTITEMS") != null) {
            mCategoryListItems = mBundle.getString("com.beltenex.webmdtemplateapp.EXTRAS_CATEGORYLISTITEMS");
        }

        // Uses whatever header title has been stored so far, which may be null if no title was
        // ever passed.
        mHeaderTextView.setText(mHeaderText);

        // The page name is replaced only by a non-empty value.
        if (mBundle.getString("CurrentPageName") != null && !mBundle.getString("CurrentPageName").equals("")) {
            mCurrentPageName = mBundle.getString("CurrentPageName");
        }

        // Without a color code parseColor receives "#null" and throws; the catch keeps the default
        // background.
        try {
            mHeaderbgLayout.setBackgroundColor(Color.parseColor("#" + mHeaderBgColor));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Fills the menu and wires the search view. The search adapter created here is required by
        // both query callbacks.
        inflater.inflate(R.menu.location_settings_menu, menu);
        mSearchMenuItem = menu.findItem(R.id.actionitem_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchMenuItem);
        mSearchView.setQueryHint(getString(R.string.allergy_101_search_hint_text));
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setContentDescription("search");
        setSearchMenuItemCloseListener();
        mSearchAutoComplete = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
        // A threshold of 1 lets suggestions appear after a single character.
        mSearchAutoComplete.setThreshold(1);
        mSearchAdapter = new Allergy101SearchAdapter(getActivity());
        mSearchAutoComplete.setAdapter(mSearchAdapter);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * On API 14 and above the menu item's expand listener is used; older versions fall back to the
     * SearchView close listener. Both paths send the same tracking and clear the flag.
     */
    private void setSearchMenuItemCloseListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mSearchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                    Trace.d(TAG, "onMenuItemActionCollapse " + menuItem.getItemId());
                    if (mSearchAdapter != null) {
                        if (mShouldCallSearchCloseTracking) {
                            // Reports the last query with the adapter's current result count, then
                            // re-sends the page view for this screen.
                            Tracking.getInstance(mContext).setBeaconForEndSearchString(mSearchString,
                                    mSearchAdapter.getCount());
                            Tracking.setPageName(mCurrentPageName);
                            Tracking.getInstance(mContext).trackPage();
                        }
                    }
                    mShouldCallSearchCloseTracking = false;
                    // Returning true lets the item collapse.
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    Trace.d(TAG, "onMenuItemActionExpand " + menuItem.getItemId());
                    return true;
                }
            });
        } else {
            mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    Trace.d(TAG, "mSearchView on close ");
                    if (mSearchAdapter != null) {
                        if (mShouldCallSearchCloseTracking) {
                            Tracking.getInstance(mContext).setBeaconForEndSearchString(mSearchString,
                                    mSearchAdapter.getCount());
                            Tracking.setPageName(mCurrentPageName);
                            Tracking.getInstance(mContext).trackPage();
                        }
                    }
                    mShouldCallSearchCloseTracking = false;
                    // Returning false keeps the SearchView's own close handling.
                    return false;
                }
            });
        }
    }

    /**
     * Neither case consumes the event; the result of super is returned for both.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            getActivity().finish();
            break;

        case R.id.actionitem_search:
            Trace.d(TAG, "search menu item accessed");
            // Arms the end-of-search beacon and sends the search page tracking as soon as the item
            // is chosen.
            mShouldCallSearchCloseTracking = true;
            Tracking.getInstance(mContext).OmnitureTrackingPage(
                    Tracking.getInstance(mContext).getSearchPageMap());
            break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header row and opens nothing.
        if (position == 0) {
            return;
        }

        // A row opens a subcategory only when the allergy type, the category list items and the
        // row's subcategory are all present; every other row is treated as an article.
        if (getDataList() == null || getDataList().get(position) == null) {
            return;
        } else if (mAllergyType != null && mCategoryListItems != null
                && ((AllergyArticleDataBean) getDataList().get(position)).getSubcategory() != null) {
            ArrayList mArticleDatabean = AllergySQLHelper.getArticlesForAllergyCategory(mAllergyType,
                    mCategoryListItems, ((AllergyArticleDataBean) getDataList().get(position))
                            .getSubcategory());
            Log.d("mArticleDatabean::", "mArticleDatabean::" + mArticleDatabean.size());
            if (mArticleDatabean != null && mArticleDatabean.size() > 0) {
                String mCategoryItemName = ((AllergyArticleDataBean) getDataList().get(position))
                        .getSubcategory();
                if (mCategoryItemName != null) {
                    // Builds a short page name: spaces removed, lower case, cut to 10 characters.
                    // "Food Allergies" becomes "foodallergies" (13 characters) and then
                    // "foodallerg".
                    mCategoryItemName = mCategoryItemName.replace(" ", "");
                    mCategoryItemName = mCategoryItemName.toLowerCase();
                    if (mCategoryItemName.length() > 10) {
                        mCategoryItemName = mCategoryItemName.substring(0, 10);
                    }
                }

                // Opens another subcategory screen with the loaded articles and carries the header
                // title, colour and icon over, so the next screen's header matches this one.
                Intent mIntent = new Intent(mContext, AllergySubCategoryActivity.class);
                mIntent.putExtra("CurrentPageName", mCategoryItemName);
                mIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRAS_SUBCATEGORYBEAN", mArticleDatabean);
                mIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRAS_ALLERGYTYPE", mAllergyType);
                mIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRAS_SECLECTED_SUBCATEGORY_TITLE",
                        ((AllergyArticleDataBean) getDataList().get(position)).getSubcategory());
                mIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SUBSECTION", mSelectedSubCategoryName);
                mIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRAS_HEADERTITLE", mHeaderText);
                mIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRAS_COLORCODE", mHeaderBgColor);
                mIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRAS_BANNERICONIMAGE", mBannerIconText);
                startActivity(mIntent);
            }

        } else {
            // Sets the global share flag before the web view activity starts.
            Constants.SHOULD_SHOW_SHARE_MENU = true;
            if (getDataList() != null && ((AllergyArticleDataBean) getDataList().get(position)).getUrl() != null
                    && ((AllergyArticleDataBean) getDataList().get(position)).getUrl().length() >= 0) {
                // The article URL becomes the metrics page name.
                BelteNexUtils.setPageNameForMetrics(((AllergyArticleDataBean) getDataList().get(position)).getUrl());
                Intent intent = new Intent(mContext, RemoteWebViewActivity.class);
                intent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_WEBVIEW_RELEVANCE_CODE",
                        ((AllergyArticleDataBean) getDataList().get(position)).getRelevanceCode());
                intent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SECTION", mAllergyType);
                intent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SUBSECTION",
                        ((AllergyArticleDataBean) getDataList().get(position)).getSection());
                intent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_TIP_INTENT_DATA",
                        ((AllergyArticleDataBean) getDataList().get(position)).getUrl());

                intent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ARTICLEID",
                        ((AllergyArticleDataBean) getDataList().get(position)).getTopic_id());
                startActivity(intent);

            }
        }
    }

    //AUTOCOMPLETE DATA
    @Override
    public boolean onQueryTextChange(String query) {
        // Every keystroke runs a new database search; old results are cleared before the new ones
        // are loaded. Returning true marks the change as handled.
        mSearchString = query;
        mSearchAdapter.clearSearchResults();
        ArrayList<Object> map = AllergySQLHelper.searchArticles(query);
        mSearchAdapter.updateSearchResults(map, query, mCurrentPageName, null, null);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Handled the same way as a text change, so submitting only refreshes the suggestions.
        mSearchString = query;
        mSearchAdapter.clearSearchResults();
        ArrayList<Object> map = AllergySQLHelper.searchArticles(query);
        mSearchAdapter.updateSearchResults(map, query, mCurrentPageName, null, null);
        return true;
    }

    /**
     * Rows are drawn from the shared data list; the base adapter's getView gets the first chance
     * at each position.
     */
    private class AllergySubCategoryAdapter extends SponsorAdsBaseAdapter {

        @Override
        public int getCount() {
            // When the list has exactly three entries, a hidden View is appended and 4 is
            // returned. The list then has four entries, so later calls return 4 without adding
            // another. An empty or null list gives 0.
            if (getDataList() != null && getDataList().size() > 0) {
                if (getDataList().size() == 3) {
                    View view = new View(mContext);
                    view.setVisibility(View.GONE);
                    getDataList().add(view);
                    return 4;
                }
                return getDataList().size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return getDataList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return getDataList().size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A non-null view from the base adapter is used as it is.
            View returnView = super.getView(position, convertView, parent);
            if (returnView != null) {
                return returnView;
            }
            View rowView = null;
            Trace.d(TAG, "getView():position:" + position + ":value:" + getDataList().get(position));
            // Row 0 is always the shared header view.
            if (position == 0) {
                rowView = mHeaderView;
            } else {
                // A new row view is inflated on each call; convertView is not reused.
                rowView = LayoutInflater.from(mContext).inflate(R.layout.allergy_101_subcategory_listrow, null);
                ImageView bookTypeImage = (ImageView) rowView.findViewById(R.id.book_image);
                TextView categoryList = (TextView) rowView.findViewById(R.id.sub_category_list_textview);

                if (getDataList().get(position) instanceof AllergyArticleDataBean) {
                    categoryList.setVisibility(View.VISIBLE);
                    bookTypeImage.setVisibility(View.VISIBLE);
                    rowView.setVisibility(View.VISIBLE);
                    // Subcategory entries show the subcategory name with the category icon. Other
                    // article entries show the title in the Roboto asset font and an icon chosen
                    // by document type.
                    if (((AllergyArticleDataBean) getDataList().get(position)).getSubcategory() != null) {
                        categoryList.setText(((AllergyArticleDataBean) getDataList().get(position))
                                .getSubcategory());
                        rowView.setContentDescription(((AllergyArticleDataBean) getDataList().get(position))
                                .getSubcategory());
                        bookTypeImage.setImageResource(R.drawable.icon_library_category);
                    } else {
                        categoryList.setText(((AllergyArticleDataBean) getDataList().get(position)).getTitle());
                        rowView.setContentDescription(((AllergyArticleDataBean) getDataList().get(position))
                                .getTitle());
                        categoryList.setTypeface(Typeface.createFromAsset(mContext.getAssets(),
                                "fonts/Roboto-Regular.ttf"));
                        String bookTypeString = ((AllergyArticleDataBean) getDataList().get(position))
                                .getDocType();
                        getArticleTypeImage(bookTypeString, bookTypeImage);
                    }
                } else if (getDataList().get(position) instanceof View) {
                    categoryList.setVisibility(View.GONE);
                    bookTypeImage.setVisibility(View.GONE);
                    rowView.setVisibility(View.GONE);
                }
                // ad layout
                else if (getDataList().get(position) instanceof java.lang.String
                        && getDataList().get(position).toString()
                                .equalsIgnoreCase("adLayout")) {
                    categoryList.setVisibility(View.GONE);
                    bookTypeImage.setVisibility(View.GONE);
                    rowView.setVisibility(View.GONE);

                }

                // A row whose text is still empty or is the literal "TextView" is hidden together
                // with its icon.
                if (categoryList.getText().toString().equalsIgnoreCase("TextView")
                        || categoryList.getText().toString().equalsIgnoreCase("")) {
                    bookTypeImage.setVisibility(View.GONE);
                    categoryList.setVisibility(View.GONE);
                    rowView.setVisibility(View.GONE);

                }
            }
            return rowView;
        }

        /**
         * Compares the document type, ignoring case, with the article, slideshow, video and quiz
         * strings from resources. An unmatched type leaves the layout's default image.
         */
        private void getArticleTypeImage(String bookTypeString, ImageView bookTypeImage) {
            if (bookTypeString.equalsIgnoreCase(getResources().getString(R.string.article_type_text))) {
                bookTypeImage.setImageResource(R.drawable.icon_library_article);
            } else if (bookTypeString.equalsIgnoreCase(getResources().getString(R.string.slide_show_type_text))) {
                bookTypeImage.setImageResource(R.drawable.icon_library_photo);
            } else if (bookTypeString.equalsIgnoreCase(getResources().getString(R.string.video_type_text))) {
                bookTypeImage.setImageResource(R.drawable.icon_library_video);
            } else if (bookTypeString.equalsIgnoreCase(getResources().getString(R.string.quiz_type_text))) {
                bookTypeImage.setImageResource(R.drawable.icon_library_quiz);
            }

        }
    }

    @Override
    protected void setPagecallValuesForMetrics() {
        Tracking.setPageName(mCurrentPageName);
    }

    @Override
    protected void onAdsVisible() {

    }

    @Override
    protected void onAdsGone() {

    }
}
