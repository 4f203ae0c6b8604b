/*
 * Shows the stored notification times as a list sorted by time. The user can tap a row to make it
 * the active time, add a time through a picker opened from the list footer, or delete custom times
 * in an action mode. Times are loaded from NotificationManagerUtils, sorted with CompareTime and
 * copied into SetNotificationTimeAdapter. Every change is written through NotificationManagerUtils
 * and then reloaded and re-sorted by updateLocalNotificationTimes. While mActionMode is set, the
 * list shows only items whose isPrePopulated is false, the footer is hidden, and row taps collect
 * items for deletion instead of selecting them.
 */
package com.beltenex.allergy.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.beltenex.allergy.BaseFragment;
import com.beltenex.allergy.R;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.util.AllergyUtils;
import com.beltenex.allergy.util.TimeDialogFragment;
import com.beltenex.allergylib.util.Trace;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class ShowEditNotificationTimeFragment extends BaseFragment {
private	 View mView;
private	 ListView mmNotificationTimeList;
private	 RelativeLayout mNotificationEditTimeFooter;
private	 SetNotificationTimeAdapter setNotificationTimeAdapter;
/**
 * Row position last tapped, or -1 for none. getView checks it so a tapped row shows as checked. It
 * is reset to -1 after a save, a delete, and the end of action mode.
 */
private int mSelectedReminderPos = -1;
/**
 * Non-null only while the delete action mode runs. It blocks a second start and decides whether
 * row taps select a time or pick it for deletion.
 */
private	ActionMode mActionMode;
private	MenuItem mMenuItemEdit;
private Context mContext;
/**
 * Sorted list from the last load. Each reload replaces the reference, so the adapter's separate
 * copy has to be refreshed through updatedLocalNotificationList.
 */
private ArrayList<LocalNotificationItemBean> mNotificationTimeList;
/**
 * Items picked for deletion. It is cleared when action mode ends, and the delete action removes
 * every entry.
 */
private ArrayList<LocalNotificationItemBean> mNotificaitonDeleteTimeList;
/**TimeDialogFragment**/
private TimeDialogFragment mTimeDialogfrag;
/**
 * Pads minutes to two digits, so 5 becomes "05".
 */
private NumberFormat mNumberFormat = new DecimalFormat("#00");
private static final String TAG = "ShowEditNotificationTimeFragment";

private String mPageName = "notificationtimesetup";
private AppCompatActivity mActionBarActivity;

/**
 * Scratch flag used only inside toggleMenuItemVisibility and reset there after each use.
 */
private boolean hasCustomTimes = false;

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	mView = inflater.inflate(R.layout.fragment_edit_notifications_time, null, false);
	
	return mView;
}

@Override
public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	mContext = getActivity();
	// Runs here, not in onCreateView, because mContext comes from getActivity() and the footer
	// inflation needs it.
	initFragment();
}

private void initFragment(){
	/**get notification list view**/
	mmNotificationTimeList = (ListView)mView.findViewById(R.id.notification_time_list);
	/**add footer to list**/
	addFooterTomNotificationTimeList();
	/**prepare local notifications list **/
	prepareLocalNotificationTimesList();
	// Created before the adapter because getView calls contains on it from the first draw.
	mNotificaitonDeleteTimeList = new ArrayList<LocalNotificationItemBean>();
	setAdaptertoTimeList();
}

/** set adapter to the local notification times**/
private void setAdaptertoTimeList(){
	// The adapter constructor calls addAll on the given list, so the loaded list needs to be
	// non-null here.
	setNotificationTimeAdapter = new SetNotificationTimeAdapter(mNotificationTimeList);
	mmNotificationTimeList.setAdapter(setNotificationTimeAdapter);
}

