/*
 * Mutable holder for one tracked symptom's id and display date, returned by UserDataSQLHelper and
 * handed to WAUserDataSQLHelper in WAMigration.migrateTrackingData.
 */
package com.beltenex.allergy.wa.migration;

public class WATrackingSymptomMigration {
    private String symptomId;
    private String displayDate;

    public String getDisplayDate() { return displayDate; }

    public void setDisplayDate(String displayDate) { this.displayDate = displayDate; }

    public String getSymptomId() {
        return symptomId;
    }

    public void setSymptomId(String symptomId) {
        this.symptomId = symptomId;
    }
}
