/*
 * Callback through which GetURLContentsTask delivers the update information it fetched.
 */
package com.beltenex.core;

import com.beltenex.allergylib.webservices.beans.UpdateData;

public interface GetURLContentsListener {
	void onContentsDownloaded(UpdateData uD);
}
