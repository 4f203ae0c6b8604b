/*
 * Models of ad data; each reports which AdType it belongs to.
 */
package com.beltenex.adLibrary.ad_interface;

import com.beltenex.adLibrary.ad_type.AdType;

public interface IAdModel {


    /**
     * @return AdType
     */
     AdType getAdType();


}
