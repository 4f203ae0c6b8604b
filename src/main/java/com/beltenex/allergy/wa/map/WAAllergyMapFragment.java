/*
 * Shows an allergy-level map at a fixed zoom. For a tapped point it fetches that county's level
 * and slides in a summary panel with the name, level label, description and a 0–1 mark position.
 * The map's tile source points at the allergy tile service, and the center comes from the cached
 * location. The first centering simulates a tap there, so a summary shows without user input. Taps
 * are turned into tile coordinates for GetAllergyTileAllergyLevelTask, which reports back through
 * onCountyMappingResult. That callback stores currentLevel, which every summary helper reads, so
 * those helpers run only after a non-null result.
 */
package com.beltenex.allergy.wa.map;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.tileprovider.tilesource.WebSourceTileLayer;
import com.mapbox.mapboxsdk.views.MapView;
import com.mapbox.mapboxsdk.views.MapViewListener;
import com.mapbox.mapboxsdk.views.util.Projection;
import com.beltenex.allergy.R;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.wa.location.WALocationManager;
import com.beltenex.allergy.wa.model.WACountyAllergyLevel;
import com.beltenex.allergy.wa.model.WALatitudeLongitudeZipcode;
import com.beltenex.allergy.wa.network.allergy_map.GetAllergyTileAllergyLevelTask;
import com.beltenex.allergy.wa.view.WAAllergyMapSummaryView;
import com.beltenex.allergylib.util.ApiConstants;

public class WAAllergyMapFragment extends Fragment implements MapViewListener, GetAllergyTileAllergyLevelTask.GetAllergyTileAllergyLevelTaskLevel {

