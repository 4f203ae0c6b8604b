package com.beltenex.allergy.allergy101;

/**
 * The drawing path of one body part in one view (female or male, front or back), as held by
 * BodyPartInfo.
 */
public class BodyPartPath {
}
