/*
 * Static Android helpers on top of Utils for version name, email, connectivity, view backgrounds,
 * screen metrics, file download and SQLite database checks. The methods share no state. The
 * download and database checks reach the app directory and context through the BelteNexApplication
 * singleton, so the application must already be created.
 */
package com.beltenex.allergy.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergylib.util.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class AndroidAPIUtils extends Utils {

    public static String getVersionName(Context context,Class<?> cls)
    {
        try {
            // The ComponentName only yields the package that cls belongs to; that package's
            // version name is returned, or null when the package manager cannot find it.
            ComponentName comp = new ComponentName(context, cls);
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            return pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    protected static void launchGmail(String msg, String subject, String email, Context context)
    {
        // One recipient, the subject and the HTML message as styled text are sent through a
        // chooser, so the user picks the app.
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("plain/text");
        share.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ email});
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg));
        context.startActivity(Intent.createChooser(share, "Send mail..."));

    }
	
	/**
	 * This method is use to check internet connectivity.
	 * 
	 * @param context application context
	 */
	public static boolean isOnline(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);		
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();		
		// No active network gives false; a network that is still connecting already counts as
		// online.
		return networkInfo != null && networkInfo.isConnectedOrConnecting();	
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static void setViewBackGroundWithDrawable(View view, Drawable background) {
		// setBackground exists only from API 16, so older devices use the deprecated call; this
		// branch is why both lint warnings are suppressed.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(background);
		} else {
			view.setBackground(background);
		}
	}

	@SuppressLint("NewApi") public static String getDeviceResolution(Activity activity)
	{
		Display display =activity.getWindowManager().getDefaultDisplay();
		String deviceResolution = "";
		Point size = new Point();
		// The result is width, an upper-case X, then height in pixels, e.g. "1080X1920"; getSize
		// needs API 13, so older devices use the deprecated getWidth and getHeight.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			display.getSize(size);
			deviceResolution =""+size.x+"X"+size.y;
		} else
		{
			deviceResolution = ""+display.getWidth()+"X"+display.getHeight();
		}
		return deviceResolution;
	}

	/**
	 * Returns 0 for a natural or upside-down rotation, 1 otherwise.
	 */
	public static int getOrientation(Context context)
	{
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int rotatation = windowManager.getDefaultDisplay().getRotation();

		if(rotatation == Surface.ROTATION_0 || rotatation == Surface.ROTATION_180)
			return 0;
		else
			return 1;
	}

	public static float convertPixelsToDp(float px,Context context){
		float dpi = context.getResources().getDisplayMetrics().densityDpi;
		// 160 dpi is the baseline where 1 px equals 1 dp; at 480 dpi the divisor is 3, so 300 px
		// gives 100 dp.
		float result = px/(dpi/160);
		return result;
	}
	
	/**
	 * This method is use to download Images.
	 */
	@SuppressWarnings("deprecation")
	public static boolean downloadDrawable(String imageUrl) {
		boolean imageSaved = false;
		// A null or blank URL returns true at once, without any network or file work.
		if(null==imageUrl ||imageUrl.trim().equals("")){
			return true;
		}
		try {
			Trace.d("Utils", "Starting Connection");
			URL url = new URL(imageUrl);
			URLConnection urlConnection = url.openConnection();
			// The connection opens before the file is prepared, so a bad or unreachable URL throws
			// and returns false before any file work.
			urlConnection.connect();
			Trace.d("Utils", "Connection Created Successfully");
			String fileName = Utils.getFileNameFromPath(imageUrl);
			// The file keeps the name from the URL path inside the app directory, so URLs ending
			// in the same name overwrite one file.
			final String filePath = BelteNexApplication.getInstance().getAppDirectory() + File.separator+fileName;
			boolean fileCreated=Utils.createFolderOrFile(filePath, false);
			Trace.d("Utils", "filePath is : "+filePath);
			InputStream is = urlConnection.getInputStream();
			try {
			Trace.d("Utils", "InputStream created Successfully");
			
			// Bytes are copied only if createFolderOrFile succeeded; otherwise the input is still
			// closed and false is returned.
			if(fileCreated){
				FileOutputStream fos = new FileOutputStream(filePath);
				try {
	            byte[] buffer = new byte[1024];
	            int bufferLength = 0; //used to store a temporary size of the buffer
	
	            /* Read bytes to the Buffer until there is nothing more to read(-1). */   
	            while ( (bufferLength = is.read(buffer)) != -1 ) 
	            {
	                fos.write(buffer, 0, bufferLength);
	            }
	            fos.flush();
				} finally {
	            fos.close();
				}
			}
			} finally {
			is.close();
			}
			imageSaved = fileCreated;
		} catch (IOException e) {
			Trace.d("Utils", "downloadDrawable Ex::"+e);
		}
		return imageSaved;
	}

	/**
	 * Only checks that the file exists in the app's database directory; the database is neither
	 * opened nor validated.
	 */
	public static boolean isDatabaseExists(String dbName){
		boolean bExists;
		File dbPath = BelteNexApplication.getInstance().getApplicationContext().getDatabasePath(dbName);

		if(dbPath.exists()) {
			bExists = true;
			Trace.i("Utils", dbName + "found...");
		} else {
			bExists = false;
			Trace.i("Utils", dbName + "not found...");
		}
		return bExists;
	}

	public static boolean isDatabaseExistsAndNotCorrupted(String dbName){
		SQLiteDatabase db = null;
		boolean bExists = false;

		try {
			String myPath = BelteNexApplication.getInstance().getApplicationContext().getDatabasePath(dbName).getPath();
			// Opening read-write without a create flag throws SQLiteException when the file is
			// missing or cannot be opened, which leaves db null.
			db = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) {
			// database doesn't exist yet or can't be opened.
			e.printStackTrace();
		}

		if (db != null)
			db.close();

		// The database is closed at once; the result only records whether opening succeeded.
		bExists = (db != null ? true : false);
		return bExists;
	}
	
}
// vi:ts=4:sw=4:et
