package com.beltenex.allergy.wa.migration;

import android.content.Context;

import com.beltenex.allergy.R;
import com.beltenex.allergy.db.UserDataSQLHelper;
import com.beltenex.allergy.tracker.beans.AvailableSymptomsDataBean;
import com.beltenex.allergy.update.ExtractLocalZip;
import com.beltenex.allergy.util.AES256Cipher;
import com.beltenex.allergy.util.AndroidAPIUtils;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.wa.allergy.WAAllergy;
import com.beltenex.allergy.wa.allergy.WAAllergyName;
import com.beltenex.allergy.wa.allergy.WAAllergyType;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.location.WALocationManager;
import com.beltenex.allergy.wa.model.WALocation;
import com.beltenex.allergy.wa.model.WAStateProvinceAbbreviation;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs the one-time move of user data from the old user database into the wa database; the
 * finished flag in shared preferences keeps it from running again.
 */
public class WAMigration {
    private static WAMigration instance;

    private WAMigration() {

    }

    /**
     * The persona email is looked up once, and only symptom, medication and wellness tracking for
     * that persona is copied; available symptoms and treatments are copied for all personas.
     */
    private void migrateTrackingData() {
        String emailId = UserDataSQLHelper.migrationSelectPersonaForDataMigration();
        List<AvailableSymptomsDataBean> availableSymptoms = UserDataSQLHelper.migrationGetAllAvailableSymptoms();
        List<WATreatmentMigration> treatmentMigrations = UserDataSQLHelper.migrationGetAllAvailableTreatments();

        List<WATrackingSymptomMigration> symptomTracking = UserDataSQLHelper.migrationGetAllTrackedSymptomsForPersona(emailId);
        List<WATrackingTreatmentMigration> treatmentTracking = UserDataSQLHelper.migrationGetAllTrackedMedicationsForPersona(emailId);
        List<WATrackingWellnessMigration> moodTracking = UserDataSQLHelper.migrationGetAllTrackedWellnessForPersona(emailId);

        WAUserDataSQLHelper.migrateAllergyMoodTracking(moodTracking);
        WAUserDataSQLHelper.migrateAllergyAvailableSymptoms(availableSymptoms);
        WAUserDataSQLHelper.migrateAllergyAvailableTreatment(treatmentMigrations);
        WAUserDataSQLHelper.migrateAllergySymptomTracking(symptomTracking);
        WAUserDataSQLHelper.migrateAllergyTreatmentTracking(treatmentTracking);
    }

    /**
     * Allergies, locations and tracking data are migrated before the flags are written, so if a
     * step throws, the finished flag stays unset and needsMigration can report true again.
     */
    public void startMigration(Context context) {
        migrateAllergiesAndThreshold();
        migrateLocation(context);
        migrateTrackingData();

        //Extract the bundled content.zip from the raw resources
        ExtractLocalZip extractLocalZip = new ExtractLocalZip(null);
        // Runs on the calling thread, so startMigration blocks until the bundled content is
        // extracted.
        extractLocalZip.executeOnCallingThread("content.zip", R.raw.content);

        saveUserEmailIdToNSUserDefault(context);
        // Must stay last: once is_migration_done is true, needsMigration returns false without any
        // further checks.
        markMigrationAsFinished(context);
    }

    private void markMigrationAsFinished(Context context) {
        SharedPreferenceUtil.saveBooleanInSP(context, "is_migration_done", true);
        SharedPreferenceUtil.saveBooleanInSP(context, "should_show_intake", true);
        SharedPreferenceUtil.saveBooleanInSP(context, "intake_disclaimer_accepted", true);
    }

    /**
     * Reads the persona email id from the old user database and stores it encrypted in shared preferences.
     * @param context
     */
    private void saveUserEmailIdToNSUserDefault(Context context) {
        String emailId = UserDataSQLHelper.getPersonaEmailId();
        if (emailId != null) {
            String encryptedEmail = AES256Cipher.symmetricEncrypt(emailId);
            SharedPreferenceUtil.saveStringInSP(context, "SHAREDPREFEMAIL", encryptedEmail);
        }
    }

