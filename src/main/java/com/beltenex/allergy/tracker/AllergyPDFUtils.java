/*
 * Builds a one-page allergy summary from an inflated layout, renders that layout to a bitmap,
 * wraps the bitmap in a PDF and offers it through a share chooser. The constructor fills the fixed
 * level legend. generateReportView loads the tracked bad days, fills the header text and calls
 * calibrateSummaryData. That method draws the symptom bars and medication rows on the calling
 * thread, then starts a background task that posts zip and date pairs to the 30-day weather
 * service. When the task completes, it builds the pollen and dust pies, optionally adds a sponsor
 * image (downloading it if it is not cached), and then writes and shares the PDF. Fields such as
 * mPdfLayout, mDaysNum and the bar-scale values carry state between these steps, so
 * generateReportView must run before the task's callbacks read mDaysNum.
 */
package com.beltenex.allergy.tracker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.beltenex.adLibrary.util.Trace;
import com.beltenex.allergy.R;
import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.dashboard.AccuWeatherDataUtil;
import com.beltenex.allergy.db.UserDataSQLHelper;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.tracker.beans.SummaryFrequencyDataBean;
import com.beltenex.allergy.tracker.beans.WeatherTimeAndPlaceBean;
import com.beltenex.allergy.util.UserSettings;
import com.beltenex.allergy.util.Utils;
import com.beltenex.allergy.util.BelteNexUtils;
import com.beltenex.allergy.util.pdf.PDFWriter;
import com.beltenex.allergy.views.BelteNexPieChart;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.model.WATrackingDay;
import com.beltenex.allergylib.httputil.HttpUtils;
import com.beltenex.allergylib.util.ApiConstants;
import com.beltenex.allergylib.util.JsonUtils;
import com.beltenex.allergylib.webservices.beans.HttpResponseObject;
import com.beltenex.allergylib.webservices.beans.UpdateData;
import com.beltenex.allergylib.webservices.handlers.WeatherXmlHandler;
import com.beltenex.core.GetURLContentsTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one activity and its report layout; its fields pass values from the
 * synchronous layout steps to the background task's callbacks.
 */
public class AllergyPDFUtils {
	private final static String TAG = "AllergyPDFUtils";
	/**
	 * Converted with Html.fromHtml into the share intent's EXTRA_TEXT; as a static final it is
	 * built once at class initialisation, so the app URL is read at that moment.
	 */
	private static final String EMAIL_BODY = "<html>"
			+ "<p>Print or email your one-page BelteNex Allergy Summary to share it with your doctor or caregiver."
			+ "<br /><br />"
			+ "Based on Your Tracking, Your Personal Allergy Summary Contains:"
			+ "<br />&#8226; Number of Bad Days"
			+ "<br />&#8226; Allergy Forecast Breakdown"
			+ "<br />&#8226; Your Top Symptoms"
			+ "<br />&#8226; Frequency of Treatment(s)"
			+ "<br /><a href=" + BelteNexUtils.getAppUrl() + "><strong><br />Download BelteNex Allergy for Android</strong></a></p>"
			+ "<a href=\"https://play.google.com/store/apps/details?id=com.beltenex.allergy\">https://play.google.com/store/apps/details?id=com.beltenex.allergy</a>"
			+ "</html>";

	/**
	 * The activity supplies resources, the layout inflater, the progress dialog and the context
	 * for starting the chooser.
	 */
	private Activity mActivity;
	/**
	 * Root view that getBitmapFromPDFLayout renders; every report lookup goes through it except
	 * the symptom table and the medication list, which are found through the activity.
	 */
	private LinearLayout mPdfLayout;

	/**
	 * Replaced by each generateReportView call; its size is the reported bad-day count.
	 */
	private List<WATrackingDay> allergySummaryArr;
	/**
	 * Scratch list that each generateFrequencyData call replaces and identifyUniqueData appends
	 * to, so the two calls must not interleave.
	 */
	private List<SummaryFrequencyDataBean> uniqueFrequencyDataObjectArr;

	// constants
	private static final String KEY_ZIP_DATE = "zipDates";

	/**
	 * Keys of the per-type maps that proceedWithReportGeneration sorts: the type code, the summed
	 * tally and the display name.
	 */
	private static final String CHART_ORDER_TYPE_KEY = "CHART_ORDER_TYPE_KEY";
	private static final String CHART_ORDER_TALLY_KEY = "CHART_ORDER_TALLY_KEY";
	private static final String CHART_ORDER_TYPE_NAME_KEY = "CHART_ORDER_TYPE_NAME_KEY";

	/**
	 * Keys of the map built in generateReportView; of these, only the bad-day count is read back,
	 * in calibrateSummaryData.
	 */
	private static final String SUMMARY_DAYS_VALUE_KEY = "summary_days_value_key";
	private static final String SUMMARY_DATE_VALUE_KEY = "summary_date_value_key";
	private static final String SUMMARY_BAD_DAYS_VALUE_KEY = "summary_bad_days_value_key";
	/**
	 * Key of the Integer count in each frequency map; FREQUENCY_NAME_KEY holds the String name.
	 */
	private static final String INCREMENT_NAME_KEY = "increment_name_key";
	private static final String FREQUENCY_NAME_KEY = "frequency_name_key";

	/**
	 * Free pixel width in the first symptom row after its name and day-count views; set inside the
	 * global layout listener once the row has a width.
	 */
	private int mMaxBarWidth;
	/**
	 * Count of the most frequent symptom; bars are scaled against it so that the top symptom fills
	 * mMaxBarWidth.
	 */
	private int mMaxBarLevel;
	/**
	 * Window length from the last generateReportView call, reused for the date range in the email
	 * subject.
	 */
	private int mDaysNum;

	/**
	 * The legend is filled once here; generateReportView fills the parts that change per report.
	 */
	public AllergyPDFUtils(Activity act, LinearLayout pdfLayout) {
		mActivity = act;
		mPdfLayout = pdfLayout;
		preparePDFLayout();
	}

