/*
 * Shows the detail screen for one allergy forecast type. onCreateView reads the type's level text,
 * title, description, gradient colours, list position and id from the fragment arguments, and the
 * id then picks the metrics sub-section and page name, the action-bar title and the related-tip
 * caption. Once the activity exists, onActivityCreated sets up the banner ad through the base
 * class and binds the views, painting a two-colour gradient behind the forecast panel. Tapping the
 * tip panel looks up an article for the id and opens it in a local or remote web view, chosen by
 * its document type and URL. On detach, any change made in the notification view is saved for the
 * selected persona.
 */
package com.beltenex.allergy.dashboard;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltenex.adLibrary.ad_type.AdType;
import com.beltenex.allergy.BaseAdsFragment;
import com.beltenex.allergy.R;
import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.db.BelteNexAllergy101SQLHelper;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.util.AllergyUtils;
import com.beltenex.allergy.util.Constants;
import com.beltenex.allergy.util.UserSettings;
import com.beltenex.allergy.util.BelteNexUtils;
import com.beltenex.allergy.util.ui.RemoteWebViewActivity;
import com.beltenex.allergy.util.ui.WebViewActivity;
import com.beltenex.allergy.views.NotificationView;
import com.beltenex.allergy.wa.WABaseActionBarActivity;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.AllergyArticleDataBean;

/**
 * Must be hosted by AllergyForecastActivity, since initActionBar casts the context to it; clicks
 * on the tip panel come back through onClick.
 */
