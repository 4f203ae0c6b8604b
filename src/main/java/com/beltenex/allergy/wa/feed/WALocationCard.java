/*
 * Builds a feed card with a location label, a location button and one horizontal bar per allergen,
 * each bar's width being a fraction of the measured width of the bar container. Tapping a bar
 * fills the card's back face with that allergen's name, level, description and a progress circle,
 * then flips the card; the back button flips it again. Views report zero size before layout, so
 * bar width and card height are captured in global layout listeners. update() rebuilds the bars
 * with new weather data. User actions and the bar-animation finish go out through
 * LocationCardEvents, which also decides whether bars slide in.
 */
package com.beltenex.allergy.wa.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltenex.allergy.R;
import com.beltenex.allergy.dashboard.AllergyTypeDataBean;
import com.beltenex.allergy.wa.allergy.WAAllergy;
import com.beltenex.allergy.wa.animation.WAFlipAnimation;
import com.beltenex.allergy.wa.model.WAAllergenHelper;
import com.beltenex.allergy.wa.model.WALocation;
import com.beltenex.allergy.wa.model.WAWeatherData;
import com.beltenex.allergy.wa.view.ProgressCircleView;

import java.util.List;

public class WALocationCard extends WAFeedCard {

	/**
	 * Number of ended slide-in animations that triggers the completion callback; it is compared
	 * with completedAnimations, not with the size of the allergens list.
	 */
	private static final int TOTAL_ALLERGENS = 5;

	private Typeface latoLightTypeface;
	private Context context;
	private List<WAAllergy> allergens;
	/**
	 * Measured width of this card's bar container; once measured, later updates lay out bars at
	 * once without waiting for a layout pass.
	 */
	private int barWidth;
	private WAWeatherData data;
	private WALocation currentLocation;
	private LocationCardEvents cardevents;
	private View root;
	/**
	 * Height from the first layout pass that reports a nonzero value; the back-face circle is
	 * cardHeight/2.5 square, so a 500 px card gives a 200 px circle, and 0 before layout gives 0.
	 */
	private int cardHeight;
	/**
	 * Circle from the most recent back-face setup; flip() starts its progress animation once a
	 * forward flip ends.
	 */
	private ProgressCircleView currentCircleView;
	/**
	 * Level of the previous allergen seen by getOffsetForAllergen; it carries across calls within
	 * one bar rebuild.
	 */
	private int mPreviousAllergenLevel = 0;
	/**
	 * Running start delay for slide-ins; reset to 0 whenever a MOLD bar is processed.
	 */
	private int mAnimationOffset = 0;
	/**
	 * Slide-in animations ended since the last rebuild; reset both when bars are rebuilt and after
	 * the completion callback fires.
	 */
	private int completedAnimations = 0;

	public WALocationCard(LocationCardEvents events) {
		cardevents = events;
	}

	/**
	 * The allergens list must be set, as here, before any bars are built, because bar building
	 * iterates it and takes its last element.
	 */
	public WALocationCard(LocationCardEvents events, WAWeatherData data, List<WAAllergy> allergens, WALocation currentLocation) {
		cardevents = events;
		this.allergens = allergens;
		this.data = data;
		this.currentLocation = currentLocation;
	}

