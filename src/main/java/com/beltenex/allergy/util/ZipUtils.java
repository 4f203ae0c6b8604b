package com.beltenex.allergy.util;

import com.beltenex.allergy.update.OnExtractionListener;
import com.beltenex.allergylib.util.Trace;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.util.List;

/**
 * Extracts password protected zips (zip4j). The zip is given by its name inside targetDir, where
 * the callers have just written it. The listener, when there is one, gets the progress after each
 * entry and onExtractionFailed on an error; the callers report completion themselves.
 */
public class ZipUtils {

	private static final String TAG = "ZipUtils";

	/**
	 * Extracts every entry of targetDir/zipFile into targetDir.
	 */
	public static void unzip1(String zipFile, String targetDir, String password,
			OnExtractionListener listener) throws Exception {
		extract(zipFile, targetDir, password, listener, false);
	}

	/**
	 * Same as unzip1, for a downloaded update: a database entry (".db") is written as
	 * "<name>_temp.db" beside the one in use, which the caller then copies over it.
	 */
	public static void UnZip2(String zipFile, String targetDir, String password,
			OnExtractionListener listener) throws Exception {
		extract(zipFile, targetDir, password, listener, true);
	}

	private static void extract(String zipFile, String targetDir, String password,
			OnExtractionListener listener, boolean databaseAsTemp) throws Exception {
		try {
			File source = new File(zipFile);
			if (!source.isAbsolute()) {
				source = new File(targetDir, zipFile);
			}
			ZipFile zip = new ZipFile(source, password != null ? password.toCharArray() : null);
			List<FileHeader> headers = zip.getFileHeaders();
			int done = 0;
			for (FileHeader header : headers) {
				String name = header.getFileName();
				if (databaseAsTemp && !header.isDirectory() && name.endsWith(".db")
						&& !name.endsWith("_temp.db")) {
					String tempName = name.substring(0, name.length() - 3) + "_temp.db";
					zip.extractFile(header, targetDir, tempName);
				} else {
					zip.extractFile(header, targetDir);
				}
				done++;
				if (listener != null) {
					listener.onProgressUpdate(done * 100 / headers.size());
				}
			}
			Trace.d(TAG, "Extracted " + done + " entries of " + source + " into " + targetDir);
		} catch (Exception e) {
			Trace.e(TAG, "Extraction of " + zipFile + " failed: " + e);
			if (listener != null) {
				listener.onExtractionFailed();
			}
			throw e;
		}
	}
}
