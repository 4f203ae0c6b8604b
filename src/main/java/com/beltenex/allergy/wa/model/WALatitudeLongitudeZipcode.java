/*
 * Public-field pair of a Mapbox ILatLng coordinate and a zip code string.
 */
package com.beltenex.allergy.wa.model;

import com.mapbox.mapboxsdk.api.ILatLng;

public class WALatitudeLongitudeZipcode {
    public ILatLng latLng;
    public String zipcode;
}
