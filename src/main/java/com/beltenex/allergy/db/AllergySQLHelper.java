/*
 * Reads allergy reference data and article content from two SQLite files kept in the application's
 * directory: allergy.db, copied there from the APK assets, and the ALLERGY_1O1_DATABASE file,
 * which holds allergy_master, remote_library_content and feed. Most methods are static. Each opens
 * its database by path or through another helper's accessor, runs one or two raw queries, maps the
 * cursor rows into beans, and closes the cursor and the database it opened. A missing, empty or
 * unopenable file gives null or an empty result rather than an exception. The article picker keeps
 * state across calls in the article_shown column, and allergy type lists built from the user's
 * selections are pasted into SQL IN clauses.
 */
package com.beltenex.allergy.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.intake.AllergyBean;
import com.beltenex.allergy.personas.PersonaAllergyBean;
import com.beltenex.allergy.util.UserSettings;
import com.beltenex.allergy.util.Utils;
import com.beltenex.allergy.wa.allergy.WAAllergy;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.feed.WAFeedData;
import com.beltenex.allergy.wa.feed.WAFeedType;
import com.beltenex.allergylib.util.ApiConstants;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.AllergyArticleDataBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * An open helper named after allergy.db whose create and upgrade callbacks do no schema work. The
 * tables come with the database files themselves, and the static readers below open those files
 * directly by path.
 */
public class AllergySQLHelper extends SQLiteOpenHelper {

    private static int DATABASE_VERSION = 1;
    private static final String TAG = "AllergySQLHelper";

    public static final String ALLERGY_ID = "allergy_id";
    public static final String PARENT_ID = "parent_id";
    public static final String TYPE = "type";
	public static final String WATCHABLE = "watchable";

	public static final String ALLERGY_1O1_DATABASE = "beltenex_allergies_101.db";
	public static final String ALLERGY_DATA_DATABASE = "allergy.db";

	public static final String FEED_TABLE = "feed";
	public static final String TIP_FEED_TABLE = "tip_feed";

    public AllergySQLHelper(Context context) {
        super(context, ALLERGY_DATA_DATABASE, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,
			int oldVersion, int newVersion) {
	}

	/**
	 * Copies the bundled allergy.db asset over any existing file at the same path in the
	 * application directory. This is the file getAllergyDatabase later opens.
	 */
	public static void copyDbtoAppDirectory(Context context){
		String destPath = BelteNexApplication.getInstance().getAppDirectory();

		Trace.d(TAG, "db "+destPath);
		AssetManager assestMgr = BelteNexApplication.getInstance().getResources().getAssets();

		InputStream is = null;
		OutputStream os = null;
		try{
			is = assestMgr.open(ALLERGY_DATA_DATABASE);
			os = new FileOutputStream(destPath+"/"+ALLERGY_DATA_DATABASE);

			// Copies in 1 KB chunks and writes only the len bytes that each read filled.
			byte[] buff = new byte[1024];
			int len ;
			while((len=is.read(buff))>0){
				os.write(buff, 0, len);
			}
			os.flush();
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			Utils.closeQuietly(is);
			Utils.closeQuietly(os);
		}
	}

	/**
	 * Returns null until a non-empty allergy.db exists in the application directory, and also when
	 * opening it throws.
	 */
	public SQLiteDatabase getAllergyDatabase() {
		String currAppDirectory = BelteNexApplication.getInstance().getAppDirectory();
		String dbPath = currAppDirectory + "/" + ALLERGY_DATA_DATABASE;

		File dbFile = new File(dbPath);
		Trace.d(TAG, "db "+dbPath);
		if(!checkDbFile(dbFile)) {

			Trace.d(TAG, "db checkdb file");
			return null;
		}

		try {
			// Opens the file read-write. The caller owns the returned handle and must close it.
			SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null,
					SQLiteDatabase.OPEN_READWRITE);

			Trace.d(TAG, "db checkdb file db");
			return db;
		} catch (SQLiteException e) {
			Trace.e("Database Check", e.getMessage(), e);
		}

		return null;
	}
	
	/**
	 * A zero-length file counts as absent, for example one that FileOutputStream created before
	 * any bytes were written.
	 */
	private static boolean checkDbFile(File dbFile) {
		return dbFile.exists() && dbFile.isFile() && dbFile.length() != 0;
	}	


