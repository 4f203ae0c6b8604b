/*
 * Mutable bean for one allergy's id, name, type, selection flag, level, max range and threshold,
 * plus two lookups keyed on the name enum. Both lookups switch on allergyName, so it must be set
 * first, because a switch on a null enum throws NullPointerException.
 */
package com.beltenex.allergy.wa.allergy;

public class WAAllergy {

    private WAAllergyName allergyName;
    private int allergyId;
    private boolean isSelected;
    private WAAllergyType allergyType;
    private int maxRange;
    private int allergyLevel;
    private int threshold;


    /**
     * GRASS, MOLD, RAGWEED and TREE give 3 and DUST gives 5. Every other name, UNKNOWN included,
     * falls through to 0. The result is worked out from the name alone and never reads the stored
     * threshold field.
     */
    public int getMinThresholdForAllergy(){
        switch (allergyName){
            case GRASS:
            case MOLD:
            case RAGWEED:
            case TREE:
                return 3;
            case DUST:
                return 5;
        }
        return 0;
    }



    public int getThreshold(){
        return threshold;
    }

    public void setThreshold(int threshold_){
        threshold = threshold_;
    }

    public WAAllergyName getAllergyName() {
        return allergyName;
    }

    public void setAllergyName(WAAllergyName allergyName) {
        this.allergyName = allergyName;
    }

    public int getAllergyId() {
        return allergyId;
    }

    public void setAllergyId(int allergyId) {
        this.allergyId = allergyId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public WAAllergyType getAllergyType() {
        return allergyType;
    }

    public void setAllergyType(WAAllergyType allergyType) {
        this.allergyType = allergyType;
    }

    public int getMaxRange() {
        return maxRange;
    }

    public void setMaxRange(int maxRange) {
        this.maxRange = maxRange;
    }

    public int getAllergyLevel() {
        return allergyLevel;
    }

    public void setAllergyLevel(int allergyLevel) {
        this.allergyLevel = allergyLevel;
    }

    /**
     * Each named allergy maps to a capitalised label. Only UNKNOWN reaches the default, so it gets
     * an empty string.
     */
    public String getDisplayName(){
        switch(allergyName) {
            case DUST:
                return "Dust";
            case GRASS:
                return "Grass";
            case TREE:
                return "Tree";
            case RAGWEED:
                return "Ragweed";
            case MOLD:
                return "Mold";
            case DRUG:
                return "Drug";
            case FOOD:
                return "Food";
            case INSECT:
                return "Insect";
            case LATEX:
                return "Latex";
            case SKIN:
                return "Skin";
            default:
                return "";
        }
    }

}
