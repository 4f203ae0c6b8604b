/*
 * Downloads the image at the given URL in the background through AndroidAPIUtils.downloadDrawable
 * and discards the result. A null or blank URL skips the download, and any exception is printed,
 * not rethrown.
 */
package com.beltenex.allergy.tracker;

import android.os.AsyncTask;

import com.beltenex.allergy.util.AndroidAPIUtils;

public class DownloadSponsorAdForPDFTask extends AsyncTask<Void, Void, Void> {
	private String mSponsorAdUrl;

	public DownloadSponsorAdForPDFTask(String sponsorAdUrl) {
		mSponsorAdUrl = sponsorAdUrl;
	}

	protected Void doInBackground(Void... unused) {
		if (mSponsorAdUrl != null && !mSponsorAdUrl.trim().equals("")) {
				try {
					// download the sponsor ad image
					AndroidAPIUtils.downloadDrawable(mSponsorAdUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
		return null;
	}
}
