package com.beltenex.allergy.util;

/** Simple OnClickListener interface that fragments can use to obtain
 * a click event from a button
 */
public interface OnDialogFragmentClickListener {
    /**
     * requestCode lets one listener tell apart which dialog raised the click.
     */
    void onPositiveButtonClicked(int requestCode);
    void onNegativeButtonClicked(int requestCode);
}
// vi:ts=4:sw=4:et
