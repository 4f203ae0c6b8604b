/*
 * Plain holder for a body part's level, depth and name, and one BodyPartPath per sex and side
 * view, read and written only through getters and setters, with no checks or logic.
 */
package com.beltenex.allergy.allergy101;

public class BodyPartInfo {

    /**
     * The level is kept as a String; nothing here parses or checks it.
     */
    private String bodyPartJsonLevel;
    /**
     * The four paths parallel BodyPart's four JSON views, female/male by front/back; any of them
     * may stay null if never set.
     */
    private BodyPartPath femaleFrontPath;
    private BodyPartPath femaleBackPath;
    private BodyPartPath maleFrontPath;
    private BodyPartPath maleBackPath;
    /**
     * Depth is also a String, stored without validation.
     */
    private String depth;
    private String bodyPartName;

    public String getDepth() {
        return depth;
    }

    public void setDepth(String depth) {
        this.depth = depth;
    }

    public String getBodyPartJsonLevel() {
        return bodyPartJsonLevel;
    }

    public void setBodyPartJsonLevel(String bodyPartJsonLevel) {
        this.bodyPartJsonLevel = bodyPartJsonLevel;
    }

    public BodyPartPath getFemaleFrontPath() {
        return femaleFrontPath;
    }

    public void setFemaleFrontPath(BodyPartPath femaleFrontPath) {
        this.femaleFrontPath = femaleFrontPath;
    }

    public BodyPartPath getFemaleBackPath() {
        return femaleBackPath;
    }

    public void setFemaleBackPath(BodyPartPath femaleBackPath) {
        this.femaleBackPath = femaleBackPath;
    }

    public BodyPartPath getMaleFrontPath() {
        return maleFrontPath;
    }

    public void setMaleFrontPath(BodyPartPath maleFrontPath) {
        this.maleFrontPath = maleFrontPath;
    }

    public BodyPartPath getMaleBackPath() {
        return maleBackPath;
    }

    public void setMaleBackPath(BodyPartPath maleBackPath) {
        this.maleBackPath = maleBackPath;
    }

    public String getBodyPartName() {
        return bodyPartName;
    }

    public void setBodyPartName(String bodyPartName) {
        this.bodyPartName = bodyPartName;
    }


}
