/*
 * Builds a feed card showing a map with allergy-level tiles, a title naming the card's location,
 * and a button that passes taps to a listener. On first build, constructView inflates the layout
 * and adds the tile layer, then calls the three configure methods. A view passed in from outside
 * is reused as it is. update later swaps the location and reapplies map centering and title on the
 * stored root view, and hideMap hides the map. The map is centered only when the cached
 * coordinates belong to the same zip code as the card's location.
 */
package com.beltenex.allergy.wa.feed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mapbox.mapboxsdk.tileprovider.tilesource.WebSourceTileLayer;
import com.mapbox.mapboxsdk.views.MapView;
import com.beltenex.allergy.R;
import com.beltenex.allergy.wa.location.WALocationManager;
import com.beltenex.allergy.wa.model.WALatitudeLongitudeZipcode;
import com.beltenex.allergy.wa.model.WALocation;
import com.beltenex.allergy.wa.network.allergy_map.GetAllergyTileAllergyLevelTask;
import com.beltenex.allergylib.util.ApiConstants;

public class WATrendingSymptomCard extends WAFeedCard
{
	public interface WATrendingSymptomCardEvents {
		void onMapTapped();
	}

	/**
	 * Receives button taps; may be null, in which case taps are ignored. It can be replaced at any
	 * time through setListener, since the click handler reads the field on each tap.
	 */
	private WATrendingSymptomCardEvents events;

	/**
	 * Kept so update and hideMap can reach the map and title later; it is null until constructView
	 * runs, and both of those methods then do nothing.
	 */
	private View rootView;
	private WALocation location;

	public WATrendingSymptomCard(WATrendingSymptomCardEvents events, WALocation location)
	{
		this.location = location;
		this.events = events;
	}

	public View constructView(Context context, View rootView, LayoutInflater inflater)
	{
		View v;

		// Only a freshly inflated view gets the tile layer, map setup and button listener here; a
		// view passed in is returned without any of these being applied again.
		if (rootView == null) {
			// Inflate the layout for this card
			this.rootView = inflater.inflate(R.layout.feed_trending_symptom_card, null, false);

			v = this.rootView;

			// The county level tiles, once per map (each call adds a layer).
			((MapView) v.findViewById(R.id.feed_trending_symptom_card_mapview)).setTileSource(new WebSourceTileLayer("allergy", ApiConstants.localUrl(GetAllergyTileAllergyLevelTask.BASE_URL) + "{z}/{x}/{y}.png"));
			configureMapview(v);
			configureTitle(context, v);
			configureMapTouch(v);
		} else {
			this.rootView = rootView;
			v = rootView;
		}

		return v;
	}

	private void configureMapTouch(View v) {

		Button b = (Button) v.findViewById(R.id.feed_trending_symptom_card_button);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (events != null) {
					events.onMapTapped();
				}
			}
		});
	}

	private void configureMapview(View v)
	{
		if (v != null) {
			MapView mapView = (MapView)v.findViewById(R.id.feed_trending_symptom_card_mapview);

			if (mapView != null) {
				mapView.setVisibility(View.VISIBLE);
				// The zoom is fixed and is reapplied on every configure call, whatever the
				// location.
				mapView.setZoom(9.5f);

				if (location != null) {
					// The cached coordinates are used only if they carry a zip code that matches
					// the card's location.
					WALatitudeLongitudeZipcode ll = WALocationManager.getInstance().getLatitudeLongitudeFromCache();

					// Centering needs both zip codes present and equal: location zip 10001 with a
					// cached zip of 10001 centers on the cached latLng. Any mismatch or null
					// leaves the map at its previous center.
					if (ll != null && ll.zipcode != null && location.getZipCode() != null) {
						if (location.getZipCode().equals(ll.zipcode)) {
							mapView.setCenter(ll.latLng);
						}
					}
				}
			}
		}
	}

	private void configureTitle(Context context, View v)
	{
		if (v != null) {
			TextView titleView = (TextView)v.findViewById(R.id.feed_trending_symptom_card_title);

			if (titleView != null) {
				if (context != null) {
					// Loads the Lato regular face from assets on each call, despite the variable
					// name.
					Typeface tfBold = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
					titleView.setTypeface(tfBold);
				}

				// A null or empty city/state falls back to the plain title, so a location without
				// a name still gets a heading.
				if (location != null && location.getCityState() != null && !location.getCityState().isEmpty()) {
					titleView.setText("Allergy Map for " + location.getCityState());
				} else {
					titleView.setText("Allergy Map");
				}
			}
		}
	}

	public void setListener(WATrendingSymptomCardEvents listener) {
		this.events = listener;
	}

	public void update(Context context, WALocation location)
	{
		// The location is stored even when no view exists yet, so a later constructView builds
		// with it; until then rootView is null and both configure calls do nothing.
		this.location = location;

		configureMapview(this.rootView);
		configureTitle(context, this.rootView);
	}

	public void hideMap()
	{
		if (rootView != null) {
			MapView mapView = (MapView) rootView.findViewById(R.id.feed_trending_symptom_card_mapview);
			if (mapView != null) {
				// INVISIBLE keeps the map's space in the layout, and the next update or first
				// build sets it visible again.
				mapView.setVisibility(View.INVISIBLE);
			}
		}
	}
}
