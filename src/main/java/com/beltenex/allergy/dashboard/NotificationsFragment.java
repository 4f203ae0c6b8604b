/*
 * Shows the stored notifications as an inbox list with date headers and sponsor ad slots. Each
 * resume reads the notifications from NotificationManagerUtils and copies them into
 * mListOfNotifications. It then groups items that share the same parsed date_string timestamp,
 * orders the groups newest first, flattens them back into one list and attaches a new adapter that
 * reads that list directly. System notifications are cleared afterwards. When there is nothing to
 * show, a message appears instead, and tapping it opens the dashboard or library screen.
 */
package com.beltenex.allergy.dashboard;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltenex.adLibrary.ad_type.AdType;
import com.beltenex.allergy.BaseAdsFragment;
import com.beltenex.allergy.R;
import com.beltenex.allergy.db.UserDataSQLHelper;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.settings.NotificationItemBean;
import com.beltenex.allergy.settings.NotificationManagerUtils;
import com.beltenex.allergy.util.UserSettings;
import com.beltenex.allergylib.util.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

public class NotificationsFragment extends BaseAdsFragment {

	private ListView mNotificationList;
	private View mView;
	/**
	 * Mixed list of NotificationItemBean rows and any View entries the adapter appends; the
	 * grouping step, the adapter and the base class through setDataList all read it.
	 */
	private ArrayList<Object> mListOfNotifications;
	/**
	 * Raw list from NotificationManagerUtils; only its clone is reordered and shown.
	 */
	private ArrayList<NotificationItemBean> mIntentListOfNotifications;
	private NotificationsInboxAdapter mNotificationInboxAdapter;
	private TextView mNoAllergyNotificaitonsTxt;
	private final String TAG = NotificationsFragment.class.getSimpleName();
	private String mSectionName = "ntfctn";
	private String mPageName = "inbox";
	/**
	 * Host activity, cast in onActivityCreated; used for navigation, inflation and resources.
	 */
	private NotificationsActivity mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_notification_screen,
				container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState, "621", "0", "0", "1020",
				AdType.SPONSOR_AD, "238705",
				2, 8);
		// The cast fails unless the fragment sits in a NotificationsActivity.
		mContext = (NotificationsActivity) getActivity();
		initFragment();
	}

	private void initFragment() {
		initalizeUIComponents();

	}

	/**
	 * Shows the grouped list when the copied list has entries, otherwise the empty-state message.
	 * A null or empty source does not reset mListOfNotifications.
	 */
	private void prepareNotificationsList() {

		mIntentListOfNotifications = NotificationManagerUtils
				.getNotifications();

		if (mIntentListOfNotifications != null
				&& mIntentListOfNotifications.size() > 0) {

			// ArrayList.clone is shallow, so grouping can replace mListOfNotifications without
			// reordering the list returned by NotificationManagerUtils, while the beans themselves
			// stay shared.
			mListOfNotifications = (ArrayList<Object>) mIntentListOfNotifications
					.clone();
			Trace.d(TAG, "mListOfNotifications::"
					+ mListOfNotifications.size());
		}

		if (mListOfNotifications != null && mListOfNotifications.size() > 0)
			prepareAndUpdatetoAdpater();
		else {
			mNoAllergyNotificaitonsTxt.setVisibility(View.VISIBLE);
			mNoAllergyNotificaitonsTxt.setText(getString(R.string.no_allergies_notficaitons));

		}

	}

	/**
	 * Rewrites mListOfNotifications in display order, then attaches a new adapter; for example
	 * beans a, b, c with date_string 100, 200, 100 form groups 100:[a, c] and 200:[b], which
	 * flatten to [b, a, c].
	 */
	private void groupNotificationsDataListAndUpdateAdpter() {
		if (mListOfNotifications != null && mListOfNotifications.size() > 0) {

			TreeMap<Long, ArrayList<NotificationItemBean>> notificationsListGroupedMap = new TreeMap<Long, ArrayList<NotificationItemBean>>();

			NotificationItemBean notificationBean;

			for (Iterator<?> iter = mListOfNotifications.iterator(); iter
					.hasNext();) {
				Object item = iter.next();
				// Skips entries that are not beans, such as a View the adapter appends.
				if (!(item instanceof NotificationItemBean))
					continue;
				notificationBean = (NotificationItemBean) item;

				// Beans with a missing or empty date_string get no group, so they are left out
				// whenever the list is rebuilt.
				if (notificationBean.getDate_string() != null
						&& notificationBean.getDate_string().length() > 0) {
					// The key is date_string parsed as a long, so beans with equal timestamps
					// share one group and keep their original relative order.
					Long timeStamp = Long.parseLong(notificationBean
							.getDate_string());

					if (notificationsListGroupedMap.containsKey(timeStamp)) {
						ArrayList<NotificationItemBean> inboxObjects = notificationsListGroupedMap
								.get(timeStamp);
						inboxObjects.add(notificationBean);

					} else {
						ArrayList<NotificationItemBean> inboxObjectsList = new ArrayList<NotificationItemBean>();
						inboxObjectsList.add(notificationBean);
						notificationsListGroupedMap.put(timeStamp,
								inboxObjectsList);
					}
				}
			}

			ArrayList<Object> groupedList = new ArrayList<Object>();

			if (notificationsListGroupedMap.size() > 0) {
				Iterator<Long> keyIterator = notificationsListGroupedMap.keySet()
						.iterator();
				while (keyIterator.hasNext()) {
					Long timeStamp = keyIterator.next();
					groupedList.add(notificationsListGroupedMap.get(timeStamp));

				}
			}

			// The TreeMap yields groups in ascending key order; this comparator puts the group
			// whose first bean has the larger timestamp first, so the newest date comes first.
			Collections.sort(groupedList, new Comparator<Object>() {
				@Override
				public int compare(Object lhs, Object rhs) {

					ArrayList<NotificationItemBean> lhsNotificationItemBeans = (ArrayList<NotificationItemBean>) lhs;
					ArrayList<NotificationItemBean> rhsNotificationItemBeans = (ArrayList<NotificationItemBean>) rhs;

					NotificationItemBean lhsObj = lhsNotificationItemBeans
							.get(0);
					NotificationItemBean rhsObj = rhsNotificationItemBeans
							.get(0);

					return (Long.parseLong(lhsObj.getDate_string()) - Long
							.parseLong(rhsObj.getDate_string()) > 0l) ? -1 : 1;
				}
			});

			if (groupedList.size() > 0) {
				// Replaced only when at least one group exists; otherwise the earlier contents
				// stay.
				mListOfNotifications = null;
				mListOfNotifications = new ArrayList<Object>();
				for (int i = 0; i < groupedList.size(); i++) {
					ArrayList<?> groupedInboxObjects = (ArrayList<?>) groupedList
							.get(i);

					if (groupedInboxObjects != null
							&& groupedInboxObjects.size() > 0) {
						for (int j = 0; j < groupedInboxObjects.size(); j++) {
							mListOfNotifications.add(groupedInboxObjects
									.get(j));
						}
					}
				}

			}

			// A fresh adapter is set so the ListView reads the rebuilt list.
			mNotificationInboxAdapter = new NotificationsInboxAdapter();
			mNotificationList.setAdapter(mNotificationInboxAdapter);

		}
	}

	@Override
	public void onResume() {
		// Metrics page and section are set before the base class resumes.
		setPagecallValuesForMetrics();
		super.onResume();

		prepareNotificationsList();
		// System notifications are cleared once the inbox has loaded them.
		NotificationManagerUtils.cancelNotifications();
		// Hands the list, ListView and adapter to the base ad fragment; the adapter is still null
		// if no list has ever been grouped.
		setDataList(mListOfNotifications);
		setListView(mNotificationList);
		setListAdapter(mNotificationInboxAdapter);

	}

	private void initalizeUIComponents() {

		mNotificationList = (ListView) mView
				.findViewById(R.id.notification_inbox_list);

		mNoAllergyNotificaitonsTxt = (TextView) mView
				.findViewById(R.id.no_allergy_notificaitons_txt);

		// In the empty state the message acts as a link back to the dashboard or library.
		mNoAllergyNotificaitonsTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mContext.showDashboardORLibrary();

			}
		});
	}

	private void prepareAndUpdatetoAdpater() {

		mNoAllergyNotificaitonsTxt.setVisibility(View.GONE);

		groupNotificationsDataListAndUpdateAdpter();
	}

	@Override
	protected void onAdsVisible() {

	}

	@Override
	protected void onAdsGone() {

	}

	@Override
	protected void setPagecallValuesForMetrics() {
		Tracking.setPageName(mPageName);
		Tracking.setSection(mSectionName);

	}

	/**
	 * Adapter over mListOfNotifications; the SponsorAdsBaseAdapter superclass gets the first
	 * chance to supply an ad view for each position.
	 */
	private class NotificationsInboxAdapter extends SponsorAdsBaseAdapter {
		private final String TAG = NotificationsInboxAdapter.class
				.getSimpleName();

		@Override
		public int getCount() {
			if (mListOfNotifications.size() > 0 && mListOfNotifications != null)
				if (mListOfNotifications.size() == 2) {
					View view = new View(mContext);
					view.setVisibility(View.GONE);
					mListOfNotifications.add(view);
					return 3;
				} else {
					return mListOfNotifications.size();
				}
			else
				return 0;

		}

		@Override
		public Object getItem(int i) {
			return mListOfNotifications.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup viewGroup) {

			// A non-null view from the base adapter means this position shows an ad, and that view
			// is returned as is.
			View ad = super.getView(position, convertView, viewGroup);

			if (ad != null) {
				return ad;
			} else {
				// Each row holds a header part and a child part; the header is shown only on the
				// first row of a date group.
				View rowView = LayoutInflater.from(mContext).inflate(
						R.layout.notification_list_group_header, null);

				LinearLayout headerView = (LinearLayout) rowView
						.findViewById(R.id.notification_list_headerview);
				TextView headerText = (TextView) rowView
						.findViewById(R.id.notification_list_header_txt);

				RelativeLayout child_list_view = (RelativeLayout) rowView
						.findViewById(R.id.notification_list_childview);

				TextView childText = (TextView) rowView
						.findViewById(R.id.notification_list_child_txt);

				TextView dateText = (TextView) rowView
						.findViewById(R.id.notification_update_date);

				boolean showHeaderView;

				if (getItem(position) instanceof NotificationItemBean) {

					final NotificationItemBean rowBean = (NotificationItemBean) getItem(position);

					rowView.setVisibility(View.VISIBLE);

					// Decided by comparing this row's timestamp with that of the previous bean in
					// the list.
					showHeaderView = shouldShowHeaderView(position,
							mListOfNotifications);

					Trace.d(TAG, "shouldShowHeader::" + showHeaderView);

					if (showHeaderView) {
						Trace.d(TAG, "Show header view");
						headerText.setVisibility(View.VISIBLE);
						headerView.setVisibility(View.VISIBLE);
						headerText.setText(rowBean.getHeaderDate());
					} else {
						Trace.d(TAG, "Hide header view");
						headerText.setVisibility(View.GONE);
						headerView.setVisibility(View.GONE);

					}

					// The subject is rendered as HTML.
					childText.setText(Html.fromHtml((rowBean).getSubject()));
					dateText.setText(rowBean.getTimeIntervalString());
					child_list_view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							child_list_view
									.setBackgroundColor(mContext
											.getResources()
											.getColor(
													R.color.app_title_text));

							// Makes the notification's persona the selected one and records its
							// zip code for that persona before navigating.
							UserSettings.singleton(mContext)
									.setSelectedPersonaId(
											rowBean.getPersona_id());

							UserDataSQLHelper.updateSelectedZipForPersonaID(
									rowBean.getPersona_id(),
									rowBean.getZipcode());

							mContext.showDashboardORLibrary();

						}
					});
				} else if (getItem(position) instanceof View) {
					// View entries render as a hidden row.
					rowView.setVisibility(View.GONE);
				}

				return rowView;
			}
		}

		/**
		 * Returns true when the row starts a new date group. It looks back one entry, or two when
		 * the previous entry is not a bean, and compares parsed timestamps: a previous 100 and a
		 * current 200 give true, while both 100 give false. If either bean is missing or either
		 * string is blank, both dates stay 0 and no header is shown.
		 */
		private boolean shouldShowHeaderView(int position,
				ArrayList<Object> pCarBoxes) {
			NotificationItemBean currRowPCarBox = null;
			NotificationItemBean prevRowPCarBox = null;

			// Always show header of first item.
			if (position == 0) {
				return true;
			} else {

				if (pCarBoxes.get((position - 1)) instanceof NotificationItemBean) {
					prevRowPCarBox = (NotificationItemBean) pCarBoxes
							.get((position - 1));
				} else {
					if (pCarBoxes.get((position - 2)) instanceof NotificationItemBean) {
						prevRowPCarBox = (NotificationItemBean) pCarBoxes
								.get((position - 2));
					}
				}

				if (pCarBoxes.get(position) instanceof NotificationItemBean)
					currRowPCarBox = (NotificationItemBean) pCarBoxes
							.get(position);

				long currRowDate = 0, prevRowDate = 0;
				if (prevRowPCarBox != null && currRowPCarBox != null) {

					if (currRowPCarBox.getDate_string() != null
							&& prevRowPCarBox.getDate_string() != null
							&& !currRowPCarBox.getDate_string().trim()
									.equals("")
							&& !prevRowPCarBox.getDate_string().trim()
									.equals("")) {
						try {
							currRowDate = Long.parseLong(currRowPCarBox
									.getDate_string());
							prevRowDate = Long.parseLong(prevRowPCarBox
									.getDate_string());
						} catch (NumberFormatException e) {
							Trace.w(TAG, "Failed to parse dates");
						}
					}

					Trace.d(TAG, "position::" + position + "::currRowDate::"
							+ currRowDate + "::prevRowDate::" + prevRowDate);
					if (currRowDate != prevRowDate) {
						return true;
					}
				}

				return false;
			}
		}
	}
}
