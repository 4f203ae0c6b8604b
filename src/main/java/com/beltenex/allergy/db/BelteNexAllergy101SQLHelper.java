package com.beltenex.allergy.db;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.dashboard.AllergyTypeDataBean;
import com.beltenex.allergy.util.UserSettings;
import com.beltenex.allergy.wa.allergy.WAAllergyName;
import com.beltenex.allergy.wa.model.WAAllergenHelper;
import com.beltenex.allergy.wa.model.WAWeatherData;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.AllergyArticleDataBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Static access to the allergies 101 content database (beltenex_allergies_101.db in the app
 * folder): allergy_master, remote_library_content, feed and tip_feed. Every method opens the file
 * itself; callers of getBelteNex101AllergyDatabase close what they get.
 */
public class BelteNexAllergy101SQLHelper {

	private static final String TAG = "BelteNexAllergy101SQLHelper";

	/** Content shown outside the library (dashboard tip, notification detail). */
	private static final String CONTENT_ASSET_TYPES = "('Tip','Factoid','Quiz','Video')";

	private static final String CONTENT_COLUMNS = "asset_title, asset_type, dctm_id, url, ifnull(metrics_id,''), ifnull(topic_id,''), ifnull(secondary_topic_id,''), ifnull(relevance_code,''), ifnull(section,''), ifnull(subsection,''), allergy_type, content_copy";

	/**
	 * Opens the 101 database read-write; a null name means beltenex_allergies_101.db. Returns null
	 * when the file is missing, empty or cannot be opened.
	 */
	public static SQLiteDatabase getBelteNex101AllergyDatabase(String dbName) {
		String name = (dbName != null) ? dbName : AllergySQLHelper.ALLERGY_1O1_DATABASE;
		String dbPath = BelteNexApplication.getInstance().getAppDirectory() + "/" + name;
		File dbFile = new File(dbPath);
		if (!dbFile.isFile() || dbFile.length() == 0) {
			Trace.d(TAG, "no db at " + dbPath);
			return null;
		}
		try {
			return SQLiteDatabase.openDatabase(dbPath, null,
					SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
			Trace.e(TAG, "open " + dbPath, e);
			return null;
		}
	}

	public static boolean doesFeedTableExist() {
		return doesTableExist(AllergySQLHelper.FEED_TABLE);
	}

	public static boolean doesRemoteLibraryTableExist() {
		return doesTableExist(AllergySQLHelper.REMOTE_LIBRARY_CONTENT);
	}

	private static boolean doesTableExist(String tableName) {
		SQLiteDatabase db = getBelteNex101AllergyDatabase(null);
		if (db == null) {
			return false;
		}
		boolean exists = false;
		try {
			Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
					new String[] { tableName });
			exists = cursor.getCount() > 0;
			cursor.close();
		} catch (SQLiteException e) {
			Trace.e(TAG, "table check " + tableName, e);
		} finally {
			db.close();
		}
		Trace.d(TAG, "table " + tableName + " exists::" + exists);
		return exists;
	}

	/**
	 * One entry per watched allergen of the selected persona (all five when none is watched), each
	 * a map with "value" (the level) and "allergyObject" (an AllergyTypeDataBean named from
	 * allergy_master, with today's level from the weather map), highest level first. Null without
	 * weather data.
	 */
	public static ArrayList<TreeMap<String, Object>> getAllergyObjectArray(Activity activity, TreeMap<String, Object> weatherMap) {
		if (weatherMap == null) {
			return null;
		}
		ArrayList<String> watched = UserDataSQLHelper.getAllergiesofUser(UserSettings.singleton(activity).getSelectedPersonaId());
		if (watched != null) {
			watched = BelteNexApplication.getInstance().getWatchablePersonaAllergyTypes(watched);
		}
		if (watched == null || watched.isEmpty()) {
			watched = new ArrayList<String>();
			Collections.addAll(watched, "5", "7", "3", "8", "6");
		}

		WAWeatherData weather = WAWeatherData.parseServerResult(activity, weatherMap);
		Map<String, AllergyTypeDataBean> beans = new HashMap<String, AllergyTypeDataBean>();
		beans.put("3", weather.getMold());
		beans.put("5", weather.getDust());
		beans.put("6", weather.getTree());
		beans.put("7", weather.getGrass());
		beans.put("8", weather.getRagweed());

		Map<String, String> names = getAllergyNames(watched);
		ArrayList<TreeMap<String, Object>> allergyObjects = new ArrayList<TreeMap<String, Object>>();
		for (String allergyType : watched) {
			AllergyTypeDataBean bean = beans.get(allergyType);
			if (bean == null) {
				continue;
			}
			if (names.get(allergyType) != null) {
				bean.setAllergyTypeName(names.get(allergyType));
			}
			// Pollen levels come as numbers only (1-5 scale); dust already has its level name.
			if (bean.getAllergyLevelName() == null || bean.getAllergyLevelName().trim().length() == 0) {
				bean.setAllergyLevelName(WAAllergenHelper.getTextForAllergyLevel(bean.getAllergyLevelValue(), WAAllergyName.UNKNOWN, false));
			}
			TreeMap<String, Object> map = new TreeMap<String, Object>();
			map.put("value", bean.getAllergyLevelValue());
			map.put("allergyObject", bean);
			allergyObjects.add(map);
		}

		Collections.sort(allergyObjects, new Comparator<TreeMap<String, Object>>() {
			@Override
			public int compare(TreeMap<String, Object> map1, TreeMap<String, Object> map2) {
				return (Integer) map2.get("value") - (Integer) map1.get("value");
			}
		});
		Trace.d(TAG, "allergyObjects::" + allergyObjects);
		return allergyObjects;
	}

