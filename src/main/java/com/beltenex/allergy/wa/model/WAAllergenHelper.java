/*
 * Static helpers that turn an allergy level into a fill fraction, a background drawable, a color
 * and a label, and pick hint text from pollen data. Dust is scored 1-10 while every other allergy
 * uses 1-5, so each level helper checks for WAAllergyName.DUST and maps two dust levels to each of
 * the five buckets. Levels off the scale fall back to a default instead of throwing. The hint path
 * reads nested TreeMaps keyed by strings, reduces them to a level 0-5 and asks BelteNexApplication
 * for the text under a group and level key.
 */
package com.beltenex.allergy.wa.model;

import android.graphics.Color;

import com.beltenex.allergy.R;
import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.dashboard.AllergyTypeDataBean;
import com.beltenex.allergy.wa.allergy.WAAllergy;
import com.beltenex.allergy.wa.allergy.WAAllergyName;

import java.util.TreeMap;

public class WAAllergenHelper {
    /**
     * Divides by the scale top (the same 10 or 5 getMaximumLevel gives) and clamps to 0..1; the
     * float divisor keeps the division from truncating, so level 4 gives 0.4 for dust and 0.8
     * otherwise, and level 7 for a non-dust allergy gives 1.4, clamped to 1.
     */
    public static float getAllergenLevelPercentage(int allergyLevel, WAAllergy allergy) {
        float allergyPercentage = allergyLevel / (allergy.getAllergyName() == WAAllergyName.DUST ? 10f : 5f);
        if (allergyPercentage > 1f) {
            allergyPercentage = 1f;
        } else if (allergyPercentage < -0f) {
            allergyPercentage = 0f;
        }

        return allergyPercentage;
    }

    /**
     * Returns an empty string when either argument is null, otherwise looks up hint text by the
     * bean's allergy type id through the private overload.
     */
    public static String getDynamicText(TreeMap<String, Object> treeMap, AllergyTypeDataBean atDataBean) {
        if (atDataBean == null || treeMap == null) {
            return "";
        } else {
            return WAAllergenHelper.getDynamicText(treeMap, atDataBean.getAllergyIDType());
        }
    }

    /**
     * Top of the level scale; it must agree with the divisor in getAllergenLevelPercentage and the
     * cases in the drawable, color and text methods.
     */
    public static int getMaximumLevel(WAAllergyName allergyName) {
        return allergyName == WAAllergyName.DUST ? 10 : 5;
    }

    /**
     * Dust pairs levels, so 3 and 4 both give the moderate background; any level outside the
     * scale, including 0 or a negative one, falls through to the plain feed_rounded_background.
     */
    public static int getColorBackgroundDrawableForAllergyLevel(int level, WAAllergy allergy) {
        if (allergy.getAllergyName() == WAAllergyName.DUST) {
            switch (level) {
                case 1:
                case 2:
                    return R.drawable.feed_rounded_background_allergen_low;
                case 3:
                case 4:
                    return R.drawable.feed_rounded_background_allergen_moderate;
                case 5:
                case 6:
                    return R.drawable.feed_rounded_background_allergen_super_moderate;
                case 7:
                case 8:
                    return R.drawable.feed_rounded_background_allergen_very_high;
                case 9:
                case 10:
                    return R.drawable.feed_rounded_background_allergen_extremely_high;
            }
        } else {
            if (level == 1) {
                return R.drawable.feed_rounded_background_allergen_low;
            } else if (level == 2) {
                return R.drawable.feed_rounded_background_allergen_moderate;
            } else if (level == 3) {
                return R.drawable.feed_rounded_background_allergen_super_moderate;
            } else if (level == 4) {
                return R.drawable.feed_rounded_background_allergen_very_high;
            } else if (level == 5) {
                return R.drawable.feed_rounded_background_allergen_extremely_high;
            }
        }

        return R.drawable.feed_rounded_background;

    }

    /**
     * Dust uses a 1-10 scale (two levels per color), other allergies a 1-5 scale.
     * @param level
     * @param allergyName
     * @return
     */
    public static int getColorForAllergyLevel(int level, WAAllergyName allergyName) {
        // Same buckets as the drawable method, but an unmatched level returns the level-1 color,
        // so level 0 or 11 renders like level 1.
        if (allergyName == WAAllergyName.DUST) {
            switch (level) {
                case 1:
                case 2:
                    return Color.parseColor("#448CCB");
                case 3:
                case 4:
                    return Color.parseColor("#39B54A");
                case 5:
                case 6:
                    return Color.parseColor("#F6C12C");
                case 7:
                case 8:
                    return Color.parseColor("#F7941D");
                case 9:
                case 10:
                    return Color.parseColor("#ED145B");
            }
        } else {
            if (level == 1) {
                return Color.parseColor("#448CCB");
            } else if (level == 2) {
                return Color.parseColor("#39B54A");
            } else if (level == 3) {
                return Color.parseColor("#F6C12C");
            } else if (level == 4) {
                return Color.parseColor("#F7941D");
            } else if (level == 5) {
                return Color.parseColor("#ED145B");
            }
        }

        return Color.parseColor("#448CCB");
    }

