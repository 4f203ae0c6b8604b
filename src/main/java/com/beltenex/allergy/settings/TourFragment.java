/*
 * Shows a scrolling stack of full-screen tour images for either the allergy tour or the tracker
 * tour, chosen by boolean flags in the fragment arguments. onActivityCreated finds the views,
 * reads the flags, decodes the first two images at display size and hands the rest to LoadTour on
 * a background thread. The same flags pick the action-bar title, which visited flag the Done
 * button saves and which metrics page names are set on resume. The flags must be read before
 * anything that depends on them runs, so intializeUiComponents and getFragmentData come first.
 */
package com.beltenex.allergy.settings;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltenex.adLibrary.util.Trace;
import com.beltenex.allergy.BaseFragment;
import com.beltenex.allergy.R;
import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.util.SharedPreferenceUtil;

import java.util.ArrayList;

public class TourFragment extends BaseFragment {

	/**
	 * Tour-type and back-button flags, filled only from the arguments in getFragmentData; with no
	 * arguments all stay false.
	 */
	private boolean  mAllergyTour,mTrackerTour,mBackEnable;
	private View mView;
	private LinearLayout mTourDisplayLayout = null;
	private RelativeLayout mTourMainlayout;
	private final String TAG = TourFragment.class.getSimpleName();
	private TextView titleTextview;
	/**
	 * Set in onActivityCreated by casting the host activity, so the fragment only works inside
	 * TourActivity.
	 */
	private TourActivity mContext;
	private String mPageNameAllergyTour = "tour";
	private String mPageNameTrackerTour = "trackertour";
	private String mPageNameDashboard = "dash";
	private String mSectionDashboard = "dash";
	private String mSectionTrack = "track";
	private String mPageName = "allergytracker";
	/**
	 * Cleared after the first setPagecallValuesForMetrics call, so the previous page is reported
	 * once per fragment instance and not on every resume.
	 */
	private boolean mShouldTrackPreviousPageCalls=true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_tour, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views and flags must exist before the image loop below reads mTourDisplayLayout and
		// mAllergyTour or mTrackerTour.
		mContext = (TourActivity) getActivity();
		intializeUiComponents();
		getFragmentData();
		// Display size in pixels is the target size for sampling, so bitmaps are decoded no larger
		// than needed for the screen.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;
		Trace.d(TAG, "width::"+width+"height::"+height);
		// The first two pages are decoded right away; the rest are loaded by LoadTour
		if(mAllergyTour){
			for(int i = 0 ;i<2;i++){
				mTourMainlayout.setBackgroundColor(getResources().getColor(R.color.allergy_tour_bg_color));
				final ImageView imageView = new ImageView(mContext);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(params);
				imageView.setImageBitmap(decodeSampledBitmapFromResource(getResources(), allergyTourImages[i], width, height));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mTourDisplayLayout.addView(imageView);
			}
		}
		if(mTrackerTour){
			for(int i = 0 ; i<2 ;i++){
				mTourMainlayout.setBackgroundColor(getResources().getColor(R.color.allergy_tracker_tour_bg_color));
				final ImageView imageView = new ImageView(mContext);
				imageView.setImageBitmap(decodeSampledBitmapFromResource(getResources(), allergyTrackerTourImages[i], width, height));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mTourDisplayLayout.addView(imageView);
			}

		}
		new LoadTour().execute();
	}

	/**
	 * Image resource ids per tour; indices 0 and 1 are decoded on the main thread and index 2
	 * onward by LoadTour.
	 */
	private int[] allergyTourImages = { R.drawable.tour_allergy_1, R.drawable.tour_allergy_2, R.drawable.tour_allergy_3 };
	private int[] allergyTrackerTourImages = { R.drawable.tour_tracker_1, R.drawable.tour_tracker_2, R.drawable.tour_tracker_3 };

	/**
	 * Two passes over the same resource: the first sets inJustDecodeBounds so only outWidth and
	 * outHeight are filled, and the second decodes pixels at the computed sample size.
	 */
	public Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
			int reqWidth, int reqHeight) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inPurgeable = true;
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Uses the rounded ratio of raw size to requested size on each axis and keeps the smaller one.
	 * For example, a 1200x2000 image for a 720x1280 screen gives round(1.67)=2 and round(1.56)=2,
	 * so 2; an 800x600 image fits, so 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = Math.round((float) height / (float) reqHeight);
			final int halfWidth = Math.round((float) width / (float) reqWidth);
			inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
		}
		return inSampleSize;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.done_button, menu);
		// Calling super after populating the menu is necessary here to ensure
		// that the action bar helpers have a chance to handle this event.
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onResume() {
		// The title and page names are set before super.onResume runs.
		initActionBar();
		setPagecallValuesForMetrics();
		super.onResume();

	}

	private void initActionBar(){
		LayoutInflater inflator = mContext.getLayoutInflater();
		View v = inflator.inflate(R.layout.actionbar_title, null);
		// The title is the tracker text whenever mAllergyTour is false, including when neither
		// flag was passed.
		titleTextview = (TextView) v.findViewById(R.id.actionbar_title_text);
		if(mAllergyTour){
			titleTextview.setText(getResources().getString(R.string.Allergy_tour_text));
		}else{
			titleTextview.setText(getResources().getString(R.string.allergy_tracker_tour_text));
		}

		mContext.getSupportActionBar().setCustomView(v);
		mContext.getSupportActionBar().setIcon(R.drawable.logo);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		switch (id) {
		case R.id.done_button:
			// Each branch records that its tour was seen, closes this activity and asks the
			// application to open the next screen; the Done item only appears when the back button
			// is disabled.
			if(mAllergyTour) {
				SharedPreferenceUtil.saveBooleanInSP(mContext, "is_forecast_tour_visited", true);
				mContext.finish();
				BelteNexApplication.getInstance().showAllergyForecastOrTour(mContext);
			}
			if(mTrackerTour) {
				SharedPreferenceUtil.saveBooleanInSP(mContext, "is_trackers_tour_visited", true);
				mContext.finish();
				BelteNexApplication.getInstance().showAllergyTrackerOrTour(mContext);				
			}
			break;

		case android.R.id.home:
			mContext.finish();
			break;

		default:

			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cleanup runs only when the activity is finishing, not on an ordinary pause.
		if(mContext.isFinishing()){
			for (int index = 0; index < mTourDisplayLayout.getChildCount(); index++) {
				View nextChild = mTourDisplayLayout.getChildAt(index);
				if (nextChild instanceof ImageView) {
					Drawable d = ((ImageView) nextChild).getDrawable();
					if (d != null) {
						BitmapDrawable bitmapD = (BitmapDrawable) d;
						((ImageView) nextChild).setImageDrawable(null);
						if (bitmapD != null)
							bitmapD.getBitmap().recycle();
					}
				}
			}
		}
	}

	private void getFragmentData(){
		Bundle data = getArguments();
		if(data!=null){
			mAllergyTour = data.getBoolean("com.beltenex.webmdtemplateapp.EXTRAS_ALLERGY_TOUR");
			mTrackerTour = data.getBoolean("com.beltenex.webmdtemplateapp.EXTRAS_TRACKER_TOUR");
			mBackEnable = data.getBoolean("com.beltenex.webmdtemplateapp.EXTRAS_IS_BACKBUTTON_ENABLED");
		}

		// With back navigation enabled the Done menu is not shown, so the user leaves with the
		// back or home action.
		if(mBackEnable){
			this.setHasOptionsMenu(false);
		}else{
			this.setHasOptionsMenu(true);
		}
	}

	private void intializeUiComponents(){
		mTourDisplayLayout = (LinearLayout) mView.findViewById(R.id.tour_display_layout);
		mTourMainlayout = (RelativeLayout) mView.findViewById(R.id.tour_main_layout);
	}

	/**
	 * Decodes the remaining tour images off the main thread and publishes the index of each one as
	 * it is added to views. onProgressUpdate then appends that view to the layout, keeping the
	 * images in array order. isAdded guards each decode because getResources needs an attached
	 * fragment.
	 */
	private class LoadTour extends AsyncTask<Void, Integer, Void> {
		private ArrayList<ImageView> views =new ArrayList<ImageView>();
		protected Void doInBackground(Void... params) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			mContext.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int height = displaymetrics.heightPixels;
			int width = displaymetrics.widthPixels;
			
			if(mAllergyTour){				
				for(int i=2;i<allergyTourImages.length;i++){
					final ImageView imageView = new ImageView(mContext);
					if(isAdded()){
						imageView.setImageBitmap(decodeSampledBitmapFromResource(getResources(), allergyTourImages[i], width, height));
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						views.add(imageView);
						// i-2 is this image's position in views, since the loop starts at 2 and
						// adds before publishing.
						publishProgress(i-2);
					}
				}
			}
			if(mTrackerTour){
				for(int i=2;i<allergyTrackerTourImages.length;i++){
					final ImageView imageView = new ImageView(mContext);
					if(isAdded()){
						imageView.setImageBitmap(decodeSampledBitmapFromResource(getResources(), allergyTrackerTourImages[i], width, height));
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						views.add(imageView);
						publishProgress(i-2);
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(final Integer... values) {
			super.onProgressUpdate(values);
			mContext.runOnUiThread (new Runnable () {
				public void run () {
					try {
						// A failure to add a view is printed and skipped, so the rest of the tour
						// still loads.
						mTourDisplayLayout.addView(views.get(values[0]));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			views=null;
		}
	}

	@Override
	protected void setPagecallValuesForMetrics() {
		if(mAllergyTour) {
			// Only when the tour was not opened with back enabled does it first report the
			// dashboard page, then switch the page name to the tour.
			if(!mBackEnable && mShouldTrackPreviousPageCalls){
				Tracking.setSection(mSectionDashboard);
				Tracking.setPageName(mPageNameDashboard);
				Tracking.getInstance(mContext).trackPage();			
			}
			Tracking.setPageName(mPageNameAllergyTour);
		} else if (mTrackerTour) {
			if(!mBackEnable && mShouldTrackPreviousPageCalls){
				Tracking.setSection(mSectionTrack);
				Tracking.setPageName(mPageName);
				Tracking.getInstance(mContext).trackPage();			
			}
			Tracking.setPageName(mPageNameTrackerTour);			
		}
		mShouldTrackPreviousPageCalls=false;
	}


}
