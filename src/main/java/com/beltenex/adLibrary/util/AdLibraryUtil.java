/*
 * View-tree helpers. depthFirstSearch visits a view, then each descendant in pre-order with
 * children left to right, calling the listener once per node. findAdViews runs that search and
 * returns a new list that the supplied listener does not fill.
 */
package com.beltenex.adLibrary.util;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class AdLibraryUtil {

    public static List<Object> findAdViews(final View view) {

        final List<Object> list = new ArrayList<Object>();

        depthFirstSearch(view, new OnViewVisited() {

            @Override
            public void onViewVisited(final View view) {
            }
        });

        return list;
    }

    public static void depthFirstSearch(final View view, final OnViewVisited listener) {
        // A null root visits nothing. A null listener still walks the whole tree, but nothing is
        // called.
        if (null == view) {
            return;
        }
        if (null != listener) {
            listener.onViewVisited(view);
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                depthFirstSearch(group.getChildAt(i), listener);
            }
        }
    }


    public interface OnViewVisited {
        public void onViewVisited(final View view);
    }
}