    //Turns "City, State" into "City, ST"; anything else is returned unchanged.
    private String handleNonAbbreviatedData(Context context, String columnData) {
        // Only an exact two-part split is abbreviated. "Austin, Texas" becomes "Austin, TX", while
        // a value with no comma or with extra commas is returned unchanged. getAbbreviation gets
        // the trimmed state, but the city part keeps its spacing.
        String[] value = columnData.split(",");
        boolean splitItem = value.length == 2;
        if (splitItem) {
            String abbreviated = WAStateProvinceAbbreviation.getAbbreviation(context, value[1].trim());
            return value[0] + ", " + abbreviated;
        } else {
            return columnData;
        }
    }

    /**
     * Retrieves all stored locations from the old db and adds them to the wa db.
     * If location service is available the current location is made active and primary,
     * else a primary location is picked alphabetically.
     * @param context
     */
    private void migrateLocation(Context context) {
        Map<String, String> storedLocationAndZipCodeMap = UserDataSQLHelper.migrationGetAllLocations();
        for (Map.Entry<String, String> entry : storedLocationAndZipCodeMap.entrySet()) {
            String zipCode = entry.getKey();
            String cityState = entry.getValue();

            // Locations are stored with the state abbreviated, so migrated rows match the "City,
            // ST" form.
            cityState = handleNonAbbreviatedData(context, cityState);
            WAUserDataSQLHelper.addLocationZipCode(zipCode, cityState);
        }

        if (WALocationManager.isLocationServiceAvailable(context)) {
            // The current location row is assumed to exist when location service is available; a
            // null return would throw here.
            WALocation currentLocation = WAUserDataSQLHelper.getCurrentLocation();
            currentLocation.setIsPrimary(true);
            WAUserDataSQLHelper.makeLocationActive(currentLocation);
            WAUserDataSQLHelper.makeLocationPrimary(currentLocation);
        } else {
            WAUserDataSQLHelper.userMigratingSelectPrimaryLocationBasedOnAlphabet();
        }
    }

    /**
     * Old rows hold comma-separated allergy ids, such as "3,6". Splitting them and adding the
     * parts to a set removes duplicates across rows. The parts are not trimmed, so "3, 6" yields "
     * 6", which matches no mapping.
     */
    private Set<String> getOldSelectedAllergiesSet() {
        List<String> selectedAllergiesList = UserDataSQLHelper.migrationGetAllSelectedAllergies();
        Set<String> selectedAllergies = new HashSet<String>();

        for (String array : selectedAllergiesList) {
            String[] parts = array.split(",");
            for (String part : parts) {
                selectedAllergies.add(part);
            }
        }

        return selectedAllergies;
    }

    private void migrateAllergiesAndThreshold() {
        Set<String> oldSelectedAllergies = getOldSelectedAllergiesSet();
        Map<String, String> allergyThresholdMap = UserDataSQLHelper.migrationGetAllergyThreshold();
        List<WAAllergy> newAllergies = WAUserDataSQLHelper.getAllAllergies();
        newAllergies = migrateCurrentAllergies(newAllergies, oldSelectedAllergies, allergyThresholdMap);
        for (WAAllergy allergy: newAllergies) {
            WAUserDataSQLHelper.updateAllergy(allergy);
        }
    }

