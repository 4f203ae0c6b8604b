/*
 * Records answers to a three-question allergy survey in shared preferences and builds one combined
 * segment string from them. The first question takes a set of drugs, the second a yes/no/unset
 * flag and the third a set of symptom labels mapped to short codes. Each save method writes its
 * own key. saveProp40ValueFromSavedQuestionResults then reads those keys back and assembles the
 * string stored under "prop_40_value", so it should run after whichever answers are to be included
 * have been saved.
 */
package com.beltenex.allergy.metrics;

import android.content.Context;
import android.text.TextUtils;

import com.beltenex.allergy.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * All members are static and every value goes through SharedPreferenceUtil keyed by the constants
 * below, so the class holds no state of its own.
 */
public class TrackingSurvey {

    // survey name
    public static final String SURVEY_TOOL_NAME = "app-alg-srvy";

    public static final String SECOND_QUESTION_ANSWER_KEY = "waintake_activity_second_question_key";
    public static final String CSV_DRUG_LIST_KEY = "csv_drug_list_key";

    // property keys
    private static final String PROP_40_FIRST_QUESTION_KEY = "prop_40_first_question";
    private static final String THIRD_QUESTION_ANSWER_KEY = "waintake_third_question_answer_key";

    /**
     * Get prop40 results string
     */
    public static String getProp40FirstQuestionResultsString(List<String> drugList) {

        if (drugList != null) {
            String list = TextUtils.join(":", drugList);
            list = list.toLowerCase();
            if (list.length() > 0) {
                // For sorted drugs ["advil", "claritin"] this yields
                // "seg_app-alg-srvy_q1-advil:claritin".
                list = "seg_" + SURVEY_TOOL_NAME + "_q1-" + list;
                return list;
            }
        }
        // A null or empty list gives only the base segment, which later counts as the first
        // question being unanswered.
        return "seg_" + SURVEY_TOOL_NAME;
    }

    public static void saveFirstQuestionResults(Context context, Set<String> chooseDrugList) {

        // Copying into a sorted list makes the output order independent of the Set's iteration
        // order; a null set throws here.
        List<String> drugList = new ArrayList<>(chooseDrugList);
        Collections.sort(drugList);
        String prop40 = getProp40FirstQuestionResultsString(drugList);
        // save drug list in SP
        saveAnswerFirstQuestion(context, drugList);

        SharedPreferenceUtil.saveStringInSP(context, PROP_40_FIRST_QUESTION_KEY, prop40);
    }

    private static List<String> getThirdQuestionMetricMapping(Set<String> answerList) {

        List<String> metricsMappingList = new ArrayList<>();

        // Labels must match exactly, case included; any answer not listed below adds nothing to
        // the result.
        for (String answer : answerList) {

            if (answer.equals("Sneezing")) {
                metricsMappingList.add("snezng");
            } // sneezing
            if (answer.equals("Congestion")) {
                metricsMappingList.add("congst");
            } // congest
            if (answer.equals("Runny nose")) {
                metricsMappingList.add("runose");
            } // runny nose
            if (answer.equals("Wheezing")) {
                metricsMappingList.add("wheezn");
            } // wheezing
            if (answer.equals("Itchy or Irritated/red eyes")) {
                metricsMappingList.add("itceye");
            } // itchy eyes
            if (answer.equals("Post nasal drip")) {
                metricsMappingList.add("pstnsl");
            } // post nasal drip
            if (answer.equals("Skin irritation or itching")) {
                metricsMappingList.add("sknitc");
            } // skin irritation or itching
            if (answer.equals("Other")) {
                metricsMappingList.add("other");
            } // other
        }

        // Sorting orders the codes alphabetically, so {"Sneezing", "Congestion"} becomes
        // ["congst", "snezng"].
        Collections.sort(metricsMappingList);

        return metricsMappingList;
    }

    public static void saveThirdQuestionResults(Context context, Set<String> answerList) {

        // save third answer in SP
        List<String> dataList = getThirdQuestionMetricMapping(answerList);
        // If no label is recognised an empty string is saved, which the segment builder treats as
        // the third question not being answered.
        saveAnswerThirdQuestion(context, dataList);
    }

    private static void saveAnswerFirstQuestion(Context context, List<String> data) {

        // save data in SP
        SharedPreferenceUtil.saveStringInSP(context, CSV_DRUG_LIST_KEY, TextUtils.join(",", data));
    }

    private static void saveAnswerThirdQuestion(Context context, List<String> dataList) {

        // convert data to string
        String data = TextUtils.join(":", dataList);

        // save data in SP
        SharedPreferenceUtil.saveStringInSP(context, THIRD_QUESTION_ANSWER_KEY, data);
    }

    public static String getThirdQuestionResult(Context context) {

        String result = SharedPreferenceUtil.getStringFromSP(context, THIRD_QUESTION_ANSWER_KEY, null);
        return result;
    }

    public static Boolean getSecondQuestionResult(Context context) {
        // A stored "null" string, like a missing key, falls through to return null.
        String result = SharedPreferenceUtil.getStringFromSP(context, SECOND_QUESTION_ANSWER_KEY, null);

        if (result != null) {
            if (result.equals("true")) {
                return true;
            } else if (result.equals("false")) {
                return false;
            }
        }
        return null;
    }