private void addFooterTomNotificationTimeList(){
	// The footer is inflated once and reused on later calls.
	if(mNotificationEditTimeFooter == null){
		mNotificationEditTimeFooter= (RelativeLayout)View.inflate(mContext, R.layout.set_notifications_time_footer_layout,null);
	}
	if(mmNotificationTimeList!=null){
		mmNotificationTimeList.addFooterView(mNotificationEditTimeFooter);
		/** footer click opens the time picker to add a notification time**/
		mNotificationEditTimeFooter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTimeDialog();
			}
		});
	}
	toggleFooterViewVisibility(true);
}

private void toggleFooterViewVisibility(boolean show){
	if(mNotificationEditTimeFooter != null){
		if(show){
			mNotificationEditTimeFooter.setVisibility(View.VISIBLE);
		}else{
			mNotificationEditTimeFooter.setVisibility(View.GONE);
		}
	}
}

/** show time dialog**/
public void showTimeDialog(){
	final Calendar now = Calendar.getInstance();
	// The dialog and its listener are built once and reused, so later calls keep the first call's
	// starting time.
	if(mTimeDialogfrag==null){
		TimeDialogFragmentListener timeListener = new TimeDialogFragmentListener() {
			@Override
			public void updateChangedTime(int hourOfDay, int minute) {
				/**convert 24-hour time to "hh:mm a" text**/
				Trace.d(TAG,"Test Time::"+hourOfDay+"::"+minute);
				String temps = null;
				// Turns the picker's 24-hour value into the "hh:mm a" text that saveLocalTimetoDB
				// parses. For example, 12 and 0 becomes "12:00 PM", 0 and 30 becomes "12:30 AM",
				// 14 and 5 becomes "02:05 PM", and 9 and 7 becomes "09:07 AM".
				if(Integer.parseInt(String.valueOf(hourOfDay))==12){
					temps =  Integer.parseInt("12")+":"+mNumberFormat.format(minute)+" PM";
				}else if(Integer.parseInt(String.valueOf(hourOfDay))==0){
					temps =  Integer.parseInt("12")+":"+mNumberFormat.format(minute)+" AM";
				}else if(Integer.parseInt(String.valueOf(hourOfDay))>12){
					temps = "0"+(Integer.parseInt(String.valueOf(hourOfDay))-12)+":"+mNumberFormat.format(minute)+" PM";
				}else{
					temps = "0"+String.valueOf(hourOfDay)+":"+mNumberFormat.format(minute)+" AM";
				}
				
				Trace.d(TAG,"Test Times::"+ temps);
				saveLocalTimetoDB(temps);
				
			}
		};
		mTimeDialogfrag = new TimeDialogFragment(mContext,timeListener, now);
	}
	// Showing an already-added fragment again would fail, so repeated footer taps do nothing while
	// the dialog is open.
	if(!mTimeDialogfrag.isAdded()){
		mTimeDialogfrag.show(getActivity().getSupportFragmentManager(), "TimeDialogFragment");
	}
}

@Override
public void onResume() {
	setPagecallValuesForMetrics();
	super.onResume();
}

private void saveLocalTimetoDB(String time){
	// Fixed values passed unchanged to saveLocalNotificationTime.
	int months = 0;
	int selectState = 1;
	try {
		
		// Prefixes a fixed date so only the time of day varies. "02:05 PM" becomes "1970-01-01
		// 02:05 PM", the same pattern getFormattedTime and the delete path parse.
		String fullDate =  "1970-01-01 "+time;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH);
		Date date = formatter.parse(fullDate);
		NotificationManagerUtils.saveLocalNotificationTime(date, months, selectState);
		
	} catch (ParseException e) {
		e.printStackTrace();
	}
	// Runs even when parsing failed and nothing was saved. The list is still reloaded.
	AllergyUtils.copyDBtoSDCard();
	mSelectedReminderPos = -1;
	updateLocalNotificationTimes();

	/**refresh edit button visibility**/
	toggleMenuItemVisibility(false);
}

/**load the saved notification times sorted by time**/
private void prepareLocalNotificationTimesList(){

	mNotificationTimeList = NotificationManagerUtils.getLocalNotificationTimes();
	if(mNotificationTimeList!= null && mNotificationTimeList.size()>0){
		// Passing false leaves mod at 1, so the times sort ascending.
		Collections.sort(mNotificationTimeList, new CompareTime(false));
	}
}

