package com.beltenex.allergy.wa.migration;

/**
 * Holds one available medication row read from the old database for copying.
 */
public class WATreatmentMigration {
    private String medicationId;
    private String medicationName;

    public String getMedicationId() {
        return medicationId;
    }

    public void setMedicationId(String medicationId) {
        this.medicationId = medicationId;
    }

    public String getMedicationName() {
        return medicationName;
    }

    public void setMedicationName(String medicationName) {
        this.medicationName = medicationName;
    }
}
