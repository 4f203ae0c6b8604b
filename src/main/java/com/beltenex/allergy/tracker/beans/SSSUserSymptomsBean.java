package com.beltenex.allergy.tracker.beans;

import com.beltenex.allergylib.webservices.beans.UserSymptomsBean;

/**
 * The user symptom record (data group type 5) under the name the sync code uses.
 */
public class SSSUserSymptomsBean extends UserSymptomsBean
{
}
