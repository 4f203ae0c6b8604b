/*
 * Adapter for the drawer's expandable list of personas: each group is a PersonaBean shown by its
 * trimmed first name, and its children are the strings the map holds for that bean. Group rows
 * carry an edit link that sets a tracking beacon and passes the persona ID to the owning activity.
 * The first group and each group's first child get highlighted colors and active icons.
 */
package com.beltenex.allergy.util;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltenex.allergy.BaseNavDrawerActivity;
import com.beltenex.allergy.R;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.PersonaBean;

import java.util.ArrayList;
import java.util.HashMap;

public class LeftMenuExpandableListAdapter extends BaseExpandableListAdapter {

	
	private final String TAG = "LeftMenuExpandableList";
	private BaseNavDrawerActivity mContext = null;
	private ArrayList<PersonaBean> mGroupDataList = null;
	/**
	 * Keyed by the bean objects in mGroupDataList, so a group whose bean has no entry shows no
	 * children.
	 */
	private HashMap<PersonaBean, ArrayList<String>> mChildDataList = null;


	public LeftMenuExpandableListAdapter(BaseNavDrawerActivity context,ArrayList<PersonaBean> groupDataList,HashMap<PersonaBean, ArrayList<String>> childDataList){

		this.mContext = context;
		this.mGroupDataList= groupDataList;
		this.mChildDataList= childDataList;

	}	

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		// Returns the child string; an absent or empty list makes getChildrenCount 0, so the list
		// view does not normally ask for a child here.
		if(null!=mChildDataList.get(mGroupDataList.get(groupPosition)) && mChildDataList.get(mGroupDataList.get(groupPosition)).size()>0){
			return mChildDataList.get(mGroupDataList.get(groupPosition)).get(childPosition);
		}
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions, which is why hasStableIds reports false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		String childName = (String)getChild(groupPosition, childPosition);
		// A row is inflated only when there is none to recycle; the bind below resets texts,
		// colors and icons, so a reused row carries nothing over.
		if(convertView==null){
			LayoutInflater inflater= LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.left_menu_row_child_list, null);
		}
		prepareLocationChildList(convertView,groupPosition,childPosition,childName);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		if(null!=mChildDataList.get(mGroupDataList.get(groupPosition)) && mChildDataList.get(mGroupDataList.get(groupPosition)).size()>0){
			return mChildDataList.get(mGroupDataList.get(groupPosition)).size();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the position itself, not the PersonaBean.
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return mGroupDataList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Every persona in the list needs a non-null first name.
		String userProfileName = mGroupDataList.get(groupPosition).getFirstName().toString().trim();
		if(convertView==null){
			LayoutInflater inflater= LayoutInflater.from(mContext);
			convertView=inflater.inflate(R.layout.left_menu_row_group_header, null);
		}
		prepareGroupOfProfilesList(convertView,groupPosition,userProfileName);
		return convertView;

	}

	/**
	 * Preparing Group Of Related Profiles.
	 * The first group is shown highlighted; every group gets an 'Edit' option.
	 *
	 * @param convertView
	 * @param groupPosition
	 * @param userProfileName
	 */
	private void prepareGroupOfProfilesList(View convertView,
			int groupPosition, String userProfileName) {
		TextView mGroupTitle  ;
		TextView mEditProfile;
		mGroupTitle = (TextView)convertView.findViewById(R.id.groupTitle);
		mEditProfile = (TextView)convertView.findViewById(R.id.groupProfileEdit);
		mGroupTitle.setText(userProfileName);
		Trace.d(TAG, "Profile Name:: "+userProfileName);
		// Group 0 gets the fixed header background and white edit text, while other groups get the
		// selector drawable. Both branches set both values, since a recycled view may have had the
		// other style. Colors are read as resource strings and parsed.
		if(groupPosition==0){
			convertView.setBackgroundColor(Color.parseColor(mContext.getString(R.color.left_menu_group_header_bg)));
			mEditProfile.setTextColor(Color.parseColor(mContext.getString(R.color.white)));
		}else{
			convertView.setBackgroundResource(R.drawable.left_menu_list_selector);
			mEditProfile.setTextColor(Color.parseColor(mContext.getString(R.color.left_nav_edit_profile_text_color)));
			
		}
		performGroupClickEvents(convertView,groupPosition,mGroupTitle,mEditProfile);
	}



	private void performGroupClickEvents(View convertView,	final int index,	TextView mGroupTitle, TextView mEditProfile) {

		// A new listener on every bind ties a recycled row to its current group through index; the
		// "profile" beacon is set before the activity gets that persona's ID.
		mEditProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracking.setBeaconString(nBeaconProfile);

				mContext.onGroupEditClicked(mGroupDataList.get(index).getPersonaID());
			}
		});
	}

	//Profile Details
	/**
	 * Preparing Each row in Of Selected Group Profiles.
	 * The first row is shown as the active one.
	 *
	 *	 @param convertView
	 *	 @param groupPosition
	 *	 @param childPosition
	 *	 @param childName
	 */
	private void prepareLocationChildList(View convertView,int groupPosition,int childPosition,String childName){

		ImageView customListImage;
		TextView customListTitle ;
		ImageView customRightArrow ;
		customListImage = (ImageView)convertView.findViewById(R.id.left_menu_image);
		customListTitle = (TextView)convertView.findViewById(R.id.left_menu_titlte);
		customRightArrow= (ImageView)convertView.findViewById(R.id.left_menu_right_arrow);
		customListTitle.setText(childName);
		// All child rows share this background; only the text color, arrow and radio icon depend
		// on the position, and both branches set all three.
		convertView.setBackgroundColor(Color.parseColor(mContext.getString(R.color.lef_nav_profiles_bg_color)));
	
		if(childPosition==0){
			customListTitle.setTextColor(Color.parseColor(mContext.getString(R.color.left_menu_group_header_bg)));
			customRightArrow.setImageResource(R.drawable.ic_nextactive);
			customListImage.setImageResource(R.drawable.radiobutton_active);
		
		}else{
			customListTitle.setTextColor(Color.parseColor(mContext.getString(R.color.left_nav_edit_profile_text_color)));
			customRightArrow.setImageResource(R.drawable.ic_nextinactive);
			customListImage.setImageResource(R.drawable.radiobutton_inactive);
		}	
	}

	/**
	 * Beacon value sent to Tracking when an edit link is tapped.
	 */
	private String nBeaconProfile = "profile";

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child is clickable, including the active first one.
		return true;
	}

}
// vi:ts=4:sw=4:et
