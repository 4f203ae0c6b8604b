/*
 * Draws one horizontal allergy-level bar. The seven-argument constructor stores the level, segment
 * count, gradient colours and the two labels, then initilize measures the screen and adds a single
 * BarComponentView child that spans the graph width, with a height taken from AllergyUtils. The
 * child's constructor builds the text and separator paints into the outer class's fields. Each
 * onDraw paints a vertical gradient fill whose width grows with the level, then separator lines,
 * the level and type text, and an arrow bitmap near the right edge. All of this reads fields that
 * must be set before initilize runs.
 */
package com.beltenex.allergy.util.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.beltenex.allergy.R;
import com.beltenex.allergy.util.AllergyUtils;
import com.beltenex.allergylib.util.Trace;

public class AllergyLevelBarView extends LinearLayout {
    /**
     * Screen density scale; it stays 1.0 for views built with the shorter constructors, and it
     * multiplies every dp measure below.
     */
    private float density = 1.0f;
    /**
     * The tab count is only logged; the allergy level is the number of segments to fill, and it
     * also picks the text colour, where zero means no alert.
     */
    private int mTabbarCountValue,mAllergyLevelvalue;
    private int graphWidht, midPoint;
    private float strokeWidth = 1.0f;
    private int mSegmentsCount;
    /**
     * Only indices 0 and 1 are read, as the top and bottom gradient colours, so the array needs at
     * least two entries.
     */
    private int[] mSegmentColorCodes;

    private Paint mAllergyTypePaintObj = null, mAllergyLevelPaintObj = null;
    private Paint mSeparatorPaintObj = null;
    private float textHeaderSize, textSubSize, subTextY;
    private float allergyTypeY;
    private String mAllergyType, mAllergyLevel;

    public AllergyLevelBarView(Context context, int tabbarcount, int allergyLevel, int segmentsCount
            , int[] segmentColorCodes, String type, String level) {
        super(context);
        this.mTabbarCountValue = tabbarcount;
        this.mAllergyLevelvalue = allergyLevel;
        this.mSegmentsCount = segmentsCount;
        this.mSegmentColorCodes = segmentColorCodes;
        this.mAllergyType = type;
        this.mAllergyLevel = level;

        // Runs after every field is assigned, because the child view's constructor reads the level
        // and the text sizes that initilize computes before creating it.
        initilize(context, tabbarcount);
    }

    public AllergyLevelBarView(Context context) {
        super(context);
    }

    public AllergyLevelBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllergyLevelBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initilize(Context context, int tabBarCount) {

        density = getResources().getDisplayMetrics().density;
        setOrientation(LinearLayout.VERTICAL);

        // Bar width is the screen width less 20dp, truncated to int; for example, 1080 px at
        // density 3 gives 1080 - 60 = 1020 px.
        graphWidht = (int) (getResources().getDisplayMetrics().widthPixels - 20 * density);

        textHeaderSize = 18 * density;
        textSubSize = 11 * density;

        int barComponentViewHeight = (int) AllergyUtils.getBarComponentViewHeight(context);
        LayoutParams layoutParamContainer = new LayoutParams(graphWidht, barComponentViewHeight);


        View view = new BarComponentView(getContext(),tabBarCount);
        addView(view, layoutParamContainer);
    }

    private class BarComponentView extends View {