private void updateLocalNotificationTimes(){
	mNotificationTimeList = NotificationManagerUtils.getLocalNotificationTimes();
	if(mNotificationTimeList!= null && mNotificationTimeList.size()>0){
		Collections.sort(mNotificationTimeList, new CompareTime(false));
	}
	if(setNotificationTimeAdapter!=null){
		// False leaves delete mode, so the checkboxes show again.
		setNotificationTimeAdapter.updatedLocalNotificationList(mNotificationTimeList, false);
	}
}

@Override
public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	inflater.inflate(R.menu.edit_reminder_menu, menu);
	// Kept so toggleMenuItemVisibility can change it later. Until the menu is created it is null
	// and those calls do nothing.
	mMenuItemEdit = menu.findItem(R.id.menu_item_edit);
	
	/**show the edit item only when custom times exist**/
	toggleMenuItemVisibility(false);
	super.onCreateOptionsMenu(menu, inflater);
}
@Override
public boolean onOptionsItemSelected(MenuItem item) {

	switch (item.getItemId()) {
	
	// Consumed without any action.
	case android.R.id.home:
		
		return true;
	
	case R.id.menu_item_edit:
		
		// Needs setActionBarActivity to have been called first. Otherwise tapping edit does
		// nothing.
		if(null == mActionMode && null != mActionBarActivity){
			mActionMode = mActionBarActivity.startSupportActionMode(mActionModeCallback );
			ArrayList<LocalNotificationItemBean> tempList = null;
			if(mNotificationTimeList!= null && mNotificationTimeList.size()>0){
				tempList = new ArrayList<LocalNotificationItemBean>();
				for(int i=0; i < mNotificationTimeList.size(); i++){
					// Only items with isPrePopulated false are offered for deletion.
					if(!mNotificationTimeList.get(i).isPrePopulated){
						tempList.add(mNotificationTimeList.get((i)));
					}
				}
			}
			if(setNotificationTimeAdapter!=null){
				setNotificationTimeAdapter.updatedLocalNotificationList(tempList,true);
			}
			
			toggleFooterViewVisibility(false);
		}
		
		break;
		
	// Restores the normal list and footer, then falls through to default and on to super.
	case R.id.menu_item_done:
		
		toggleFooterViewVisibility(true);
		updateLocalNotificationTimes();
		toggleMenuItemVisibility(false);
		
		default:
		break;
	}
	return super.onOptionsItemSelected(item);
}

/** Action mode call back implementation **/
private ActionMode.Callback mActionModeCallback = new ActionMode.Callback(){


	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		
		mode.getMenuInflater().inflate(R.menu.contextual, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		
		// False reports that the menu was not changed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		
		switch (item.getItemId()) {
			
		case R.id.toast:
			
			actionItemDeleteClicked();
			return true;

		default:
			break;
		}
		return false;
	}

	/**
	 * delete custom times and update screen
	 */
	private void actionItemDeleteClicked() {
		
		deleteCustomTimesAndUpdateList();
	}

	/**
	 * delete custom times and update list.
	 */
	private void deleteCustomTimesAndUpdateList() {

		// Deletes every picked entry. With nothing picked, the action mode just ends.
		if (null != mNotificaitonDeleteTimeList && mNotificaitonDeleteTimeList.size() > 0) {
			
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.getDefault());
			
			try {
				for (LocalNotificationItemBean deleteItem : mNotificaitonDeleteTimeList) {
				// getStrFire holds "yyyy-MM-dd hh:mm a" text, the same form that getFormattedTime
				// parses.
				Date d2 = formatter.parse(deleteItem.getStrFire());
				NotificationManagerUtils.deleteLocalNotificationTime(d2);
				// If the deleted time was the active one, the fixed 08:00 PM time on the same base
				// date is selected in its place.
				if(deleteItem.isSelected()){
					NotificationManagerUtils.selectLocalNotificationTime(new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH).parse("1970-01-01 08:00 PM"));
				}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			mSelectedReminderPos = -1;
			
			if (null != mActionMode) {
				
				// Finishing calls onDestroyActionMode, which does the reload and cleanup.
				mActionMode.finish();
			}
		}else {
			// finish the current action mode.

			if (null != mActionMode) {

				mActionMode.finish();
			}
		}
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		
		// Every exit from delete mode passes through here. It restores the footer, reloads the
		// full list, resets the row state and clears the picked items.
		toggleFooterViewVisibility(true);
		updateLocalNotificationTimes();
		toggleMenuItemVisibility(false);
		mSelectedReminderPos = -1;
		mActionMode = null;
		if(mNotificaitonDeleteTimeList!= null){
			mNotificaitonDeleteTimeList.clear();
		}
	}

};

