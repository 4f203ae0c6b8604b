/*
 * Backs a search result list with a mixed list of article beans and URL result beans, drawing each
 * row and opening the matching web view screen on tap. Callers feed rows through
 * updateSearchResults, which also records the page name, section and subsection that the click
 * handler later pushes into Tracking along with a search beacon. getView picks each row's text and
 * icon by the runtime type of its item. The click listener built there uses the same type test to
 * choose between RemoteWebViewActivity and WebViewActivity and their extras. The nested filter
 * does no matching of its own: it only reports the current list size, so the list either refreshes
 * or is invalidated.
 */
package com.beltenex.allergy.allergy101;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltenex.allergy.R;
import com.beltenex.allergy.db.WebMDURLResultBean;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.util.Constants;
import com.beltenex.allergy.util.BelteNexUtils;
import com.beltenex.allergy.util.ui.RemoteWebViewActivity;
import com.beltenex.allergy.util.ui.WebViewActivity;
import com.beltenex.allergylib.webservices.beans.AllergyArticleDataBean;

import java.util.ArrayList;

public class Allergy101SearchAdapter extends BaseAdapter implements Filterable {

    private String mPageName = "";
    private String mSection = "";
    private String mSubSection;
    /**
     * Fixed module name sent as the first argument of every search beacon.
     */
    private String mSearchModule = "search";
    /**
     * Query text from the last updateSearchResults call, echoed in the search beacon.
     */
    private String mSearchString = "";

    private Context mContext;
    /**
     * Holds both bean types as Object; getView and the click handler tell them apart with
     * instanceof.
     */
    private ArrayList<Object> mSearchResults = new ArrayList<Object>();
    private SearchArticleFilter mSearchArticleFilter;

    public Allergy101SearchAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Appends rows to the existing list instead of replacing it, so showing a fresh result set
     * needs clearSearchResults first. The tracking fields are overwritten on every call, and
     * notifyDataSetChanged makes the list redraw from the new size.
     */
    public void updateSearchResults(final ArrayList<Object> filteredRowsList, String mSearchString, String pageName, String section, String subSection) {
        this.mPageName = pageName;
        this.mSection = section;
        this.mSubSection = subSection;
        this.mSearchString = mSearchString;
        mSearchResults.addAll(filteredRowsList);
        this.notifyDataSetChanged();
    }

    public void clearSearchResults() {
        mSearchResults.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mSearchResults != null) {
            return mSearchResults.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return mSearchResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Object rowBean = getItem(position);
        // Reuses a recycled row when the list passes one; only a new row is inflated, and without
        // a parent, so the layout root's params are not applied here.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.allergy_101_search_listrow, null);

        }

        ImageView articleImage = (ImageView) convertView.findViewById(R.id.book_image);
        final TextView title = (TextView) convertView.findViewById(R.id.category_list_textview);

        if (rowBean != null && rowBean instanceof AllergyArticleDataBean) {
            AllergyArticleDataBean articlesResult = (AllergyArticleDataBean) rowBean;
            title.setText(articlesResult.getTitle() != null ? articlesResult.getTitle() : "");
            convertView.setContentDescription(articlesResult.getTitle() != null ? articlesResult.getTitle() : "");
            // Made visible again because a recycled row may have been hidden by the URL branch
            // below.
            articleImage.setVisibility(View.VISIBLE);
            getArticleTypeImage(articlesResult.getDocType(), articleImage);

        } else if (rowBean != null && rowBean instanceof WebMDURLResultBean) {
            WebMDURLResultBean searchResults = (WebMDURLResultBean) rowBean;
            title.setText(searchResults.getUrlTitle() != null ? searchResults.getUrlTitle() : "");
            convertView.setContentDescription(searchResults.getUrlTitle() != null ? searchResults.getUrlTitle() : "");
            // Clearing the drawable and hiding the icon keeps a recycled article row's icon from
            // appearing on a URL row.
            articleImage.setImageResource(android.R.color.transparent);
            articleImage.setVisibility(View.GONE);
        }

        // A new listener is set on every bind so it captures this position and bean rather than
        // those of the row the view was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSearchResults != null) {
                    // Position goes out as a zero-based string together with the total count:
                    // tapping the third of ten rows sends "2" and 10.
                    Tracking.getInstance(mContext).setSearchBeacon(
                            mSearchModule, mSearchString, "" + position, mSearchResults.size());
                    // Null or empty tracking values are not passed to Tracking at all.
                    if (mPageName != null && !mPageName.equals("")) {

                        Tracking.setPageName(mPageName);
                    }