    /**
     * If the old allergy is present in oldSelectedAllergies then the new allergy
     * is only selected if seasonal. Its threshold is taken over from the old app,
     * or set to the minimum if the old value is not positive.
     * If no seasonal allergy got selected, all seasonal allergies are selected.
     * @param newAllergies
     * @param oldSelectedAllergies
     * @param allergyThresholdMap
     * @return
     */
    private List<WAAllergy> migrateCurrentAllergies(List<WAAllergy> newAllergies,
                                                    Set<String> oldSelectedAllergies,
                                                    Map<String, String> allergyThresholdMap) {
        boolean hasAnySeasonalSelected = false;
        for (WAAllergy allergy: newAllergies) {
            String oldAllergyMapping = getOldAllergyMapping(allergy.getAllergyName());

            // getOldAllergyMapping returns null for unmapped names, and contains(null) is false on
            // a HashSet, so those allergies are always deselected.
            if (oldSelectedAllergies.contains(oldAllergyMapping)) {
                if (allergy.getAllergyType() == WAAllergyType.SEASONAL) {
                    allergy.setSelected(true);
                    hasAnySeasonalSelected = true;
                } else {
                    allergy.setSelected(false);
                }

                //if threshold is not positive (e.g. -99) then set to min
                if (allergyThresholdMap.get(oldAllergyMapping) != null) {
                    // Integer.parseInt throws NumberFormatException on a non-numeric old
                    // threshold, which aborts the whole migration.
                    int threshold = Integer.parseInt(allergyThresholdMap.get(oldAllergyMapping));

                    // The -99 check is already covered by threshold > 0; any zero or negative
                    // value falls back to the minimum.
                    if (threshold > 0 && threshold != -99) {
                        allergy.setThreshold(threshold);
                    } else {
                        allergy.setThreshold(allergy.getMinThresholdForAllergy());
                    }
                }
            } else {
                allergy.setSelected(false);
            }
        }

        // Makes sure at least one seasonal allergy ends up selected, even if the old app had none
        // or only non-seasonal ones.
        if (!hasAnySeasonalSelected) {
            for (WAAllergy allergy: newAllergies) {
                if (allergy.getAllergyType() == WAAllergyType.SEASONAL) {
                    allergy.setSelected(true);
                }
            }
        }
        return newAllergies;
    }

    /**
     * Lazy singleton with no synchronization; two threads calling this at the same time can create
     * separate instances.
     */
    public static WAMigration getInstance() {
        if (instance == null) {
            instance = new WAMigration();
        }

        return instance;
    }

    /**
     * Maps a new allergy name to the allergy id used by the old app.
     */
    private String getOldAllergyMapping(WAAllergyName allergyName) {
        // These string ids must match the ids stored by the old app in both the selected-allergy
        // and threshold tables.
        switch (allergyName) {
            case MOLD:
                return "3";
            case UNKNOWN:
                return "4";
            case DUST:
                return "5";
            case TREE:
                return "6";
            case GRASS:
                return "7";
            case RAGWEED:
                return "8";
            case FOOD:
                return "9";
            case SKIN:
                return "10";
            case DRUG:
                return "11";
            case INSECT:
                return "12";
            case LATEX:
                return "13";
        }

        return null;
    }

    public boolean needsMigration(Context context) {
        //if migration is done then return false irrespective of everything else.
        if (isMigrationDone(context)) {
            return false;
        }

        //if migration flag is set then don't call isDatabaseExist again and again
        String flag = SharedPreferenceUtil.getStringFromSP(context, "is_user_migrating_allergy_2", "");
        if (!flag.isEmpty()) {
            return Boolean.parseBoolean(flag);
        }

        //we didn't migrate and we don't know if we need migration.
        boolean needsMigration = AndroidAPIUtils.isDatabaseExistsAndNotCorrupted("User_Data_Database.db");
        //an empty old database has nothing to migrate
        if (needsMigration && UserDataSQLHelper.isDatabaseEmpty()) {
            needsMigration = false;
        }

        // The cached value is the result after the emptiness check, so later calls agree with
        // the first one.
        SharedPreferenceUtil.saveStringInSP(context, "is_user_migrating_allergy_2", Boolean.toString(needsMigration));

        return needsMigration;
    }

    private boolean isMigrationDone(Context context) {
        return SharedPreferenceUtil.getBooleanFromSP(context, "is_migration_done", false);
    }
}
