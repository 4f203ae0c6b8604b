/*
 * Reads the header values and category names from the launching intent, then inflates the category
 * list into content_frame with a header row that cannot be selected. Tapping a row loads that
 * category's articles from AllergySQLHelper; if there are any, it opens AllergySubCategoryActivity
 * and passes the header values along. The page name "category" is reported to Tracking both in
 * onResume and when the navigation drawer closes.
 */
package com.beltenex.allergy.allergy101;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltenex.allergy.BaseNavDrawerActivity;
import com.beltenex.allergy.R;
import com.beltenex.allergy.db.AllergySQLHelper;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.AllergyArticleDataBean;

import java.util.ArrayList;

/**
 * The categories of one allergy type (EXTRAS_CATEGORYLIST from Allergies101Fragment) under a header
 * with the allergy name, color and icon. A category opens AllergySubCategoryActivity with its
 * articles and sub-categories (EXTRAS_SUBCATEGORYBEAN) and its name (EXTRAS_CATEGORYLISTITEMS).
 */
public class Allergies101CategoryActivity extends BaseNavDrawerActivity implements AdapterView.OnItemClickListener {

	private final String TAG = "Allergies101CategoryActivity";
	/**
	 * The page name reported by onResume and by trackPageCallsWhenLeftnavClosed.
	 */
	private final String mPageName = "category";

	/**
	 * Read once in onCreate. createHeaderView uses these four values, and onItemClick passes them
	 * on to the next screen.
	 */
	private String mAllergyType;
	private String mHeaderTitle;
	private String mColorCode;
	private String mBannerIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(R.string.left_menu_allergy_101);
		// The home button is handled by onOptionsItemSelected below, which finishes this screen.
		disableDrawerToggle();

		// With no extras, an empty bundle is used: the four strings become null and the list shows
		// only the header.
		Bundle extras = (getIntent().getExtras() != null) ? getIntent().getExtras() : new Bundle();
		// A missing list is replaced by an empty one, so the adapter never gets null.
		ArrayList<String> categories = (ArrayList<String>) extras.getSerializable("com.beltenex.webmdtemplateapp.EXTRAS_CATEGORYLIST");
		if (categories == null) {
			categories = new ArrayList<String>();
		}
		mAllergyType = extras.getString("com.beltenex.webmdtemplateapp.EXTRAS_ALLERGYTYPE");
		mHeaderTitle = extras.getString("com.beltenex.webmdtemplateapp.EXTRAS_HEADERTITLE");
		mColorCode = extras.getString("com.beltenex.webmdtemplateapp.EXTRAS_COLORCODE");
		mBannerIcon = extras.getString("com.beltenex.webmdtemplateapp.EXTRAS_BANNERICONIMAGE");

		// Because a root is given, the layout is attached to content_frame, so findViewById on the
		// next line finds the list.
		getLayoutInflater().inflate(R.layout.fragment_allergy_101_subcategory, (ViewGroup) findViewById(R.id.content_frame));
		ListView listView = (ListView) findViewById(R.id.subcategory_list);
		// The header is added before setAdapter and is not selectable, so taps on it never reach
		// onItemClick.
		listView.addHeaderView(createHeaderView(), null, false);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.allergy_101_subcategory_listrow,
				R.id.sub_category_list_textview, categories) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The adapter fills the text; every row gets the same category icon.
				View row = super.getView(position, convertView, parent);
				((ImageView) row.findViewById(R.id.book_image)).setImageResource(R.drawable.icon_library_category);
				return row;
			}
		});
		listView.setOnItemClickListener(this);
	}

	private View createHeaderView() {
		View headerView = getLayoutInflater().inflate(R.layout.allergy_101_category_headerview, null);
		((TextView) headerView.findViewById(R.id.header_textview)).setText(mHeaderTitle);
		try {
			// The color extra has no leading '#'. A null or malformed value makes parseColor
			// throw, and the strip keeps its layout color.
			headerView.findViewById(R.id.header_background_color_strip).setBackgroundColor(Color.parseColor("#" + mColorCode));
		} catch (Exception e) {
			Trace.d(TAG, "no header color " + mColorCode);
		}
		// An unknown icon name gives id 0, which leaves the header without an icon.
		if (mBannerIcon != null) {
			int iconId = getResources().getIdentifier(mBannerIcon, "drawable", getPackageName());
			((ImageView) headerView.findViewById(R.id.banner_icon_img)).setImageResource(iconId);
		}
		return headerView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition allows for the header offset, so the position maps straight to a
		// category name.
		String category = (String) parent.getItemAtPosition(position);
		ArrayList<AllergyArticleDataBean> articles = AllergySQLHelper.getArticlesForAllergyCategory(mAllergyType, category, null);
		Trace.d(TAG, "category " + category + "::" + articles.size());
		// A category with no articles does nothing when tapped.
		if (articles.isEmpty()) {
			return;
		}
		// Page name: the category without spaces, lower case, at most 10 characters.
		String pageName = category.replace(" ", "").toLowerCase();
		// For example, "Seasonal Allergies" becomes "seasonalallergies" (17 characters) and is cut
		// to "seasonalal".
		if (pageName.length() > 10) {
			pageName = pageName.substring(0, 10);
		}
		Intent intent = new Intent(this, AllergySubCategoryActivity.class);
		intent.putExtra("CurrentPageName", pageName);
		intent.putExtra("com.beltenex.webmdtemplateapp.EXTRAS_SUBCATEGORYBEAN", articles);
		intent.putExtra("com.beltenex.webmdtemplateapp.EXTRAS_CATEGORYLISTITEMS", category);
		intent.putExtra("com.beltenex.webmdtemplateapp.EXTRAS_ALLERGYTYPE", mAllergyType);
		// The ad section is the allergy type and the ad subsection is the category name.
		intent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SECTION", mAllergyType);
		intent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SUBSECTION", category);
		// The header values are passed on so the next screen can show the same title, color and
		// icon.
		intent.putExtra("com.beltenex.webmdtemplateapp.EXTRAS_HEADERTITLE", mHeaderTitle);
		intent.putExtra("com.beltenex.webmdtemplateapp.EXTRAS_COLORCODE", mColorCode);
		intent.putExtra("com.beltenex.webmdtemplateapp.EXTRAS_BANNERICONIMAGE", mBannerIcon);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs each time the screen comes to the front, including on return from the
		// sub-category screen.
		Tracking.setPageName(mPageName);
		Tracking.getInstance(this).trackPage();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void trackPageCallsWhenLeftnavClosed() {
		Tracking.setPageName(mPageName);
		Tracking.getInstance(this).trackPage();
	}
}