	/**
	 * allergy_type to allergy_name from allergy_master; empty when the database is missing.
	 */
	private static Map<String, String> getAllergyNames(ArrayList<String> allergyTypes) {
		Map<String, String> names = new HashMap<String, String>();
		SQLiteDatabase db = getBelteNex101AllergyDatabase(null);
		if (db == null || allergyTypes.isEmpty()) {
			if (db != null) {
				db.close();
			}
			return names;
		}
		StringBuilder placeholders = new StringBuilder("?");
		for (int i = 1; i < allergyTypes.size(); i++) {
			placeholders.append(",?");
		}
		try {
			Cursor cursor = db.rawQuery("SELECT allergy_type, allergy_name FROM " + AllergySQLHelper.ALLERGY_101_TABLE
					+ " WHERE allergy_type IN (" + placeholders + ")", allergyTypes.toArray(new String[allergyTypes.size()]));
			while (cursor.moveToNext()) {
				names.put(cursor.getString(0), cursor.getString(1));
			}
			cursor.close();
		} catch (SQLiteException e) {
			Trace.e(TAG, "allergy names", e);
		} finally {
			db.close();
		}
		return names;
	}

	/**
	 * The dashboard tip: a random tip or factoid with copy text for the watched allergen with the
	 * highest level today, or for the general allergy type (1) when there is none or it has no tip.
	 */
	public static AllergyArticleDataBean getContentDriverContent(Activity activity, TreeMap<String, Object> weatherMap) {
		String allergyType = "1";
		ArrayList<TreeMap<String, Object>> allergyObjects = getAllergyObjectArray(activity, weatherMap);
		if (allergyObjects != null && !allergyObjects.isEmpty()) {
			allergyType = "" + ((AllergyTypeDataBean) allergyObjects.get(0).get("allergyObject")).getAllergyIDType();
		}
		SQLiteDatabase db = getBelteNex101AllergyDatabase(null);
		if (db == null) {
			return null;
		}
		String query = "SELECT " + CONTENT_COLUMNS + " FROM " + AllergySQLHelper.REMOTE_LIBRARY_CONTENT
				+ " WHERE allergy_type = ? AND asset_type IN ('Tip','Factoid') AND length(ifnull(content_copy,'')) > 0"
				+ " ORDER BY RANDOM() LIMIT 1";
		AllergyArticleDataBean content = null;
		try {
			content = readContent(db.rawQuery(query, new String[] { allergyType }));
			if (content == null && !allergyType.equals("1")) {
				content = readContent(db.rawQuery(query, new String[] { "1" }));
			}
		} catch (SQLiteException e) {
			Trace.e(TAG, "content driver", e);
		} finally {
			db.close();
		}
		Trace.d(TAG, "content driver for type " + allergyType + "::" + content);
		return content;
	}

	/**
	 * A random tip, factoid, quiz or video of the allergy type not shown yet, marked as shown;
	 * when all were shown, the type starts over.
	 */
	public static AllergyArticleDataBean getUnusedContentForAllergyType(Activity activity, int allergyId) {
		SQLiteDatabase db = getBelteNex101AllergyDatabase(null);
		if (db == null) {
			return null;
		}
		String[] args = new String[] { "" + allergyId };
		String where = "allergy_type = ? AND asset_type IN " + CONTENT_ASSET_TYPES;
		String query = "SELECT " + CONTENT_COLUMNS + " FROM " + AllergySQLHelper.REMOTE_LIBRARY_CONTENT
				+ " WHERE " + where + " AND article_shown = 0 ORDER BY RANDOM() LIMIT 1";
		AllergyArticleDataBean content = null;
		try {
			content = readContent(db.rawQuery(query, args));
			if (content == null) {
				db.execSQL("UPDATE " + AllergySQLHelper.REMOTE_LIBRARY_CONTENT + " SET article_shown = 0 WHERE " + where, args);
				content = readContent(db.rawQuery(query, args));
			}
			if (content != null) {
				db.execSQL("UPDATE " + AllergySQLHelper.REMOTE_LIBRARY_CONTENT + " SET article_shown = 1 WHERE dctm_id = ?",
						new String[] { content.getFileName() });
			}
		} catch (SQLiteException e) {
			Trace.e(TAG, "unused content", e);
		} finally {
			db.close();
		}
		Trace.d(TAG, "unused content for type " + allergyId + "::" + content);
		return content;
	}

	/**
	 * Reads the first row of a CONTENT_COLUMNS query and closes the cursor.
	 */
	private static AllergyArticleDataBean readContent(Cursor cursor) {
		AllergyArticleDataBean content = null;
		if (cursor.moveToFirst()) {
			content = new AllergyArticleDataBean();
			content.setTitle(cursor.getString(0));
			content.setDocType(cursor.getString(1));
			content.setFileName(cursor.getString(2));
			content.setUrl(cursor.getString(3));
			content.setMetrics_id(cursor.getString(4));
			content.setTopic_id(cursor.getString(5));
			content.setSecondary_topic_id(cursor.getString(6));
			content.setRelevanceCode(cursor.getString(7));
			content.setSection(cursor.getString(8));
			content.setSubsection(cursor.getString(9));
			content.setAllergyType(cursor.getString(10));
			content.setContentCopy(cursor.getString(11));
		}
		cursor.close();
		return content;
	}
}
