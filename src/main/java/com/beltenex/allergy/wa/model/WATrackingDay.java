package com.beltenex.allergy.wa.model;

import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One tracked day: mood, notes, the zip code it was tracked at, and the selected symptoms and
 * treatments (id to name). The date is yyyyMMdd. A mood of -1 means no mood was tracked, which
 * the tracked-dates queries (Wellness >= 0) rely on.
 */
public class WATrackingDay {
    private int id;
    private String date;
    private String zipcode;
    private int mood = -1;
    private String notes;
    private Map<String, String> selectedSymptoms = new LinkedHashMap<String, String>();
    private Map<String, String> selectedTreatments = new LinkedHashMap<String, String>();

    /**
     * A new day takes the zip code of the active location; a stored day overwrites it with its own.
     */
    public WATrackingDay(String date) {
        this.date = date;
        WALocation activeLocation = WAUserDataSQLHelper.getActiveLocation();
        if (activeLocation != null) {
            this.zipcode = activeLocation.getZipCode();
        }
    }

    public String getDate() {
        return date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public int getMood() {
        return mood;
    }

    public void setMood(int mood) {
        this.mood = mood;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Map<String, String> getSelectedSymptoms() {
        return selectedSymptoms;
    }

    public Map<String, String> getSelectedTreatments() {
        return selectedTreatments;
    }

    public void selectSymptom(String identifier, String name) {
        selectedSymptoms.put(identifier, name);
    }

    public void selectSymptom(WASymptom symptom) {
        selectSymptom(symptom.getId(), symptom.getName());
    }

    public void unselectSymptomWithIdentifier(String identifier) {
        selectedSymptoms.remove(identifier);
    }

    public boolean isSymptomSelectedWithId(String identifier) {
        return selectedSymptoms.containsKey(identifier);
    }

    public void selectTreatment(String identifier, String name) {
        selectedTreatments.put(identifier, name);
    }

    public void unselectTreatmentWithIdentifier(String identifier) {
        selectedTreatments.remove(identifier);
    }

    public boolean isTreatmentSelectedWithId(String identifier) {
        return selectedTreatments.containsKey(identifier);
    }
}
