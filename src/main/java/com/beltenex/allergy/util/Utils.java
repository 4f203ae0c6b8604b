/*
 * Unrelated static helpers covering string trimming and comma-list conversion, timestamp and
 * date-range arithmetic, file and stream copying, and Fahrenheit-to-Celsius conversion. Others
 * build mail intents, one with a report file attached, parse cookie strings into shared
 * preferences, and show a generic error dialog. The mail builders call
 * BelteNexUtils.getVersionDetails, which also refreshes the Constants version fields. File helpers
 * print or log IO failures and carry on. copy and copyStreamData are the exceptions: they pass
 * IOException to the caller.
 */
package com.beltenex.allergy.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.Html;

import androidx.core.content.FileProvider;

import com.beltenex.allergy.R;
import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergylib.util.Trace;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.UUID;

public class Utils {

	protected static final String TAG = "Utils";

	/**
	 * Returns the system's status bar height in pixels.
	 *
	 * @param context
	 *            {@link android.content.Context Context}
	 * @return status bar height in pixels
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		// The dimension id is looked up by name in the "android" package. A result of 0 means no
		// such resource, and the height stays 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

		if(resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
			}

		return result;
	}

	/**
	 * The result is never longer than length. A longer string keeps length-3 characters plus
	 * "...", so ("pollen count", 8) gives "polle...". With length 1 to 3 there is no room for
	 * dots, so ("pollen", 3) gives "pol". A length of 0 or less returns the string untouched.
	 */
	public static String getEllipsizedString(String string, int length) {
		if (string == null) {
			return null;
		}

		if ((length <= 0))
			return string;

		if (string.length() > length) {

			final boolean doesStringExceedMaxEllipsisLength = length > 3;
			if (doesStringExceedMaxEllipsisLength) {
				int ellipsisPosition = length - 3;
				return string.substring(0, ellipsisPosition) + "...";
			} else {
				return string.substring(0, length);
			}
		}

		return string;
	}

	/**
	 * Appends "," after every element, then cuts the final comma: ["a","b"] gives "a,b". A null
	 * element becomes "null". A null or empty list gives "".
	 */
	public static String createCommaSeperatedStringFromArray(ArrayList<String> dataArray) {
		if (dataArray != null && dataArray.size() > 0) {
			StringBuilder idList = new StringBuilder();
			for (String id : dataArray) {
				idList.append(id + ",");
			}

			if (idList.toString().length() > 0) {
				return idList.toString().substring(0, idList.toString().length() - 1);
			}
		}
		return "";
	}

	/**
	 * Inverse of the join above. split(",") drops trailing empty pieces but keeps leading ones:
	 * "a,b," gives [a, b], while ",a" gives ["", "a"]. Pieces are not trimmed. Null or blank input
	 * gives an empty list.
	 */
	public static ArrayList<String> createALFromCommaSeperatedString(String dataArray) {
		ArrayList<String> arrayList = new ArrayList<String>();
		if (dataArray != null) {
			if (!dataArray.trim().equals("")) {
				String[] arrayA = dataArray.split(",");
				for (String data : arrayA) {
					arrayList.add(data);
				}
			}
		}
		return arrayList;
	}

	/**
	 * A seconds timestamp (any string shorter than 13 chars) gets "000" appended: "1700000000"
	 * gives "1700000000000". Null is treated as "", giving "000".
	 */
	public static String getMillisecondsFromTimeStampString(String dateTime) {
		String millSeconds = null;
		if (dateTime == null) {
			dateTime = "";
		}

		if (dateTime.length() < 13) {
			millSeconds = dateTime + "000";
		} else {
			millSeconds = dateTime;
		}
		return millSeconds;
	}

	/**
	 * Returns true at once if anything already exists at the path, whether or not it matches
	 * isFolderPath. For a file, parent folders are created first and that result is ignored;
	 * createNewFile then decides the outcome. An IOException is printed and gives false.
	 */
	public static boolean createFolderOrFile(String path, boolean isFolderPath) {
		File dir = new File(path);
		if (!dir.exists()) {
			try {
				if (isFolderPath) {
					return dir.mkdirs();
				} else {
					File directory = dir.getParentFile();
					directory.mkdirs();
					return dir.createNewFile();
				}

			} catch (IOException ieo) {
				ieo.printStackTrace();
			}
		} else {
			return true;
		}
		return false;
	}

