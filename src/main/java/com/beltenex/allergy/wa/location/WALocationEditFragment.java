/*
 * Shows the saved locations in a list where each row can be tapped to select it or swiped left to
 * reveal a delete button, and the final row starts adding a new location. Locations are loaded
 * from WAUserDataSQLHelper, sorted with the current location first, adjusted by
 * handleCurrentLocation and followed by a placeholder row. That one list is shared by the adapter,
 * the touch handlers and the delete path. Rows move through layout margins below API 11 and
 * through setX from API 11 on, and lastDragView and currentAnimating coordinate snapping rows back
 * and closing the others.
 */
package com.beltenex.allergy.wa.location;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.beltenex.allergy.R;
import com.beltenex.allergy.util.LocationTracker;
import com.beltenex.allergy.wa.animation.WAAnimateView;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.model.WALocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WALocationEditFragment extends Fragment {
	private ListView listView;
	/**
	 * Sorted locations with the placeholder "add new location" entry always last, so the final
	 * index is never a saved location; replaced wholesale by refreshLocations.
	 */
	private List<WALocation> locations;
	private LocationListAdapater adapter;
	private WALocationEditFragmentEvents fragmentEvents;
	/**
	 * Width of the fragment's root, captured once on the first layout pass; it is 0 until then, so
	 * cells built earlier get a zero-width drag view until the adapter is refreshed.
	 */
	private int screenWidth;
	private boolean isFirstGetViewWidth = true;
	/**
	 * The row most recently moved by a horizontal drag; used to decide whether that row must snap
	 * back after the finger lifts or the list scrolls.
	 */
	private View lastDragView;
	/**
	 * Rows currently animating back to origin, so closeAnyOtherCellsShowingDelete does not start a
	 * second animation on a row that is already moving.
	 */
	private Set<View> currentAnimating = new HashSet<View>();
	/**
	 * Measured width of a cell's delete button, used as the furthest left a row may slide; written
	 * by each cell's layout listener, so it holds the last measured value.
	 */
	private int deleteButtonWidth;
	private BroadcastReceiver currentLocationReceiver;
	
	/**
	 * Callbacks to the host: a saved row was selected, or the placeholder row was tapped.
	 */
	public interface WALocationEditFragmentEvents {
		public void onLocationSelected(WALocation location);
		
		public void addNewLocationTapped();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.location_edit_fragment, container, false);
		// Registers a layout listener before the list exists; it fires after layout, by which time
		// onActivityCreated has normally created the adapter it refreshes.
		getViewWidth(root);
		
		listView = (ListView)root.findViewById(R.id.list);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change in scroll state settles a half-dragged row, so a row left between
				// closed and open does not stay stuck while the list moves.
				if (lastDragView != null) {
					checkIfDragViewNeedsToSnapBack();					
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
		
		return root;		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		unregisterCurrentLocationReceiver();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Requests a fresh current-location fix; the result arrives through the broadcast
		// registered on the next line.
		WALocationManager.getInstance().updateCurrentLocation(getActivity().getApplicationContext(), false);
		
		registerCurrentLocationReceiver();
	}
	
	/**
	 * Must be paired with unregisterCurrentLocationReceiver; onResume registers and onPause
	 * unregisters, so the receiver only lives while the fragment is resumed.
	 */
	private void registerCurrentLocationReceiver() {
		currentLocationReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Need to do full refresh of all data since the city/state portion of the location is dependant
				// on the coordinates, and whether there is a duplicate in the list of locations
				refreshLocations();
				// The adapter was built on an earlier list object, so it is emptied and refilled
				// with the reloaded entries rather than replaced.
				adapter.clear();
				for (int i = 0; i < locations.size(); i++) {
					adapter.add(locations.get(i));
				}
				
				adapter.notifyDataSetChanged();
			}			
		};
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.beltenex.allergy.CURRENT_LOCATION_UPDATED");
		getActivity().registerReceiver(currentLocationReceiver, filter);
	}
	
	private void unregisterCurrentLocationReceiver() {
		getActivity().unregisterReceiver(currentLocationReceiver);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshLocations();
		// refreshLocations must run first so locations is non-null; the adapter and getCount both
		// read that field.
		adapter = new LocationListAdapater(getActivity(), 0, locations);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Reports true only for a completed single tap, so the touch listener treats the tap's up
	 * event as a selection and lets down and move events through to the drag logic.
	 */
	private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
	    @Override
	    public boolean onSingleTapUp(MotionEvent event) {
	        return true;
	    }
	}
	
	private class LocationListAdapater extends ArrayAdapter<WALocation> {
		public LocationListAdapater(Context context, int textViewResourceId,
				List<WALocation> objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public int getCount() {
			// Reads the fragment's current list rather than the adapter's own copy, so the row
			// count follows whatever refreshLocations last stored.
			return locations.size();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup root) {
			// A fresh cell is inflated on every call, so listeners and layout parameters always
			// start from the layout's defaults.
			View view = getActivity().getLayoutInflater().inflate(R.layout.location_edit_cell, null, false);
			
			View mainView = view.findViewById(R.id.location_edit_cell_main);
			ViewGroup rightContainer = (ViewGroup)view.findViewById(R.id.location_edit_cell_right);
			
			Button deleteButton = (Button)view.findViewById(R.id.location_edit_cell_delete);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position captured here is the row index when the cell was built;
					// deleteLocation and animateAndDelete both index locations with it.
					deleteLocation(position);
				}
			});
						
			WALocation location = locations.get(position);
			
			// Used for handling position of the drag view in the drag and click handler
			getDeleteButtonWidth(view.findViewById(R.id.location_edit_cell_delete));
			
			resizeDragViewToHaveScreenWidth(view);
			// Only the current-location row gets the GPS icon; other rows keep whatever the layout
			// defines.
			configureLeftIcon(view, location);
			configureBackgroundColor(position, view, mainView);
			configureCircleView(rightContainer, location, position);
			configureTextViewAndAccessibility(view, location);
			configureTouchHandling(view, location);
			
			return view;
		}

		private void configureLeftIcon(View view, WALocation location) {
			if (location.isCurrentLocation()) {
				ImageView imageView = (ImageView)view.findViewById(R.id.location_edit_cell_left_icon);
				imageView.setImageResource(R.drawable.gps_white);
			}			
		}

		private void resizeDragViewToHaveScreenWidth(View view) {
			View dragView = view.findViewById(R.id.location_edit_cell_drag);
			FrameLayout.LayoutParams prevParams = (FrameLayout.LayoutParams)dragView.getLayoutParams();
			// Gives the drag view the full measured width while keeping its height; with
			// screenWidth still 0 the view is zero-wide until the first layout refresh.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, prevParams.height);
			params.gravity = Gravity.TOP;
			dragView.setLayoutParams(params);
		}
	}
	
	private void configureTouchHandling(View view, WALocation location) {
		// Do not allow the last cell to allow swipe to delete
		if (locations.get(locations.size() - 1) == location) {
			configureStartSearchOnClick(view);	
		} else {
			configureSwipeToDeleteAndClick(view, location);
		}
	}
	
	private void configureStartSearchOnClick(View view) {
		View dragView = view.findViewById(R.id.location_edit_cell_drag);
		dragView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (fragmentEvents != null) {
					// The listener may be unset, in which case the tap on the placeholder row does
					// nothing.
					fragmentEvents.addNewLocationTapped();
				}
			}
		});
	}
	
	private void configureSwipeToDeleteAndClick(View view, WALocation location) {		
		GestureDetector gestureDetector = new GestureDetector(getActivity(), new SingleTapConfirm());
		View dragView = view.findViewById(R.id.location_edit_cell_drag);
		configureDragAndClick(gestureDetector, dragView, location);
	}
	
	/**
	 * Per-row touch state lives in the anonymous listener: prevX is the last raw X, currentX the
	 * row's X while dragging, and diffXTotal the accumulated horizontal distance since
	 * ACTION_DOWN.
	 */
	private void configureDragAndClick(final GestureDetector gestureDetector, final View dragView, final WALocation location) {
		dragView.setOnTouchListener(new View.OnTouchListener() {
			float prevX;
			float currentX;
			int diffXTotal = 0;
			final int IS_HORIZONTAL_SCROLLING_TOTAL_DIFF_THRESHOLD = 50;
			
			public boolean onTouch(View v, MotionEvent event) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)v.getLayoutParams();
				// A completed tap is handled here and skips the switch below, so a tap never
				// triggers snap-back or dragging.
				if (gestureDetector.onTouchEvent(event)) {
					if (fragmentEvents != null) {
						// Tapping the current-location row without fine location permission
						// constructs a LocationTracker instead of reporting a selection.
						if (location.isCurrentLocation() && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					        new LocationTracker(getActivity());
						} else {
							fragmentEvents.onLocationSelected(location);							
						}
					}
				} else {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Below API 11 position is held in margins, so a negative right margin of
						// twice the view's width is set before the drag; otherwise the starting X
						// is recorded for setX.
						if (Build.VERSION.SDK_INT < 11) {
							lp.rightMargin = v.getWidth() * -2;
							v.setLayoutParams(lp);
						} else {
							currentX = dragView.getX();
						}
						prevX = event.getRawX();
						
						// Reset on each new touch so the horizontal threshold applies per gesture.
						diffXTotal = 0;
						return true;
					case MotionEvent.ACTION_MOVE:
						float offset = event.getRawX() - prevX;
						// Distance accumulates as an absolute sum; for example moves of 20, 20 and
						// 15 pixels give 55, which passes the 50 threshold and stops the list from
						// taking the gesture as a vertical scroll.
						diffXTotal += Math.abs(offset);

						// Runs on every move, closing any other open row once per gesture thanks
						// to the currentAnimating guard.
						closeAnyOtherCellsShowingDelete(dragView);
						
						if (diffXTotal > IS_HORIZONTAL_SCROLLING_TOTAL_DIFF_THRESHOLD) {
							listView.requestDisallowInterceptTouchEvent(true);
						}					
						
						moveDragViewX(v, event, lp, offset);			
						
						lastDragView = dragView;
						prevX = event.getRawX();
						return true;
					case MotionEvent.ACTION_UP:
						// Handing touch interception back to the list before settling the row lets
						// normal scrolling resume on the next gesture.
						listView.requestDisallowInterceptTouchEvent(false);
						checkIfDragViewNeedsToSnapBack();
							
						return true;
					case MotionEvent.ACTION_CANCEL:
						// A cancelled gesture returns false after settling the row, unlike the
						// other handled actions.
						checkIfDragViewNeedsToSnapBack();
						listView.requestDisallowInterceptTouchEvent(false);
						break;
					default:
						break;
					}
				}
				return false;
			}

			private void moveDragViewX(View v, MotionEvent event, FrameLayout.LayoutParams lp, float offset) {
				// Do not allow current location or primary cells to show delete
				if (location.isCurrentLocation() || location.isPrimary()) {
					return;
				}
				
				if (Build.VERSION.SDK_INT < 11) {					
					// Adds the raw movement since the last event to the left margin, then clamps
					// it between minus the delete button width and 0.
					lp.leftMargin += event.getRawX() - prevX;
					
					if (lp.leftMargin < -deleteButtonWidth) {
						lp.leftMargin = -deleteButtonWidth;
					}
					
					if (lp.leftMargin > 0) {
						lp.leftMargin = 0;
					}
					
					v.setLayoutParams(lp);					
				} else {
					// Clamps X to the range from minus the delete button width up to 0; for
					// example with a 200 pixel button, X of -150 and an offset of -80 gives -230,
					// stored as -200.
					currentX = currentX + offset;
					
					if (currentX < -deleteButtonWidth) {
						currentX = -deleteButtonWidth;
					}
					
					// Keep the view from moving right of its origin
					if (currentX > 0) {
						currentX = 0f;
					}
					
					v.setX(currentX);					
				}
			}
		});
	}
	
	private void closeAnyOtherCellsShowingDelete(View currentView) {
		// Skips children cut off at the top or bottom so only fully visible rows are checked; a
		// first child whose top is above the list starts the scan at index 1.
		int firstVisibleIndex = listView.getChildAt(0).getTop() < 0 ? 1 : 0;
		int lastVisibleIndex = listView.getChildCount() - 1;
		if (listView.getChildAt(lastVisibleIndex).getBottom() > listView.getHeight()) {
			--lastVisibleIndex;
		}
		
		for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
			final View dragViewToShift = listView.getChildAt(i).findViewById(R.id.location_edit_cell_drag);			
			if (Build.VERSION.SDK_INT < 11) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)dragViewToShift.getLayoutParams();				
				boolean isNotCurrentView = dragViewToShift != currentView;
				boolean isShowingDeleteButton = lp.leftMargin != 0;
				boolean isNotCurrentlyAnimating = !currentAnimating.contains(dragViewToShift);
				if (isShowingDeleteButton && isNotCurrentView && isNotCurrentlyAnimating) {
					currentAnimating.add(dragViewToShift);
					// Slides the row right by its current negative margin over 300 ms, back to 0,
					// and drops it from currentAnimating when done.
					WAAnimateView.moveViewByLayoutParams(dragViewToShift, 0, -lp.leftMargin, 300, new WAAnimateView.OnAnimationEvent() {
						@Override
						public void onAnimationEnd() {
							currentAnimating.remove(dragViewToShift);
						}
					});
				}					
			} else {
				// Any non-zero X counts as open, including a row stopped partway.
				boolean isShowingDeleteButton = dragViewToShift.getX() != 0;
				boolean isNotCurrentView = dragViewToShift != currentView;
				boolean isNotCurrentlyAnimating = !currentAnimating.contains(dragViewToShift);
				if (isShowingDeleteButton && isNotCurrentView && isNotCurrentlyAnimating) {
					currentAnimating.add(dragViewToShift);
					WAAnimateView.moveViewBySetX(dragViewToShift, 0, -dragViewToShift.getX(), 300, new WAAnimateView.OnAnimationEvent() {
						@Override
						public void onAnimationEnd() {
							currentAnimating.remove(dragViewToShift);
						}
					});			
				}
			}
		}
	}

	/**
	 * A row is left alone only when fully closed at 0 or fully open at minus the delete button
	 * width; any stop in between animates it back to 0.
	 */
	private void checkIfDragViewNeedsToSnapBack() {
		boolean shouldDragViewSnapshBack = false;
		if (lastDragView != null) {
			if (Build.VERSION.SDK_INT < 11) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)lastDragView.getLayoutParams();
				boolean dragViewIsAtLeftEdge = lp.leftMargin == 0;
				boolean dragViewIsShowingDeleteButton = lp.leftMargin == -deleteButtonWidth;
				shouldDragViewSnapshBack = !(dragViewIsAtLeftEdge || dragViewIsShowingDeleteButton);
			} else {
				boolean dragViewIsAtLeftEdge = lastDragView.getX() == 0f;
				// Cast to an int so the delete button position is checked approximately
				boolean dragViewIsShowingDeleteButton = (int)lastDragView.getX() == -deleteButtonWidth;
				shouldDragViewSnapshBack = !(dragViewIsAtLeftEdge || dragViewIsShowingDeleteButton);				
			}
		}
		
		if (shouldDragViewSnapshBack) {	
			animateViewBackToOrigin(lastDragView);
		}
	}

	private void animateViewBackToOrigin(View view) {
		if (Build.VERSION.SDK_INT < 11) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)view.getLayoutParams();	
			WAAnimateView.moveViewByLayoutParams(view, 0, -lp.leftMargin, 300, null);
		} else {
			// Moving by -getX over 300 ms returns the row to X = 0 whatever its current offset.
			WAAnimateView.moveViewBySetX(view, 0, -view.getX(), 300, null);
		}
	}
	
	private void deleteLocation(int position) {
		// A size of 2 means one saved location plus the placeholder, so deleting would leave none;
		// the user is told and the open row is closed.
		if (locations.size() == 2) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("You must have at least one active location.");
			builder.setPositiveButton("OK", null);
			AlertDialog dialog = builder.create();
			dialog.show();
			
			if (lastDragView != null) {
				animateViewBackToOrigin(lastDragView);
			}
		} else {		
			WALocation locationToBeRemoved = locations.get(position);
			// Do not allow current location or primary cells to be deleted
			boolean locationIsNotPrimaryUneditableOrPharmacy = !(locationToBeRemoved.isCurrentLocation() || 
					locationToBeRemoved.isPrimary());
			// Rows whose location is current or primary are ignored here; they also cannot be
			// swiped open, so this guards only direct calls.
			if (locationIsNotPrimaryUneditableOrPharmacy) {
				animateAndDelete(position);
			}
		}
	}
	
	private void animateAndDelete(final int position) {
		// The row slides out first and the data change happens only when the 250 ms animation
		// ends, so the list does not reorder under the animation.
		Animation animation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				WALocation locationToBeRemoved = locations.get(position);
				// Removes the entry from storage and then from the in-memory list at the same
				// index, keeping the two in step.
				WAUserDataSQLHelper.deleteLocation(locationToBeRemoved);
				locations.remove(position);
				// If the removed entry was active, the row now at index 0 is made active in memory
				// and in storage so one active location remains.
				if (locationToBeRemoved.isActive()) {
					setFirstRowActive();
				}
				adapter.notifyDataSetChanged();
			}			
		});		
		
		animation.setDuration(250);
		// The row may be offscreen, in which case getViewByPosition returns a newly built view and
		// the animation plays on a view not in the list.
		View viewToAnimate = getViewByPosition(listView, position);
		viewToAnimate.startAnimation(animation);
	}

	private void setFirstRowActive() {
		WALocation firstRowLocation = locations.get(0);
		firstRowLocation.setIsActive(true);
		WAUserDataSQLHelper.makeLocationActive(firstRowLocation);
	}
	
	// Use this function to get a view by an index since the ListView only returns actual views for indices that are shown
	// and the function uses the adapater to return views for indices not shown.
	public View getViewByPosition(ListView listView, int position) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		// Positions outside the visible range are built through the adapter; visible ones map to a
		// child index by subtracting the first visible position, so position 7 with first visible
		// 5 gives child 2.
		if (position < firstListItemPosition || position > lastListItemPosition ) {
			return listView.getAdapter().getView(position, null, listView);
		} else {
			final int childIndex = position - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}
	
	private void getViewWidth(final View root) {
		ViewTreeObserver vto = root.getViewTreeObserver(); 
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
				@Override
				public void onGlobalLayout() {
					// The listener stays registered, but the flag makes only the first layout pass
					// record the width and refresh the adapter so cells rebuild at full width.
					if (isFirstGetViewWidth) {
						screenWidth = root.getWidth();
						adapter.notifyDataSetChanged();
						isFirstGetViewWidth = false;
					}
				} 
			});
		}
	}
	
	private void getDeleteButtonWidth(final View root) {
		ViewTreeObserver vto = root.getViewTreeObserver(); 
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
				@Override
				public void onGlobalLayout() {
					// Removes itself after the first layout so each cell's delete button is
					// measured once; every new cell repeats this, overwriting deleteButtonWidth.
					deleteButtonWidth = root.getWidth();
					root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} 
			});
		}
	}
	
	private void configureEmptyCircle(View view) {
		view.setBackgroundResource(R.drawable.white_circle_outline);
	}
	
	private void configureCheckedCircle(View view) {
		view.setBackgroundResource(R.drawable.white_circle_check);
	}
	
	private void configureAddNewLocationCircleView(ViewGroup rightContainer) {
		rightContainer.setBackgroundResource(R.drawable.white_circle_outline);
		// A full-size centred "+" label is added on top of the outline circle to mark the
		// add-new-location row.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		TextView textView = new TextView(getActivity());
		textView.setText("+");
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		textView.setLayoutParams(params);
		textView.setTextSize(28);
		// The small negative top padding nudges the glyph upward inside the circle.
		textView.setPadding(0, -4, 0, 0);
		textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));
		
		rightContainer.addView(textView);
	}

	private void configureBackgroundColor(int position, View view, View mainView) {
		int colorResource = getColorResource(position);		
		View rootView = view.findViewById(R.id.location_edit_cell_root);
		rootView.setBackgroundColor(colorResource);
		mainView.setBackgroundColor(colorResource);
	}

	private void configureCircleView(ViewGroup rightContainer, WALocation location, int position) {
		// The final index is always the placeholder, so it gets the "+" circle; saved rows show a
		// check when active and an empty outline otherwise.
		boolean isAddNewLocationCircleView = position == locations.size() - 1;
		if (isAddNewLocationCircleView) {
			configureAddNewLocationCircleView(rightContainer);
		} else {
			if (location.isActive()) {
				configureCheckedCircle(rightContainer);
			} else {
				configureEmptyCircle(rightContainer);
			}
		}
	}
	
	private int getColorResource(int position) {
		// Even positions get the first color and odd ones the second, giving alternating rows; the
		// value returned is a resolved color, not a resource id.
		if (position % 2 == 0) {			
			return getResources().getColor(R.color.location_cell_first);	
		} else {
			return getResources().getColor(R.color.location_cell_second);
		}
	}

	private void configureTextViewAndAccessibility(View view, WALocation location) {
		TextView textView = (TextView)view.findViewById(R.id.location_edit_cell_text);
		String cityState;
		// A non-empty display name takes precedence and is shown in italic; this covers the
		// placeholder row and a current location that duplicates another entry's city/state.
		if (location.getDisplayCityState() == null || location.getDisplayCityState().isEmpty()) {
			cityState = location.getCityState();
		} else {
			cityState = location.getDisplayCityState();
			textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Italic.ttf"));
		}
		
		textView.setText(cityState);
		
		View dragView = view.findViewById(R.id.location_edit_cell_drag);
		// The shown text doubles as the drag view's content description so screen readers announce
		// the same name.
		dragView.setContentDescription(cityState);
	}
	
	public void setFragmentEventListener(WALocationEditFragmentEvents fragmentEvents) {
		this.fragmentEvents = fragmentEvents;
	}

	/**
	 * Rebuilds the adapter from a fresh load, unlike the receiver which refills the existing
	 * adapter.
	 */
	public void refreshData() {
		refreshLocations();		
		adapter = new LocationListAdapater(getActivity(), 0, locations);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	private void refreshLocations() {
		locations = WAUserDataSQLHelper.getAllLocations();
		Collections.sort(locations, new Comparator<WALocation>() {
			@Override
			// If neither are current location, just compare their city state strings.
			public int compare(WALocation lhs, WALocation rhs) {
				// The current location sorts first; other pairs are ordered by String.compareTo on
				// city/state, which is case-sensitive, so "boise" sorts after "Austin" and
				// "Denver".
				if (lhs.isCurrentLocation() && !rhs.isCurrentLocation()) {
					return -1;
				}
				
				if (!lhs.isCurrentLocation() && rhs.isCurrentLocation()) {
					return 1;
				}
				
				return lhs.getCityState().compareTo(rhs.getCityState());
			}
		});
		
		// May return a new list without the current location, so the result replaces locations
		// before the placeholder is appended.
		locations = handleCurrentLocation(locations);
		
		// After getting all saved locations, add a placeholder location
		// that is used for the "add new location" cell.
		WALocation addLocation = new WALocation();
		addLocation.setDisplayCityState("add new location");
		// The placeholder is added after sorting so it always stays last, which
		// configureTouchHandling and configureCircleView rely on.
		locations.add(addLocation);
	}
	
	private List<WALocation> handleCurrentLocation(List<WALocation> locationsList) {
		WALocation currentLocation = findCurrentLocation(locationsList);
		// If the current location exists in locationList, we need to check whether the current location
		// has returned a city/state and whether it's a duplicate of a location in the list. 
		// We also want to remove the current location if location services are unavailable and it has no city/state
		if (currentLocation != null) {
			boolean isLocationServiceAvailable = WALocationManager.isLocationServiceAvailable(getActivity());
			if (isLocationServiceAvailable) {
				// With location services on, a current location with no city/state is named
				// "Current Location"; one whose city/state matches another entry keeps it but
				// shows "Current Location" instead.
				boolean currentLocationCityStateIsNotSet = currentLocation.getCityState() == null || currentLocation.getCityState().length() == 0;
				if (currentLocationCityStateIsNotSet) {
					currentLocation.setCityState("Current Location");
				} else {				
					boolean thereIsAlreadyADuplicateCityState = isThereDuplicateCityState(locationsList, currentLocation);
					if (thereIsAlreadyADuplicateCityState) {
						currentLocation.setDisplayCityState("Current Location");
					}
				}								
			} else {
				// If the City State is empty/null, remove the current location from the list of locations to show.
				if (currentLocation.getCityState() == null || currentLocation.getCityState().isEmpty()) {
					// Copies before removing so the loaded list is not changed; the current
					// location is dropped only when services are off and it has no city/state.
					List<WALocation> listWithoutCurrentLocation = new ArrayList<WALocation>(locationsList);
					listWithoutCurrentLocation.remove(currentLocation);
					return listWithoutCurrentLocation;
				}
			}
		}

		return locationsList;
	}
	
	private boolean isThereDuplicateCityState(List<WALocation> locationsList, WALocation currentLocation) {
		for (WALocation location : locationsList) {
			// The identity check skips the current location itself, so only another entry with an
			// equal city/state counts as a duplicate.
			if (location.getCityState().equals(currentLocation.getCityState()) && location != currentLocation) {
				return true;
			}
		}
		
		return false;
	}
	
	private WALocation findCurrentLocation(List<WALocation> locationsList) {
		for (WALocation location : locationsList) {
			// Returns the first entry flagged as current, or null when none is; later entries with
			// the flag are not examined.
			if (location.isCurrentLocation()) {
				return location;
			}
		}
		
		return null;
	}
}
