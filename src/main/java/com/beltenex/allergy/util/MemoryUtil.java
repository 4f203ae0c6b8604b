/*
 * Picks and remembers an app directory with room to work. The first call tries internal storage,
 * then a fixed media path, then a getDir folder, and stores the first that passes under
 * "app_directory_path"; later calls return that path without checking it again.
 */
package com.beltenex.allergy.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class MemoryUtil {

	private static final String MNT_MEDIA_NOOK_COLOR = "/mnt/media" + "/";

    public static String getAppDirectoryPath(Context context) {
        String applicationDirPath = UserSettings.singleton(context).getSetting("app_directory_path", "");
        // An empty value means nothing was chosen yet; when no candidate passes, null is returned
        // and nothing is stored.
        if(!applicationDirPath.equals("")){
            return applicationDirPath;
        }
        File appDirectory = context.getFilesDir();

        if (appDirectory != null && MemoryUtil.isMemoryAvailable(appDirectory.toString())) {
            applicationDirPath = appDirectory + "/BelteNexAllergy";
            UserSettings.singleton(context).saveSetting("app_directory_path", applicationDirPath);
            return applicationDirPath;
        }

        if (MemoryUtil.isMemoryAvailable(MNT_MEDIA_NOOK_COLOR)) {
            applicationDirPath = MNT_MEDIA_NOOK_COLOR + "/BelteNexAllergy";
            UserSettings.singleton(context).saveSetting("app_directory_path", applicationDirPath);
            return applicationDirPath;
        }
        appDirectory = Environment.getDataDirectory();

        // This fallback checks only free space on the data partition, not write access.
        if (appDirectory != null && MemoryUtil.isMemoryAvailable(appDirectory)) {
            applicationDirPath = context.getDir("BelteNex Allergy",0).getAbsolutePath() + "/";
            UserSettings.singleton(context).saveSetting("app_directory_path", applicationDirPath);
            return applicationDirPath;
        }
        return null;
    }

	public static boolean isMemoryAvailable(String memPath)
	{
		File wmdFolder = new File(memPath + "/BelteNexAllergy");
		
		wmdFolder.mkdir();

		// Passes when the subfolder, created if missing, is readable and writable and the volume
		// has at least 41 MB free.
		return (wmdFolder.canRead() && wmdFolder.canWrite() && isMemoryAvailable(new File(memPath)));
	}
	public static boolean isMemoryAvailable(File dir)
	{
		final int MIN_DATA_FILE_SPACE = 41; // required Minimum 41 MB
		StatFs fs = new StatFs(dir.getPath());
		// Casting each factor to long keeps the product from overflowing; 4096-byte blocks ×
		// 10,000 free = 40,960,000 bytes, which is 39 MB after integer division and below the 41
		// MB minimum.
		long bytesAvailable = (long)fs.getBlockSize() *(long)fs.getAvailableBlocks();

		long megAvailable = bytesAvailable / (1024 * 1024);
		boolean bResult = (megAvailable < MIN_DATA_FILE_SPACE) ? false : true;

		return bResult;
	}
}
// vi:ts=4:sw=4:et