	private WAAllergyMapSummaryView summaryView;
	private WACountyAllergyLevel currentLevel;
	private String zipcode;
	private View summaryViewBackground;
	/**
	 * Set once the automatic first tap has been made, so later calls to setMapCenter only recenter
	 * the map.
	 */
	private boolean initialLoadCompleted = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.allergy_map, container, false);
		summaryView = (WAAllergyMapSummaryView) view.findViewById(R.id.allergy_map_summary_view);
		summaryViewBackground = view.findViewById(R.id.allergy_map_summary_background);

		configureMapview(view);

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Tracking.setPageName("allergymap");
		Tracking.getInstance(getActivity()).trackPage();
	}

	private void configureMapview(View view) {
		final com.mapbox.mapboxsdk.views.MapView map = (com.mapbox.mapboxsdk.views.MapView) view.findViewById(R.id.allergy_map_mapview);
		// The county level tiles; first, as a new tile source resets the zoom limits to its own.
		map.setTileSource(new WebSourceTileLayer("allergy", ApiConstants.localUrl(GetAllergyTileAllergyLevelTask.BASE_URL) + "{z}/{x}/{y}.png"));
		// Equal minimum and maximum keep the user from zooming; onTapMap floors this value to
		// level 9 for its tile lookup.
		map.setMinZoomLevel(9.7f);
        map.setMaxZoomLevel(9.7f);
        map.setZoom(9.7f);
		map.setMapViewListener(this);

		setMapCenter(map);
	}


    private void setMapCenter(MapView map) {
		WALatitudeLongitudeZipcode latLong = WALocationManager.getInstance().getLatitudeLongitudeFromCache();
        // With no cached location the map keeps its default center and no summary is loaded.
        if (latLong != null && latLong.latLng != null) {

			map.setCenter(new LatLng(latLong.latLng.getLatitude(), latLong.latLng.getLongitude()));

			if (!initialLoadCompleted) {
				initialLoadCompleted = true;
				onTapMap(map, latLong.latLng);
			}
		}

    }

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	@Override
	public void onLongPressMap(MapView arg0, ILatLng arg1) {
		//No-op
	}

	@Override
	public void onTapMap(MapView mapView, ILatLng latLng) {
		// The fractional zoom is floored, so 9.7 looks up tiles at level 9.
		int zoomLevel = (int) Math.floor(mapView.getZoomLevel());
		PointF pixelXY = Projection.latLongToPixelXY(latLng.getLatitude(), latLng.getLongitude(), zoomLevel, null);
		// Pixel coordinates at that zoom are turned into tile coordinates; the task gets those
		// with the zoom and the original point to find the county under the tap.
		Point pixelCoords = Projection.pixelXYToTileXY((int) pixelXY.x, (int) pixelXY.y, null);

		GetAllergyTileAllergyLevelTask task = new GetAllergyTileAllergyLevelTask(getActivity(), latLng, pixelCoords, zoomLevel, this);

		task.execute();
	}

	@Override
	public void onLongPressMarker(MapView arg0, Marker arg1) {
		//No-op
	}

	@Override
	public void onShowMarker(MapView arg0, Marker arg1) {
		//No-op
	}

	@Override
	public void onTapMarker(MapView arg0, Marker arg1) {
		//No-op
	}

	@Override
	public void onHideMarker(MapView arg0, Marker arg1) {
		//No-op
	}

	@Override
	public void onCountyMappingResult(WACountyAllergyLevel result) {
		// The task may finish after the fragment is detached, when getActivity and getString
		// cannot be used, so late results are ignored.
		if (!isAdded()) { return; }

		if (result != null) {
			// A second tap inside the county already shown does nothing: no tracking call and no
			// slide animation.
			if(currentLevel !=  null && currentLevel.getName().equals(result.getName()) && currentLevel.getState().equals(result.getState())) {
				return;
			}

			currentLevel = result;
			Tracking.getInstance(getActivity()).OmnitureTrackingAdHocWithModule("allergyMapDetail_" + result.getName() + ", " + result.getState());
			updateSummaryView();
		} else if (getActivity() != null) {
			Toast.makeText(getActivity(), "No data found, try tapping elsewhere...", Toast.LENGTH_SHORT).show();
		}
	}

	private float getMarkLevel() {
		// Maps levels 1 to 5 onto the centers of five equal bands: 1 gives 0.1, 3 gives 0.5, 5
		// gives 0.9. Values outside are clamped to 0 and 1, e.g. level 0 gives -0.1, returned as
		// 0.
		float markLevel = 0.2f * currentLevel.level - 0.1f;

		if (markLevel < 0.0f) { return 0.0f; }

		return markLevel > 1.0 ? 1.0f : markLevel;
	}

	private String getTitle() {
		// The title is blank unless both the county name and the state are non-empty.
		if (!currentLevel.getName().isEmpty() && !currentLevel.getState().isEmpty()) {
			return currentLevel.getName() + ", " + currentLevel.getState();
		} else {
			return "";
		}
	}

	private void updateSummaryView() {
		// Values are computed now and held as finals, since the slide-in may run later from the
		// animation listener.
		final String title = getTitle();
		final String levelName = getLevelName();
		final String levelDescription = getLevelDescription();
		final float markLevel = getMarkLevel();

		summaryViewBackground.setVisibility(View.VISIBLE);

		// Visibility is read before it is set to VISIBLE below, or the hidden case could never be
		// detected.
		boolean hidden = summaryView.getVisibility() == View.INVISIBLE;

		summaryView.setVisibility(View.VISIBLE);

		// A hidden panel slides in at once; a visible one first slides out with its old text, and
		// the new text is applied only when that animation ends.
		if (hidden) {
			slideIn(title, levelName, levelDescription, markLevel);
			return;
		}

		summaryView.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_out);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { }

			@Override
			public void onAnimationEnd(Animation animation) {
				slideIn(title, levelName, levelDescription, markLevel);
			}

			@Override
			public void onAnimationRepeat(Animation animation) { }
		});

		summaryView.startAnimation(animation);
	}

	private void slideIn(String title, String levelName, String levelDescription, float markLevel) {
		summaryView.updateText(title, levelName, levelDescription);
		summaryView.setMarkLevel(markLevel);

		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in);
		summaryView.startAnimation(animation);
	}

	/**
	 * Levels 1 to 5 have labels; any other value gives an empty string, as getLevelDescription
	 * does.
	 */
	private String getLevelName() {
		switch (currentLevel.level) {
			case 1:
				return "Mild";
			case 2:
				return "Mild Moderate";
			case 3:
				return "Moderate";
			case 4:
				return "Moderate Severe";
			case 5:
				return "Severe";
		}

		return "";
	}

	private String getLevelDescription() {
		switch (currentLevel.level) {
			case 1:
				return getString(R.string.allergy_mild);
			case 2:
				return getString(R.string.allergy_mild_moderate);
			case 3:
				return getString(R.string.allergy_moderate);
			case 4:
				return getString(R.string.allergy_moderate_severe);
			case 5:
				return getString(R.string.allergy_severe);
		}

		return "";
	}
}
