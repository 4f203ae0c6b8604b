/*
 * Mutable holder for one mood row of the old database; strings never set stay null and mood stays
 * 0.
 */
package com.beltenex.allergy.wa.migration;

/**
 * Holds one tracked mood (wellness) row read from the old database for copying.
 */
public class WATrackingWellnessMigration {
    /**
     * Copied as read from the old row; no mapping or check is applied to it here.
     */
    private int mood;
    private String displayDate;
    private String notes;
    private String zipCode;

    public int getMood() {
        return mood;
    }

    public void setMood(int mood) {
        this.mood = mood;
    }

    public String getDisplayDate() { return displayDate; }

    public void setDisplayDate(String displayDate) { this.displayDate = displayDate; }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