	public static String getFileNameFromPath(String path) {
		// Takes the text after the last '/', or the whole path when there is none: "a/b/c.db"
		// gives "c.db", and "a/" gives "".
		int startIndex = path.lastIndexOf('/');
		startIndex = startIndex == -1 ? 0 : startIndex + 1;
		return path.substring(startIndex);
	}

	public static void launchmail(String mailTo, final Context context) {

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mailTo});

		// The cast requires context to be an Activity. Each getVersionDetails call also rewrites
		// the Constants version fields.
		final Activity activity = ((Activity) context);
		emailIntent.putExtra(
				android.content.Intent.EXTRA_SUBJECT,
				"Android Feedback: BelteNex Allergy v" + BelteNexUtils.getVersionDetails(activity));
		emailIntent.putExtra(
				android.content.Intent.EXTRA_TEXT,
				Html.fromHtml("<br /><br /> -------------------------------------- <br />Android > BelteNex Allergy App v"
						+ BelteNexUtils.getVersionDetails(activity)));
		context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}

	/**
	 * Returns the available space in MB under the storage directory.
	 */
	public static long getAvailableSpaceInMB() {
		final long SIZE_MB = 1024 * 1024;
		long availableSpace = -1L;
		StatFs stat = new StatFs(Environment.getStorageDirectory().getPath());
		// Free bytes are free blocks times block size, multiplied as long to avoid int overflow.
		// Integer division then truncates to whole MB: 1000 blocks of 4096 bytes is 4,096,000
		// bytes, which gives 3.
		availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
		return (availableSpace / SIZE_MB);
	}

	public static void feedbackReport(final Activity activity, final String report) {
		// The work runs on the UI thread because it may start an activity or show a dialog. A null
		// report does nothing at all. Otherwise the report is written to a temp file in the app's
		// external Downloads files folder and attached through the FileProvider. The mail is then
		// sent with the version in both subject and body.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (report != null) {
					final Intent emailIntent = new Intent(Intent.ACTION_SEND);
					//set flag to give temporary permission to external app to use your FileProvider
					emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					emailIntent.putExtra(Intent.EXTRA_EMAIL,
							new String[]{"feedback@support.example"});
					String mailSubject = "Android Feedback: BelteNex Allergy v"
							+ BelteNexUtils.getVersionDetails(activity);
					String mailText = "<br /><br /> -------------------------------------- <br />Android > BelteNex Allergy App v"
							+ BelteNexUtils.getVersionDetails(activity);
					// Any exception while creating, writing or sharing the temp file is logged.
					// The mail still goes out, only without EXTRA_STREAM.
					try {

						Uri uri = null;
						//use this as temp file storage
						File tempFile = File.createTempFile("feedReport", ".txt", activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
						//write the report to the file
						FileWriter fw = null;
						try {
							fw = new FileWriter(tempFile);
						} catch (IOException ioe) {
							ioe.printStackTrace();
						}
						try {
							fw.append(report);
							fw.flush();
						} catch (IOException ioe) {
							ioe.printStackTrace();
						} finally {
							closeQuietly(fw);
						}

						// get a URI for the file to pass in to the intent
						String applicationId = activity.getApplicationContext().getPackageName();
						// The authority is the package name plus ".fileprovider". getUriForFile
						// succeeds only if a FileProvider with that exact authority covers the
						// file's folder.
						uri = FileProvider.getUriForFile(activity, applicationId + ".fileprovider", tempFile);
						emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

					} catch (Exception e) {
						Trace.e("Utls", "Failed to attach feedback file");

					}

					emailIntent.putExtra(Intent.EXTRA_SUBJECT,
							mailSubject);
					emailIntent.setType("message/rfc822");
					emailIntent.putExtra(
							android.content.Intent.EXTRA_TEXT,
							Html.fromHtml(mailText));

					// Checks for a matching activity first, since startActivity with no handler
					// throws. When none exists, a titled alert with a single OK button is shown
					// instead.
					boolean isIntentFeedbackSupported = (activity.getPackageManager()
							.queryIntentActivities(emailIntent, 0)
							.size() > 0);

					if (isIntentFeedbackSupported) {
						activity.startActivity(emailIntent);

					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								activity);
						alert.setTitle("Sorry for the incovenience caused");
						alert.setPositiveButton("OK", null);
						alert.create().show();
					}
				}
			}

		});
	}

	public static void copyDBtoSDCard(final String fileFromPath, final String fileToPath) {

	}

	/**
	 * Streams are closed whether the copy succeeds or read or write throws.
	 */
	public static void copy(File inputFile, File outputFile) throws IOException {
		InputStream in = new FileInputStream(inputFile);
		try {
			// The output is opened inside the outer try, so the input stream is still closed if
			// opening the output file fails.
			OutputStream out = new FileOutputStream(outputFile);
			try {
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public static void copyBitmapToPath(String path, Bitmap bitMap) {
		// Writes the raw pixel bytes of the bitmap to the file
		FileOutputStream outStream = null;
		try {

			outStream = new FileOutputStream(path);
			// The file gets the bare pixel buffer and no header. Its size equals getByteCount, and
			// width, height and pixel config are needed to read it back.
			ByteBuffer byteBuffer = ByteBuffer.allocate(bitMap.getByteCount());
			bitMap.copyPixelsToBuffer(byteBuffer);
			byte[] bytearray = byteBuffer.array();

			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outStream);
			bufferedOutputStream.write(bytearray);
			bufferedOutputStream.flush();
			bufferedOutputStream.close();
			outStream.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Covers the path where writing throws before the explicit closes run. When those
			// closes have already run, closing again has no further effect on a FileOutputStream.
			closeQuietly(outStream);
		}
	}

	/**
	 * Closes the stream, if there is one; a failure to close is only logged.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes ownership of both streams, but closes them only after a full copy. If read or write
	 * throws, both stay open for the caller to close.
	 */
	public static void copyStreamData(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	/**
	 * Lowercases everything, then uppercases the first letter at the start or after whitespace,
	 * '.' or an apostrophe: "o'NEIL st.john" gives "O'Neil St.John". Digits neither reset nor use
	 * up the flag, so "3rd ave" gives "3Rd Ave".
	 */
	public static String capitalizeEveryWordFirstLetter(String str) {
		boolean check = false;
		char[] chars = str.toLowerCase().toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (!check && Character.isLetter(chars[i])) {
				chars[i] = Character.toUpperCase(chars[i]);
				check = true;
			} else if (Character.isWhitespace(chars[i]) || chars[i] == '.' || chars[i] == '\'') {
				check = false;
			}

		}
		return String.valueOf(chars);
	}


	/**
	 * Returns date string in particular format
	 *
	 * @param date
	 * @param format
	 */
	public static String getFormattedDate(Date date, String format) {
		// A new formatter is built on each call, in the device's default locale, so month and day
		// names follow the device language.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
		return simpleDateFormat.format(date);
	}

	/**
	 * Returns current date string in particular format
	 *
	 * @param format
	 */
	public static String getFormattedCurrentDate(String format) {
		return getFormattedDate(Calendar.getInstance().getTime(), format);
	}


	/**
	 * Only an empty ".nomedia" file is created, which Android media scanning treats as a sign to
	 * skip the folder. The folder must already exist; otherwise createNewFile throws and the error
	 * is only printed.
	 */
	public static void createNoMediaDirectory(final String path) {
		try {

			Trace.e(
					TAG,
					"Create .nomedia txt file in App folder  ");
			File file = new File(path + File.separator + ".nomedia");
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns UUID string.
	 */
	public static String generateUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Returns the list of dates one day apart between both the dates. If end date is before start date, returns a list of dates decremented by one day until it reaches end date.
	 * Dates are sorted in descending order
	 *
	 * @param startDate
	 * @param endDate
	 */
	public static ArrayList<Date> obtainRangeOfDatesBetweenTwoDates(Date startDate, Date endDate) {

		// If either date is null, the result is empty. Equal start and end also give an empty
		// list, because neither loop runs and the end-date step below needs at least one entry.
		ArrayList<Date> datesRangeArr = new ArrayList<Date>();

		if (startDate != null && endDate != null) {
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(startDate);

			// Steps one day at a time from startDate and stops before reaching endDate, so the end
			// day is often left out. Start day 1 at 00:00 and end day 3 at 00:00 collect day 1 and
			// day 2.
			if (calendar.getTime().before(endDate)) {
				// Iterate until the end date is reached
				while (calendar.getTime().before(endDate)) {
					datesRangeArr.add(calendar.getTime());
					// Increment day
					calendar.add(Calendar.DATE, 1);
				}
			} else if (calendar.getTime().after(endDate)) {
				// Iterate until the end date is reached
				while (calendar.getTime().after(endDate)) {
					datesRangeArr.add(calendar.getTime());
					// Decrement day
					calendar.add(Calendar.DATE, -1);
				}
			}
			// adding end date if not added by loop
			try {
				// Compares only the yyyyMMdd calendar day of the last collected date with
				// endDate's day, and appends endDate, with its own time, when they differ. In the
				// example above this adds day 3. With the end at day 3 noon instead, the loop
				// already collects day 3 at 00:00, so nothing is appended.
				if (datesRangeArr.size() > 0) {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
					Calendar c = Calendar.getInstance();
					c.setTime(datesRangeArr.get(datesRangeArr.size() - 1));
					String dateStr1 = formatter.format(c.getTime());
					Trace.d(TAG, "dateStr1::" + dateStr1);
					Date date1 = formatter.parse(dateStr1);
					Trace.d(TAG, "date1::" + date1);
					Calendar c2 = Calendar.getInstance();
					c2.setTime(endDate);
					String dateStr2 = formatter.format(c2.getTime());
					Trace.d(TAG, "dateStr2::" + dateStr2);
					Date date2 = formatter.parse(dateStr2);
					Trace.d(TAG, "date2::" + date2);
					int result = date1.compareTo(date2);
					if (result != 0) {
						datesRangeArr.add(endDate);
					}

				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			Trace.d(TAG, "datesRangeArr befor sorting::"+datesRangeArr);
			// Sorts newest first, so both the forward and backward branches return the same order.
			Collections.sort(datesRangeArr, new Comparator<Date>() {
				@Override
				public int compare(Date lhs, Date rhs) {
					return rhs.compareTo(lhs);
				}
			});
			Trace.d(TAG, "datesRangeArr befor sorting::"+datesRangeArr);
		}
		return datesRangeArr;

	}

	public static int convertToCelcius (double temperature){
			int  convent_temperature;
			// Uses (F-32)×5/9 rounded up by ceil, not to nearest: 100°F gives 37.78, then 38, and
			// 33°F gives 0.56, then 1. For 31°F, ceil of -0.56 is -0.0, which the range check
			// makes non-negative before the int cast.
			double dummy =(Math.ceil( (temperature-32) * (0.5555555555555556))) ;
			if (dummy <= 0 && dummy > -1 ) {
				dummy = Math.abs (dummy);
			}
			convent_temperature = (int) Math.ceil(dummy);
			return  convent_temperature;
	}

	/**
	 * Saves the auth cookie and reg id from the cookie string in shared preferences
	 */

	public static void updateRegIDinSP (Activity activity, String cookie){
		// Splits the cookie on ';' and keeps the text after the first '=' of each part naming
		// WBMD_AUTH or WBMD_MB9. "WBMD_AUTH=abc" stores "abc" as the auth cookie. A part with no
		// '=' is stored whole, since indexOf gives -1 and the substring starts at 0. The MB9 value
		// is lowercased before being saved as the reg id. A part naming both only updates the auth
		// value.
		if (cookie != null) {
			String[] splitstring = cookie.split(";");
			if(splitstring != null && splitstring.length > 0){
				for (String str : splitstring) {
					if (str.contains("WBMD_AUTH")){
						String authKey  = str.substring(str.indexOf("=") + 1);
						Trace.d(TAG,"WBMD_AUTH::authKey saved");
						SharedPreferenceUtil.saveStringInSP(BelteNexApplication.getInstance(), "SHAREDPREFERENCE_AUTH_COOKIE",authKey);
					}else if (str.contains("WBMD_MB9")){
						String regid  = str.substring(str.indexOf("=") + 1);
						Trace.d(TAG,"WBMD_MB9::regid::"+regid);
						SharedPreferenceUtil.saveStringInSP(activity, "SHARED_PREFERENCE_REG_ID" ,regid.toLowerCase());
					}
				}
			}
		}
	}

	public static void showErrorDialog(final Context context){
		try {
			final AlertDialog.Builder alert = new AlertDialog.Builder(
					context);
			alert.setTitle(context.getString(R.string.something_went_wrong));
			alert.setMessage(context.getString(R.string.there_was_a_problem_loading_data)+"\n"+context.getString(R.string.check_your_internet_and_try_again));
			alert.setPositiveButton(context.getString(R.string.ok_text), null);
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					alert.create().show();
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
