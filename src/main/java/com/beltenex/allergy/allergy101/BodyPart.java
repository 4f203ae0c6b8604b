/*
 * Holds one body part's id, names, level, depth and parent id, plus four JSON objects, one per sex
 * and side view (female/male, front/back), all filled through setters. Two parts are equal when
 * their ids match, whatever their other fields hold. toJsonObject writes every field into a new
 * JSONObject under keys bodyId, name, displayName, parentBodyId, level and depth, plus the four
 * hyphenated view keys.
 */
package com.beltenex.allergy.allergy101;

import android.text.TextUtils;

import com.beltenex.image.Trace;

import org.json.JSONObject;

public class BodyPart {
    private String mId;
    private String mName;
    private String mLookupName;
    private String mLevel;
    private JSONObject mFemaleFront;
    private JSONObject mMaleFront;
    private JSONObject mFemaleBack;
    private JSONObject mMaleBack;
    private String mParentId;
    private String mDepth;

    public String getParentId() {
        return mParentId;
    }

    public void setParentId(String mParentId) {
        this.mParentId = mParentId;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmLookupName() {
        return mLookupName;
    }

    public void setmLookupName(String mLookupName) {
        this.mLookupName = mLookupName;
    }

    public String getmLevel() {
        return mLevel;
    }

    public void setmLevel(String mLevel) {
        this.mLevel = mLevel;
    }

    public String getmDepth() {
        return mDepth;
    }

    public void setmDepth(String mDepth) {
        this.mDepth = mDepth;
    }

    public JSONObject getmFemaleFront() {
        return mFemaleFront;
    }

    public void setmFemaleFront(JSONObject mFemaleFront) {
        this.mFemaleFront = mFemaleFront;
    }

    public JSONObject getmMaleFront() {
        return mMaleFront;
    }

    public void setmMaleFront(JSONObject mMaleFront) {
        this.mMaleFront = mMaleFront;
    }

    public JSONObject getmFemaleBack() {
        return mFemaleBack;
    }

    public void setmFemaleBack(JSONObject mFemaleBack) {
        this.mFemaleBack = mFemaleBack;
    }

    public JSONObject getmMaleBack() {
        return mMaleBack;
    }

    public void setmMaleBack(JSONObject mMaleBack) {
        this.mMaleBack = mMaleBack;
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares only mId; TextUtils.equals counts two null ids as equal, so two parts
        // with no id compare equal, while a null or non-BodyPart argument gives false.
        return (o instanceof BodyPart) && TextUtils.equals(((BodyPart) o).getmId(), this.getmId());
    }

    public JSONObject toJsonObject() {
        // The object is built inside the try, so a failing put returns the partly filled object;
        // null comes back only if construction itself throws.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // org.json's put removes the key when the value is null, so unset fields are left out
            // of the output rather than written as null. mLookupName goes out as "displayName" and
            // mParentId as "parentBodyId".
            jsonObject.put("bodyId", mId);
            jsonObject.put("name", mName);
            jsonObject.put("displayName", mLookupName);
            jsonObject.put("parentBodyId", mParentId);
            jsonObject.put("level", mLevel);
            jsonObject.put("depth", mDepth);

            // Each view object is nested as it stands under its hyphenated key, e.g. mFemaleFront
            // under "female-front".
            jsonObject.put("female-front", mFemaleFront);
            jsonObject.put("female-back", mFemaleBack);
            jsonObject.put("male-front", mMaleFront);
            jsonObject.put("male-back", mMaleBack);


        } catch (Exception e) {
            Trace.e("NICK", "Failed to create json");
        }

        return jsonObject;
    }
}
