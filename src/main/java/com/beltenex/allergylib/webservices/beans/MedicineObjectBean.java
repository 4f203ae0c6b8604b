/*
 * Plain pair of a medicine id and name with no group type; unlike the SSSDataGroupBean subclasses,
 * its getters hand back a null that was set, unchanged.
 */
package com.beltenex.allergylib.webservices.beans;

public class MedicineObjectBean
{
    private String mMedicineID        = "";
    private String mMedicineName      = "";


    public String getmMedicineName() {
        return mMedicineName;
    }

    public void setmMedicineName(String mMedicineName) {
        this.mMedicineName = mMedicineName;
    }

    public String getmMedicineID() {
        return mMedicineID;
    }

    public void setmMedicineID(String mMedicineID) {
        this.mMedicineID = mMedicineID;
    }
}