        public BarComponentView(Context context, int tabBarCount) {
            super(context);

            // These paints live in the outer view's fields, so inflateTabBar reads the instances
            // built here.
            mAllergyTypePaintObj = new Paint();
            mAllergyTypePaintObj.setAntiAlias(true);
            // Level 0 draws the text in the no-alert colour; any other value, negative included,
            // draws it in white.
            if(mAllergyLevelvalue==0){
                mAllergyTypePaintObj.setColor(
                        getResources().getColor(R.color.no_alert_text_color));
            }
            else {
                mAllergyTypePaintObj.setColor(
                        getResources().getColor(R.color.white));
            }
            mAllergyTypePaintObj.setTextSize(textHeaderSize);
            Typeface roboto = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Bold.ttf");
            mAllergyTypePaintObj.setTypeface(roboto);


            mAllergyLevelPaintObj = new Paint();
            mAllergyLevelPaintObj.setAntiAlias(true);
            if(mAllergyLevelvalue==0){
                mAllergyLevelPaintObj.setColor(
                        getResources().getColor(R.color.no_alert_text_color));
            }
            else {
                mAllergyLevelPaintObj.setColor(
                        getResources().getColor(R.color.white));
            }
            mAllergyLevelPaintObj.setTextSize(textSubSize);
            Typeface robotoRegular =
                    Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Regular.ttf");
            mAllergyLevelPaintObj.setTypeface(robotoRegular);

            mSeparatorPaintObj = new Paint();
            mSeparatorPaintObj.setAntiAlias(true);
            mSeparatorPaintObj.setStrokeWidth(1);
            // Separators are white at alpha 90 of 255, so the fill stays visible behind them.
            mSeparatorPaintObj.setARGB(90, 255, 255, 255);

        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The int level widens to float and becomes the number of segments to fill.
            inflateTabBar(canvas, mTabbarCountValue,mAllergyLevelvalue);
            super.onDraw(canvas);
        }

        /**
         * Inflate Score Assesment
         *
         * @param canvas      canvas
         * @param tabBarCount tabbar count
         * @param scaleFactor number of filled segments
         */
        private void inflateTabBar(Canvas canvas, int tabBarCount, float scaleFactor) {

            Trace.d("tabbarcount","tabbarcount:::"+tabBarCount);

            // The remainder is added back as a fraction, so 1020 / 7 gives about 145.7 and the
            // fill reaches the bar end; a segment count of zero throws
            // ArithmeticException.
            float width = graphWidht / mSegmentsCount
                    + (float) (graphWidht % mSegmentsCount) / mSegmentsCount;
            Paint paint = new Paint();

            // The gradient runs from colour 0 at the top to colour 1 at the bottom over the full
            // view height; the alpha of 200 below is applied on top of it.
            LinearGradient linearGradient =
                    new LinearGradient(0, 0, 0, getHeight(), mSegmentColorCodes[0], mSegmentColorCodes[1],
                            Shader.TileMode.REPEAT);
            paint.setShader(linearGradient);
            paint.setAlpha(200);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(1);
            // Fill width is the segment width times the level, so 102 px segments at level 3 cover
            // 0 to 306 px, and level 0 draws nothing.
            canvas.drawRect(0, 0, width * scaleFactor, getHeight(), paint);

            for (int i = 1; i <= width; i++) {
                // Separators fall at whole multiples of the segment width, for example 102, 204
                // and 306 px.
                float px = i * width;
                canvas.drawLine(px, 0, px, getHeight(), mSeparatorPaintObj);
            }

            Bitmap arrowBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.right_gray_arrow);

            midPoint = (int) getHeight() / 2;
            subTextY = midPoint - 5 * density;
            Rect bounds = new Rect();
            // The bold line's height is measured from the fixed word "Tree" rather than
            // mAllergyType, so the type line sits at the same offset for every allergen.
            mAllergyTypePaintObj.getTextBounds("Tree", 0, 4, bounds);
            // For example, with height 300 px, density 3 and a 38 px bound: midPoint is 150, the
            // level baseline is 135 and the type baseline is 150 + 15 + 38 = 203.
            allergyTypeY = midPoint + 5 * density + bounds.height();//+5dp is margin between sub and bold text.
            // Both lines start 30 raw pixels from the left, without density scaling.
            canvas.drawText(mAllergyLevel, 30, subTextY, mAllergyLevelPaintObj);
            canvas.drawText(mAllergyType, 30, allergyTypeY, mAllergyTypePaintObj);
            // The arrow is centred half of one tenth of the width in from the right edge, and it
            // is centred vertically; for width 1020 and a 30 px arrow, x = 1020 - (51 + 15) = 954.
            canvas.drawBitmap(arrowBitMap,
                    graphWidht - ((graphWidht / 10 / 2) + arrowBitMap.getWidth() / 2),
                    getHeight() / 2 - arrowBitMap.getHeight() / 2, mAllergyLevelPaintObj);
        }

    }
}