	@Override
	public View constructView(Context context, View convertView, LayoutInflater inflater) {
		// Only a null convertView gets a fresh view; a recycled view is returned as is, without
		// being refilled with this card's data.
		if (convertView == null) {
			this.context = context;
			latoLightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Light.ttf");
			root = inflater.inflate(R.layout.feed_location_card, null, false);
			barWidth = 0;

			final ViewTreeObserver viewTreeObserver = root.getViewTreeObserver();
			if ( viewTreeObserver.isAlive() ) {
				viewTreeObserver.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// This listener is never removed; the guard keeps the first nonzero height
						// and ignores later layout passes.
						if ( cardHeight > 0 ) {
							return;
						}

						cardHeight = root.getHeight();
					}
				});
			}


			// root must be inflated before these run. The bars may be deferred until the width is
			// known, so the loading-complete event can fire before any bar exists.
			configureLocationButton();
			configureLocationText();
			configureBarViews(inflater);
			if (cardevents != null) {
				cardevents.onLocationCardLoadingComplete();
			}
			return root;
		} else {
			return convertView;
		}
	}

	public void update(Context context, WAWeatherData data, WALocation currentLocation) {
		if (context != null) {
			this.context = context;
		}
		this.data = data;
		// Uses the context from this call or from an earlier constructView; the bars are rebuilt
		// even when the location is null.
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		configureBarViews(inflater);
		// A null location keeps the previous one and leaves the label untouched.
		if (currentLocation != null) {
			this.currentLocation = currentLocation;
			configureLocationText();
		}
	}

	private void configureLocationText() {
		if (currentLocation != null && currentLocation.getCityState() != null && root != null) {
			TextView locationText = (TextView)root.findViewById(R.id.location_card_location_text);
			locationText.setText(currentLocation.getCityState());
		}
	}

	private void configureLocationButton() {
		ImageButton button = (ImageButton) root.findViewById(R.id.location_card_location_button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cardevents != null) {
					cardevents.onLocationCardLocationTapped();
				}
			}
		});
	}

	private void configureBarViews(LayoutInflater inflater) {
		if (root != null) {
			ViewGroup vg = (ViewGroup)root.findViewById(R.id.location_card_allergens_root);
			// A container not yet laid out reports 0; the previously measured barWidth is then
			// kept, so the bars can still be built at once.
			if (vg.getWidth() > 0) {
				barWidth = vg.getWidth();
			}
			if(barWidth <= 0) {
				configureBarViewsAfterWidthReady(inflater, vg);
			} else {
				configureBarViewsWithWidth(vg,inflater,barWidth);
			}		
		}
	}

	/**
	 * Waits for a layout pass that gives the container a width before building the bars.
	 */
	private void configureBarViewsAfterWidthReady(final LayoutInflater inflater, final ViewGroup vg) {
		final ViewTreeObserver viewTreeObserver = vg.getViewTreeObserver();
		if ( viewTreeObserver.isAlive() ) {
			viewTreeObserver.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Once the width is known the listener removes itself, and this guard keeps
					// it from rebuilding the bars again.
					if ( barWidth > 0 ) {
						vg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						return;
					}

					// If the width is still 0, the bars are built anyway, with zero-width partial
					// bars. The listener stays registered, so the next layout pass rebuilds them.
					barWidth = vg.getWidth();
					configureBarViewsWithWidth(vg, inflater, barWidth);
					if ( barWidth > 0 ) {
						vg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			});
		}
	}

	private void configureBarViewsWithWidth(ViewGroup vg, final LayoutInflater inflater, int width) {
		// Clearing first keeps repeated rebuilds from stacking duplicate bars, and the animation
		// count restarts for the new set. Bar widths come from the barWidth field.
		vg.removeAllViews();
		completedAnimations = 0;
		for (final WAAllergy allergen: allergens) {
			configureAllergenBarView(allergen, inflater, vg);
		}
	}

	private void configureAllergenBarView(final WAAllergy allergen, LayoutInflater inflater, ViewGroup vg) {
		View allergenView = inflater.inflate(R.layout.feed_allergen_bar_view, null, false);
		allergenView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				configureBackcard(allergen);
			}
		});
		// Each helper looks up the same bean again; a null bean, from missing data or an unmatched
		// allergen, leaves default or placeholder content.
		configureAllergenNameAndAutomationTag(getAllergenData(data, allergen), allergen, allergenView);
		configureAllergenLevelText(getAllergenData(data, allergen), allergen, allergenView);
		configureColorView(getAllergenData(data, allergen), allergen, allergenView);
		vg.addView(allergenView, configureMargins(allergen, allergenView));
	}

	private LinearLayout.LayoutParams configureMargins(WAAllergy allergen, View allergenView) {
		LinearLayout.LayoutParams params;

		// Before Honeycomb each bar gets a fixed height of 60 px; later versions use MATCH_PARENT.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 60);
		} else {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		}

		// Compared by reference: every bar except the list's last one gets a 10 px bottom margin.
		boolean isLast = allergen == allergens.get(allergens.size() - 1);
		if (!isLast) {
			params.setMargins(0,0,0,10);
		}
		return params;
	}

	private void configureAllergenNameAndAutomationTag(AllergyTypeDataBean data, WAAllergy allergen, View allergenView) {
		Typeface robotoFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		TextView name = (TextView)allergenView.findViewById(R.id.allergen_name_text);
		name.setText(allergen.getDisplayName());
		name.setTypeface(robotoFont);
		name.setTextSize(12);
		allergenView.setContentDescription(allergen.getDisplayName());
		if (data != null) {
			// Only bars whose level percentage is above zero get white name and level text; other
			// bars keep the layout's default colors.
			if (isAllergenPercentageGreaterZero(data, allergen)) {
				name.setTextColor(Color.WHITE);
				TextView level = (TextView)allergenView.findViewById(R.id.allergen_level_text);
				level.setTextColor(Color.WHITE);
			}
		}
	}

	private boolean isAllergenPercentageGreaterZero(AllergyTypeDataBean data, WAAllergy allergen) {
		return data != null && WAAllergenHelper.getAllergenLevelPercentage(data.getAllergyLevelValue(), allergen) > 0;
	}

	private void configureAllergenLevelText(AllergyTypeDataBean data, WAAllergy allergen, View allergenView) {
		TextView level = (TextView)allergenView.findViewById(R.id.allergen_level_text);
		level.setTypeface(latoLightTypeface);
		level.setTextSize(10);
		// The level name must be non-null, even though the shown text is derived from the numeric
		// level value.
		if (data != null && data.getAllergyLevelName() != null) {
			level.setText(WAAllergenHelper.getTextForAllergyLevel(data.getAllergyLevelValue(), allergen.getAllergyName(), false));
		} else {
			level.setText("DATA UNAVAILABLE");
		}
	}

	private void configureColorView(AllergyTypeDataBean data, WAAllergy allergen, View allergenView) {
		View colorView = allergenView.findViewById(R.id.allergen_color_view);
		// The animate decision is made from the card's whole data and location, not from this
		// allergen's bean, so every bar in one rebuild gets the same answer.
		if ((cardevents != null) && cardevents.shouldAnimateBarsFor(this.data, this.currentLocation)) {
			colorView.setAnimation(inFromLeftAnimation(allergen));
		}
		if (data != null) {
			float percentage = WAAllergenHelper.getAllergenLevelPercentage(data.getAllergyLevelValue(), allergen);
			FrameLayout.LayoutParams params;
			// Partial bars are sized in pixels, for example 0.4 × 600 px gives 240 px; a
			// percentage of 1.0 or more fills the container.
			if (percentage < 1.0) {
				int width = (int) (percentage * barWidth);
				params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
			} else {
				params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			}
			colorView.setLayoutParams(params);
			colorView.setBackgroundResource(WAAllergenHelper.getColorBackgroundDrawableForAllergyLevel(data.getAllergyLevelValue(), allergen));
		}
	}

	private Animation inFromLeftAnimation(WAAllergy allergen)
	{
		// Slides from one parent width to the left (-1.0) to the bar's resting place (0.0) on the
		// x axis only, delayed by the allergen's offset.
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
				);
		inFromLeft.setDuration(1000);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		inFromLeft.setStartOffset(getOffsetForAllergen(allergen));
		inFromLeft.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				completedAnimations++;
				// Resetting lets the next rebuild's round of animations fire the callback again.
				if (completedAnimations == TOTAL_ALLERGENS) {
					//run completion call back
					if (cardevents != null) {
						cardevents.onLocationCardBarAnimationsCompleted(data, currentLocation);
					}
					completedAnimations = 0;
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		return inFromLeft;
	}

	/**
	 * The offset depends on list order. MOLD resets it to 0, and each later bar adds 200 ms only
	 * if the previous bar's level was above 0. For example, MOLD at level 2, DUST at 0 and TREE at
	 * 3 give 0, 200 and 200 ms. Other names leave the offset unchanged.
	 */
	private long getOffsetForAllergen(WAAllergy allergen) {
		switch (allergen.getAllergyName()) {
			case MOLD:
				mPreviousAllergenLevel = allergen.getAllergyLevel();
				mAnimationOffset = 0;
				break;
			case DUST:
			case TREE:
			case GRASS:
			case RAGWEED:
				if (mPreviousAllergenLevel > 0) {
					mAnimationOffset += 200;
				}
				mPreviousAllergenLevel = allergen.getAllergyLevel();
				break;
			default:
				break;
		}
		return mAnimationOffset;
	}

	/**
	 * Maps the allergen's name to the matching getter; it returns null for null data or for a name
	 * not listed.
	 */
	private AllergyTypeDataBean getAllergenData(WAWeatherData data, WAAllergy allergen) {
		if (data == null) {
			return null;
		}
		switch (allergen.getAllergyName()) {
			case MOLD:
				return data.getMold();
			case DUST:
				return data.getDust();
			case TREE:
				return data.getTree();
			case GRASS:
				return data.getGrass();
			case RAGWEED:
				return data.getRagweed();
		}
		return null;
	}

	private void configureBackcard(WAAllergy allergen) {
		// Every back-face field and listener is refilled for the tapped allergen before the flip,
		// so the back shows that allergen.
		final View front = root.findViewById(R.id.location_card_front);
		final View back = root.findViewById(R.id.location_card_back);
		configureBackButton(front, back);
		configureBackcardAllergenName(allergen);
		configureBackcardAllergenLevel(allergen);
		configureBackcardAllergenDescription(allergen);
		configureBackcardCircleView(allergen);
		configureBackcardGetAlertsButton();
		configureBackcardLearnMoreButton(allergen);

		flip(front, back);
	}

	private void configureBackcardLearnMoreButton(final WAAllergy allergen) {
		Button learnMore = (Button)root.findViewById(R.id.location_card_back_learn_more);
		learnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cardevents != null) {
					cardevents.onLocationCardLearnMoreTapped(allergen);
				}
			}
		});
	}

	private void configureBackcardGetAlertsButton() {
		Button alert = (Button)root.findViewById(R.id.location_card_back_get_alerts);
		alert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cardevents != null) {
					cardevents.onLocationCardGetAlertsTapped();
				}
			}
		});
	}

	private void configureBackcardAllergenDescription(WAAllergy allergen) {
		TextView text = (TextView)root.findViewById(R.id.location_card_back_allergen_description);
		// Cleared first so the previous allergen's description does not remain when no dynamic
		// text is returned.
		text.setText("");
		text.setTextSize(12);
		text.setTypeface(latoLightTypeface);
		if (data != null) {
			AllergyTypeDataBean allergyData = getAllergenData(data, allergen);
			String dynamicText = WAAllergenHelper.getDynamicText(data.getSourceData(), allergyData);
			if (dynamicText != null) {
				text.setText(dynamicText);
			}
		}
	}

	private void configureBackcardCircleView(WAAllergy allergen) {
		RelativeLayout layout = (RelativeLayout)root.findViewById(R.id.location_card_back_circle_view);
		// Removes the previous allergen's circle and number before adding new ones.
		layout.removeAllViews();
		configureProgressCircleView(layout, allergen, getAllergenData(data, allergen));
		configureCenterLevelText(layout, allergen);
	}

	private void configureProgressCircleView(RelativeLayout vg, WAAllergy allergen, AllergyTypeDataBean allergenData) {
		int color;
		float progress;

		if (allergenData != null) {
			color = WAAllergenHelper.getColorForAllergyLevel(allergenData.getAllergyLevelValue(),allergen.getAllergyName());
			// Float division of the level by its maximum, for example 6 / 12 gives 0.5 of the
			// circle.
			progress = (float) allergenData.getAllergyLevelValue() / (float)WAAllergenHelper.getMaximumLevel(allergen.getAllergyName());
		} else {
			// With no data, the fill uses the same gray as the track and progress is 0, so nothing
			// stands out.
			color = Color.parseColor("#757575");
			progress = 0;
		}

		// The circle is created on each bar tap and replaces currentCircleView, so the flip
		// animates the newest circle.
		currentCircleView = new ProgressCircleView(context, Color.parseColor("#757575"), color, progress);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(cardHeight/2.5d), (int)(cardHeight/2.5d));
		vg.addView(currentCircleView, params);
	}

	private void configureCenterLevelText(ViewGroup vg, WAAllergy allergen) {
		TextView level = new TextView(context);
		if (data != null) {
			AllergyTypeDataBean allergenData = getAllergenData(data, allergen);
			if (allergenData != null) {
				int percentage = allergenData.getAllergyLevelValue();
				level.setTextColor(WAAllergenHelper.getColorForAllergyLevel(percentage, allergen.getAllergyName()));
				// Without data, the center text stays empty but is still added with its size and
				// font.
				level.setText("" + percentage);
			}
		}
		level.setTextSize(42);
		level.setTypeface(latoLightTypeface);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		vg.addView(level, params);
	}

	private void configureBackcardAllergenLevel(WAAllergy allergen) {
		TextView text = (TextView)root.findViewById(R.id.location_card_back_allergen_level);
		// Without data, this view keeps whatever level text it last showed.
		if (data != null) {
			AllergyTypeDataBean allergyData = getAllergenData(data, allergen);
			if (allergyData != null) {
				int levelValue = allergyData.getAllergyLevelValue();
				String levelString = WAAllergenHelper.getTextForAllergyLevel(levelValue, allergen.getAllergyName(), true);
				text.setText(levelString);
			}
		} 
		text.setTypeface(latoLightTypeface);
		text.setTextSize(18);
	}

	private void configureBackcardAllergenName(WAAllergy allergen) {
		Typeface robotoFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		TextView text = (TextView)root.findViewById(R.id.location_card_back_allergen_name);
		text.setText(allergen.getDisplayName());
		text.setTypeface(robotoFont);
		text.setTextSize(15);
	}

	private void configureBackButton(final View front, final View back) {
		ImageButton backButton = (ImageButton)root.findViewById(R.id.location_card_back_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flip(front, back);
			}
		});
	}

	private void flip(final View front, final View back) {
		final WAFlipAnimation flipAnimation = new WAFlipAnimation(front, back, 700);
		// A hidden front means the back is showing, so the animation is reversed to turn the card
		// back.
		if (front.getVisibility() == View.GONE) {
			flipAnimation.reverse();
		}
		flipAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The circle animates only after a flip that did not run in reverse.
				if (flipAnimation.isAnimationForward()) {
					if (currentCircleView != null) {
						currentCircleView.startProgressAnimation();
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		root.startAnimation(flipAnimation);
	}

	/**
	 * Callbacks to the card's host; every call site checks for a null listener first.
	 */
	public interface LocationCardEvents {
		public void onLocationCardLocationTapped();
		public void onLocationCardLearnMoreTapped(WAAllergy allergen);
		public void onLocationCardGetAlertsTapped();
		public void onLocationCardLoadingComplete();
		public void onLocationCardBarAnimationsCompleted(WAWeatherData data, WALocation currentLocation);
		public boolean shouldAnimateBarsFor(WAWeatherData data, WALocation currentLocation);
	}

	/**
	 * Replacing the listener redirects all later events; null silences them and stops the bars
	 * from animating.
	 */
	public void setLocationCardEvents(LocationCardEvents events) {
		this.cardevents = events;
	}
}
