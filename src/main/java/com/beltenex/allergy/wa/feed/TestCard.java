/*
 * Always inflates a fresh feed layout and returns it with no content filled in, ignoring any
 * recycled view passed in.
 */
package com.beltenex.allergy.wa.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.beltenex.allergy.R;

public class TestCard extends WAFeedCard {


    @Override
    public View constructView(Context context, View contentView, LayoutInflater inflater) {

        contentView = inflater.inflate(R.layout.feed, null, false);


        return contentView;
    }
}