	/**
	 * this method will called only one time, when we created PDF layout<br>
	 * it will have all fixed components text, colors.<br>
	 * not dynamic components <br>
	 */
	private void preparePDFLayout() {
		// Each of the six legend includes holds a color swatch and a label, and each is filled
		// with the same find-and-set pattern.
		Resources res = mActivity.getResources();
		TextView color = (TextView) ((View) mPdfLayout.findViewById(R.id.custom_level_low)).findViewById(R.id.tv_allergy_level_color);
		TextView textView = (TextView) ((View) mPdfLayout.findViewById(R.id.custom_level_low)).findViewById(R.id.tv_allergy_level_text);
		color.setBackgroundColor(res.getColor(R.color.low));
		textView.setText(res.getText(R.string.low));

		color = (TextView) ((View) mPdfLayout.findViewById(R.id.custom_level_none)).findViewById(R.id.tv_allergy_level_color);
		textView = (TextView) ((View) mPdfLayout.findViewById(R.id.custom_level_none)).findViewById(R.id.tv_allergy_level_text);
		color.setBackgroundColor(res.getColor(R.color.none));
		textView.setText(res.getText(R.string.none));

		color = (TextView) ((View) mPdfLayout.findViewById(R.id.custom_level_moderate)).findViewById(R.id.tv_allergy_level_color);
		textView = (TextView) ((View) mPdfLayout.findViewById(R.id.custom_level_moderate)).findViewById(R.id.tv_allergy_level_text);
		color.setBackgroundColor(res.getColor(R.color.moderate));
		textView.setText(res.getText(R.string.moderate));

		color = (TextView) ((View) mPdfLayout.findViewById(R.id.custom_level_high)).findViewById(R.id.tv_allergy_level_color);
		textView = (TextView) ((View) mPdfLayout.findViewById(R.id.custom_level_high)).findViewById(R.id.tv_allergy_level_text);
		color.setBackgroundColor(res.getColor(R.color.high));
		textView.setText(res.getText(R.string.high));

		color = (TextView) ((View) mPdfLayout.findViewById(R.id.custom_level_veryhigh)).findViewById(R.id.tv_allergy_level_color);
		textView = (TextView) ((View) mPdfLayout.findViewById(R.id.custom_level_veryhigh)).findViewById(R.id.tv_allergy_level_text);
		color.setBackgroundColor(res.getColor(R.color.veryhigh));
		textView.setText(res.getText(R.string.very_high));

		color = (TextView) ((View) mPdfLayout.findViewById(R.id.custom_level_extremelyhigh)).findViewById(R.id.tv_allergy_level_color);
		textView = (TextView) ((View) mPdfLayout.findViewById(R.id.custom_level_extremelyhigh)).findViewById(R.id.tv_allergy_level_text);
		color.setBackgroundColor(res.getColor(R.color.extremelyhigh));
		textView.setText(res.getText(R.string.extremely_high));
	}

	/**
	 * this method supply allergy summary data to report <br>
	 * for two content. 1. how many bad days, 2.text information about bad days.<br>
	 * these values are manipulated dynamically.
	 * 
	 * @param pastDate
	 *            number of days covered by the summary
	 */
	public void generateReportView(int pastDate) {
		// Stored for sharePDF, which runs later on the task's callback.
		mDaysNum= pastDate;
		Date currentDate = new Date();
		
		Calendar calendar= Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - pastDate);

		// Only days the helper returns as non-empty with a bad mood are counted; the list also
		// feeds the bar charts and the weather request.
		allergySummaryArr = WAUserDataSQLHelper.getNonEmptyTrackingDaysWithBadMood(currentDate, pastDate);

		Map<String, String> calibrationMap = new HashMap<String, String>();

		// allergy summary values
		calibrationMap.put(SUMMARY_DAYS_VALUE_KEY, "" + pastDate);
		// Passing pastDate - 1 makes the range include today; for example, pastDate 30 starts 29
		// days back, giving 30 calendar days inclusive.
		calibrationMap.put(SUMMARY_DATE_VALUE_KEY, calculateDate(pastDate - 1));
		calibrationMap.put(SUMMARY_BAD_DAYS_VALUE_KEY, "" + allergySummaryArr.size());

		Resources resources = mActivity.getResources();
		String dayExtension = resources.getString(R.string.day_summary);
		String BadDayExtension = resources.getString(R.string.bad_day_supported);
		String BadDaysExtension = resources.getString(R.string.bad_days_supported);

		String dayText = pastDate + " " + dayExtension;
		String dayLabel = "";

		// Chooses the singular label only for exactly one day, so zero uses the plural.
		if (allergySummaryArr.size() == 1) {
			dayLabel = BadDayExtension;
		} else {
			dayLabel = BadDaysExtension;
		}

		String badDaysReported = allergySummaryArr.size() + " " + dayLabel;

		TextView dayTextView = (TextView) mPdfLayout.findViewById(R.id.tv_no_of_day_summary);
		dayTextView.setText(dayText);

		TextView badDaysReportedTextView = (TextView) mPdfLayout.findViewById(R.id.tv_no_of_bad_day_reported);
		badDaysReportedTextView.setText(badDaysReported);

		TextView yearTextView = (TextView) mPdfLayout.findViewById(R.id.tv_no_of_day_summary_dated);
		yearTextView.setText(calculateDate(pastDate - 1));