public class AllergyForecastNotificationDetailsFragment extends BaseAdsFragment implements View.OnClickListener{
	private final String TAG = "AllergyForecastNotificationDetailsFragment";
	private NotificationView mNotificatioView;
	private String mAllergyLevelText;
	private String mAllergyTitle;
	private String mAllergyDescText;
	/**
	 * Position of this type in the dashboard list; 0 hides the forecast gradient panel in
	 * initFragmentComponents.
	 */
	private int mArrayIndex;
	/**
	 * Allergy type id; 0 when no arguments were passed. It drives the tracking names, titles, tip
	 * text, the article lookup and the saved notification entity.
	 */
	private int mAllergyId;
	/**
	 * Top and bottom gradient colours; entries 0 and 1 are read by index, so at least two are
	 * needed.
	 */
	private int[] mAllergyGradientColors;
	private View mView;
	private TextView mAllergyTitleTV;
	private TextView mAllergyDesc;
	private TextView mForecastTipTV;
	private RelativeLayout mNotificationTipLayout;
	private RelativeLayout mForecastNotificaitonLayout;
	/**
	 * Beacon string sent to Tracking when a related article opens; set to "related" in
	 * initTrackingDetails.
	 */
	private String mBeacon;
	private String mSubSection;
	private String mPageName;
	private AllergyArticleDataBean mAllergyArticleBean;
	public AllergyForecastNotificationDetailsFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept so initFragmentComponents can bind child views later, in onActivityCreated.
		mView = inflater.inflate(R.layout.activity_allergy_forecast_notification, container,false);
		// Arguments are read before the tracking names because initTrackingDetails switches on
		// mAllergyId.
		getFragIntentData();
        initTrackingDetails();
		return mView;
	}

	/**
	 * Maps the allergy id to the metrics sub-section and page name; for example id 5 gives
	 * sub-section "dstdndr" and page "dustdander". Ids outside 1 to 8 leave both null, and
	 * setPagecallValuesForMetrics passes them on as they are.
	 */
	private void initTrackingDetails() {
		if(mAllergyId == 1){
			mSubSection = "outdr";
			mPageName = "outdoor";
		}else if(mAllergyId == 2){
			mSubSection = "pollen";
			mPageName = "pollen";
		}else if(mAllergyId == 3){
			mSubSection = "mold";
			mPageName = "mold";
		}else if(mAllergyId == 4){
			mSubSection = "idk";
			mPageName = "idk";
		}else if(mAllergyId == 5){
			mSubSection = "dstdndr";
			mPageName = "dustdander";
		}else if(mAllergyId == 6){
			mSubSection = "tree";
			mPageName = "tree";
		}else if(mAllergyId == 7){
			mSubSection = "grass";
			mPageName = "grass";
		}else if(mAllergyId == 8){
			mSubSection = "weed";
			mPageName = "weed";
		}
		mBeacon = "related";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Hands fixed ad parameters and a banner ad type to the base class before the views are
		// bound.
		super.onActivityCreated(savedInstanceState, "607", "0", "0", "1006", AdType.BANNER_AD, "238703", 0, 0);
		// Binding needs mView from onCreateView, and onDetach later relies on mNotificatioView
		// being set here.
		initFragmentComponents();
	}
	
	@Override
    public void onResume(){
        // Tracking values are set before super.onResume runs, so they are already in place when
        // the base class resumes.
        setPagecallValuesForMetrics();
        super.onResume();
        initActionBar();
    }
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void initActionBar() {
		// When mContext is null the action bar is left unchanged.
		if (mContext != null) {
			View view = mContext.getLayoutInflater().inflate(R.layout.actionbar_title, null);
            TextView titleText = (TextView) view.findViewById(R.id.actionbar_title_text);
            // Weed (8) and dust and dander (5) use fixed titles; every other id shows the level
            // text from the arguments.
            if (mAllergyId == 8) {
                titleText.setText(getString(R.string.weed_txt));
            } else if (mAllergyId == 5){
                titleText.setText(getString(R.string.dust_and_dander_txt));
            } else {
                titleText.setText(mAllergyLevelText);
            }
            ((AllergyForecastActivity) mContext).getSupportActionBar().setCustomView(view);
            ((AllergyForecastActivity) mContext).getSupportActionBar().setDisplayShowCustomEnabled(true);
            ((AllergyForecastActivity) mContext).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AllergyForecastActivity) mContext).getSupportActionBar().setDisplayShowHomeEnabled(true);
            ((AllergyForecastActivity) mContext).getSupportActionBar().setDisplayShowTitleEnabled(false);
            ((AllergyForecastActivity) mContext).getSupportActionBar().setDisplayUseLogoEnabled(false);
            ((AllergyForecastActivity) mContext).disableDrawerToggle();
		}
	}
	
	private void getFragIntentData() {
		Bundle b =  getArguments();
		// Without arguments every field keeps its default: null strings and colours, and zero
		// index and id.
		if(b != null){
			mAllergyLevelText = b.getString("com.beltenex.webmdtemplateapp.EXTRA_DASHBOARD_ALLERGY_LEVEL_TEXT");
			mAllergyTitle = b.getString("com.beltenex.webmdtemplateapp.EXTRA_DASHBOARD_ALLERGY_TYPE_TEXT");
			mArrayIndex = b.getInt("com.beltenex.webmdtemplateapp.EXTRA_DASHBOARD_ARRAY_INDEX");
			mAllergyId = b.getInt("com.beltenex.webmdtemplateapp.EXTRA_DASHBOARD_ALLERGY_ID");
			mAllergyGradientColors = b.getIntArray("com.beltenex.webmdtemplateapp.EXTRA_DASHBOARD_GRADIENT_COLORS");
			mAllergyDescText = b.getString("com.beltenex.webmdtemplateapp.EXTRA_DASHBOARD_ALLERGY_TEXT");
			// Null or empty titles are left as they are.
			if(mAllergyTitle != null && mAllergyTitle.length() > 0)
				mAllergyTitle = AllergyUtils.capitalizeEveryWordFirstLetter(mAllergyTitle);
			// Reads colour entries 0 and 1, so the colour array must be present here with at least
			// two entries.
			Trace.d(TAG, "Array Index::"+mArrayIndex+"::AllergyId:: "+mAllergyId+ "Allergy Level::"+mAllergyLevelText+"::Allergy Type::"+mAllergyTitle+"::Allergy Text::"+mAllergyDescText+"::Colors::"+mAllergyGradientColors[0]+"::"+mAllergyGradientColors[1]);
		}
	}
	
	private void initFragmentComponents() {
		mNotificatioView = (NotificationView)mView.findViewById(R.id.custom_nv_forecast);
		mForecastNotificaitonLayout = (RelativeLayout)mView.findViewById(R.id.rel_forecast_notification_layout);
		mNotificationTipLayout = (RelativeLayout) mView.findViewById(R.id.rel_notification_tip_layout);
		mAllergyTitleTV = (TextView) mView.findViewById(R.id.tv_dashboard_allergy_title);
		mAllergyDesc = (TextView) mView.findViewById(R.id.tv_dashboard_allergy_desc);
		mForecastTipTV = (TextView) mView.findViewById(R.id.forecast_tipTitle);
		mAllergyTitleTV.setText(mAllergyTitle);
		mAllergyDesc.setText(mAllergyDescText);
		mForecastTipTV.setText(setRelatedTipArticalText(mAllergyId));
		// The gradient runs top to bottom from the first colour to the second, with square
		// corners.
		GradientDrawable gradDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { mAllergyGradientColors[0], mAllergyGradientColors[1] });
		gradDrawable.setCornerRadius(0f);
		// setBackground exists from API 16, the first level above ICE_CREAM_SANDWICH_MR1; older
		// devices use setBackgroundDrawable.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			mForecastNotificaitonLayout.setBackground(gradDrawable);
		} else {
			mForecastNotificaitonLayout.setBackgroundDrawable(gradDrawable);
		}
		// The first list entry (index 0) hides the gradient panel; any other index shows it.
		if(mArrayIndex == 0){
			mForecastNotificaitonLayout.setVisibility(View.GONE);
		}else{
			mForecastNotificaitonLayout.setVisibility(View.VISIBLE);
		}
		mNotificationTipLayout.setOnClickListener(this);
	}
	
	/**
	 * Picks the caption for the related-tip panel. Ids 3, 5, 6, 7 and 8 each have one, and any
	 * other id, such as 2 for pollen, returns an empty string.
	 */
	private String setRelatedTipArticalText(int allergyId) {
		String relatedArticalText = ""; 
		switch(allergyId){
		case 3://Mold
			relatedArticalText = getString(R.string.related_to_allergy);
			break;
		case 5://Dust & Dander
			relatedArticalText = getString(R.string.related_to_dust_dander);
			break;
		case 6://Tree
			relatedArticalText = getString(R.string.related_to_tree_allergy);
			break;
		case 7://Grass
			relatedArticalText = getString(R.string.related_to_grass_allergy);
			break;
		case 8://Weed
			relatedArticalText = getString(R.string.related_to_ragweed_allergy);
			break;
		}
		return relatedArticalText;
	}

	public void onToggleCheckView(int position, int allergyLevelId, boolean checkBoxState) {
		
	}

	public void onSeekChangeBarView(int position, int allergyLevelId, boolean isSeekLevelChanged) {
		
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.rel_notification_tip_layout){
			loadRelatedArticalPage();
		}

	}
	
	private void loadRelatedArticalPage() {
		// The share-menu flag is raised before the lookup, so it stays set even when no article is
		// found.
		Constants.SHOULD_SHOW_SHARE_MENU = true;
		// Fetches an article for this allergy type; nothing opens unless it has a non-empty URL.
		mAllergyArticleBean = BelteNexAllergy101SQLHelper.getUnusedContentForAllergyType(mContext, mAllergyId);
		if(mAllergyArticleBean != null && mAllergyArticleBean.getUrl() != null && mAllergyArticleBean.getUrl().length() > 0){
			Tracking.setBeaconString(mBeacon);
			String mEachTipUrl = mAllergyArticleBean.getUrl();
			// Doc types are matched ignoring case. Factoids and tips open fileName plus ".html" in
			// WebViewActivity unless the URL contains "slideshow" or "video"; for example a tip
			// whose URL contains "video" goes to RemoteWebViewActivity instead. Quizzes and videos
			// go remote, and any other doc type opens nothing.
			if(mAllergyArticleBean.getDocType().equalsIgnoreCase("Factoid") || mAllergyArticleBean.getDocType().equalsIgnoreCase("Tip")){
				if(mEachTipUrl.contains("slideshow") || mEachTipUrl.contains("video")){
					showRemoteWebViewActivity();
				}else{
					BelteNexUtils.setPageNameForMetrics(mAllergyArticleBean.getUrl() != null ? mAllergyArticleBean.getUrl() : "");
					Intent i = new Intent(getActivity(), WebViewActivity.class);
					i.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_TIP_INTENT_DATA", mAllergyArticleBean.getFileName()+ ".html");
					i.putExtra("com.beltenex.webmdtemplateapp.EXTRA_TIP_ASSET_TYPE", mAllergyArticleBean.getDocType());
					i.putExtra("com.beltenex.webmdtemplateapp.EXTRA_WEBVIEW_TITLE", mAllergyArticleBean.getTitle());
					i.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ARTICLEID", mAllergyArticleBean.getTopic_id());
					i.putExtra("com.beltenex.webmdtemplateapp.EXTRA_WEBVIEW_RELEVANCE_CODE", mAllergyArticleBean.getRelevanceCode());
					i.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SECTION", mAllergyArticleBean.getAllergyType());
					i.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SUBSECTION", mAllergyArticleBean.getSection());
					i.putExtra("com.beltenex.webmdtemplateapp.EXTRA_TWITTER_URL", mAllergyArticleBean.getUrl() != null ? mAllergyArticleBean.getUrl() : "");
					startActivity(i);
				}
			} else if(mAllergyArticleBean.getDocType().equalsIgnoreCase("Quiz")){
				showRemoteWebViewActivity();
			}else if(mAllergyArticleBean.getDocType().equalsIgnoreCase("Video")){
				showRemoteWebViewActivity();
			}
		}
	}

	/**
	 * Opens the article URL in RemoteWebViewActivity and needs mAllergyArticleBean already loaded
	 * by loadRelatedArticalPage. Unlike the local path, it sends no article id or share URL.
	 */
	private void showRemoteWebViewActivity() {
		BelteNexUtils.setPageNameForMetrics(mAllergyArticleBean.getUrl() != null ? mAllergyArticleBean.getUrl() : "");
		Intent i = new Intent(getActivity(), RemoteWebViewActivity.class);
		i.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_TIP_INTENT_DATA", mAllergyArticleBean.getUrl() != null ? mAllergyArticleBean.getUrl() : "");
		i.putExtra("com.beltenex.webmdtemplateapp.EXTRA_TIP_ASSET_TYPE", mAllergyArticleBean.getDocType());
		i.putExtra("com.beltenex.webmdtemplateapp.EXTRA_WEBVIEW_TITLE", mAllergyArticleBean.getTitle());
		i.putExtra("com.beltenex.webmdtemplateapp.EXTRA_WEBVIEW_RELEVANCE_CODE", mAllergyArticleBean.getRelevanceCode());
		i.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SECTION", mAllergyArticleBean.getAllergyType());
		i.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SUBSECTION", mAllergyArticleBean.getSection());
		startActivity(i);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action bar's up arrow acts as the back button.
			mContext.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// The database is copied once every time and again after a save, so the second copy
		// includes the new notification setting.
		AllergyUtils.copyDBtoSDCard();
		// Relies on mNotificatioView bound in initFragmentComponents; settings are written only
		// when the user changed the view.
		if(mNotificatioView.isNotificationViewModified()){
			boolean isNotificationChecked = mNotificatioView.getNotificationCheckState();
			int alertLevel = mNotificatioView.getUserSelectedSeekLevel();
			// Stored per allergy id and selected persona, with the checkbox state and the chosen
			// seek level.
			BelteNexApplication.getInstance().getUserDBHelperInstance().saveEntity((WABaseActionBarActivity)mContext, mAllergyId, isNotificationChecked, alertLevel, UserSettings.singleton(mContext).getSelectedPersonaId());
			AllergyUtils.copyDBtoSDCard();
		}
	}

	@Override
	protected void onAdsVisible() {
		
	}

	@Override
	protected void onAdsGone() {
		
	}

	@Override
	protected void setPagecallValuesForMetrics() {
		// Called from onResume; pushes the names chosen in initTrackingDetails.
		Tracking.setSubSection(mSubSection);
		Tracking.setPageName(mPageName);
	}

}
