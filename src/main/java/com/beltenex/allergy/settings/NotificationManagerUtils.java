/*
 * Keeps a daily reminder and an inbox of received alert messages, both in the app's user-data
 * SQLite database. The reminder uses one status row (on/off and a fire time) in
 * daily_notification_status and a list of candidate times in daily_notification_times. Saving or
 * selecting a time copies it into the status row; scheduleLocalNotifications then reads that row
 * back and registers a daily repeating broadcast alarm to NotificationReciever. On the inbox side,
 * processNotification parses a pushed JSON message, builds an HTML summary of index levels,
 * inserts it into notifications_inbox and trims that table to 50 rows. Times are stored as text in
 * the "yyyy-MM-dd hh:mm a" pattern and looked up by exact string match, so writers and readers
 * must format them the same way.
 */
package com.beltenex.allergy.settings;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;

import com.beltenex.allergy.R;
import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.dashboard.NotificationsActivity;
import com.beltenex.allergy.db.UserDataSQLHelper;
import com.beltenex.allergy.tracker.AllergyTrackerUtils;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.util.UserSettings;
import com.beltenex.allergy.wa.WABaseActionBarActivity;
import com.beltenex.allergy.xtify.AllergyIndexLevelBean;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.PersonaBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationManagerUtils {

	/**
	 * Shared by every static method that reaches system services, strings or activities. It is
	 * null until an instance is constructed, so cancelLocalNotifications,
	 * scheduleLocalNotifications, showTimeIntervalNotifications and cancelNotifications depend on
	 * that having happened.
	 */
	private static BelteNexApplication context = null;
	public static final String RICH_NOTIFICATION_ID_EXTRA = "com.xtify.sdk.rn.RICH_NOTIFICATION_ID";
	static final String RETREVE_FROM_SERVER_EXTRA = "com.xtify.sdk.rn.RETREVE_FROM_SERVER";
	static final String RETREVE_LOCATION_EXTRA = "com.xtify.sdk.rn.RETRIEVE_LOCATION";
	
	/**
	 * Notification ID.
	 */
	private static int NOTIFICATION_ID = 2003;
	
	/**
	 * Each construction overwrites the static context seen by all callers, so the last application
	 * object passed in wins.
	 */
	public NotificationManagerUtils(BelteNexApplication context) {
		NotificationManagerUtils.context = context;
	}
	/**
	 *  This method is used to sets the default notification status
	 *  
	 */
	public static void setDefaultLocalNotificationStatus() {
		// The insert below runs only when the status table has no row, so later calls never
		// overwrite the user's on/off choice or chosen time.
		boolean statusExists = getLocalNotificationDefaultValue();
		if(!statusExists) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("is_on", 1);
			// Only the time of day in this value matters; the date part is a placeholder. It must
			// use the same "yyyy-MM-dd hh:mm a" pattern, in the default locale, that every reader parses.
			Calendar eightPM = Calendar.getInstance();
			// Clearing first zeroes the seconds and milliseconds, so the stored text holds only
			// the hour and minute set next.
			eightPM.clear();
			// Hour of day 20 formats under "hh:mm a" as "08:00 PM", which matches the
			// prepopulated, selected default time that saveDefaultLocalNotificationTimes creates.
			eightPM.set(1970, Calendar.JANUARY, 1, 20, 0);
			contentValues.put("fire_date", new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.getDefault()).format(eightPM.getTime()));
			SQLiteDatabase database = BelteNexApplication.getInstance().getUserDataDatabase();
			if(database != null) {
				// A failed insert returns -1 and is only logged, so the status table stays empty
				// and the next call tries again.
				long insertedRowId = database.insert("daily_notification_status", null, contentValues);
				if(insertedRowId == -1) {
					Trace.d("Insertion Error", "Failed to insert");
				}
			}
		}
	}

	/**
	 *  This method is used to gets the local notification default value
	 * @return boolean
	 */
	public static boolean getLocalNotificationDefaultValue() {
		// Returns true as soon as the status table holds any row. A missing database or an empty
		// table gives false.
		SQLiteDatabase database = BelteNexApplication.getInstance().getUserDataDatabase();
		Cursor cursor = null;
		if(database != null) {
			// Selecting the constant 1 only tests whether rows exist; no column values are read.
			String selectQuery = "select 1 from daily_notification_status";
			cursor = database.rawQuery(selectQuery, null);
			boolean bReturn = false;
			if(cursor != null && cursor.getCount() > 0) {
				if(cursor.moveToFirst()) {
					do {
						bReturn = true;
					} while (cursor.moveToNext());
				}
				cursor.close();
				return bReturn;
			}
			if(cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 *  This method is used to gets the local notification status
	 * @return LocalNotificationItemBean
	 */
	public static LocalNotificationItemBean getLocalNotificationStatus() {
		// When there is no row or no database, the bean comes back as newly constructed, with
		// nothing set on it.
		LocalNotificationItemBean itemBean = new LocalNotificationItemBean();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.getDefault());
		SQLiteDatabase database = BelteNexApplication.getInstance().getUserDataDatabase();
		Cursor cursor = null;
		if(database != null) {
			String selectQuery = "select is_on, fire_date from daily_notification_status";
			cursor = database.rawQuery(selectQuery, null);
			if(cursor != null && cursor.getCount() > 0) {
				int isOn = 0;
				String strFireTime = "";
				// Every row is copied into the same bean, so if several rows existed the last one
				// read would win.
				if(cursor.moveToFirst()) {
					do {
						isOn = cursor.getInt(0);
						strFireTime = cursor.getString(1);
						if(isOn > 0) {
							itemBean.setSelected(true);
						}
						else {
							itemBean.setSelected(false);
						}
						itemBean.setStrFire(strFireTime);
						// If the stored text does not parse in the current default locale, the
						// fire date is left unset, and scheduleLocalNotifications then stops
						// early.
						try {
							itemBean.setDtFire(sdf.parse(strFireTime));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			else if(cursor != null) {
				cursor.close();
			}
		}
		return itemBean;
	}

	/**
	 *  This method is used to flip notification status
	 * @param isOn
	 */
	public static void flipNotificationStatus(boolean isOn) {
		ContentValues contentValues = new ContentValues();
		// The update has no where clause, so it changes every row of the status table, which
		// normally holds one.
		contentValues.put("is_on", isOn ? 1 : 0);
		SQLiteDatabase database = BelteNexApplication.getInstance().getUserDataDatabase();
		if(database != null) {
			database.update("daily_notification_status", contentValues, null, null);
		}
		// The flag must be written before rescheduling, because scheduleLocalNotifications reads
		// is_on back from the database rather than taking it as an argument.
		if(!isOn) {
			cancelLocalNotifications();
		}
		else {
			scheduleLocalNotifications();
		}
	}
	/**
	 * Clears the selection on every candidate time and cancels the alarm. Callers that then mark
	 * one row selected end up with exactly that row selected.
	 */
	public static void resetAllNotifications() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("is_selected", 0);
		SQLiteDatabase database = BelteNexApplication.getInstance().getUserDataDatabase();
		if(database != null) {
			database.update("daily_notification_times", contentValues, null, null);
		}
		//cancel pending notifications
		cancelLocalNotifications();
	}

	/**
	 *  This Method is used to cancel local notifications
	 * @return void
	 */
	public static void cancelLocalNotifications() {
		final NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the posted notification with this ID and the repeating alarm. The alarm intent
		// carries one of the two reminder texts as its action, so both are cancelled.
		nm.cancel(NOTIFICATION_ID);
		final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// A pending intent matches an earlier one by component, action and request code, not by
		// extras. Since scheduling puts one of these two texts in the action, cancelling both
		// covers whichever one was scheduled.
		for (int text : new int[] { R.string.display_default_notification_text1, R.string.display_default_notification_text2 }) {
			Intent intent = new Intent(context, NotificationReciever.class).setAction(context.getString(text));
			// NOTIFICATION_ID is also the request code in scheduleLocalNotifications; both places
			// must use the same value for the cancel to find the alarm.
			alarmManager.cancel(PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_IMMUTABLE));
		}
	}

	/**
	 *  This method is used to gets the local notification times
	 * @return ArrayList<LocalNotificationItemBean>
	 */
	public static ArrayList<LocalNotificationItemBean> getLocalNotificationTimes() {
		// Builds one bean per row. The list is empty, never null, when the table is empty or the
		// database is missing.
		ArrayList<LocalNotificationItemBean> arrList = new ArrayList<LocalNotificationItemBean>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.getDefault());
		SQLiteDatabase database = BelteNexApplication.getInstance().getUserDataDatabase();
		Cursor cursor = null;
		if(database != null) {
			// fire_date is sorted as text, which is not chronological for twelve-hour times
			// (03:00 PM sorts before 09:00 AM); the settings screen sorts the list again by time.
			String selectQuery = "select is_selected, is_prepopulated, fire_date from daily_notification_times order by fire_date";
			cursor = database.rawQuery(selectQuery, null);
			if(cursor != null && cursor.getCount() > 0) {
				int isSelected = 0;
				int isPrepopulated = 0;
				String strFireTime = "";
				if(cursor.moveToFirst()) {
					do {
						LocalNotificationItemBean itemBean = new LocalNotificationItemBean();
						isSelected = cursor.getInt(0);
						isPrepopulated = cursor.getInt(1);
						strFireTime = cursor.getString(2);
						if(isSelected > 0) {
							itemBean.setSelected(true);
						}
						else {
							itemBean.setSelected(false);
						}
						if(isPrepopulated > 0) {
							itemBean.setPrePopulated(true);
						}
						else {
							itemBean.setPrePopulated(false);
						}
						itemBean.setStrFire(strFireTime);
						try {
							itemBean.setDtFire(sdf.parse(strFireTime));
						} catch (ParseException e) {
							e.printStackTrace();
						}	
						arrList.add(itemBean);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			else if(cursor != null) {
				cursor.close();
			}
		}
		return arrList;
	}

	/**
	 *  This method is used to save default local notification times
	 * @return void
	 */
	public static void saveDefaultLocalNotificationTimes() {
		// Seeds the default times only when the table is empty, so later calls leave user-added
		// times and selections alone.
		ArrayList<LocalNotificationItemBean> itemBeanList = getLocalNotificationTimes();
		if(itemBeanList != null && itemBeanList.size() == 0) {
			// The literal below is parsed with English so that "AM" is recognised in any locale;
			// the values are then saved through saveLocalNotificationTime, which formats in the
			// default locale.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH);
			Date date = null;
			try {
				date = sdf.parse("1970-01-01 09:00 AM");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Offsets of 0, 3, 6 and 9 hours from 09:00 AM give 09:00 AM, 12:00 PM, 03:00 PM and
			// 06:00 PM. Each is saved as prepopulated and not selected.
			for(int i=0; i<4; i++) {
				if(date != null) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					cal.add(Calendar.HOUR, i*3);
					saveLocalNotificationTime(cal.getTime(), 1, 0);
				}
			}

			if(date != null) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				// Eleven hours after 09:00 AM is 08:00 PM. It is saved prepopulated and selected,
				// which also writes it into the status row and reschedules the alarm.
				cal.add(Calendar.HOUR, 11);
				saveLocalNotificationTime(cal.getTime(), 1, 1);
			}
		}
	}

	/**
	 * 
	 * @param date
	 * @param isPrePopulated
	 * @param isSelected
	 */
	public static void saveLocalNotificationTime(Date date, int isPrePopulated, int isSelected) {
		// A time whose formatted text already exists is a complete no-op: the selection, the
		// status row and the alarm all stay as they are.
		boolean isExisting = checkifLocalNotificationExists(date);
		if(isExisting) {
			return;
		}
		// Every insert first clears all selections and cancels the alarm. The alarm is rescheduled
		// below only when isSelected is non-zero.
		resetAllNotifications();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.getDefault());
		ContentValues contentValues = new ContentValues();
		contentValues.put("is_selected", isSelected);
		contentValues.put("is_prepopulated", isPrePopulated);
		contentValues.put("fire_date", sdf.format(date));
		SQLiteDatabase database = BelteNexApplication.getInstance().getUserDataDatabase();
		if(database != null) {
			long insertedRowId = database.insert("daily_notification_times", null, contentValues);
			if(insertedRowId == -1) {
				Trace.d("Insertion Error", "Failed to insert");
				// Besides logging, a failed insert posts a message to the application's local
				// handler.
				BelteNexApplication.getInstance().sendLocalMessage(Message.obtain(null, 605));
			}
		}

		// A selected new time is copied into the status row, and the alarm is rescheduled from
		// there.
		if(isSelected != 0) {
			selectLocalNotificationStatusTime(date);
		}
	}

	/**
	 * Instance method that removes every candidate time, prepopulated ones included, and cancels
	 * the alarm. The status row is left untouched.
	 */
	public void deleteLocalNotificationsTimes() {
		SQLiteDatabase database = BelteNexApplication.getInstance().getUserDataDatabase();
		if(database != null) {
			database.delete("daily_notification_times", null, null);
		}
		cancelLocalNotifications();
	}

	/**
	 *  This method is used to delete the local notifications
	 * @param date
	 * @return void
	 */
	public static void deleteLocalNotificationTime(Date date) {
		// Matches the row by its formatted text, so only a time stored with the same pattern and
		// locale is found. Prepopulated rows are never deleted here, and neither the status row
		// nor the alarm is changed.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.getDefault());
		SQLiteDatabase database = BelteNexApplication.getInstance().getUserDataDatabase();
		if(database != null) {
			database.delete("daily_notification_times", 
					"fire_date = '" + sdf.format(date) + "' and is_prepopulated = 0", 
					null);
		}
	}

	/**
	 * Schedule local notifications.
	 */
	public static void scheduleLocalNotifications() {
		// All inputs come from the stored status row, so the row must be written before this is
		// called.
		LocalNotificationItemBean itemBean = getLocalNotificationStatus();
		if(!itemBean.isSelected) {
			cancelLocalNotifications();
			return;
		}
		else {
			// isOlderthan is true for a missing fire date or for one not earlier than now. The
			// stored date normally carries a 1970 placeholder day, so scheduling continues, while
			// a missing or unparsed date ends it here.
			if(isOlderthan(itemBean.getDtFire())) {
				Trace.d(TAG, "Today's fire event has already passed, skipping today's setup");
				return;
			}
			else {
				//consider today's date to see if alarm has to be set or not
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
				String selectedPersonaId = UserSettings.singleton(context).getSelectedPersonaId();
				// A user without a profile of the older screens has no selected persona; the look-ups
				// below then find nothing tracked.
				if(selectedPersonaId == null) {
					selectedPersonaId = "";
				}

				//check if only mood icon exists for the persona, then it shouln't be out there for scheduling
				if(AllergyTrackerUtils.checkIfOnlyMoodExistForPersona(selectedPersonaId, sdf.format(new Date()))) {
					return;
				}
				Date today = new Date();
				ArrayList<String> listTakenMedications = AllergyTrackerUtils.getSelectedMedicationsForDate(selectedPersonaId, today);
				ArrayList<String> listSymptoms = AllergyTrackerUtils.getTrackedSymptomsForPersona(selectedPersonaId, sdf.format(today));
				String strDefaultNotificationText = context.getString(R.string.display_default_notification_text2);
				// If anything was taken or tracked today, text1 is chosen; otherwise text2 is
				// used.
				if((listTakenMedications != null && listTakenMedications.size() > 0) || (listSymptoms != null && listSymptoms.size() > 0)) {
					strDefaultNotificationText = context.getString(R.string.display_default_notification_text1);
				}
				int hour = 0,mins = 0;
				// getFonmattedTime is given the same string that already parsed into dtFire with
				// the same pattern and locale, so it yields something like "08:00 PM", and the
				// split gives hour 8 and minute 0.
				String formattedTime = getFormattedTime(itemBean.getStrFire());
				String[] timeZones = formattedTime.split(" ");
				String[] timeValues = timeZones[0].split(":");
				hour = Integer.parseInt(timeValues[0]);
				mins = Integer.parseInt(timeValues[1]);
				boolean isPM = false;
				// The half of the day comes from the parsed date, so it does not depend on the
				// marker text of the current locale.
				Calendar calendarStored = Calendar.getInstance();
				calendarStored.setTime(itemBean.getDtFire());
				if(calendarStored.get(Calendar.AM_PM) == Calendar.PM) {
					isPM = true;
				}
				Trace.d(context.getClass().getSimpleName(), "AM PM is "+(isPM ? 1 : 0));
				final Date now = new Date();
				Calendar calendarFire = Calendar.getInstance();
				Calendar calendarNow = Calendar.getInstance();
				calendarNow.setTime(now);
				// Set the alarm to fire at the stored time of day, according to the
				// device's clock
				calendarFire.setTime(now);
				// Calendar.HOUR runs 0 to 11, so 12 must become 0. For example, 12:30 PM sets HOUR
				// 0 with PM and gives 12:30 in the afternoon.
				hour = hour == 12 ? 0 : hour;
				calendarFire.set(Calendar.HOUR, hour);
				calendarFire.set(Calendar.MINUTE, mins);
				// calendarFire started as a copy of now. Keeping the current second (and
				// millisecond) when the minute matches makes a time in the current minute equal to
				// now rather than before it, so it fires today instead of being pushed to
				// tomorrow. Otherwise the seconds are zeroed.
				if(calendarFire.get(Calendar.MINUTE) == calendarNow.get(Calendar.MINUTE)) {
					calendarFire.set(Calendar.SECOND, calendarNow.get(Calendar.SECOND));
				}
				else {
					calendarFire.set(Calendar.SECOND, 0);
				}
				// AM_PM is set after HOUR, and the two are resolved together when the time is next
				// read, so 08:00 with PM gives 20:00.
				calendarFire.set(Calendar.AM_PM, isPM ? 1 : 0);
				// A time already passed today moves to tomorrow. For example, with now at 21:15
				// and a stored 08:00 PM, today's 20:00 is before now, so the alarm starts at 20:00
				// the next day.
				if(calendarFire.before(calendarNow)) {
					calendarFire.add(Calendar.DATE, 1);
				}
				// Sets the "local_notifications" flag in shared preferences whenever an alarm is
				// registered.
				SharedPreferenceUtil.saveBooleanInSP(context, "local_notifications", true);

				// Schedule the alarm for once a day!
				final Intent intent = new Intent(context, NotificationReciever.class);
				// The notification text rides in the intent action and in the content extra, which
				// the receiver needs before it posts anything.
				intent.setAction(strDefaultNotificationText);
				intent.putExtra("com.xtify.sdk.NOTIFICATION_CONTENT", strDefaultNotificationText);
				// FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent. The
				// request code and action are the ones cancelLocalNotifications rebuilds.
				final PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
						NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				final AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				// Cancel any alarm already registered for this intent before re-scheduling
				alarmManager.cancel(pendingIntent);
				// The repeating alarm delivers the same intent every day, so the text chosen now
				// is repeated until something schedules again.
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
						calendarFire.getTimeInMillis(),
						AlarmManager.INTERVAL_DAY,
						pendingIntent);
			}
		}
	}

	/**
	 *  This method is used to checks whether the given date is missing or not before the current date
	 * @param compareDate
	 * @return boolean
	 */
	public static boolean isOlderthan(Date compareDate) {
		// Returns true for null or for a date at or after the current moment, and false only for a
		// date strictly earlier. For example, a 1970 date gives false.
		boolean flag = true;
		if(compareDate == null) {
			return flag;
		}
		Date today = new Date();
		if(compareDate.compareTo(today) != -1 ? true : false) {
			return flag;
		}
		return false;
	}

	/**
	 *  This method is used to gets the formatted time
	 * @param strFireTime
	 * @return the StringValue
	 */
	public static String getFormattedTime(String strFireTime) {
		// Reduces a stored value to its time of day, e.g. "1970-01-01 08:00 PM" becomes "08:00
		// PM". It returns an empty string when parsing fails.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.getDefault());
		try {
			Date date = sdf.parse(strFireTime);
			SimpleDateFormat sdfNew = new SimpleDateFormat("hh:mm a", Locale.getDefault());
			String formattedTime = sdfNew.format(date);
			return formattedTime;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 *  This method is used to select the local notification time
	 * @param date
	 * @return void
	 */
	public static void selectLocalNotificationTime(Date date) {
		// The order matters: the reset clears every selection and cancels the alarm, then the
		// update selects only the rows whose text matches, and the last step writes the status row
		// and reschedules.
		resetAllNotifications();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.getDefault());
		ContentValues contentValues = new ContentValues();
		contentValues.put("is_selected", 1);
		String whereClause = "fire_date = '" + sdf.format(date) + "'";
		SQLiteDatabase database = BelteNexApplication.getInstance().getUserDataDatabase();
		if(database != null) {
			database.update("daily_notification_times", contentValues, whereClause, null);
		}

		selectLocalNotificationStatusTime(date);
	}

	/**
	 *  This method is used to select the local notification status time
	 * @param date
	 * @return void
	 */
	public static void selectLocalNotificationStatusTime(Date date) {

		// Only fire_date changes in the status row. is_on is left alone, so if reminders are off,
		// the scheduling step just cancels.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.getDefault());
		ContentValues contentValues = new ContentValues();
		contentValues.put("fire_date", sdf.format(date));
		SQLiteDatabase database = BelteNexApplication.getInstance().getUserDataDatabase();
		if(database != null) {
			database.update("daily_notification_status", contentValues, null, null);
		}
		scheduleLocalNotifications();
	}

	/**
	 *  This method is used to checks whether the notification exists or not
	 * @param date
	 * @return boolean
	 */
	public static boolean checkifLocalNotificationExists(Date date) {
		// Two dates count as the same when they format identically, i.e. when they share the same
		// day, hour and minute, whatever their seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.getDefault());
		SQLiteDatabase database = BelteNexApplication.getInstance().getUserDataDatabase();
		Cursor cursor = null;
		if(database != null) {
			String selectQuery = "select 1 from daily_notification_times where fire_date = '" + sdf.format(date) + "'";
			cursor = database.rawQuery(selectQuery, null);
			boolean bReturn = false;
			if(cursor != null && cursor.getCount() > 0) {
				if(cursor.moveToFirst()) {
					do {
						bReturn = true;
					} while (cursor.moveToNext());
				}
				cursor.close();
				return bReturn;
			}
			if(cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 *  This method is used to checks whether it is older or not
	 * @param compareDate
	 * @return boolean
	 */
	public boolean isOlderThan(Date compareDate) {
		// Instance variant that is true only when compareDate lies strictly after the current
		// time.
		Date current = new Date();
		return (current.compareTo(compareDate) < 0) ? true : false;
	}

	/**
	 *  This method deletes all the notifications from Inbox
	 * @return void
	 */
	public void removeNotificationsInbox() {
		// Deletes every inbox row, read or unread.
		SQLiteDatabase database = BelteNexApplication.getInstance().getUserDataDatabase();
		if(database != null) {
			database.delete("notifications_inbox", null, null);
		}
	}

	/**
	 * This method is used to gets the  number of unread notifications 
	 * @return integer
	 */
	public static int getUnReadNotificationsCount() {
		SQLiteDatabase database = BelteNexApplication.getInstance().getUserDataDatabase();
		Cursor cursor = null;
		int unReadCount = 0;
		if(database != null) {
			// Counts rows whose read value is not 1. Under SQL comparison rules a NULL read value
			// is not counted.
			String selectQuery = "select count(*) from notifications_inbox where read != 1";
			cursor = database.rawQuery(selectQuery, null);
			if(cursor != null && cursor.getCount() > 0) {
				if(cursor.moveToFirst()) {
					do {
						unReadCount = cursor.getInt(0);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		return unReadCount;
	}

	/**
	 * This method is used to gets the notifications
	 * @return ArrayList<NotificationItemBean>
	 */
	public static ArrayList<NotificationItemBean> getNotifications() {
		// Each row becomes a bean, newest first by the text ordering described below. The list is
		// empty when there are no rows or no database.
		ArrayList<NotificationItemBean> arrNotifications = new ArrayList<NotificationItemBean>();
		SQLiteDatabase database = BelteNexApplication.getInstance().getUserDataDatabase();
		Cursor cursor = null;
		if(database != null) {
			// The date_string column holds epoch milliseconds as text; the day is taken from it in
			// seconds. Ordering it descending is a text comparison, which matches numeric order only
			// while all values have the same number of digits.
			String selectQuery = "select inbox_id, subject, read, date_string, persona_id, zipcode, " +
					"strftime('%Y%m%d', datetime(date_string / 1000, 'unixepoch', 'localtime'))" +
					" from notifications_inbox order by date_string desc";
			cursor = database.rawQuery(selectQuery, null);
			if(cursor != null && cursor.getCount() > 0) {
				String inboxId = "";
				String subject = "";
				int read = 0;
				String date_string = "";
				String persona_id = "";
				String zipcode = "";
				String data_date = "";
				String dateFromMillis = "";
				if(cursor.moveToFirst()) {
					do {
						inboxId = cursor.getString(0);
						subject = cursor.getString(1);
						read = cursor.getInt(2);
						date_string = cursor.getString(3);
						Trace.d(TAG, "Test Date::" + date_string);
						persona_id = cursor.getString(4);
						zipcode = cursor.getString(5);
						data_date = cursor.getString(6);
						Trace.d(TAG, "Test Date note::" + date_string);
						NotificationItemBean itemBean = new NotificationItemBean();
						itemBean.setInbox_id(inboxId);
						itemBean.setSubject(subject);
						if(read > 0) {
							itemBean.setRead(1);
						}
						else {
							itemBean.setRead(0);
						}
						itemBean.setDate_string(date_string);
						itemBean.setPersona_id(persona_id);
						itemBean.setZipcode(zipcode);
						itemBean.setData_date(data_date);
						// Flags the first row of each run of rows that share the same local day.
						// Since dateFromMillis starts empty, the first row is always flagged; rows
						// from days A, A, B get flags set, unset, set.
						if(!dateFromMillis.equalsIgnoreCase(data_date)) {
							itemBean.setDateFlag(1);
							dateFromMillis = data_date;
						}
						arrNotifications.add(itemBean);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			else if(cursor != null) {
				cursor.close();
			}
		}
		return arrNotifications;
	}

	/**
	 *  This method is used to mark all the notifications as read
	 */
	public static void markAllNotificationsAsRead() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("read", 1);
		SQLiteDatabase database = BelteNexApplication.getInstance().getUserDataDatabase();
		if(database != null) {
			// Only rows still at read = 0 are updated.
			long retVal = database.update("notifications_inbox", contentValues, "read= 0", null);
			if(retVal == -1) {
				BelteNexApplication.getInstance().sendLocalMessage(Message.obtain(null, 605));
			}
		}
	}

	/**
	 * 
	 * @param message_id
	 * @param json
	 */
	public static void processNotification(String message_id, String json) {

		JSONObject jsonObject;
		try {
			// Expects PersonId, a Timestamp, and ZipCodeGroups holding a JSON array whose first
			// element has ZipCode and a Preferences array of Index and Threshold pairs.
			jsonObject = new JSONObject(json);
			String strPersonId = jsonObject.optString("PersonId");
			String strTimeStamp = jsonObject.optString("Timestamp");
			Date dtBelteNex = new Date();
			Calendar calBelteNex = Calendar.getInstance();
			String substrTimeStamp = "";
			//Timestamp:"\/Date(1346215800000-0700)\/",
			if(strTimeStamp != null && !strTimeStamp.trim().equals("") && strTimeStamp.contains("(") && strTimeStamp.contains("-")) {

				substrTimeStamp =  strTimeStamp.substring(strTimeStamp.indexOf("(")+1, strTimeStamp.indexOf("-"));
				Trace.d(TAG, "substrTimeStamp::" + substrTimeStamp);
				Date dateTimeStamp = new Date(Long.parseLong(substrTimeStamp));
				calBelteNex.setTime(dateTimeStamp);
				dtBelteNex = calBelteNex.getTime();
				Trace.d(TAG, "dtBelteNex::" + dtBelteNex);
			}
			String strZipCodeGroups = jsonObject.optString("ZipCodeGroups");
			// ZipCodeGroups is read as a string and parsed again as an array.
			JSONArray jsonArray = new JSONArray(strZipCodeGroups);			
			//only the first zipcode group is used
			JSONObject jsobZipCodeGroups = jsonArray.optJSONObject(0);
			JSONArray jsonArray2 = jsobZipCodeGroups.optJSONArray("Preferences");

			ArrayList<AllergyIndexLevelBean> arrAllergies = new ArrayList<AllergyIndexLevelBean>();
            // Each preference becomes one bean whose level is the threshold parsed as an integer.
            for(int j=0;j<jsonArray2.length();j++) {
    			AllergyIndexLevelBean allergyIndexLevelBean = new AllergyIndexLevelBean();

            	String strIndex = "";
            	String strThreshold = "";
            	JSONObject jsobIndex = jsonArray2.optJSONObject(j);
            	strIndex = jsobIndex.optString("Index");
            	strThreshold = jsobIndex.optString("Threshold");
				allergyIndexLevelBean.setIndexName(strIndex);
				allergyIndexLevelBean.setIndexLevel(Integer.parseInt(strThreshold));
				// Dust thresholds are halved and rounded up, e.g. 5 becomes 3, 4 becomes 2 and 0
				// stays 0.
				if(strIndex.equalsIgnoreCase("dust")) {
					allergyIndexLevelBean.setIndexLevel((int) Math.ceil(Integer.parseInt(strThreshold)/(float)2));
				}
            	arrAllergies.add(allergyIndexLevelBean);
            }

			String strZipCode = jsobZipCodeGroups.optString("ZipCode");
			Trace.d(TAG, "dtBelteNex:" + dtBelteNex);
			// The message is stored before showTimeIntervalNotifications runs.
			saveNotifications(message_id, strPersonId, strZipCode, arrAllergies, dtBelteNex);
			showTimeIntervalNotifications();
		} catch (Exception e) {
			e.printStackTrace();
			Trace.d(TAG, "Failed to process the notificaitons");
		}
	}

	/**
	 *  This method is used to shows the time interval notifications
	 */
	private static void showTimeIntervalNotifications() {
		long lastDownloadSessionTimeStamp = 0L;
		// The stored timestamp is read as a long; when it is missing or empty, 0 is used.
		String timestamp = SharedPreferenceUtil.getStringFromSP(context, "download_to_timestamp");
		if(timestamp != null && timestamp.length() > 0) {
			lastDownloadSessionTimeStamp = Long.parseLong(timestamp);
		}
		long inteval = System.currentTimeMillis() - lastDownloadSessionTimeStamp;
		// When the difference from the current time exceeds 60, a message is posted to the
		// application's local handler. Otherwise the inbox screen is opened.
		if(inteval > 60) {
			BelteNexApplication.getInstance().sendLocalMessage(Message.obtain(null, 13));	
		}
		else {
			Intent notificationsIntent = new Intent(context, NotificationsActivity.class);			
			// The start goes through the application context rather than an activity, which
			// requires a new task.
			notificationsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(notificationsIntent);
		}
	}

	private static final String TAG = "NotificationManagerUtils";
	
	/* This method is used to show the Notification Footer Prompt
	 * @param WABaseActionBarActivity
	 */
	public static void showNotificationFooterPrompt(final WABaseActionBarActivity context) {
		try {
			// The activity passed in is used here, not the static context field it shadows. The
			// dialog is laid out full width and anchored to the bottom of the screen.
			final Dialog dialog = new Dialog(context, R.style.full_screen_dialog) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					setContentView(R.layout.push_notification_alert_display);
					this.getWindow().setGravity(Gravity.BOTTOM);
					this.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				}
			};
			dialog.show();
			// Dismisses the prompt after 5000 ms. Cancelling the timer ends its thread once the
			// one task has run.
			final Timer t = new Timer();
			t.schedule(						
					new TimerTask() {
						public void run() {								
							dialog.dismiss();
							t.cancel();
						}
					},
					5000L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *  This method is used to gets the message count for message ID
	 * @param message_id
	 * @return integer
	 */
	public static int getMessageCountForMessageID(String message_id) {
		int unReadCount = 0;
		SQLiteDatabase database = BelteNexApplication.getInstance().getUserDataDatabase();
		Cursor cursor = null;
		if(database != null) {
			// The message id is bound as a query argument rather than put into the SQL text.
			String selectQuery = "select count(*) from notifications_inbox where mid= ?";
			cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(message_id) });
			if(cursor != null && cursor.getCount() > 0) {
				if(cursor.moveToFirst()) {
					do {
						unReadCount = cursor.getInt(0);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		return unReadCount;
	}

	/**
	 *  This method is used to gets the maximum number of notifications
	 * @return integer
	 */
	public static int getMaxNotificationNumber() {
		int maxNumber = 0;
		SQLiteDatabase database = BelteNexApplication.getInstance().getUserDataDatabase();
		Cursor cursor = null;
		if(database != null) {
			// The next inbox id is one past the largest existing one, e.g. a maximum of 7 gives 8.
			String query = "select max(inbox_id) from notifications_inbox";
			cursor = database.rawQuery(query, null);
			if(cursor != null && cursor.getCount() > 0) {
				if(cursor.moveToFirst()) {
					do {
						maxNumber = cursor.getInt(0);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		// increase the value by 1 and send
		++maxNumber;
		return maxNumber;
	}

	/**
	 * This method is used to saves the notifications
	 * @param mid 
	 * @param personID 
	 * @param zipcode 
	 * @param arrAllergies 
	 * @param dtBelteNex
	 */
	public static void saveNotifications(String mid, String personID, String zipcode,
			ArrayList<AllergyIndexLevelBean> arrAllergies,Date dtBelteNex) {

		SQLiteDatabase database = BelteNexApplication.getInstance().getUserDataDatabase();
		// The id is computed before the insert, so it counts only rows already stored.
		int numberMaxNumber = getMaxNotificationNumber();
		// An unknown persona falls back to an empty bean, so the name look-ups below still have an
		// object to work on.
		PersonaBean personaBean = UserDataSQLHelper.getPersonaObjectForGivenId(personID);
		if(personaBean == null) {
			personaBean = new PersonaBean();
		}
		if (arrAllergies != null) {
			Trace.d(TAG, "before sorting arrAllergies::" + arrAllergies);
			// Collections.sort is stable, so after the second sort by level descending, equal
			// levels stay in alphabetical order. For example, tree 3, grass 2, dust 3 becomes dust
			// 3, tree 3, grass 2.
			Collections.sort(arrAllergies, new Comparator<AllergyIndexLevelBean>() {
				@Override
				public int compare(AllergyIndexLevelBean lhs,
						AllergyIndexLevelBean rhs) {
					return lhs.getIndexName().compareToIgnoreCase(rhs.getIndexName());
				}
			});
			Trace.d(TAG, "after sorting by indexname(asc) arrAllergies::" + arrAllergies);
			Collections.sort(arrAllergies, new Comparator<AllergyIndexLevelBean>() {
				@Override
				public int compare(AllergyIndexLevelBean lhs,
						AllergyIndexLevelBean rhs) {
					return lhs.getIndexLevel() > rhs.getIndexLevel() ? -1 : (lhs.getIndexLevel() < rhs.getIndexLevel() ) ? 1 : 0;
				}
			});
			Trace.d(TAG, "after sorting by indexlevel(desc) arrAllergies::" + arrAllergies);
		}

		ArrayList<AllergyIndexLevelBean> listAllergyIndexLevelBean = new ArrayList<AllergyIndexLevelBean>();
		String commaSeperatedIndexNames = "";
		int indexLevel = -1;
		// Merges consecutive entries with the same level into one bean whose name is comma-joined.
		// The example above becomes "dust, tree" at 3 and "grass" at 2.
		if(arrAllergies != null) {
			for (int j = 0; j < arrAllergies.size(); j++) {
				AllergyIndexLevelBean allergyIndexLevelBean = (AllergyIndexLevelBean) arrAllergies.get(j);
				if(allergyIndexLevelBean.getIndexLevel() != indexLevel) {
					indexLevel = allergyIndexLevelBean.getIndexLevel();
					commaSeperatedIndexNames = allergyIndexLevelBean.getIndexName();
					AllergyIndexLevelBean allergyIndexLevelBeanNew = new AllergyIndexLevelBean();
					allergyIndexLevelBeanNew.setIndexName(allergyIndexLevelBean.getIndexName());					
					allergyIndexLevelBeanNew.setIndexLevel(allergyIndexLevelBean.getIndexLevel());
					listAllergyIndexLevelBean.add(allergyIndexLevelBeanNew);
				}
				else {
					commaSeperatedIndexNames = commaSeperatedIndexNames + ", " + allergyIndexLevelBean.getIndexName();
					listAllergyIndexLevelBean.get(listAllergyIndexLevelBean.size() - 1).setIndexName(commaSeperatedIndexNames);						
				}				
			}
		}

		String levelSummary = "";
		String level = "";
		for (int j = 0; j < listAllergyIndexLevelBean.size(); j++) {
			AllergyIndexLevelBean allergyIndexLevelBean = (AllergyIndexLevelBean)listAllergyIndexLevelBean.get(j);
			String strIndex = allergyIndexLevelBean.getIndexName();
			if(j > 0) {
				levelSummary = levelSummary + ", ";
			}
			
			// Levels 0 to 5 map to coloured HTML words, from none up to extremely high.
			switch(allergyIndexLevelBean.getIndexLevel()) {
			case 0:
				level = "<font color='#d3d3d3'>none</font>";
				break;
			case 1:
				level = "<font color='#1CB7C2'>low</font>";
				break;
			case 2:
				level = "<font color='#80B727'>moderate</font>";
				break;
			case 3:
				level = "<font color='#F7C026'>high</font>";
				break;
			case 4:
				level = "<font color='#FB872F'>very high</font>";
				break;
			case 5:
				level = "<font color='#CC1553'>extremely high</font>";
			}
			
			// Continuing the example, this gives " dust, tree levels are high, grass levels are
			// moderate", with each level word in its colour markup.
			levelSummary = levelSummary + " " + strIndex + " levels are " + level;
		}

		String cityStateForPersonaIdZipCode = UserDataSQLHelper.getCityStateFromPersonaIdWithZipcode(personID, zipcode);
		// The zip code is shown when no city and state are stored for the persona and zip.
		if(cityStateForPersonaIdZipCode.trim().equals("")) {
			cityStateForPersonaIdZipCode = zipcode;
		}
		String strPersonName = BelteNexApplication.getInstance().getDashboardName(personaBean);
		// A dashboard name of one character or less is replaced by the persona's screen name.
		if(strPersonName.length() <= 1) {
			strPersonName = personaBean.getScreenName();
		}
		
		// The final text is the bold person name, the place, a dash, then the level summary.
		levelSummary = "<b>" + (strPersonName != null ? strPersonName : " ") + ":</b> " + cityStateForPersonaIdZipCode + " -" + levelSummary;
		
		ContentValues contentValues = new ContentValues();
		// Subject and content hold the same HTML. date and expiration_date both hold the message
		// time in milliseconds, and date_string holds it as text for ordering.
		contentValues.put("inbox_id", numberMaxNumber);
		contentValues.put("mid", mid);
		contentValues.put("subject", levelSummary);
		contentValues.put("content", levelSummary);
		contentValues.put("read", 0);
		contentValues.put("xid", mid);
		contentValues.put("persona_id", personID);
		contentValues.put("date", dtBelteNex.getTime());
		contentValues.put("expiration_date", dtBelteNex.getTime());
		contentValues.put("date_string", dtBelteNex.getTime() + "");
		contentValues.put("zipcode", zipcode);
		if(database != null) {
			long insertedRowId = database.insert("notifications_inbox", null, contentValues);
			Trace.d(TAG, "insertedRowId::" + insertedRowId);
			if(insertedRowId == -1) {
				BelteNexApplication.getInstance().sendLocalMessage(Message.obtain(null, 605));
			}
			// Trimming runs after every insert, so the inbox never holds more than 50 rows after a
			// save.
			notificationsHouseKeeping();
		}
	}

	/**
	 *  This method is used to delete old notifications from Inbox, keeping the latest 50
	 * @return void
	 */
	public static void notificationsHouseKeeping() {
		SQLiteDatabase database = BelteNexApplication.getInstance().getUserDataDatabase();
		if(database != null) {
			// Keeps the 50 rows with the largest date_string under text ordering, the same
			// ordering getNotifications uses, and deletes the rest.
			int isOldRowsDeleted = database.delete("notifications_inbox", "rowid not in ( select rowid from notifications_inbox" + 
					" order by date_string desc limit 50 )", null);
			Trace.d(TAG, "Is old notifications deleted or not:: " + isOldRowsDeleted);
		}
	}
	
	/**
	 *  This method is used to cancels all notifications
	 * @return void
	 */
	public static void cancelNotifications() {
		final NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has posted. Alarms stay registered.
		nm.cancelAll();
	}
}