		// The remaining steps (bars, then the background weather request) take the map and the
		// same list.
		calibrateSummaryData(calibrationMap, allergySummaryArr);
	}

	/**
	 * return date range text from reduced days before today up to today
	 * 
	 * @param reducedDays
	 *            , no of days to option for which we want date
	 */
	private String calculateDate(int reducedDays) {
		// get calendar instance
		Calendar cal = Calendar.getInstance();
		// A lenient Calendar normalises a day-of-year below 1 into the previous year, so ranges
		// that cross the year boundary still resolve to a real date.
		cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) - reducedDays);
		// start date, reducedDays before today
		Date toDate = cal.getTime();
		// end date is today
		Date fromDate = new Date();
		// prepare Start display date format
		SimpleDateFormat simpleDateFromatforFrom = new SimpleDateFormat("MMM. d", Locale.getDefault());
		// Only the end date carries the year, so the result has the form "MMM. d - MMM. d, yyyy".
		SimpleDateFormat simpleDateFromatforTo = new SimpleDateFormat("MMM. d, yyyy", Locale.getDefault());
		String strStartDate = simpleDateFromatforFrom.format(toDate);
		String strEndtDate = simpleDateFromatforTo.format(fromDate);
		return strStartDate + " - " + strEndtDate;
	}

	/**
	 * this picks currant days values, form tracker dayHashObjectArr array
	 * calculate supported symptom, definition and incremented. display dynamic
	 * symptom view
	 */
	void calibrateSummaryData(Map<String, String> currentDayObjectHash, List<WATrackingDay> tDays) {
		// The count travels as a string in the map and is parsed back here; a missing key would
		// make parseInt fail.
		int currentBadDays = Integer.parseInt(currentDayObjectHash.get(SUMMARY_BAD_DAYS_VALUE_KEY));
		// The bars are drawn synchronously before the background request starts.
		generateBarCharts(tDays);

		Trace.d(TAG, "::: currentBadDays: " + currentBadDays);
		GetAccuWeatherDataof30Days accuWeatherDataof30Days = new GetAccuWeatherDataof30Days(tDays, currentBadDays);
		// From API 11 on, execute() runs tasks one at a time, so an explicit thread-pool executor
		// lets this request run alongside other tasks.
		if (Build.VERSION.SDK_INT >= 11) {
			accuWeatherDataof30Days.executeOnExecutor(
					AccuWeatherDataUtil.AccuWeatherDataAsyncTask.THREAD_POOL_EXECUTOR,
					new Void[0]);
		} else {
			accuWeatherDataof30Days.execute();
		}
	}
	
	/**
	 * Flattens the selected symptom and treatment names of every day, one entry per selection per
	 * day; map values are used and keys ignored, so each count equals the number of days a name
	 * was selected.
	 */
	void generateBarCharts(List<WATrackingDay> tDays){
		List<String> symptomsArr = new ArrayList<String>();
		List<String> medicationArr = new ArrayList<String>();

		for (int day = 0; day < tDays.size(); day++) {
			List<String> tempSymptomsArr = new ArrayList<String>(tDays.get(day).getSelectedSymptoms().values());
			for (int i = 0; i < tempSymptomsArr.size(); i++) {
				symptomsArr.add(tempSymptomsArr.get(i));
			}
			List<String> tempMedicationArr = new ArrayList<String>(tDays.get(day).getSelectedTreatments().values());
			for (int i = 0; i < tempMedicationArr.size(); i++) {
				medicationArr.add(tempMedicationArr.get(i));
			}
		}
		// Each call rebuilds the shared scratch list, but each returns its own list of maps, so
		// the symptom result survives the medication call.
		List<Map<String, Object>> sortedSymptomArr = generateFrequencyData(symptomsArr);
		List<Map<String, Object>> sortedMedicationAndTherapeyArr = generateFrequencyData(medicationArr);

		prepareSymptomsUI(sortedSymptomArr);
		prepareMedicationLayout(sortedMedicationAndTherapeyArr);

	}

	/**
	 * this methods will prepare dynamic symptom with levels, in left part of
	 * bad_day view<br>
	 * layout will create dynamically with data, prepared from generateFrequencyData() <br>
	 * after build component we need to calculate, how much space , available to show symptom edge level.<br>
	 * this will be achieved with respect layout refresh onwards.<br>
	 * when layout rendered , we will place left, name view, and right no_of_times view
	 * with gravity left, and right respectively. in between this region.<br>
	 * we put symptomLevel with relative layout, sized by prepareSymptomBar()
	 * 
	 * @param sortedSymptomData
	 *            symptoms sorted by number of days, highest first
	 */
	private void prepareSymptomsUI(List<Map<String, Object>> sortedSymptomData) {
		// removeAllViews clears the rows of any earlier report before the new ones are added.
		final TableLayout symptoms_list_layout = (TableLayout) mActivity.findViewById(R.id.tl_top_symptoms_list);
		symptoms_list_layout.removeAllViews();
		for (int index = 0; index < sortedSymptomData.size(); index++) {
			// Only the first five entries (indexes 0 to 4) are shown.
			if (index > 4) {
				break;
			}
			Map<String, Object> singleSymptom = sortedSymptomData.get(index);
			// The input is sorted highest first, so entry 0 sets the bar scale; every count is at
			// least 1, so the later division never divides by zero.
			if (index == 0) {
				mMaxBarLevel = (Integer) singleSymptom.get(INCREMENT_NAME_KEY);
			}
			int days = (Integer) singleSymptom.get(INCREMENT_NAME_KEY);
			String name = (String) singleSymptom.get(FREQUENCY_NAME_KEY);
			TableRow row_symptoms = (TableRow) mActivity.getLayoutInflater().inflate(R.layout.row_top_symptoms, null);
			TextView tv_symptom_days = (TextView) row_symptoms.findViewById(R.id.tv_pdf_days);
			TextView tv_symptom_name = (TextView) row_symptoms.findViewById(R.id.tv_pdf_symptom_name);
			// For example, 1 gives "1 Day" and 3 gives "3 Days".
			tv_symptom_days.setText(days + " Day" + ((days > 1) ? "s" : ""));
			tv_symptom_name.setText(name);
			symptoms_list_layout.addView(row_symptoms);
			// The count is kept on the row so prepareSymptomBar can size the bar after layout
			// without the data list.
			row_symptoms.setTag(days);

		}
		// With no symptoms there is no row to measure, so no listener is added and no bars are
		// sized.
		if(symptoms_list_layout.getChildCount() == 0){
			return;
		}
		// TableRow extends LinearLayout, so this cast holds for the first row.
		final LinearLayout firstTableLayoutArrowView = (LinearLayout) symptoms_list_layout.getChildAt(0);
		ViewTreeObserver vto = firstTableLayoutArrowView.getViewTreeObserver();

		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// The listener can fire before measurement; it returns without removing itself so
				// that a later pass with real widths does the sizing.
				if (symptoms_list_layout.getWidth() == 0 || firstTableLayoutArrowView.getWidth() == 0) {
					return;
				}
				TextView symptomName = (TextView) firstTableLayoutArrowView.findViewById(R.id.tv_pdf_symptom_name);
				TextView symptomDays = (TextView) firstTableLayoutArrowView.findViewById(R.id.tv_pdf_days);

				// For example, a 600 px row with a 200 px name and a 100 px day count leaves 300
				// px for bars.
				mMaxBarWidth = (int) (firstTableLayoutArrowView.getWidth() - symptomName.getWidth() - symptomDays
						.getWidth());
				prepareSymptomBar();

				// Removed after the first pass that has real widths, so the bars are sized once.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					symptoms_list_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					symptoms_list_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});

	}

	/**
	 * This will prepare symptom bar according to the measured relative width
	 */
	private void prepareSymptomBar() {
		TableLayout symptoms_list_layout = (TableLayout) mPdfLayout.findViewById(R.id.tl_top_symptoms_list);
		for (int index = 0; index < symptoms_list_layout.getChildCount(); index++) {
			TableRow row_symptom = (TableRow) symptoms_list_layout.getChildAt(index);
			Integer number_days = (Integer) row_symptom.getTag();
			// Integer arithmetic: 3 days with a top count of 6 and 300 px free gives 3 * 300 / 6 =
			// 150 px.
			int barWidth = number_days * mMaxBarWidth / mMaxBarLevel;
			// RelativeLayout params are used, so the level view must sit inside a RelativeLayout
			// in the row layout.
			RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(barWidth,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			((View) row_symptom.findViewById(R.id.view_pdf_symptom_level)).setLayoutParams(rowParams);
		}
	}

	/**
	 * this will include two layout each layout, included name and no of times
	 * medication_text and medication_times, left and right layout of one row
	 * 
	 * @param sortedMedicationAndTherapeyData
	 *            medications and treatments sorted by number of times, highest first
	 */
	private void prepareMedicationLayout(List<Map<String, Object>> sortedMedicationAndTherapeyData) {

		Map<String, Object> medication_1_hash = null;
		Map<String, Object> medication_2_hash = null;

		int no_of_items = 0;
		int medications_no_of_times = 0;
		String medication_text = "";

		LinearLayout medicationNameLayout;
		LinearLayout medicationTimesLayout;

		LinearLayout medications_layout = (LinearLayout) mActivity.findViewById(R.id.ll_pdf_medications_and_treatments);
		medications_layout.removeAllViews();
		// Steps by two because each row shows two entries; with the index > 5 break, only indexes
		// 0, 2 and 4 start rows, so at most three rows and six items appear.
		for (int index = 0; index < sortedMedicationAndTherapeyData.size(); index += 2) {
			if (index > 5) {
				break;
			}
			// collect two data
			medication_2_hash = null;

			medication_1_hash = sortedMedicationAndTherapeyData.get(index);
			// index + 1 is the position of the partner entry, taken only if it is below the list
			// size; for example, with 5 items the row at index 4 gets no partner.
			no_of_items = index + 1;
			// take the second item only if it is within the arrayList range
			if (no_of_items < sortedMedicationAndTherapeyData.size()) {
				medication_2_hash = sortedMedicationAndTherapeyData.get(index + 1);
			}

			// prepare row to populate data
			LinearLayout row_medications = (LinearLayout) mActivity.getLayoutInflater().inflate(
					R.layout.custom_medications_list_row_pdf, null);
			// Count and name of the left-hand entry of the row.
			medications_no_of_times = (Integer) medication_1_hash.get(INCREMENT_NAME_KEY);
			medication_text = (String) medication_1_hash.get(FREQUENCY_NAME_KEY);

			// first medication
			medicationNameLayout = (LinearLayout) row_medications.findViewById(R.id.include_medication_1);

			// The second include holds the right-hand entry, whatever its variable name suggests.
			medicationTimesLayout = (LinearLayout) row_medications.findViewById(R.id.include_medication_2);

			TextView tv_medication_name = (TextView) medicationNameLayout.findViewById(R.id.tv_pdf_medications_name);
			TextView tv_medication_no_of_times = (TextView) medicationNameLayout
					.findViewById(R.id.tv_pdf_medications_no_times);
			tv_medication_name.setText(medication_text);
			// For example, a count of 4 shows "4X".
			tv_medication_no_of_times.setText(medications_no_of_times + "X");

			if (medication_2_hash != null) {
				// second medication
				medications_no_of_times = (Integer) medication_2_hash.get(INCREMENT_NAME_KEY);
				medication_text = (String) medication_2_hash.get(FREQUENCY_NAME_KEY);

				tv_medication_name = (TextView) medicationTimesLayout.findViewById(R.id.tv_pdf_medications_name);
				tv_medication_no_of_times = (TextView) medicationTimesLayout.findViewById(R.id.tv_pdf_medications_no_times);
				tv_medication_name.setText(medication_text);
				tv_medication_no_of_times.setText(medications_no_of_times + "X");

			}else{
				// INVISIBLE rather than GONE keeps the empty half's space, so a lone entry keeps
				// the same width as the paired ones.
				medicationTimesLayout.setVisibility(View.INVISIBLE);
			}

			medications_layout.addView(row_medications);
		}
	}

	/**
	 * this pickup all the symptom and medication into a single array <br>
	 * This will calculated, unique array, with respect of increment
	 * 
	 * @param dataArr
	 *            names to count
	 * @return name and count maps, sorted by count, highest first
	 */
	List<Map<String, Object>> generateFrequencyData(List<String> dataArr) {
		// Counts names without regard to case and keeps the first-seen spelling; for example,
		// ["Sneezing", "sneezing", "Cough"] gives Sneezing 2 and Cough 1.
		List<Map<String, Object>> sortedArr = new ArrayList<Map<String, Object>>();
		// A fresh list on every call keeps counts from one category out of the next.
		uniqueFrequencyDataObjectArr = new ArrayList<SummaryFrequencyDataBean>();
		for (int i = 0; i < dataArr.size(); i++) {
			identifyUniqueData(dataArr.get(i));
		}

		for (int i = 0; i < uniqueFrequencyDataObjectArr.size(); i++) {
			SummaryFrequencyDataBean object = uniqueFrequencyDataObjectArr.get(i);
			Map<String, Object> objectHash = new HashMap<String, Object>();
			objectHash.put(FREQUENCY_NAME_KEY, object.getObjectName());
			objectHash.put(INCREMENT_NAME_KEY, object.getTrackedIncrement());
			sortedArr.add(objectHash);
		}

		// sorting array on the basis of incremented days
		Collections.sort(sortedArr, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> md1, Map<String, Object> md2) {
				// Sorts highest count first; counts are small positives, so subtraction cannot
				// overflow. Collections.sort is stable, so equal counts keep their first-seen
				// order.
				return ((Integer) md2.get(INCREMENT_NAME_KEY)) - ((Integer) md1.get(INCREMENT_NAME_KEY));
			}
		});
		return sortedArr;
	}

	/**
	 * Linear scan over the distinct names; a name is added only when none matches it without
	 * regard to case, so at most one entry is ever incremented.
	 */
	private void identifyUniqueData(String newData) {
		boolean isUniqueData = true;
		for (int i = 0; i < uniqueFrequencyDataObjectArr.size(); i++) {
			if (uniqueFrequencyDataObjectArr.get(i).getObjectName().equalsIgnoreCase(newData)) {
				isUniqueData = false; // object exist hence data should not be
										// unique
				int incrementedTime = uniqueFrequencyDataObjectArr.get(i).getTrackedIncrement() + 1;
				uniqueFrequencyDataObjectArr.get(i).setTrackedIncrement(incrementedTime);
			}
		}
		if (isUniqueData) {
			SummaryFrequencyDataBean aFrequecy = new SummaryFrequencyDataBean();
			aFrequecy.setObjectName(newData);
			aFrequecy.setTrackedIncrement(1);
			uniqueFrequencyDataObjectArr.add(aFrequecy);
		}
	}

	/**
	 * sends the zip code+dates data to server to get the ACCUWEATHER JSON response
	 * for pie chart.
	 */
	HttpResponseObject generateChart(List<WATrackingDay> tDays, int bDays) {
		// Builds "zip|date" pairs joined by commas with no trailing comma, for example
		// "z1|d1,z2|d2"; a null or empty list gives an empty string.
		String dynamicRequestString = "";
		for (int i = 0; tDays != null && i < tDays.size(); i++) {
			dynamicRequestString += tDays.get(i).getZipcode() + "|"
					+ AllergyTrackerSyncUtils.entryDateConvertion(tDays.get(i).getDate());
			if (i != tDays.size() - 1) {
				dynamicRequestString += ",";
			}
		}
		Trace.d(TAG, "::: dynamicRequestString: " + dynamicRequestString);

		HashMap<String, Object> requestParamsTemp = new HashMap<String, Object>();
		// setting all available values.
		requestParamsTemp.put("keys", "dust,grass,mold,tree,weed");
		requestParamsTemp.put(KEY_ZIP_DATE, dynamicRequestString);
		String jsonObject = JsonUtils.getJsonObject(requestParamsTemp, true).toString();
		// A blocking network call, made only from the task's doInBackground, off the UI thread.
		return HttpUtils.postHttpsUrlResponseWithCookies(ApiConstants.URL_ACCU_30_DAY_SERVICE, "", jsonObject,
				"application/json");
	}

	/**
	 * deserialize json and calculate tally and chart orders
	 * 
	 * @param jsonArray
	 *            per day weather data
	 */
	private void proceedWithReportGeneration(JSONArray jsonArray) {
		// Five parallel lists, one value per parsed day, that feed both the tallies and the pie
		// slices.
		ArrayList<Integer> dustArray = new ArrayList<Integer>();
		ArrayList<Integer> grassArray = new ArrayList<Integer>();
		ArrayList<Integer> moldArray = new ArrayList<Integer>();
		ArrayList<Integer> treeArray = new ArrayList<Integer>();
		ArrayList<Integer> weedArray = new ArrayList<Integer>();

		ArrayList<WeatherTimeAndPlaceBean> weather30DayBeanArr = new ArrayList<WeatherTimeAndPlaceBean>();
		// Each element is parsed in its own try; a malformed element is skipped as a whole, so the
		// five lists stay aligned.
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				WeatherTimeAndPlaceBean weather30DayBean = new WeatherTimeAndPlaceBean();

				// The reformatted date goes only into the bean; the charts below use only the
				// bean's numeric values.
				@SuppressLint("SimpleDateFormat")
				SimpleDateFormat sdf = new SimpleDateFormat("m/d/yyyy", Locale.getDefault());
				Date date = sdf.parse(jsonObject.getString("Date"));

				@SuppressLint("SimpleDateFormat")
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyymmdd", Locale.getDefault());
				weather30DayBean.setDisplayDate(sdf2.format(date));

				weather30DayBean.setZipCode(jsonObject.getString("ZipCode"));

				// Dust arrives as a number on a 0 to 10 scale, while the pollen types arrive as
				// descriptions mapped to numeric codes that addPie expects in 0 to 5.
				weather30DayBean.setDustVal(Integer.parseInt(jsonObject.getString("dust")));
				weather30DayBean.setGrassVal(WeatherXmlHandler.getNumericCodeForPollenDescription(jsonObject
						.getString("grass")));
				weather30DayBean.setMoldVal(WeatherXmlHandler.getNumericCodeForPollenDescription(jsonObject
						.getString("mold")));
				weather30DayBean.setTreeVal(WeatherXmlHandler.getNumericCodeForPollenDescription(jsonObject
						.getString("tree")));
				weather30DayBean.setWeedVal(WeatherXmlHandler.getNumericCodeForPollenDescription(jsonObject
						.getString("weed")));

				Trace.d(TAG, weather30DayBean.toString());

				weather30DayBeanArr.add(weather30DayBean);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// Copies each bean's values into the per-type lists in the same day order.
		for (int i = 0; i < weather30DayBeanArr.size(); i++) {
			WeatherTimeAndPlaceBean weather30DayBean = weather30DayBeanArr.get(i);
			dustArray.add(weather30DayBean.getDustVal());
			grassArray.add(weather30DayBean.getGrassVal());
			moldArray.add(weather30DayBean.getMoldVal());
			treeArray.add(weather30DayBean.getTreeVal());
			weedArray.add(weather30DayBean.getWeedVal());
		}

		// preparing user allergy
		// lets check which allergies are being watched
		//get persona_id of current user
		String personaId = UserSettings.singleton(mActivity).getSelectedPersonaId();
		ArrayList<String> watchedPersonaIds = new ArrayList<String>();// watched by current user
		ArrayList<Integer> allergyArr = new ArrayList<Integer>();
		
		//get allergies of the current user
		watchedPersonaIds = UserDataSQLHelper.getAllergiesofUser(personaId);
		
		//fetch watchable allergy types from them
		if (watchedPersonaIds != null){
			watchedPersonaIds = BelteNexApplication.getInstance().getWatchablePersonaAllergyTypes(watchedPersonaIds);
		}
		
		// With no result, all five types are charted; the codes follow the switch below: 3 mold, 5
		// dust, 6 tree, 7 grass, 8 weed.
		if (watchedPersonaIds!=null && watchedPersonaIds.size() != 0) {
			for (String personaIds : watchedPersonaIds) {
				// Each id must be a numeric string, or parseInt throws.
				allergyArr.add(Integer.parseInt(personaIds));
			}
		} else {
			// add all
			allergyArr.add(5);
			allergyArr.add(7);
			allergyArr.add(3);
			allergyArr.add(8);
			allergyArr.add(6);
		}

		// tallying
		int dust = tallyThreshold(dustArray, true);
		int grass = tallyThreshold(grassArray, false);
		int mold = tallyThreshold(moldArray, false);
		int tree = tallyThreshold(treeArray, false);
		int weed = tallyThreshold(weedArray, false);

		Trace.d(TAG, "\ndust: " + dust
				+ " \ngrass: " + grass
				+ " \nmold: " + mold
				+ " \ntree: " + tree
				+ " \nweed: " + weed);

		// One map per watched type, carrying its code, tally and name.
		ArrayList<HashMap<String, Object>> chartOrder = new ArrayList<HashMap<String, Object>>();
		for (int loop = 0; loop < allergyArr.size(); loop++) {
			HashMap<String, Object> eachChartOrder = new HashMap<String, Object>();
			switch ((int) allergyArr.get(loop)) {
			case 3:
				eachChartOrder.put(CHART_ORDER_TYPE_KEY, allergyArr.get(loop));
				eachChartOrder.put(CHART_ORDER_TALLY_KEY, mold);
				eachChartOrder.put(CHART_ORDER_TYPE_NAME_KEY, "Mold");
				break;
			case 5:
				eachChartOrder.put(CHART_ORDER_TYPE_KEY, allergyArr.get(loop));
				eachChartOrder.put(CHART_ORDER_TALLY_KEY, dust);
				eachChartOrder.put(CHART_ORDER_TYPE_NAME_KEY, "Dust");
				break;
			case 6:
				eachChartOrder.put(CHART_ORDER_TYPE_KEY, allergyArr.get(loop));
				eachChartOrder.put(CHART_ORDER_TALLY_KEY, tree);
				eachChartOrder.put(CHART_ORDER_TYPE_NAME_KEY, "Tree");
				break;
			case 7:
				eachChartOrder.put(CHART_ORDER_TYPE_KEY, allergyArr.get(loop));
				eachChartOrder.put(CHART_ORDER_TALLY_KEY, grass);
				eachChartOrder.put(CHART_ORDER_TYPE_NAME_KEY, "Grass");
				break;
			case 8:
				eachChartOrder.put(CHART_ORDER_TYPE_KEY, allergyArr.get(loop));
				eachChartOrder.put(CHART_ORDER_TALLY_KEY, weed);
				eachChartOrder.put(CHART_ORDER_TYPE_NAME_KEY, "Weed");
				break;
			}
			chartOrder.add(eachChartOrder);
		}

		// sort by alphabetical TYPE_NAME first
		Comparator<HashMap<String, Object>> comp = new Comparator<HashMap<String, Object>>() {
			@Override
			public int compare(HashMap<String, Object> hashMap1, HashMap<String, Object> hashMap2) {
				return hashMap1.get(CHART_ORDER_TYPE_NAME_KEY).toString()
					.compareTo(hashMap2.get(CHART_ORDER_TYPE_NAME_KEY).toString());
			}
		};

		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, Object>> chartOrderCloned = (ArrayList<HashMap<String, Object>>) chartOrder.clone();
		Collections.sort(chartOrderCloned, comp);

		// highest tally first
		Comparator<HashMap<String, Object>> tallyComp = new Comparator<HashMap<String, Object>>() {
			@Override
			public int compare(HashMap<String, Object> hashMap1, HashMap<String, Object> hashMap2) {

				// Tallies are stored as Integers and unboxed here.
				int hashMap1Tally = (int) hashMap1.get(CHART_ORDER_TALLY_KEY);
				int hashMap2Tally = (int) hashMap2.get(CHART_ORDER_TALLY_KEY);

				// Returns -1 when the first tally is larger, so the largest comes first.
				if (hashMap1Tally == hashMap2Tally) {
					return 0;
				} else if (hashMap1Tally > hashMap2Tally) {
					return -1;
				} else {
					return 1;
				}
			}
		};

		// sort by tally
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, Object>> chartOrderTallyCloned = (ArrayList<HashMap<String, Object>>) chartOrderCloned
				.clone();
		Collections.sort(chartOrderTallyCloned, tallyComp);

		// init layout
		LinearLayout parentLayout = (LinearLayout) mPdfLayout.findViewById(R.id.ll_pie_layout);
		// Earlier pies are removed before this report's pies are added.
		parentLayout.removeAllViews();

		// add pies
		for (int k = 0; k < chartOrderTallyCloned.size(); k++) {

			// The code is stored as an Integer and read back through its string form.
			int typeKey = Integer.parseInt(chartOrderTallyCloned.get(k).get(CHART_ORDER_TYPE_KEY).toString());
			// Dust is the default; the switch replaces the label and the data for the other codes.
			ArrayList<Integer> dataArrayTemp = dustArray;
			int labelId = R.string.dustdander_txt;
			boolean isDust = false;

			switch (typeKey) {
			case 3:
				labelId = R.string.mold_text;
				dataArrayTemp = moldArray;
				break;
			case 6:
				labelId = R.string.tree_text;
				dataArrayTemp = treeArray;
				break;
			case 7:
				labelId = R.string.grass_text;
				dataArrayTemp = grassArray;
				break;
			case 8:
				labelId = R.string.weed_text;
				dataArrayTemp = weedArray;
				break;
			case 5:
			default:
				isDust = true;
				break;
			}

			// The view id is derived from the type code (dust becomes -5), so each type has its
			// own id for the lookup below.
			int pieId = -typeKey;

			// don't inflate layout twice
			RelativeLayout pieLayout = (RelativeLayout) mPdfLayout.findViewById(pieId);
			// Reuses a view already carrying that id under mPdfLayout; otherwise a fresh pie
			// layout is inflated.
			if (pieLayout == null) {
				pieLayout = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.include_single_pie, null);
			}

			BelteNexPieChart pieChart = (BelteNexPieChart) pieLayout.findViewById(R.id.Pie);
			pieLayout.setId(pieId);

			// Adds one slice per day and reports whether every value was in range.
			boolean completelyAdded = addPie(dataArrayTemp, pieChart, isDust, mActivity.getString(labelId));

			// if pie doesn't exist in layout and it was successfully added,
			// show pie
			if (completelyAdded && mPdfLayout.findViewById(pieId) == null) {
				parentLayout.addView(pieLayout);
				((LinearLayout.LayoutParams) pieLayout.getLayoutParams()).weight = 1;
			}
		}
	}

	/**
	 * Add a pie to the pie chart
	 * 
	 * @param dataArray
	 *            data array
	 * @param pieChart
	 *            pie chart view to be added to
	 * @param isDust
	 *            whether this is dust chart and different measurement should be used
	 * @param pieTitle 
	 * 				from labelId pie title
	 * @return if chart was successfully added
	 */
	private boolean addPie(ArrayList<Integer> dataArray, BelteNexPieChart pieChart, boolean isDust, String pieTitle) {
		// An empty list adds a single white slice of weight 1, so the pie still draws and the
		// method returns true.
		boolean completelyAdded = true;
		if (dataArray.size() == 0) {
			pieChart.addItem(pieTitle, 1, mActivity.getResources().getColor(android.R.color.white));
		}
		for (int i = 0; i < dataArray.size(); i++) {
			int value = dataArray.get(i);
			// Pollen codes 0 to 5 map directly to the six legend colors; the slice size passed is
			// the day's value itself.
			if (!isDust) {
				if (value == 0) {
					pieChart.addItem(pieTitle, dataArray.get(i),
							mActivity.getResources().getColor(R.color.none));
				} else if (value == 1) {
					pieChart.addItem(pieTitle, dataArray.get(i),
							mActivity.getResources().getColor(R.color.low));
				} else if (value == 2) {
					pieChart.addItem(pieTitle, dataArray.get(i),
							mActivity.getResources().getColor(R.color.moderate));
				} else if (value == 3) {
					pieChart.addItem(pieTitle, dataArray.get(i),
							mActivity.getResources().getColor(R.color.high));
				} else if (value == 4) {
					pieChart.addItem(pieTitle, dataArray.get(i),
							mActivity.getResources().getColor(R.color.veryhigh));
				} else if (value == 5) {
					pieChart.addItem(pieTitle, dataArray.get(i),
							mActivity.getResources().getColor(R.color.extremelyhigh));
				} else {
					// Any code outside 0 to 5 adds no slice and makes the pie unattached.
					completelyAdded = false;
				}
			} else {
				// Dust 0 to 10 is bucketed: up to 1 none, 2 low, 3 to 4 moderate, 5 to 6 high, 7
				// to 8 very high, 9 to 10 extremely high; above 10 the pie fails.
				if (dataArray.get(i) <= 1) {
					pieChart.addItem(pieTitle, dataArray.get(i),
							mActivity.getResources().getColor(R.color.none));
				} else if (dataArray.get(i) <= 2) {
					pieChart.addItem(pieTitle, dataArray.get(i),
							mActivity.getResources().getColor(R.color.low));
				} else if (dataArray.get(i) <= 4) {
					pieChart.addItem(pieTitle, dataArray.get(i),
							mActivity.getResources().getColor(R.color.moderate));
				} else if (dataArray.get(i) <= 6) {
					pieChart.addItem(pieTitle, dataArray.get(i),
							mActivity.getResources().getColor(R.color.high));
				} else if (dataArray.get(i) <= 8) {
					pieChart.addItem(pieTitle, dataArray.get(i),
							mActivity.getResources().getColor(R.color.veryhigh));
				} else if (dataArray.get(i) <= 10) {
					pieChart.addItem(pieTitle, dataArray.get(i),
							mActivity.getResources().getColor(R.color.extremelyhigh));
				} else {
					completelyAdded = false;
				}
			}
		}
		return completelyAdded;
	}

	/**
	 * Sums a per-day level: dust uses the same buckets as addPie to reach 0 to 5, while pollen
	 * values are added raw. For example, dust [1, 3, 9] gives 0 + 2 + 5 = 7, and grass [2, 3]
	 * gives 5.
	 */
	public int tallyThreshold(List<Integer> vals, boolean isDust) {
		int total = 0;
		if (isDust) {
			// adjust for dust numbers out of 10
			for (int i = 0; i < vals.size(); i++) {
				int val = vals.get(i);
				// Dust values above 10 fall through every branch and add nothing.
				if (val <= 1)
					total += 0;
				else if (val <= 2)
					total += 1;
				else if (val <= 4)
					total += 2;
				else if (val <= 6)
					total += 3;
				else if (val <= 8)
					total += 4;
				else if (val <= 10)
					total += 5;
			}
		} else {
			// non-dusty items are out of 5
			for (int i = 0; i < vals.size(); i++) {
				total += vals.get(i);
			}
		}
		return total;
	}

	/**
	 * An inner class, so its callbacks reach the outer activity, layout and fields directly; the
	 * request runs in the background, and everything after it runs on the UI thread.
	 */
	private class GetAccuWeatherDataof30Days extends AsyncTask<Void, Void, HttpResponseObject> {

		/**
		 * The days whose zip codes and dates are sent to the weather service.
		 */
		private List<WATrackingDay> trackedDays;
		private int badDaysNum;

		public GetAccuWeatherDataof30Days(List<WATrackingDay> tDays, int bDays) {
			trackedDays = tDays;
			badDaysNum = bDays;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the request starts; sharePDF hides it.
			BelteNexApplication.getInstance().showProgress(mActivity, mActivity.getString(R.string.please_wait_label), "");
		}

		@Override
		protected HttpResponseObject doInBackground(Void... params) {
			// Runs the blocking HTTP post off the UI thread.
			return generateChart(trackedDays, badDaysNum);
		}

		@Override
		protected void onPostExecute(final HttpResponseObject responseObject) {
			super.onPostExecute(responseObject);

			// The response object is dereferenced without a check, so generateChart must return
			// one.
			Trace.d(TAG, "::: generateChart statusCode: " + responseObject.getResponseCode());

			// onPostExecute already runs on the UI thread, and runOnUiThread runs the action at
			// once when called from it.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					JSONArray array = new JSONArray();
					// Otherwise the array stays empty, so every data list is empty and each pie
					// gets the single white slice.
					if (responseObject.getResponseCode() != 0 && responseObject.getResponseData() != null) {
						Trace.d(TAG, "generateChart ERROR");
						
						try {
							JSONObject akamaiResponse = new JSONObject(responseObject.getResponseData());
							array=(JSONArray) akamaiResponse.getJSONArray("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
					// The pies must be built before sharing so that they appear in the rendered
					// bitmap.
					proceedWithReportGeneration(array);
					prepareAdAndSharePDFLayout();
				}
			});			
		}
		/**
		 * Download ad in asynctask if it is not cached, then share PDF
		 */
		private void prepareAdAndSharePDFLayout() {

			// The ad image is cached in the app directory under the last segment of its URL.
			UpdateData data = BelteNexApplication.getInstance().getUpdateData();
			if (validateSponsor(data)) {
				final String adUrl = data.getSponsorAdUrl().trim();
				
				String fileName = Utils.getFileNameFromPath(adUrl);
				final String filePath = BelteNexApplication.getInstance().getAppDirectory() + File.separator + fileName;
				File file = new File(filePath);
				//if sponsor ad is already in cache
				if (file.exists()) {
					constructAdLayout(filePath);
					sharePDF();
				} else {
					//download sponsor ad image
					DownloadSponsorAdForPDFTask downloadSponsorAdTask = new DownloadSponsorAdForPDFTask(adUrl) {
						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							constructAdLayout(filePath);
							sharePDF();
						}
					};

					// Same executor choice as the weather task, so the download is not queued
					// behind serial tasks.
					if (Build.VERSION.SDK_INT >= 11) {
						downloadSponsorAdTask.executeOnExecutor(GetURLContentsTask.THREAD_POOL_EXECUTOR, new Void[0]);
					} else {
						downloadSponsorAdTask.execute();
					}
				}

			} else {
				// Without a valid sponsor, the ad views are left as they are and the report is
				// shared directly.
				sharePDF();
			}
		}
		
		/**
		 * Set ad and sponsor info in layout
		 */
		private void constructAdLayout(String filepath) {
			// decodeFile returns null for a missing or undecodable file, and that hides the ad
			// block.
			Bitmap sponsorAdBitmap = BitmapFactory.decodeFile(filepath);
			if (sponsorAdBitmap == null) {
				mPdfLayout.findViewById(R.id.ll_pdf_adv).setVisibility(View.GONE);
			} else {
				mPdfLayout.findViewById(R.id.ll_pdf_adv).setVisibility(View.VISIBLE);
				((ImageView) mPdfLayout.findViewById(R.id.iv_pdf_adv)).setImageBitmap(sponsorAdBitmap);
			}

			UpdateData data = BelteNexApplication.getInstance().getUpdateData();
			// The sponsor text is shown only when it is non-null and not blank after trimming.
			if ((data != null) && (data.getSponsorDescription() != null)
					&& !data.getSponsorDescription().trim().equals("")) {
				TextView sponsorTextView = (TextView) mPdfLayout.findViewById(R.id.tv_pdf_sposor_ad);
				sponsorTextView.setVisibility(View.VISIBLE);
				sponsorTextView.setText(data.getSponsorDescription());
			} else {
				mPdfLayout.findViewById(R.id.tv_pdf_sposor_ad).setVisibility(View.GONE);
			}
		}
		/**
		 * Did we retrieve sponsorAd info correctly?
		 */
		private boolean validateSponsor(UpdateData uData) {
			// True only when the show flag trims to "1" (compared without regard to case) and the
			// ad URL is not blank.
			if (uData != null) {
				if ((uData.getShowSponsor() != null) && 
					uData.getShowSponsor().trim().equalsIgnoreCase("1")) {
					if ((uData.getSponsorAdUrl() != null) && !uData.getSponsorAdUrl().trim().equals("")) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Public email share intent.
		 */
		private void sharePDF() {
			final File externalFilesDir = mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			
			File pdfToSent;
			try{
				pdfToSent = File.createTempFile("GeneratedSummary", ".pdf", externalFilesDir);
				
				// Renders the layout at its natural size, including the pies and ad just set.
				Bitmap bitmap = getBitmapFromPDFLayout();
				
				pdfToSent.delete();
				
				// A 612 by 792 point page, US Letter at 72 points per inch; the 450 box at x 81 is
				// centred because (612 - 450) / 2 = 81.
				PDFWriter pWriter = new PDFWriter(612, 792);
				try{
					pWriter.addImageKeepRatio(81, 30, 450, 450, bitmap);
				}catch (OutOfMemoryError e){
					pWriter.addImageKeepRatio(131, 120, 350, 350, bitmap);
				}
				
				// ISO-8859-1 maps each char of the PDF string to one byte.
				File file = outputToFile("GeneratedSummary.pdf", pWriter.asString(), "ISO-8859-1");
				// A null file means creating or writing it failed; the progress dialog is hidden
				// and nothing is shared.
				if (file == null) {
					BelteNexApplication.getInstance().hideProgress();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				// Lets the receiving app read the content URI without access to the app's files.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        intent.setType("text/html");
		        
		        //need to get app id for content provider
		     	String appId = mActivity.getApplicationContext().getPackageName();
		        
		        // The authority must match a FileProvider declared in the manifest with a path
		        // that covers the downloads files directory, or getUriForFile throws.
		        Uri uri = FileProvider.getUriForFile(mActivity, appId + ".fileprovider", file);
		        intent.putExtra(Intent.EXTRA_STREAM, uri);
		        
		        // Uses the same inclusive range as the report header, from mDaysNum stored by
		        // generateReportView.
		        String subject = mActivity.getResources().getString(R.string.beltenex_allergy_summary) + " "
		            					+ calculateDate(mDaysNum - 1);
		        
		        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		        // Html.fromHtml turns the HTML body into styled text for mail clients.
		        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(EMAIL_BODY + ""));
		        mActivity.startActivity(Intent.createChooser(intent, "Send email..."));
		        
		        BelteNexApplication.getInstance().hideProgress();
	    
		        Tracking.getInstance(mActivity).OmnitureTrackingAdHocWithModule("email");
			
			} catch(Throwable e){
				e.printStackTrace();
				BelteNexApplication.getInstance().hideProgress();
				}
		}
		
		private String getPDFDirectory() {
			String outDir = BelteNexApplication.getInstance().getAppDirectory();
			File file = new File(outDir);
			if (!file.exists()) {
				String state = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					outDir = Environment.getStorageDirectory().getAbsolutePath();
				} else {
					outDir = Environment.getDataDirectory().getAbsolutePath();
				}
			}
			return outDir;
		}

		public Bitmap getBitmapFromPDFLayout() {
			Bitmap returnedBitmap = null;
			// UNSPECIFIED in both directions lets the layout measure at its natural size
			// regardless of the screen; the same spec serves width and height.
			int specWidth = View.MeasureSpec.makeMeasureSpec(0 /* any */,
					View.MeasureSpec.UNSPECIFIED);

			mPdfLayout.measure(specWidth, specWidth);
			// Laying out at the origin gives the view real bounds, which draw() needs even when it
			// is not attached to a window.
			mPdfLayout.layout(0, 0, mPdfLayout.getMeasuredWidth(),
					mPdfLayout.getMeasuredHeight());
			final int measuredWidth = mPdfLayout.getWidth();
			final int measuredHeight = mPdfLayout.getHeight();
			// ARGB_8888 uses 4 bytes per pixel, so a 1000 by 1400 layout needs about 5.6 MB.
			returnedBitmap = Bitmap.createBitmap(measuredWidth, measuredHeight,
					Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(returnedBitmap);
			// Offsets by any scroll position so the content starts at the canvas origin.
			canvas.translate(-mPdfLayout.getScrollX(), -mPdfLayout.getScrollY());
			mPdfLayout.draw(canvas);
			return returnedBitmap;
		}
		
		/**
		 * Writes into a new uniquely named temp file in the app's downloads directory on each
		 * call; returns null if creating or writing fails.
		 */
		private File outputToFile(String filename, String content, String charsetName){
			final File externalFilesDir = mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			
			File file = null;
			try {
				file = File.createTempFile("GeneratedSummary", ".pdf", externalFilesDir);
				try{
					FileOutputStream output = new FileOutputStream(file);
					try{
				        output.write(content.getBytes(charsetName));
					} finally {
				        output.close();
					}
				}
				catch (IOException e){
					Trace.w(TAG, "Failed to write to file");
					file.delete();
					file = null;
				}
			}
			catch(IOException e){
				Trace.w(TAG, "Failed to create new file");
			}
			
			return file;
		}
	}
}
