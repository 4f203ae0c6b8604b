/*
 * Shows a card with an optional image, a title and body text, and keeps the feed data it came from
 * for callers. constructView reuses a recycled view only if its tag is a ViewHolder, so fonts are
 * set once per inflated view. When an image name is present, loading goes through ImageUtil with
 * this card as the resize handler. onImageResized sizes the image view to the first bitmap it
 * receives, then reapplies that cached size on later callbacks.
 */
package com.beltenex.allergy.wa.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltenex.allergy.R;
import com.beltenex.allergy.util.ImageUtil;
import com.beltenex.image.ImageFetcher;
import com.beltenex.image.ImageResizeHandler;

/**
 * Receives the resize callback for its own image and sizes the image view to the bitmap each time
 * it is shown.
 */
public class WAContentCard extends WAFeedCard implements ImageResizeHandler {


    /**
     * Passed to ImageUtil as the image to load; a null or empty name hides the image view instead.
     */
    private String imageName;
    private String title;
    private String content;
    private WAFeedData source;
    private ImageFetcher mImageFetcher;
    private Context mContext;
    /**
     * Cached size of the first resized bitmap; a zero in either field means no bitmap has been
     * measured yet.
     */
    private double mWidth = 0;
    private double mHeight = 0;

    public WAContentCard(String imageName, String title, String content, WAFeedData source, ImageFetcher imageFetcher, Context context) {
        this.title = title;
        this.content = content;
        this.imageName = imageName;
        this.source = source;
        this.mImageFetcher = imageFetcher;
        this.mContext = context;
    }

    /**
     * This constructor leaves imageName null, so constructView always hides the image view.
     */
    public WAContentCard(String title, String content, WAFeedData source, ImageFetcher imageFetcher, Context context) {
        this.title = title;
        this.content = content;
        this.source = source;
        this.mImageFetcher = imageFetcher;
        this.mContext = context;
    }

    /**
     * Held in the root view's tag so a reused view skips the three id lookups.
     */
    public static class ViewHolder {
        public ImageView cardImage;
        public TextView cardTitle;
        public TextView cardContent;
    }

    @Override
    public View constructView(Context context, View contentView, LayoutInflater inflater) {

        ViewHolder cardViewHolder;

        // A view recycled from another card type has no ViewHolder tag, so a fresh layout is
        // inflated in its place.
        if (contentView == null || !(contentView.getTag() instanceof ViewHolder)){
            contentView = inflater.inflate(R.layout.feed_content_card, null, false);

            cardViewHolder = new ViewHolder();
            cardViewHolder.cardImage = (ImageView)contentView.findViewById(R.id.feed_content_card_image);
            cardViewHolder.cardTitle = (TextView)contentView.findViewById(R.id.feed_content_card_title);
            cardViewHolder.cardContent = (TextView)contentView.findViewById(R.id.feed_content_card_content);
            contentView.setTag(cardViewHolder);

            Typeface latoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Light.ttf");
            cardViewHolder.cardTitle.setTypeface(latoLight);
            Typeface latoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
            cardViewHolder.cardContent.setTypeface(latoRegular);
        }
        else {
            cardViewHolder = (ViewHolder) contentView.getTag();
        }

        if (imageName != null && !imageName.isEmpty()) {
            cardViewHolder.cardImage.setVisibility(View.VISIBLE);
            // The resize factor 0.6 is a fraction, not a percent.
            adjustLayout(cardViewHolder.cardImage, this.imageName, 0.6);
        } else {
            // Clearing the drawable matters on a reused view, which may still show a previous
            // card's image.
            cardViewHolder.cardImage.setVisibility(View.GONE);
            cardViewHolder.cardImage.setImageDrawable(null);
        }

        cardViewHolder.cardTitle.setText(this.title);
        cardViewHolder.cardContent.setText(this.content);


        return contentView;
    }

    /**
     * Loads the image into the view through ImageUtil, resizable by the given factor
     *
     * @param percentage Number from 0-1 and NOT the percentage number
     */
    private void adjustLayout(View image, Object object, double percentage) {

        ImageUtil.loadImageResizable(object, image, this, mImageFetcher, mContext.getResources(), percentage);
    }

    @Override
    public void onImageResized(Bitmap image, View container) {

        //if the width and height of the image are set already, apply them to the container
        if (mHeight != 0 && mWidth != 0){
            ViewGroup.LayoutParams sizedParams = container.getLayoutParams();
            sizedParams.height = (int) mHeight;
            sizedParams.width = (int) mWidth;
            container.setLayoutParams(sizedParams);
            return;
        }

        //size the container to the image
        int imageHeight = image.getHeight();

        ViewGroup.LayoutParams params = container.getLayoutParams();

        params.height = imageHeight;

        params.width = image.getWidth();
        // With this cache, a later callback restores the first bitmap's size, say 400 by 300,
        // whatever size the new bitmap has.
        this.mWidth = params.width;
        this.mHeight = imageHeight;

        container.setLayoutParams(params);
    }


    /**
     * Returns the feed data item that was passed to the constructor.
     */
    public WAFeedData getSource() {
        return this.source;
    }
}