    public static void saveSecondQuestionResults(Context context, Boolean data) {

        if (data != null) {
            if (data) {
                SharedPreferenceUtil.saveStringInSP(context, SECOND_QUESTION_ANSWER_KEY, "true");
            } else {
                SharedPreferenceUtil.saveStringInSP(context, SECOND_QUESTION_ANSWER_KEY, "false");
            }
        } else {
            // A null answer is stored as the literal text "null" rather than removing the key.
            SharedPreferenceUtil.saveStringInSP(context, SECOND_QUESTION_ANSWER_KEY, "null");
        }
    }

    private static Boolean getSecondQuestionSavedResult(Context context) {

        // Any value other than "true" or "false", including a missing key, yields null and so
        // counts as unanswered.
        String secondAnswer = SharedPreferenceUtil.getStringFromSP(context, SECOND_QUESTION_ANSWER_KEY, "null");

        if (secondAnswer != null) {
            if (secondAnswer.equals("true")) {
                return true;
            } else if (secondAnswer.equals("false")) {
                return false;
            }
        }

        return null;
    }

    private static String addQuestionSpacer(String inputString) {
        return inputString + ";";
    }

    private static String addFirstQuestionSpacer(String inputString) {
        return inputString + "_";
    }

    public static void saveProp40ValueFromSavedQuestionResults(Context context) {

        Boolean hasAnsweredSecondQuestion = getSecondQuestionSavedResult(context);
        // With no saved first answer this defaults to the base segment, so the string being built
        // is never null.
        String hasAnsweredFirstQuestion = SharedPreferenceUtil.getStringFromSP(context, PROP_40_FIRST_QUESTION_KEY, "seg_" + SURVEY_TOOL_NAME);
        String hasAnsweredThirdQuestion = SharedPreferenceUtil.getStringFromSP(context, THIRD_QUESTION_ANSWER_KEY, "");
        boolean isNoQuestionAnswered = false;
        boolean isFirstQuestionAnswered = false;
        boolean isSecondQuestionAnswed = false;
        boolean isThirdQuestionAnswered = false;

        // check is first question done?
        if (hasAnsweredFirstQuestion.split("_").length == 3) {
            // yes, first question is done.
            isFirstQuestionAnswered = true;
        }

        // check is second question done?
        if (hasAnsweredSecondQuestion != null) {
            // yes, second question is done
            isSecondQuestionAnswed = true;
        }

        // check is third question done?
        if (hasAnsweredThirdQuestion != null && !hasAnsweredThirdQuestion.isEmpty()) {
            // yes, third question is done
            isThirdQuestionAnswered = true;
        }

        // check is no question answered?
        if (!isFirstQuestionAnswered && !isSecondQuestionAnswed && !isThirdQuestionAnswered) {
            // yes, no question is answered
            isNoQuestionAnswered = true;
        }

        // Parts after the base are joined with ";" when something precedes them, or with "_" when
        // they are the first part after the base.
        if (isSecondQuestionAnswed) {

            String anser = "q2-";
            anser = (hasAnsweredSecondQuestion) ? anser + "yes" : anser + "no";

            // first question is answered
            if (isFirstQuestionAnswered) {
                hasAnsweredFirstQuestion = addQuestionSpacer(hasAnsweredFirstQuestion);
            } else {
                // add first question undefined
                hasAnsweredFirstQuestion = addFirstQuestionSpacer(hasAnsweredFirstQuestion);
            }

            // With no first answer and a "yes" this gives "seg_app-alg-srvy_q2-yes".
            hasAnsweredFirstQuestion = hasAnsweredFirstQuestion + anser;
        }

        // For example, second "yes" plus third "congst:snezng" extends the previous value to
        // "seg_app-alg-srvy_q2-yes;q3-congst:snezng".
        if (isThirdQuestionAnswered) {

            String thirdAnser = "q3-" + hasAnsweredThirdQuestion;

            // a previous question is answered
            if (isSecondQuestionAnswed) {
                hasAnsweredFirstQuestion = addQuestionSpacer(hasAnsweredFirstQuestion);
            } else if (isFirstQuestionAnswered) {
                hasAnsweredFirstQuestion = addQuestionSpacer(hasAnsweredFirstQuestion);
            } else {
                // add first question undefined
                hasAnsweredFirstQuestion = addFirstQuestionSpacer(hasAnsweredFirstQuestion);
            }

            hasAnsweredFirstQuestion = hasAnsweredFirstQuestion + thirdAnser;
        }

        // When nothing is answered the result is "seg_app-alg-srvy_undefined".
        if (isNoQuestionAnswered) {
            // add undefined question answer
            hasAnsweredFirstQuestion = hasAnsweredFirstQuestion + "_undefined";
        }


        // The assembled string overwrites any earlier value on every call.
        SharedPreferenceUtil.saveStringInSP(context, "prop_40_value", hasAnsweredFirstQuestion);
    }
}