/**
 * Acts only while action mode runs. It records the tapped item as picked, redraws the rows so it
 * is highlighted, and sets the title to the count, e.g. "1 Selected", or to empty text when none
 * are picked.
 */
private void updateSeletedRows(final ArrayList<LocalNotificationItemBean> list, int position) {

	if (null != mActionMode) {
		
		// get the notification item bean based on position
		LocalNotificationItemBean deleteItem = list.get(position);
		if (null == mNotificaitonDeleteTimeList) {
			mNotificaitonDeleteTimeList = new ArrayList<LocalNotificationItemBean>();
		}
		// check if the selected list contains this item,
		// if not add it else remove it.
		if (!mNotificaitonDeleteTimeList.contains(deleteItem)) {

			mNotificaitonDeleteTimeList.add(deleteItem);
		} else {

			mNotificaitonDeleteTimeList.remove(deleteItem);
		}

		// update the list if adapter is created
		if (null != setNotificationTimeAdapter) {

			setNotificationTimeAdapter.notifyDataSetChanged();
		}

		// set title as number of items selected.
		mActionMode.setTitle(0 < mNotificaitonDeleteTimeList.size() ? mNotificaitonDeleteTimeList.size() + " Selected" :"");
	}
}

/**
 * Notification time adapter.
 *
 */
private class SetNotificationTimeAdapter extends BaseAdapter{
	
	/**
	 * True while the deletion list is shown. Checkboxes are hidden and row taps go to
	 * updateSeletedRows.
	 */
	boolean isInDeleteMode = false;
	/**
	 * The adapter's own copy, so changes to mNotificationTimeList stay hidden until
	 * updatedLocalNotificationList is called.
	 */
	private ArrayList<LocalNotificationItemBean> notificationTimeList = new ArrayList<LocalNotificationItemBean>();
	
	public SetNotificationTimeAdapter(ArrayList<LocalNotificationItemBean> notificationTimes) {
		
		notificationTimeList.addAll(notificationTimes);
	}
	
	/**
	 * Replaces the contents and the mode together, then redraws.
	 */
	public void updatedLocalNotificationList(ArrayList<LocalNotificationItemBean> updatedLocalNotifications, boolean isDeleteMode) {
		
		notificationTimeList.clear();
		notificationTimeList.addAll(updatedLocalNotifications);
		this.isInDeleteMode = isDeleteMode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		
		return (null!= notificationTimeList)?notificationTimeList.size():0;
	}

	@Override
	public LocalNotificationItemBean getItem(int position) {
		
		return notificationTimeList.get(position);
	}

	@Override
	public long getItemId(int position) {		
		// The position serves as the id, so ids change whenever the list is reloaded.
		return position;
	}

	  @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    
		 final LocalNotificationItemBean currentItem = getItem(position);
	       
		 View view =convertView;
		 
	       // Rows are recycled, so each visual state below is set in both branches on every call.
	       if (view == null) {
	    	   
	           view = LayoutInflater.from(mContext).inflate(R.layout.daily_reminder_list_row, null);
	       }
	       
	       final CheckBox checkReminderTime =(CheckBox) view.findViewById(R.id.check_reminder_mark);
	       TextView mTxtReminderTime =(TextView) view.findViewById(R.id.reminder_time_text);
	       
