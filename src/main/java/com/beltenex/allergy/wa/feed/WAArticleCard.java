/*
 * Supplies the content-card layout with nothing filled in, inflating it only when no recycled view
 * is given.
 */
package com.beltenex.allergy.wa.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.beltenex.allergy.R;

public class WAArticleCard extends WAFeedCard {



    @Override
    public View constructView(Context context, View contentView, LayoutInflater inflater) {

        if (contentView == null) {
            contentView = inflater.inflate(R.layout.feed_content_card, null, false);
        }



        return contentView;
    }
}
