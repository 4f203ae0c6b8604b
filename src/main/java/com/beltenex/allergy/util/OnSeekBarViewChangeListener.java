/*
 * Reports seek position changes and toggle checks from indexed views to a listener.
 */
package com.beltenex.allergy.util;

public interface OnSeekBarViewChangeListener {
    void onSeekChangeBarView(int currentPosition, int index, boolean reset);

    void onToggleCheckView(int index, int rowPosition, boolean checked);
}
// vi:ts=4:sw=4:et
