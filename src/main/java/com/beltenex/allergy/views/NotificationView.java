/*
 * Compound row for one allergy type, made of a title, an on/off switch, a seek bar for the alert
 * level, a row of numbered labels under the bar and an alert text. Nothing is configured until
 * updateView runs. It sets the level range, seeds the progress, builds the labels and highlights
 * the current one, and only then attaches the seek bar listener. After that, each progress change
 * re-highlights the matching label and recolours the bar. The switch enables or zeroes the bar,
 * while mSavedSeekLevel keeps the level to restore. mListener is told about finished drags and
 * every switch change.
 */
package com.beltenex.allergy.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.beltenex.adLibrary.util.Trace;
import com.beltenex.allergy.R;
import com.beltenex.allergy.util.AllergyUtils;
import com.beltenex.allergy.util.OnSeekBarViewChangeListener;

public class NotificationView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "NotificationView";
	private LinearLayout mNotificationLevelLL;
	private LayoutInflater mInflater;
	private TextView mAlertMeTextView;
	private TextView mNotificationTitleTextView;
	private CustomSeekBar mSeekBar;
	/**
	 * Highest progress value. Labels cover progress 0 to this value and show one more than the
	 * progress, so 4 gives labels 1 to 5.
	 */
	private int mMaxSeekLevel;
	private int mAllergyType;
	/**
	 * Level restored when the switch is turned back on, and reported while it is off;
	 * disableSeekBar overwrites it with the progress it zeroes.
	 */
	private int mSavedSeekLevel;
	private boolean mIsNotificationEnabled;
	private CompoundButton mSwitch;
	/**
	 * Label and arrow currently highlighted, kept so that togglePreviousSelection can undo them.
	 */
	private TypefacedTextView mSelectedTextView;
	private ImageView mImageView;
	private OnSeekBarViewChangeListener mListener;
	private Context mContext;
	/**
	 * Set to true once an update sees progress that differs from the saved level; nothing resets
	 * it.
	 */
	private boolean mAreChangesDone;

	public NotificationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		initializeView(context);
	}

	public NotificationView(Context context) {
		super(context);
		mContext=context;
		initializeView(context);
	}

	private void initializeView(Context context) {
		mInflater = LayoutInflater.from(context);
		addView(mInflater.inflate(R.layout.custom_view_notification_level, null));
		mAlertMeTextView = (TypefacedTextView) findViewById(R.id.tv_allert_me);
		mSeekBar = (CustomSeekBar) findViewById(R.id.seek_bar_notification_level);
		mNotificationTitleTextView = (TypefacedTextView) findViewById(R.id.tv_notif_level_title);
		mNotificationLevelLL = (LinearLayout) findViewById(R.id.ll_seek_bar_notification_level);
		mNotificationTitleTextView = (TypefacedTextView) findViewById(R.id.tv_notif_level_title);
		mNotificationTitleTextView = (TypefacedTextView) findViewById(R.id.tv_notif_level_title);
		initToggle();
	}
	
	/**
	 * Both widgets share one id and are CompoundButtons, so one listener serves both. On API 14
	 * and above the layout must hold a Switch there, and on older ones a ToggleButton, or the cast
	 * fails.
	 */
	private void initToggle(){
		if(android.os.Build.VERSION.SDK_INT>=14){
			mSwitch=(Switch)findViewById(R.id.include_allergy_toogle);
			mSwitch.setOnCheckedChangeListener(this);
		} else {
			mSwitch=(ToggleButton)findViewById(R.id.include_allergy_toogle);
			mSwitch.setOnCheckedChangeListener(this);
		}
	}

	/**
	 * allergySeekLevel is 1-based and becomes progress level minus one. For example, type 1 with
	 * level 3 gets max 4, progress 2, labels 1 to 5 and label 3 highlighted. Each call appends the
	 * inflated labels again.
	 */
	public void updateView(String allergyTitle, int allergySeekLevel, int allergyType, boolean isNotificationOnOff) {
		mAllergyType  = allergyType;
		mIsNotificationEnabled = isNotificationOnOff;
		mMaxSeekLevel = 4;
		// Type 5 gets ten levels, progress 0 to 9.
		if (allergyType == 5) {
			mMaxSeekLevel = 9;
		}
		// On the first call the seek bar has no listener from this class yet, so the highlight is
		// applied explicitly further down.
		configureSeekBarInitialValue(allergySeekLevel-1);
		mNotificationTitleTextView.setText(allergyTitle);
		// The switch listener fires only if the state actually changes; it may then move the
		// progress and call mListener.
		setNotificationEnabled(isNotificationOnOff);
		Trace.d(TAG, "Testss Allergy Title:"+mAllergyType+"alergytitle::"+allergyTitle);
		prepareLinearLayout();
		updateNotificationLevelLayout();
		mSeekBar.setOnSeekBarChangeListener(this);
	}

	private void configureSeekBarInitialValue(int allergySeekLevel){
		mSavedSeekLevel = allergySeekLevel;
		mSeekBar.setMax(mMaxSeekLevel);
		// Setting the neighbouring values first means the last setProgress usually changes the
		// value instead of repeating it; values below 0 or above the max are clamped.
		mSeekBar.setProgress(mSavedSeekLevel+1);
		mSeekBar.setProgress(mSavedSeekLevel-1);
		mSeekBar.setProgress(mSavedSeekLevel);

		// With notifications off, the level just set becomes the saved one and the bar is zeroed.
		if(!mIsNotificationEnabled){
			disableSeekBar();
		}
	}

	public void setNotificationEnabled(boolean isEnabled){
		mSwitch.setChecked(isEnabled);
	}

	/**
	 * Label 0 reuses include_day from the inflated layout. Each further label is inflated and
	 * appended to mNotificationLevelLL with weight 1, so all labels share the row; max 4 appends
	 * four children.
	 */
	private void prepareLinearLayout() {
		int mNotificationCount = 0;
		while(mNotificationCount<=mMaxSeekLevel) {
			LinearLayout mIncludeLayout =null;
			if (mNotificationCount == 0) {	
				mIncludeLayout = (LinearLayout) findViewById(R.id.include_day);
			} else {
				mIncludeLayout = (LinearLayout) mInflater.inflate(R.layout.textview_notification_level, null);
				mNotificationLevelLL.addView(mIncludeLayout);
				// Layout params exist only after addView, because the label was inflated without a
				// parent.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mIncludeLayout.getLayoutParams();
			    params.weight =1.0f;
			}
			TextView mNotificationTextView = (TextView) mIncludeLayout.findViewById(R.id.tv_notif_level);
			// The post-increment writes the index plus one and advances the loop. The check below
			// therefore refers to the label just written, so only the last label gets the padding
			// calculation.
			mNotificationTextView.setText("" + ((mNotificationCount++) + 1));
			if(mNotificationCount-1 == mMaxSeekLevel)
				calculatePaddingForNumberLayout(mNotificationTextView);
		}
	}
	
	private void calculatePaddingForNumberLayout(final TextView textView) {
		
	   ViewTreeObserver observer = textView.getViewTreeObserver();
	    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            	// Widths are 0 until layout has happened, so earlier passes are ignored and the
            	// listener stays registered.
            	if (textView.getWidth() != 0) {
                onGlobalLayoutCalled(textView, this);
            	}
            }

			
        });
	
	}

	private void onGlobalLayoutCalled(TextView textView, ViewTreeObserver.OnGlobalLayoutListener listener) {
		if (android.os.Build.VERSION.SDK_INT > 11) {
			// Half the thumb width minus half the label width is used as padding on both sides;
			// for example, a 40 px thumb and a 20 px label give 10 px.
			int mExactSeekPosition = (mSeekBar.getSeekBarThumb().getBounds().width()/2)
					- (textView.getWidth()/2);
			findViewById(R.id.rl_seek_bar_notification_level).setPadding(mExactSeekPosition, 0, mExactSeekPosition,0);
		} else {
			// Older APIs use a fixed dimension, and only when there are at most six labels, so
			// type 5 gets no padding there.
			if(mMaxSeekLevel<=(5)){
				int spacing=(int) mContext.getResources().getDimension(R.dimen.thumb_spacing);
				findViewById(R.id.rl_seek_bar_notification_level).setPadding(spacing, 0, spacing,0);
			}
		}

		// Every other label takes the measured width of the last label.
		normalizeWidths(textView.getWidth());

		// removeOnGlobalLayoutListener exists from API 16 on; removing the listener makes this run
		// once.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
			textView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		}
		else{
			textView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		}
	}

	/**
	 * This method is called when all the Notification numbers textviews are completely drawn.
	 * The widths are normalised once the width of the TextView of the maximum notification level is calculated
	 * @param width  - width applied to each of the other notification level textviews
	 */
	private void normalizeWidths(int width) {
		// Covers indices 0 to max minus 1, skipping the last label, which was the one measured.
		// Index 0 is include_day and index k is child k-1.
		for(int mCount =0;mCount<mMaxSeekLevel;mCount++){
			LinearLayout mIncludeLayout;
			if(mCount==0){
				mIncludeLayout = (LinearLayout) findViewById(R.id.include_day);
			}else{
				mIncludeLayout =(LinearLayout) mNotificationLevelLL.getChildAt(mCount-1);
			}
			
			TextView mNotificationTextView = (TextView)mIncludeLayout.findViewById(R.id.tv_notif_level);
			mNotificationTextView.setWidth(width);
		}
	}

	public boolean getNotificationCheckState(){
		return mSwitch.isChecked();
	}

	private void updateNotificationLevelLayout() {
		if(mSeekBar.getProgress()!=mSavedSeekLevel) {
			mAreChangesDone = true;
		}
		int mSelectedSeek = getSeekLevel();
		LinearLayout mIncludeLayout =null;

		togglePreviousSelection();

		if(mSelectedSeek==0){
			mIncludeLayout = (LinearLayout) findViewById(R.id.include_day);
		}else if(mSelectedSeek<=mNotificationLevelLL.getChildCount()){
			mIncludeLayout = (LinearLayout) mNotificationLevelLL.getChildAt(mSelectedSeek-1);
		}

		if(null==mIncludeLayout){
			return;
		}

		mSelectedTextView = (TypefacedTextView) mIncludeLayout.findViewById(R.id.tv_notif_level);
		mSelectedTextView.updateFont(mContext.getString(R.string.ttf_roboto_bold));
		mSelectedTextView.setTextColor(getAlertLevelColor(mSelectedSeek));
		mImageView =(ImageView) mIncludeLayout.findViewById(R.id.iv_arrow_notifications_level);
		mImageView.setVisibility(View.VISIBLE);

		// The progress drawable must be a LayerDrawable with an android.R.id.progress layer;
		// SRC_IN tints only that layer in the level colour.
		LayerDrawable mLayerDrawable = ((LayerDrawable)mSeekBar.getProgressDrawable());
		Drawable mDrawable = mLayerDrawable.findDrawableByLayerId(android.R.id.progress);
		mDrawable.setColorFilter(getAlertLevelColor(mSelectedSeek), PorterDuff.Mode.SRC_IN);
		Trace.d(TAG,"Seek level "+mSelectedSeek);
		mAlertMeTextView.setText(AllergyUtils.getAlertforAllergyID(mContext ,mAllergyType,mSelectedSeek));
		// Checked last, so the off text replaces the level text.
		if(!mSwitch.isChecked()){
			mAlertMeTextView.setText(R.string.alert_are_off);
		}
	}

	private void togglePreviousSelection() {
		if(null!=mImageView && null!=mSelectedTextView){
			mImageView.setVisibility(View.INVISIBLE);
			mSelectedTextView.updateFont(mContext.getString(R.string.ttf_roboto_regular));
			mSelectedTextView.setTextColor(Color.BLACK);
		}
	}

	/**
	 * Uses the first entry of the gradient colours for this type and level.
	 */
	private int getAlertLevelColor(int mSelectedSeek) {
		return AllergyUtils.getBarGradientColorCode(getContext(),mAllergyType, mSelectedSeek)[0];
	}

	private int getSeekLevel() {
		return mSeekBar.getProgress();
	}

	/**
	 * While the switch is off the bar sits at 0, so the saved level is reported instead.
	 */
	public int getUserSelectedSeekLevel(){
		if(mSwitch.isChecked()){
			return getSeekLevel();
		}
		return mSavedSeekLevel;
	}

	/**
	 * Also runs for programmatic changes once updateView has attached this listener.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		updateNotificationLevelLayout();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mSeekBar.setPressed(true);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Refreshes the highlight and then tells mListener once, at the end of a drag rather than
		// at each step.
		updateNotificationLevelLayout();

		if(null!=mListener){
			mListener.onSeekChangeBarView(mAllergyType, getUserSelectedSeekLevel() ,getNotificationCheckState());
		}
	}

	/**
	 * Turning on restores the saved progress, and turning off saves the progress and zeroes it;
	 * mListener is told either way, even for another button id.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.include_allergy_toogle) {
			mSeekBar.setEnabled(isChecked);
			if (isChecked) {
				mSeekBar.setProgress(mSavedSeekLevel);
				mAlertMeTextView.setText(AllergyUtils.getAlertforAllergyID(
						mContext, mAllergyType, getSeekLevel()));
			} else {
				disableSeekBar();
			}

		}
		updateState();
	}

	public void updateState() {
		if(null!=mListener){
			mListener.onToggleCheckView(mAllergyType, getUserSelectedSeekLevel() ,getNotificationCheckState());
		}
	}

	/**
	 * Progress is read before zeroing so the level survives. The off text is set after setProgress
	 * because a listener-driven update there can write the level text.
	 */
	private void disableSeekBar(){
		int progress = getSeekLevel();
		mSeekBar.setProgress(0);
		mSavedSeekLevel = progress;
		mAlertMeTextView.setText(R.string.alert_are_off);
		mSeekBar.setEnabled(false);
	}

	/**
	 * Behaves like setNotificationEnabled: a state change runs onCheckedChanged and notifies
	 * mListener.
	 */
	public void modifyCheckStatus(boolean isChecked) {
		mSwitch.setChecked(isChecked);
	}

	public boolean isNotificationViewModified() {
		return mAreChangesDone;

	}

	public void setListener(OnSeekBarViewChangeListener listener) {
		this.mListener = listener;
	}

}
