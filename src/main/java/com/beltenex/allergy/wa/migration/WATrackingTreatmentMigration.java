package com.beltenex.allergy.wa.migration;

/**
 * Holds one tracked medication row (medication and the day it was taken) read from the old
 * database for copying.
 */
public class WATrackingTreatmentMigration extends WATreatmentMigration {
    private String displayDate;

    public String getDisplayDate() { return displayDate; }

    public void setDisplayDate(String displayDate) { this.displayDate = displayDate; }
}