	       if(!isInDeleteMode){
	    	   	checkReminderTime.setVisibility(View.VISIBLE);
	    	   	// A stored selection wins. Otherwise the last tapped position shows as checked.
	    	   	if(notificationTimeList.get(position).isSelected()){
	    	   		checkReminderTime.setChecked(true);
	    	   	}else{
	    	   		checkReminderTime.setChecked(mSelectedReminderPos == position?true:false);
	    	   	}
	       }else{
	    	   	checkReminderTime.setVisibility(View.INVISIBLE);
	       }
	       mTxtReminderTime.setText(getFormattedTime(notificationTimeList.get(position).getStrFire()));
	      
	       // highlight the rows selected for deletion
	       if (mNotificaitonDeleteTimeList.contains(currentItem)) {
	    	   
	    	   view.setBackgroundColor(getResources().getColor(R.color.left_menu_group_header_bg));
	    	   
	       }else {
	    	   view.setBackgroundResource(R.drawable.selector_list_actionmode);
	       }
	       
	       view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mSelectedReminderPos = position;
						if(!isInDeleteMode){
							Date date  = notificationTimeList.get(position).getDtFire();
							if(null!= date){
								// Selects the time, reloads and re-sorts the list, then copies the
								// database.
								NotificationManagerUtils.selectLocalNotificationTime(date);
								updateLocalNotificationTimes();
								AllergyUtils.copyDBtoSDCard();
							}
						}else{
							updateSeletedRows(notificationTimeList, position);
						}
					}
				});
	       
	       
	        return view;
	    }
	}

public interface TimeDialogFragmentListener{
	void updateChangedTime(int hourOfDay, int minute);
}


/**
 * Orders items by getSelectedTime. Passing desc as true sets mod to -1, which flips each result,
 * e.g. 1 becomes -1, giving descending order.
 */
public static class CompareTime implements Comparator<LocalNotificationItemBean> {
	private int mod = 1;


	public  CompareTime(boolean desc) {
		if (desc) {
			mod = -1;
		}
	}

	public int compare(LocalNotificationItemBean arg0, LocalNotificationItemBean arg1) {

		return mod * arg0.getSelectedTime().compareTo(arg1.getSelectedTime());
	}
	
	
}
/**
 * Visibility depends only on mNotificationTimeList, not on show. Any prepopulated item hides the
 * edit item and any custom item shows it again, so a mixed list ends visible. A list of only
 * prepopulated items ends hidden, and a null or empty list leaves it unchanged.
 */
private void toggleMenuItemVisibility(boolean show){

	if(mMenuItemEdit != null){
		if(mNotificationTimeList!= null && mNotificationTimeList.size()>0){
			for(int i=0; i < mNotificationTimeList.size(); i++){
				if(!mNotificationTimeList.get(i).isPrePopulated){
					 hasCustomTimes = true;
				}else{
					mMenuItemEdit.setVisible(false);
				}
			}
		}
		if(hasCustomTimes){
			hasCustomTimes = false; //reset
			mMenuItemEdit.setVisible(true);
		}
	}
}

@Override
protected void setPagecallValuesForMetrics() {
	Tracking.setPageName(mPageName);
}

/**
 * Must be called before the edit item can start delete mode.
 */
public void setActionBarActivity(AppCompatActivity mActionBarActivity) {
	this.mActionBarActivity = mActionBarActivity;
}

/**
 * Turns stored "yyyy-MM-dd hh:mm a" text into "hh:mm a", e.g. "1970-01-01 02:05 PM" becomes "02:05
 * PM". It returns an empty string when parsing fails.
 */
private String getFormattedTime(String strFire) {
	
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.getDefault());
	try {
		
		Date tempDate = formatter.parse(strFire);
		SimpleDateFormat formatter2 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
		return formatter2.format(tempDate);
		
	} catch (ParseException e1) {
		e1.printStackTrace();
	}
	
	return "";
}



}