    /**
     * Dust uses a 1-10 scale (two levels per text), other allergies a 1-5 scale.
     * @param level
     * @param allergyName
     * @param shouldDefaultToLow
     * @return
     */
    public static String getTextForAllergyLevel(int level, WAAllergyName allergyName, boolean shouldDefaultToLow) {
        // Example: dust level 6 returns HIGH, while level 6 for another allergy is off its 1-5
        // scale and falls to the shouldDefaultToLow choice below.
        if (allergyName == WAAllergyName.DUST) {
            switch (level) {
                case 1:
                case 2:
                    return "LOW";
                case 3:
                case 4:
                    return "MODERATE";
                case 5:
                case 6:
                    return "HIGH";
                case 7:
                case 8:
                    return "VERY HIGH";
                case 9:
                case 10:
                    return "EXTREMELY HIGH";
            }
        } else {
            if (level == 1) {
                return "LOW";
            } else if (level == 2) {
                return "MODERATE";
            } else if (level == 3) {
                return "HIGH";
            } else if (level == 4) {
                return "VERY HIGH";
            } else if (level == 5) {
                return "EXTREMELY HIGH";
            }
        }

        //levels outside the scale
        return shouldDefaultToLow ? "LOW" : "NO ALERT - TODAY LOOKS GOOD!";
    }

    /**
     * The type numbers 3, 5, 6, 7 and 8 match the ids WAMigration.getOldAllergyMapping gives MOLD,
     * DUST, TREE, GRASS and RAGWEED. An absent or empty AIRPOLLEN map yields the fixed moderate
     * sentence, even for dust, whose value comes from INDICES instead.
     */
    private static String getDynamicText(TreeMap<String, Object> pollenData, int allergyType) {
        if (pollenData == null) {
            return "Levels are moderate today. Dust and dander may affect some people with allergies and asthma.";
        }

        TreeMap<String, Object> allergyData = (TreeMap<String, Object>) pollenData.get("AIRPOLLEN");
        if (allergyData != null && allergyData.size() > 0) {
            int level;
            // Built before the switch, so an unknown type still forms a key such as ALLERGY_TYPE_4
            // and is paired with LEVEL_0.
            String group = "ALLERGY_TYPE_" + allergyType;
            switch (allergyType) {
                case 3:
                    // A missing key means level 0; a present value is cast straight to int, so it
                    // must be stored as an Integer.
                    level = allergyData.containsKey("MOLD_VAL") ? (int)allergyData.get("MOLD_VAL") : 0;
                    break;
                case 5:
                    TreeMap<String, Object> indicesData = (TreeMap<String, Object>) pollenData.get("INDICES");
                    // DUST
                    if (indicesData != null && indicesData.containsKey("Dust")) {
                        String dustPollen = (String) indicesData.get("Dust");

                        if (dustPollen != null && !dustPollen.trim().equals("")) {
                            // The string is parsed as a double and truncated, e.g. "6.8" becomes
                            // 6, which gives level 3 and hint key LEVEL_3; a non-numeric string
                            // throws NumberFormatException out of this method.
                            int pollenLevel = Double.valueOf(dustPollen).intValue();

                            // With an integer input the buckets are 9 and up to 5, 8 to 4, 6-7 to
                            // 3, 4-5 to 2, 2-3 to 1, and 1 or below to 0.
                            if (pollenLevel >= 9) {
                                level = 5;
                            } else if (pollenLevel > 7) {
                                level = 4;
                            } else if (pollenLevel > 5) {
                                level = 3;
                            } else if (pollenLevel > 3) {
                                level = 2;
                            } else if (pollenLevel > 1){
                                level = 1;
                            } else {
                                level = 0;
                            }
                        } else {
                            level = 0;
                        }
                    } else {
                        level = 0;
                    }
                    break;
                case 6:
                    level = allergyData.containsKey("TREE_VAL") ? (int)allergyData.get("TREE_VAL") : 0;
                    break;
                case 7:
                    level = allergyData.containsKey("GRASS_VAL") ? (int)allergyData.get("GRASS_VAL") : 0;
                    break;
                case 8:
                    level = allergyData.containsKey("WEED_VAL") ? (int)allergyData.get("WEED_VAL") : 0;
                    break;
                default:
                    // Any other type id gets level 0, so its hint comes from LEVEL_0 of its group.
                    level = 0;
            }

            String hintKey = "LEVEL_" + level;
            return BelteNexApplication.getInstance().getAllergyHintText(group, hintKey);
        } else {
            return "Levels are moderate today. Dust and dander may affect some people with allergies and asthma.";
        }
    }
}
