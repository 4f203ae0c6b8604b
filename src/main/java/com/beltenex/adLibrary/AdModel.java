/*
 * Holds one ad type, set only in the constructor and returned unchanged, so ad callbacks can
 * report which kind of ad they concern.
 */
package com.beltenex.adLibrary;

import com.beltenex.adLibrary.ad_interface.IAdModel;
import com.beltenex.adLibrary.ad_type.AdType;

public class AdModel implements IAdModel {
    private AdType mAdType;

    public AdModel(AdType adType) {
        mAdType = adType;
    }

    @Override
    public AdType getAdType() {
        return mAdType;
    }
}