                    if (mSection != null && !mSection.equals("")) {
                        Tracking.setSection(mSection);
                    }
                    if (mSubSection != null && !mSubSection.equals("")) {
                        Tracking.setSubSection(mSubSection);
                    }
                }
                // Global flag raised before either screen is started, whichever bean type was
                // tapped.
                Constants.SHOULD_SHOW_SHARE_MENU = true;
                hideSoftKeyboard();

                if (rowBean != null && rowBean instanceof AllergyArticleDataBean) {
                    AllergyArticleDataBean articlesResult = (AllergyArticleDataBean) rowBean;

                    BelteNexUtils.setPageNameForMetrics(articlesResult.getUrl());

                    // Article rows open the remote web view with the article URL, topic id,
                    // relevance code and ad section values; a null URL becomes an empty string
                    // only in the tip data extra.
                    Intent intent = new Intent(mContext, RemoteWebViewActivity.class);
                    intent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_TWITTER_URL", articlesResult.getUrl());
                    intent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ARTICLEID", articlesResult.getTopic_id());
                    intent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_WEBVIEW_RELEVANCE_CODE", articlesResult.getRelevanceCode());
                    intent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SECTION", articlesResult.getAllergyType());
                    intent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SUBSECTION", articlesResult.getSection());
                    intent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_TIP_INTENT_DATA", articlesResult.getUrl() != null ? articlesResult.getUrl() : "");
                    mContext.startActivity(intent);
                } else if (rowBean != null && rowBean instanceof WebMDURLResultBean){
                    WebMDURLResultBean searchResult = (WebMDURLResultBean) rowBean;

                    BelteNexUtils.setPageNameForMetrics(searchResult.getUrlResult());
                    
                    // URL rows open the plain web view and pass the same URL under both extras.
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_TWITTER_URL", searchResult.getUrlResult());
                    intent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_TIP_INTENT_DATA", searchResult.getUrlResult());
                    mContext.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    /**
     * Requires mContext to be an Activity; any other Context makes the cast below throw
     * ClassCastException.
     */
    private void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = ((Activity) mContext).getCurrentFocus();
        // Nothing focused means no keyboard to hide
        if (focusedView == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Matches the doc type case-insensitively against the four type strings in resources; a null
     * or unmatched type leaves the image view's drawable as it was.
     */
    private void getArticleTypeImage(String articlesResultDocType, ImageView articleImage) {

        if (articlesResultDocType != null) {
            if (articlesResultDocType.equalsIgnoreCase(mContext.getResources().getString(R.string.article_type_text))) {
                articleImage.setImageResource(R.drawable.icon_library_article);
            } else if (articlesResultDocType.equalsIgnoreCase(mContext.getResources().getString(R.string.slide_show_type_text))) {
                articleImage.setImageResource(R.drawable.icon_library_photo);
            } else if (articlesResultDocType.equalsIgnoreCase(mContext.getResources().getString(R.string.video_type_text))) {
                articleImage.setImageResource(R.drawable.icon_library_video);
            } else if (articlesResultDocType.equalsIgnoreCase(mContext.getResources().getString(R.string.quiz_type_text))) {
                articleImage.setImageResource(R.drawable.icon_library_quiz);
            }
        }
    }

    @Override
    public SearchArticleFilter getFilter() {
        // Created lazily once and then returned on every later call.
        if (mSearchArticleFilter == null) {
            mSearchArticleFilter = new SearchArticleFilter();
        }
        return mSearchArticleFilter;
    }

    /**
     * Calls performFiltering directly on the calling thread and discards its result, so
     * publishResults does not run and nothing is redrawn here. It relies on getFilter having
     * created the filter first.
     */
    public void callFiltering(String constraint) {
        mSearchArticleFilter.performFiltering(constraint);
    }

    // Does no filtering of its own; reports the current result list as is
    private class SearchArticleFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null constraint returns results with null values and a count of zero, which
            // publishResults treats as no data.
            if (constraint != null) {
                filterResults.values = mSearchResults;
                filterResults.count = mSearchResults.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Any nonzero count refreshes the list; a zero count or missing results call
            // notifyDataSetInvalidated instead.
            if (filterResults != null && filterResults.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }

        }
    }
}
