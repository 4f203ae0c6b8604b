/*
 * Allergy categories, held in WAAllergy's allergyType field.
 */
package com.beltenex.allergy.wa.allergy;

public enum WAAllergyType {
    SEASONAL, OTHER, UNKNOWN
}
