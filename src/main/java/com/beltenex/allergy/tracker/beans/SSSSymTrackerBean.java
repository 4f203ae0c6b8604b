package com.beltenex.allergy.tracker.beans;

import com.beltenex.allergylib.webservices.beans.SymptomTrackerBean;

/**
 * The symptom tracker record (data group type 7) under the name the sync code uses.
 */
public class SSSSymTrackerBean extends SymptomTrackerBean
{
}
