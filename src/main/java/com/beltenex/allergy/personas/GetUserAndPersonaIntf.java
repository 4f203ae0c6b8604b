/*
 * Callback that reports whether fetching user and persona data succeeded.
 */
package com.beltenex.allergy.personas;

public interface GetUserAndPersonaIntf {
	
	void didGetUserAndPersona(boolean success);

}
