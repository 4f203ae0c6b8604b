/*
 * Mutable symptom bean with an id, a name and selected, custom and tracking flags, each read and
 * written through plain accessors with no checks.
 */
package com.beltenex.allergy.wa.model;

public class WASymptom {
    private boolean isSelected,
                    isCustom,
                    isTracking;

    private String  identifier,
                    name;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public void setIsCustom(boolean isCustom) {
        this.isCustom = isCustom;
    }

    public boolean isTracking() {
        return isTracking;
    }

    public void setIsTracking(boolean isTracking) {
        this.isTracking = isTracking;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The id lives in the field named identifier; getId and setId are its only accessors.
     */
    public String getId() {
        return identifier;
    }

    public void setId(String Id) {
        this.identifier = Id;
    }
}
