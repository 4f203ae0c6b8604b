/*
 * Copies a zip bundled as a raw resource into the app directory, unpacks it there through ZipUtils
 * and reports the outcome to an OnExtractionListener. The work runs synchronously through
 * executeOnCallingThread, or on a background thread through doInBackground, which just delegates
 * to it. The task expects two parameters: the target zip file name and the raw resource id.
 * Missing or invalid parameters end in failure or completion depending on the mandatory flag.
 * Before copying, free space is measured with megabytesAvailable, and extraction stops below 41
 * megabytes.
 */
package com.beltenex.allergy.update;

import android.os.AsyncTask;
import android.os.StatFs;

import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.util.MemoryUtil;
import com.beltenex.allergy.util.Utils;
import com.beltenex.allergy.util.ZipUtils;
import com.beltenex.allergylib.util.Trace;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ExtractLocalZip extends AsyncTask<Object, Float, Boolean>{
	private OnExtractionListener mExtractionListener = null;
	/**
	 * When true, missing parameters are reported through onExtractionFailed; otherwise they are
	 * reported through onExtractionComplete so the caller can carry on.
	 */
	private boolean isMandatory = false;
	public ExtractLocalZip(OnExtractionListener aExtractionListener){
		this(aExtractionListener, false);
	}
	public ExtractLocalZip(OnExtractionListener aExtractionListener, boolean isAppExtractionMandatory){
		super();
		mExtractionListener = aExtractionListener;
		isMandatory = isAppExtractionMandatory;
	}

	/**
	 * Returns true only after the copy and unzip both finish. Every other path returns false. An
	 * exception thrown by the unzip step returns false without calling the listener.
	 */
	public Boolean executeOnCallingThread(Object... params) {
		Boolean result = false;

		if(params != null && params.length == 2){
			String zipFileName = (params[0] instanceof String) ? (String) params[0] : "";
			// A non-Integer second parameter becomes -1 and a non-String first parameter becomes
			// "", and the check below treats both as missing.
			int rawFileID = (params[1] instanceof Integer) ? (Integer) params[1] : -1;

			if(zipFileName.equalsIgnoreCase("") || rawFileID == -1){
				if(isMandatory){
					if(mExtractionListener != null){
						mExtractionListener.onExtractionFailed();
					}
				}else{
					if(mExtractionListener != null){
						mExtractionListener.onExtractionComplete();
					}
				}
				return result;
			}

			// Copy the raw zip resource into the app directory and extract it there
			InputStream iz = null;
			FileOutputStream out = null;
			try{
				iz = BelteNexApplication.getInstance().getApplicationContext().getResources().openRawResource(rawFileID);
				File targetDir = new File(MemoryUtil.getAppDirectoryPath(BelteNexApplication.getInstance().getApplicationContext()));
				// If the directory cannot be written, mkdirs tries to create it. Any remaining
				// problem shows up as an exception from the file output below, which reports
				// failure to the listener.
				if(!targetDir.canWrite()){
					targetDir.mkdirs();
				}

				BufferedInputStream fis = new BufferedInputStream(iz, 4096);

				File zipFile = new File(targetDir + "/" + zipFileName);

				// Free space is measured under the application's app directory. Below 41 MB the
				// application is flagged as low on memory and the listener is told extraction
				// failed, before any file is created.
				float availableMemory = megabytesAvailable(new File(BelteNexApplication.getInstance().getAppDirectory()));
				Trace.d("DEBUG", "availableMemory::"+ availableMemory+ "::MANDATORY_SPACE_NEEDED::"+41.0);
				if(availableMemory < 41.0){
					BelteNexApplication.getInstance().setMemoryAvailable(false);
					if(mExtractionListener != null){
						mExtractionListener.onExtractionFailed();
					}

					return result;
				}

				if(!zipFile.exists())
					zipFile.createNewFile();

				out = new FileOutputStream(zipFile);
				byte[] buf = new byte[4096];
				int len = 0;

				// Copies the resource in 4096-byte chunks and writes only the len bytes that each
				// read returned.
				while ((len=fis.read(buf,0,4096)) != -1)
				{
					out.write(buf, 0, len);      	  
				}
				out.close();

				try {
					// unzip1 gets the file name, the target directory path and the listener. The
					// copied zip is deleted only after unzip1 returns normally.
					ZipUtils.unzip1(zipFileName, targetDir.getPath(), "WE3M0HE41TH", mExtractionListener);

					zipFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
					return result;
				}
				iz.close();

				if(mExtractionListener != null){
					mExtractionListener.onExtractionComplete();
				}

				result = true;
			}catch(Exception e){
				e.printStackTrace();
				if(mExtractionListener != null){
					mExtractionListener.onExtractionFailed();
				}
				return result;
			}finally{
				Utils.closeQuietly(out);
				Utils.closeQuietly(iz);
			}
		}else{
			if(isMandatory){
				if(mExtractionListener != null){
					mExtractionListener.onExtractionFailed();
				}
			}else{
				if(mExtractionListener != null){
					mExtractionListener.onExtractionComplete();
				}
			}
			return result;
		}

		return result;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		return executeOnCallingThread(params);
	}

	/**
	 * Free space is block size times available blocks, with both cast to long before multiplying
	 * so the product does not overflow int. For example, 4096-byte blocks × 25,600 free blocks =
	 * 104,857,600 bytes, which divided by 1,048,576 gives 100.0 MB.
	 */
	public static float megabytesAvailable(File f) {
		StatFs stat = new StatFs(f.getPath());
		long bytesAvailable = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
		float MB = bytesAvailable / ((float)1024 * (float)1024);
		Trace.i("ExtractLocalZip", String.valueOf(MB));
		return MB;
	}
}
