package com.beltenex.allergy.wa.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Base class for all cards in the feed.
 * Subclasses construct the view that is shown in the feed.
 */
public abstract class WAFeedCard {


    /**
     * Gets a view to recycle, which may be null or come from another card type, and returns the
     * view to show.
     */
    public abstract View constructView(Context context, View contentView, LayoutInflater inflater);





}
