package com.beltenex.allergy.tracker.beans;

import com.beltenex.allergylib.webservices.beans.CustomSymptomBean;

/**
 * The custom symptom record (data group type 9) under the name the sync code uses.
 */
public class SSSCustomSymptomsBean extends CustomSymptomBean
{
}
