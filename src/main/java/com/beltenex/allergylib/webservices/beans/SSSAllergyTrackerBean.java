package com.beltenex.allergylib.webservices.beans;

/**
 * The allergy tracker record (data group type 2) under the name the sync code uses.
 */
public class SSSAllergyTrackerBean extends AllergyTrackerBean
{
}
