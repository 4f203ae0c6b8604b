package com.beltenex.allergy.sss;

import java.util.ArrayList;

/**
 * Callback for receiving the remote ids that changed for a persona after a timestamp based download.
 */
public interface DownloadBasedOnTimeStampIntf {
	
	/**
	 * Receives the changed remote ids for the given persona; the list may be empty when nothing
	 * changed.
	 */
	public void didDownloadChangesData(ArrayList<String> remoteIdsList,String personaId);
}
