/*
 * Allergy names; WAAllergy labels every one except UNKNOWN.
 */
package com.beltenex.allergy.wa.allergy;

public enum WAAllergyName {
    DUST, GRASS, TREE, RAGWEED, MOLD, LATEX, FOOD, SKIN, DRUG, INSECT, UNKNOWN
}