	/**
	 * Returns the rows whose parent_id equals parentID as beans with every field trimmed, or null
	 * (not an empty list) when nothing matches. The caller supplies the open database and keeps
	 * ownership of it; only the cursor is closed here.
	 */
	public static ArrayList<AllergyBean> getAllergyListFromDb(SQLiteDatabase allergyDB, String parentID) {
		Cursor cursor = null;
		ArrayList<AllergyBean> allergyList = null;
		try {
			String columns[] = { ALLERGY_ID, PARENT_ID, TYPE, WATCHABLE,SUB_TITLE };
			cursor = allergyDB.query(AllergySQLHelper.ALLERGY_TABLE, columns,
					PARENT_ID + " = ?", new String[] { parentID }, null,
					null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						allergyList  = new ArrayList<AllergyBean>();
						do {
							AllergyBean allergyBean = new AllergyBean();
							// getString returns null for a NULL column, so trim() throws. The
							// catch below swallows that, and the method returns the rows added
							// before that point.
							allergyBean.setAllergyID(cursor.getString(cursor.getColumnIndex(ALLERGY_ID)).trim());
							allergyBean.setParentID(cursor.getString(cursor.getColumnIndex(PARENT_ID)).trim());
							allergyBean.setTypeID(cursor.getString(cursor.getColumnIndex(TYPE)).trim());
							allergyBean.setWatchable(cursor.getString(cursor.getColumnIndex(WATCHABLE)).trim());
							allergyBean.setSubTitle(cursor.getString(cursor.getColumnIndex(SUB_TITLE)).trim());
							allergyList.add(allergyBean);
						} while (cursor.moveToNext());
					}
				}
			}
		} catch (Exception e) {
			 e.printStackTrace();
		} finally {
			if(cursor !=null)
				cursor.close();
		}

		return allergyList;
	}
	
	/**
	 * Column names of the allergy_master table, which holds per-type names, images, colour code
	 * and sort order.
	 */
	public static final String ALLERGY_NAME = "allergy_name";
	public static final String ALLERGY_TYPE = "allergy_type";
	public static final String COLOR_CODE = "color_code";
	public static final String ALLERGY_101_TABLE = "allergy_master";
	public static final String IMAGE_FILE_NAME = "image_file_name";
	public static final String ICON_FILE_NAME = "icon_file_name";
	public static final String SORT_ORDER = "sort_order";
	
	/**
	 * Lists every allergy_master row for display. The query marks each type as in or out of the
	 * selected persona's allergy list, but the returned beans do not carry that mark.
	 */
	public static ArrayList<Object> getAllergy101ListFromDb(Context context) {
		Cursor cursor = null;
		SQLiteDatabase allergyDB = getAllergy101Database();
		
		// Displaying allergy items based on patient selection
		ArrayList<PersonaAllergyBean> tempAllergiesArr = UserDataSQLHelper.getPersonaAllergiesFromPersonID(UserSettings.singleton(context).getSelectedPersonaId());
		Trace.d(TAG, "tempAllergiesArr " + tempAllergiesArr);
		// Default type list, used when the selected persona has no allergy rows.
		String strSearch = "14, 15, 1, 2";
		if(tempAllergiesArr!=null && tempAllergiesArr.size()>0) {
			// 13 and 12 are masked so that the single-digit replacements below leave them untouched
			strSearch = tempAllergiesArr.get(tempAllergiesArr.size()-1).getAllergyStringValue();
			strSearch = strSearch.replace("13","X");
			strSearch = strSearch.replace("12","Y");
			strSearch = strSearch.replace("2", "2,1");
			strSearch = strSearch.replace("3", "3,1");
			strSearch = strSearch.replace("6", "6,1");
			strSearch = strSearch.replace("7", "7,1");
			strSearch = strSearch.replace("8", "8,1");
			strSearch = strSearch.replace("Y","12");
			strSearch = strSearch.replace("X","13");

			if(strSearch == null )
				strSearch = "14, 15, 1, 2";

			Trace.d(TAG, "strSearch:"+strSearch);
		}
		
		// The two halves tag rows with a constant 1 or 2 for in or not in strSearch, and UNION
		// drops exact duplicate rows. The result is ordered by sort_order only, so matching types
		// are not moved ahead. strSearch is pasted unquoted and must be a comma-separated list of
		// numbers.
		String sqlStatement = "select allergy_type, allergy_name, image_file_name, icon_file_name, color_code, 1, sort_order from "+ ALLERGY_101_TABLE + " where "+ ALLERGY_TYPE + " in ( " + strSearch + " ) union "
				+ "select allergy_type, allergy_name, image_file_name, icon_file_name, color_code, 2, sort_order from "+ ALLERGY_101_TABLE + " where "+ ALLERGY_TYPE + " not in ( " + strSearch + " ) order by sort_order";

		Trace.d("SQL QUERY::STATEMENT", "SQL QUERY::STATEMENT::" + sqlStatement);

		String q1 = "select distinctbanner_image_name,asset_title, allergy_name ,dctm_id ,url ,ifnull(metrics_id ,'') ,if null(topic_id ,'') ,if null(secondary_topic_id ,'') ,if null(relevance_code ,'') ,if null(section ,'') ,if null(subsection ,'') ,allergy_master.allergy_typeFROMremote_library_content, allergy_masterwhereremote_library_content.allergy_type=allergy_master.allergy_typeandarticle_shown=0 anddctm_id<>''andasset_typelike'Article' andallergy_master.allergy_typein("
				+ "15, 1, 2" + ")";

		Trace.d("SQL QUERY::STATEMENT", "BannerAdImageQueryQUERY::STATEMENT::"
				+ q1);

		ArrayList<Object> tasks = null;
		try {
			// When the database could not be opened, allergyDB is null and this call throws. The
			// catch logs it and the method returns null.
			cursor = allergyDB.rawQuery(sqlStatement, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					if (cursor.getCount() > 0) {
						tasks = new ArrayList<Object>();

						do
						{
							// Only name, type, colour and the two file names are copied. The
							// in/out marker and sort_order are not read.
							AllergyArticleMaster allergyArticleMaster = new AllergyArticleMaster();
							allergyArticleMaster.setAllergyName((cursor.getString(cursor.getColumnIndex(ALLERGY_NAME))));
							
							allergyArticleMaster.setAllergyType((cursor.getString(cursor.getColumnIndex(ALLERGY_TYPE))));
							
							allergyArticleMaster.setColorCode((cursor.getString(cursor.getColumnIndex(COLOR_CODE))));
							
							allergyArticleMaster.setIconFileName((cursor.getString(cursor.getColumnIndex(ICON_FILE_NAME))));

							allergyArticleMaster.setImageFileName((cursor.getString(cursor.getColumnIndex(IMAGE_FILE_NAME))));
							
							tasks.add(allergyArticleMaster);
						} while (cursor.moveToNext());
					}												
				}
			}
		} catch (Exception e) {
			 e.printStackTrace();
		} finally {
			
			if(cursor !=null)
			cursor.close();
		}

		// Closes the handle this method opened itself, after the cursor.
		if(allergyDB != null)
			allergyDB.close();
		return tasks;
	}

	public static final String REMOTE_LIBRARY_CONTENT = "remote_library_content";
	public static final String SUB_CATEGORY = "subcategory";
	public static final String CATEGORY = "category";
	public static final String URL = "url";

	/**
	 * Returns the distinct non-blank categories for one allergy type in ROWID order. The result is
	 * null when the database is missing or no row matches, and an empty list when every matching
	 * category is null or blank.
	 */
	public static ArrayList<String> getArticlesForAllergyType(int allergyType){
		SQLiteDatabase allergyDB = getAllergy101Database();
		Cursor cursor = null;
		String query = "SELECT distinct category FROM "+ REMOTE_LIBRARY_CONTENT +" where allergy_type = "+ allergyType + " ORDER BY ROWID";
		ArrayList<String> articlesForAllergyType = null;
		if (allergyDB != null) {
			cursor = allergyDB.rawQuery(query, null);
			if(cursor != null){
				if(cursor.getCount() > 0) {
					articlesForAllergyType = new ArrayList<String>(); 
					if (cursor.moveToFirst()) {
						while (!cursor.isAfterLast()) {
							String articleCategory = cursor.getString(0);
							if(articleCategory!=null && !articleCategory.trim().equals("")){
								articlesForAllergyType.add(articleCategory);
							}
							cursor.moveToNext();
						}
					}
				}
				cursor.close();
			}
			allergyDB.close();
		}
		return articlesForAllergyType;
	}
	
	/**
	 * Always returns a list, which is empty when the database cannot be opened. allergyType is
	 * pasted into the SQL as written, while category and subcategory are bound as arguments.
	 */
	public static ArrayList<AllergyArticleDataBean> getArticlesForAllergyCategory(String allergyType, String allergyCategory, String allergySubCategory)
	{
		ArrayList<AllergyArticleDataBean> articlesForAllergyCategory = new ArrayList<AllergyArticleDataBean>();
		SQLiteDatabase allergyDB = getAllergy101Database();
		
		if (allergyDB != null) {
		
			String query;
			String query1;
			String[] queryArgs;
			String[] query1Args;
			// With a subcategory, only articles filed under that exact category and subcategory
			// are returned. Without one, the result is the category's articles whose subcategory
			// is null or only spaces, followed by one marker bean for each distinct non-blank
			// subcategory.
			if(allergySubCategory != null){
				//Select Articles from subcategory.
				query = "SELECT distinct asset_title, asset_type, dctm_id, url, ifnull(metrics_id,''), ifnull(topic_id,''), ifnull(secondary_topic_id,''), ifnull(relevance_code,''), ifnull(section,''), ifnull(subsection,''), allergy_type FROM remote_library_content"
						+" where "+ ALLERGY_TYPE +" = "+ allergyType +" and "+ CATEGORY +" = ? and "+ SUB_CATEGORY +" = ? ORDER BY ROWID";
				queryArgs = new String[] { allergyCategory, allergySubCategory };
				query1 = null;
				query1Args = null;
			}else{
				//Select Articles and subcategory.
				query = "SELECT distinct asset_title, asset_type, dctm_id,url, ifnull(metrics_id,''), ifnull(topic_id,''), ifnull(secondary_topic_id,''), ifnull(relevance_code,''), ifnull(section,''), ifnull(subsection,''), allergy_type FROM remote_library_content"
						+" where "+ ALLERGY_TYPE +" = "+ allergyType +" and "+ CATEGORY +" = ? and length(ltrim(rtrim(ifnull("+SUB_CATEGORY+",'')))) = 0 ORDER BY ROWID";
				queryArgs = new String[] { allergyCategory };
				query1 = "SELECT distinct "+ CATEGORY +", "+ SUB_CATEGORY +" FROM "+ REMOTE_LIBRARY_CONTENT +" where "+ ALLERGY_TYPE +" = "+ allergyType +" and "+ CATEGORY +" = ? and length(ltrim(rtrim(ifnull("+SUB_CATEGORY+",'')))) > 0 ORDER BY ROWID";
				query1Args = new String[] { allergyCategory };
			}
				
			Cursor cursor = allergyDB.rawQuery(query, queryArgs);

			if(allergySubCategory == null)
				Trace.d(TAG, "TEST"+query);

			if(cursor != null) {
				if(cursor.getCount() > 0) {
					// The indexes 0 to 10 follow the SELECT list order of both article queries, so
					// reordering columns there means changing these reads.
					cursor.moveToFirst();
					do {
						AllergyArticleDataBean allergyArticle = new AllergyArticleDataBean();
						String articleTitle = cursor.getString(0);
						String articleDocType = cursor.getString(1);
						String articleFilename = cursor.getString(2);
						String URL = cursor.getString(3);
						String metricsID = cursor.getString(4);
						String topicID = cursor.getString(5);
						String secondaryTopicID = cursor.getString(6);
						String relevanceCode = cursor.getString(7);
						String section = cursor.getString(8);
						String subSection = cursor.getString(9);
						String type = cursor.getString(10);
						
						allergyArticle.setDocType(articleDocType);
						allergyArticle.setFileName(articleFilename);
						allergyArticle.setTitle(articleTitle);
						allergyArticle.setUrl(URL);
						allergyArticle.setMetrics_id(metricsID);
						allergyArticle.setTopic_id(topicID);
						allergyArticle.setSecondary_topic_id(secondaryTopicID);
						allergyArticle.setRelevanceCode(relevanceCode);
						allergyArticle.setSection(section);
						allergyArticle.setSubsection(subSection);
						allergyArticle.setAllergyType(type);

						articlesForAllergyCategory.add(allergyArticle);

						
					} while(cursor.moveToNext());
					
					cursor.close();
					
				}
			}
			
			// Closes the cursor when the block above did not, which happens when the query
			// returned no rows.
			if(cursor != null && !cursor.isClosed())
				cursor.close();

			if(allergySubCategory == null)
			{
				cursor = allergyDB.rawQuery(query1, query1Args);
				
				if(cursor != null) {
					if(cursor.getCount() > 0) {
						cursor.moveToFirst();
						do {
							AllergyArticleDataBean allergyArticle = new AllergyArticleDataBean();
							// Marker beans carry docType SUBCATEGORY plus the category pair and no
							// article fields, and docType is the only thing telling them apart
							// from articles in the list.
							articlesForAllergyCategory.add(allergyArticle);
							String articleCategory = cursor.getString(0);
							String articleSubCategory = cursor.getString(1);
							
							allergyArticle.setDocType("SUBCATEGORY");						
							allergyArticle.setCategory(articleCategory);
							allergyArticle.setSubcategory(articleSubCategory);
							
						} while(cursor.moveToNext());
					}				
					cursor.close();
				}
			}
			allergyDB.close();
		}
		Trace.d("Bean Count:::", "Bean Count:::" + articlesForAllergyCategory.size());
		return articlesForAllergyCategory;
	}

	/**
	 * Searches local articles in three ranked passes, then appends a web-search link entry and
	 * removes articles with duplicate URLs. strSearch must not be null, because replace is called
	 * on it first.
	 */
	public static ArrayList<Object> searchArticles(String strSearch){
		ArrayList<Object> searches = new ArrayList<Object>();
		Cursor cursor = null;
		String webSearch = strSearch;
		// Doubles single quotes so the term fits inside the SQL string literals below; for
		// example, o'neil becomes o''neil. webSearch keeps the unescaped term for the web link.
		strSearch = strSearch.replace("'", "''");
		
		SQLiteDatabase allergyDB = BelteNexAllergy101SQLHelper.getBelteNex101AllergyDatabase(null);
		if (allergyDB != null) {
			// Ranked union: 1 = title prefix match, 2 = title contains, 3 = metadata contains
			String searchQuery = "SELECT distinct asset_title,asset_type, dctm_id, url, 1, "
					+ "ifnull(metrics_id,''), ifnull(topic_id,''), ifnull(secondary_topic_id,''), ifnull(relevance_code,''), ifnull(section,''), ifnull(subsection,''), allergy_type"
					+ " FROM remote_library_content"
					+ " where lower(asset_title) like '"+strSearch+"%%' "
					
					+" union "
					
					+ "SELECT distinct asset_title, asset_type, dctm_id,url, 2, "
					+ "ifnull(metrics_id,''), ifnull(topic_id,''), ifnull(secondary_topic_id,''), ifnull(relevance_code,''), ifnull(section,''), ifnull(subsection,''), allergy_type"
					+ " FROM remote_library_content"
					+ " where ( lower(asset_title) like '%%"+strSearch+"%%' and lower(asset_title) not like '"+strSearch+"%%' )"
					
					+" union "
					
					+ "SELECT distinct asset_title, asset_type, dctm_id, url, 3, "
					+ "ifnull(metrics_id,''), ifnull(topic_id,''), ifnull(secondary_topic_id,''), ifnull(relevance_code,'') , ifnull(section,''), ifnull(subsection,''), allergy_type"
					+ " FROM remote_library_content"
					+ " where lower("+ META_DATA+") like '%%"+strSearch+"%%' "
					
					+" ORDER BY 5";				
			
			// '%%' in a LIKE pattern is two wildcards in a row and matches the same as a single
			// '%'. Because the rank is part of each row, UNION keeps an article once for every
			// rank it qualifies for. A prefix title match that also hits metadata appears as rank
			// 1 and rank 3, and ORDER BY 5 puts rank 1 first.
			cursor = allergyDB.rawQuery(searchQuery, null);
			if(cursor != null){			
				if(cursor.getCount() > 0) {
					Trace.d("Count", "strSearch::"+strSearch+"::cursor count:"+cursor.getCount());
					if (cursor.moveToFirst()) {
						do {
							String articleTitle = cursor.getString(0);
							String articleDocType = cursor.getString(1);
							String articleFilename = cursor.getString(2);
							String URL = cursor.getString(3);
							// Index 4 holds the rank and is skipped.
							String metricsID = cursor.getString(5);
							String topicID = cursor.getString(6);
							String secondaryTopicID = cursor.getString(7);
							String relevanceCode = cursor.getString(8);
							String section = cursor.getString(9);
							String subSection = cursor.getString(10);
							String allergyType = cursor.getString(11);

							AllergyArticleDataBean allergyArticle = new AllergyArticleDataBean();
							allergyArticle.setDocType(articleDocType);
							allergyArticle.setFileName(articleFilename);
							allergyArticle.setTitle(articleTitle);
							allergyArticle.setUrl(URL.trim());
							allergyArticle.setMetrics_id(metricsID);
							allergyArticle.setTopic_id(topicID);
							allergyArticle.setSecondary_topic_id(secondaryTopicID);
							allergyArticle.setRelevanceCode(relevanceCode);
							allergyArticle.setSection(section);
							allergyArticle.setSubsection(subSection);
							allergyArticle.setAllergyType(allergyType);


							searches.add(allergyArticle);

						} while (cursor.moveToNext());

					}
					cursor.close();
				}
			}
			allergyDB.close();
		}

		// The close inside the block above only runs when rows were found, so this closes the
		// cursor in the zero-row case.
		if(cursor != null && !cursor.isClosed())
			cursor.close();
		// The link entry is appended after all local hits and uses the original term URI-encoded,
		// so it is always the last element.
		WebMDURLResultBean urlResultBean = new WebMDURLResultBean();
		urlResultBean.setUrlResult(ApiConstants.localUrl("https://www.m.beltenex.com/mobile-search/default.htm?query="+Uri.encode(webSearch)));
		urlResultBean.setUrlTitle("Search BelteNex.com");
		searches.add(urlResultBean);


		// Drop duplicate articles (same URL), keeping the first, best-ranked one
		ArrayList<Object> searchList = new ArrayList<Object>();
		// Always true, because the link entry was just added.
		if(searches.size()>0){
			HashMap<String, AllergyArticleDataBean> resultMap = new HashMap<String, AllergyArticleDataBean>();
			for(int i=0;i<searches.size();i++){
				if(searches.get(i) instanceof AllergyArticleDataBean) {
					AllergyArticleDataBean tempAllergyArticleDataBean = (AllergyArticleDataBean) searches.get(i);

					// Keys are getUrl() values. Since rows arrive in rank order, a URL that
					// appears again under a worse rank is skipped.
					if(resultMap.get(tempAllergyArticleDataBean.getUrl())==null){
						resultMap.put(tempAllergyArticleDataBean.getUrl(), tempAllergyArticleDataBean);
						searchList.add(searches.get(i));
						Trace.d("", ""+searches.get(i));
					}
				}
				else if(searches.get(i) instanceof WebMDURLResultBean)
				{
					// Non-article entries bypass the URL map, so the link entry survives and stays
					// last.
					searchList.add(searches.get(i));
				}
			}
		}

		Trace.d("Count", "strSearch::"+strSearch+"::search count:"+searchList.size());
		return searchList;
	}
	
	/**
	 * LIKE with a bound argument matches the id exactly, ignoring ASCII case, unless strDctmId
	 * contains % or _, which act as wildcards. Only the first row is read. The result is null when
	 * nothing matches or the database is unavailable, because the null handle throws inside the
	 * try.
	 */
	public static AllergyArticleDataBean getArticleDataForDctmid(String strDctmId){
		Cursor cursor = null;
		SQLiteDatabase allergyDB = getAllergy101Database();

		String sqlStatement = "select allergy_type, asset_title, url ," +
				"ifnull("+ METRICS_ID+" ,'') ,"+"ifnull("+ TOPIC_ID+" ,'') ," +
				"ifnull("+ SECONDARY_TOPIC_ID+" ,'') ,"+"ifnull("+RELEVANCE_CODE+" ,'') ," +
				"ifnull("+ SECTION+" ,'') ," + "ifnull("+SUBSECTION+" ,'') "   +
				"FROM "+ REMOTE_LIBRARY_CONTENT
				+" where "
				+ DCTM_ID +" like ?";
		
		
		Trace.d("SQL QUERY::STATEMENT", "SQL QUERY::STATEMENT::" + sqlStatement);
		AllergyArticleDataBean allergyArticle = null;
		try {
			cursor = allergyDB.rawQuery(sqlStatement, new String[] { strDctmId });
			if(cursor != null){			
				if(cursor.moveToFirst()){			
					if(cursor.getCount() > 0){
						allergyArticle = new AllergyArticleDataBean();

						String allergyType = cursor.getString(0);
						String articleTitle = cursor.getString(1);
						String URL = cursor.getString(2);
						String metricsID = cursor.getString(3);
						String topicID = cursor.getString(4);
						String secondaryTopicID = cursor.getString(5);
						String relevanceCode = cursor.getString(6);
						String section = cursor.getString(7);
						String subSection = cursor.getString(8);

						allergyArticle.setTitle(articleTitle);
						allergyArticle.setUrl(URL);
						allergyArticle.setMetrics_id(metricsID);
						allergyArticle.setTopic_id(topicID);
						allergyArticle.setSecondary_topic_id(secondaryTopicID);
						allergyArticle.setRelevanceCode(relevanceCode);
						allergyArticle.setSection(section);
						allergyArticle.setSubsection(subSection);
						allergyArticle.setAllergyType(allergyType);

					}												
				}
			}
		} catch (Exception e) {
			 e.printStackTrace();
		} finally {
			if(cursor !=null)
			cursor.close();
			if(allergyDB != null)
				allergyDB.close();
		}	


		
		return allergyArticle;		
	}

	public static final String ALLERGY_TABLE = "allergy";

	public static final String SUB_TITLE = "subtitle";

	public static final String DISPLAY_ORDER = "displayOrder";

	public static final String ASSET_TITTLE = "asset_title";
	public static final String META_DATA="metadata";
	public static final String DCTM_ID = "dctm_id";
	public static final String BANNER_IMAGE_NAME="banner_image_name";	

	public static final String ASSET_TYPE="asset_type";
	public static final String METRICS_ID="metrics_id";
	public static final String TOPIC_ID="topic_id";
	public static final String SECONDARY_TOPIC_ID="secondary_topic_id";

	public static final String RELEVANCE_CODE = "relevance_code";
	public static final String SECTION = "section";
	public static final String SUBSECTION = "subsection";
	public static final String ARTICLE_SHOWN = "article_shown";

	/**
	 * Picks one random article not yet shown for the user's selected allergy types and marks it
	 * shown. Returns null when the database is missing or no unshown article is left.
	 */
	public static AllergyArticleData getUnusedArticle(Context context) {
		ArrayList<AllergyArticleData> unusedArticles = new ArrayList<AllergyArticleData>();
		List<WAAllergy> selectedAllergies = WAUserDataSQLHelper.getSelectedAllergies();
		// For selected ids 2 and 12 this builds '2,12,', and the trailing comma is dropped below
		// to give '2,12'.
		StringBuilder allergyIds = new StringBuilder();
		Iterator<WAAllergy> iterator = selectedAllergies.iterator();
		while (iterator.hasNext()) {
			allergyIds.append(iterator.next().getAllergyId() + ",");
		}
		if (allergyIds.length() > 0) {
			allergyIds = allergyIds.deleteCharAt(allergyIds.length() - 1);
		}

		String strSearch;
		if (allergyIds != null && allergyIds.length() > 0) {
			// Continuing the example, this gives '14,15,2,1,12'. Here 14 and 15 are always
			// prepended, unlike the persona-based list in getAllergy101ListFromDb.
			strSearch = "14,15," + allergyIds.toString().replace("13", "X").replace("12", "Y").replace("2", "2,1").replace("3", "3,1").replace("6", "6,1")
					.replace("7", "7,1").replace("8", "8,1").replace("Y", "12").replace("X", "13");
			Trace.d(TAG, "strSearch:" + strSearch);
		} else {
			// Fallback when no allergies are selected.
			strSearch = " 15, 1, 2";
		}

		AllergyArticleData article = null;
		if (strSearch != null && !strSearch.equalsIgnoreCase("")) {
			String sqlStatement = prepareSqlStatemnt(strSearch);
			SQLiteDatabase allergyDB = getAllergy101Database();
			if (allergyDB != null) {
				Cursor cursor = allergyDB.rawQuery(sqlStatement, null);
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						unusedArticles = populateArrayList(cursor);
					}
					if (unusedArticles.size() > 0) {
						// Uniform pick over all unshown matches: with 4 candidates, the index is 0
						// to 3.
						int randomIndex = new Random().nextInt(unusedArticles.size());
						Trace.d(TAG, "allegry 101 Random no :" + randomIndex);
						article = unusedArticles.get(randomIndex);

						// Mark the picked article as shown so it is not offered again
						ContentValues values = new ContentValues();
						values.put(ARTICLE_SHOWN, Integer.valueOf(1));
						// The update goes through this handle, which getAllergy101Database opens
						// read-write.
						Trace.d(TAG, "updating the database with article_shown flag:affectedNoOfRows::"
								+ allergyDB.update(REMOTE_LIBRARY_CONTENT, values, DCTM_ID + " = ?",
								new String[] { article.getDctm_id() }));
					}
					// All articles used up: start over
					if (unusedArticles.size() <= 1) {
						// The size counts the pool before this pick, so this fires when the picked
						// article was the last unshown one. Because the reset runs after the
						// update, that article becomes unshown again too. The reset uses a second
						// handle opened by resetDatabaseFlag.
						resetDatabaseFlag();
					}
				}
				if (cursor != null)
					cursor.close();
				allergyDB.close();
			}
		}
		return article;
	}

	/**
	 * Expects the cursor on its first row and reads to the end, leaving it after the last row. The
	 * indexes follow prepareSqlStatemnt's SELECT list, and the allergy name column is stored
	 * through setAsset_type.
	 */
	private static ArrayList<AllergyArticleData> populateArrayList(Cursor cursor) {
		ArrayList<AllergyArticleData> articles = new ArrayList<AllergyArticleData>();
		while (!cursor.isAfterLast()) {
			AllergyArticleData article = new AllergyArticleData();
			String bannerImageName = cursor.getString(0);
			String assetTitle = cursor.getString(1);
			String allergyName = cursor.getString(2);
			String dctmId = cursor.getString(3);
			String url = cursor.getString(4);
			String metricsID = cursor.getString(5);
			String topicID = cursor.getString(6);
			String secondaryTopicID = cursor.getString(7);
			String relevanceCode = cursor.getString(8);
			String section = cursor.getString(9);
			String subSection = cursor.getString(10);
			String allergyType = cursor.getString(11);

			article.setAsset_type(allergyName);
			article.setDctm_id(dctmId);
			article.setAsset_title(assetTitle);
			article.setImageID(bannerImageName);
			article.setUrl(url);
			article.setMetrics_id(metricsID);
			article.setTopic_id(topicID);
			article.setSecondary_topic_id(secondaryTopicID);
			article.setRelevance_code(relevanceCode);
			article.setSection(section);
			article.setSubsection(subSection);
			article.setAllergy_type(allergyType);
			articles.add(article);
			cursor.moveToNext();
		}
		return articles;
	}

	/**
	 * Selects unshown rows with a non-empty dctm_id and asset type 'Article', joined to
	 * allergy_master for the name and limited to the given types. LIKE without wildcards compares
	 * 'Article' ignoring ASCII case, and strSearch goes into the IN list unquoted.
	 */
	private static String prepareSqlStatemnt(String strSearch) {
		return "SELECT distinct banner_image_name, asset_title, allergy_name, dctm_id, url, ifnull(metrics_id,''), ifnull(topic_id,''), ifnull(secondary_topic_id,''), ifnull(relevance_code,''), ifnull(section,''), ifnull(subsection,''), allergy_master.allergy_type"
				+ " FROM remote_library_content, allergy_master"
				+ " where remote_library_content.allergy_type=allergy_master.allergy_type"
				+ " and remote_library_content.article_shown = 0"
				+ " and remote_library_content.dctm_id <> ''"
				+ " and remote_library_content.asset_type like 'Article'"
				+ " and allergy_master.allergy_type in(" + strSearch + ")";
	}

	private static int PersonaWithKids() {
		SQLiteDatabase userDB = BelteNexApplication.getInstance().getUserDataDatabase();
		int count = 0;
		if (userDB != null) {
			// Personas younger than 13 years
			Cursor cursor = userDB.rawQuery("select count(*) from persona where ( ((julianday('now') - 2440587.5) * 86400.0 - dob) / (365 * 24 * 60 * 60) ) < 13",
					null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				count = cursor.getInt(0);
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Clears article_shown on every row, which makes the whole pool pickable again in
	 * getUnusedArticle.
	 */
	private static void resetDatabaseFlag() {
		SQLiteDatabase allergyDB = BelteNexAllergy101SQLHelper.getBelteNex101AllergyDatabase(ALLERGY_1O1_DATABASE);
		if (allergyDB != null) {
			allergyDB.execSQL("update remote_library_content set article_shown = 0");
			if (allergyDB.isOpen()) {
				allergyDB.close();
			}
		}
	}

	/**
	 * Returns null when the file is absent, empty or fails to open. OPEN_READWRITE is 0 and these
	 * flags set no read-only bit, so the handle is read-write. The caller must close it.
	 */
	public static SQLiteDatabase getAllergy101Database() {
		String dbPath = BelteNexApplication.getInstance().getAppDirectory() + "/" + ALLERGY_1O1_DATABASE;
		File dbFile = new File(dbPath);
		Trace.d(TAG, "db " + dbPath);
		if (!checkDbFile(dbFile)) {
			Trace.d(TAG, "db checkdb file");
			return null;
		}
		try {
			return SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
			Trace.d("Database Check", e.getMessage());
			return null;
		}
	}

	/**
	 * Returns the section column of the first row whose category matches allergyCategory, or ""
	 * when nothing matches or the database is unavailable. Quotes in the category are doubled to
	 * fit the literal, and LIKE without wildcards matches ignoring ASCII case.
	 */
	public static String getSubcategoryForAllergyCategory(int allergyType, String allergyCategory) {
		SQLiteDatabase allergyDB = BelteNexAllergy101SQLHelper.getBelteNex101AllergyDatabase(null);
		String category = allergyCategory.replaceAll("'", "''");
		String query = "SELECT section FROM remote_library_content where allergy_type = " + allergyType + " and category like '" + category
				+ "' LIMIT 1";
		if (allergyDB != null && category != null) {
			try {
				Cursor cursor = allergyDB.rawQuery(query, null);
				if (cursor != null) {
					// The early return closes both the cursor and the database before handing back
					// the value.
					if (cursor.getCount() > 0 && cursor.moveToFirst()) {
						String section = cursor.getString(0);
						cursor.close();
						allergyDB.close();
						return section;
					}
					cursor.close();
				}
			} catch (Exception e) {
				// Exceptions are only logged. Control falls through to close the database and
				// return "".
				e.printStackTrace();
			}
			allergyDB.close();
		}
		return "";
	}

	/**
	 * The article type takes feed rows whose type is not 'tips', and any other type takes the
	 * 'tips' rows. ORDER BY RANDOM() gives a fresh sample on each call, and a limit of 5 returns
	 * at most 5 rows. The result is always a list, empty when nothing matches or the database is
	 * missing.
	 */
	public static List<WAFeedData> getFeedObjectsForType(WAFeedType feedType, int limit) {
		List<WAFeedData> feeds = new ArrayList<WAFeedData>();
		SQLiteDatabase allergyDB = BelteNexAllergy101SQLHelper.getBelteNex101AllergyDatabase(ALLERGY_1O1_DATABASE);
		if (allergyDB != null) {
			Cursor cursor = allergyDB.rawQuery(feedType == WAFeedType.WAFeedTypeArticle
					? "SELECT id,title,articleDesc,dctmid,url,imageUrl from feed where type not like 'tips' ORDER BY RANDOM() limit ?"
					: "SELECT id,title,articleDesc,dctmid,url,imageUrl from feed where type like 'tips' ORDER BY RANDOM() limit ?",
					new String[] { "" + limit });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					WAFeedData feed = new WAFeedData();
					int feedId = cursor.getInt(0);
					String title = cursor.getString(1);
					String articleDesc = cursor.getString(2);
					String dctmId = cursor.getString(3);
					String articleUrl = cursor.getString(4);
					String imageName = cursor.getString(5);
					feed.setFeedId(feedId);
					feed.setTitle(title);
					feed.setArticleDesc(articleDesc);
					feed.setDctmid(dctmId);
					feed.setArticleUrl(articleUrl);
					feed.setImageName(imageName);
					// Each bean is tagged with the requested type, not with the row's own type
					// column.
					feed.setFeedType(feedType);
					feeds.add(feed);
				} while (cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();
			allergyDB.close();
		}
		return feeds;
	}

}
