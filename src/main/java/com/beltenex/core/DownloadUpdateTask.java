/*
 * Downloads a zipped update package into a directory, extracts it, copies the extracted database
 * over the app's working database, and then reports the outcome to a listener. doInBackground
 * takes a url, a target directory and a callback string, and calls connect with retries. connect
 * streams the archive to disk and passes it to saveToFile, which unzips it and has copyDataBase
 * post the file copy to the main thread. onPostExecute checks both the download result and the
 * copyFailed flag set by that copy. A static helper unpacks the archive bundled as a raw resource
 * in the same way, without a download.
 */
package com.beltenex.core;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.StatFs;

import com.beltenex.allergy.R;
import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.update.OnUpdateListener;
import com.beltenex.allergy.util.ZipUtils;
import com.beltenex.allergy.util.Utils;
import com.beltenex.allergylib.util.Trace;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUpdateTask extends
        AsyncTask<String , Integer, Boolean > {


    private static final String TAG = "DownloadUpdateTask";
    /**
     * This field is static, so a listener set through any instance is shared by every task of this
     * class.
     */
    private static OnUpdateListener onUpdateListener;
    private  String fileName;
    private String callBackString;

    int contentLength = 0;

    int error = -1;
    int failureCount;
    /**
     * Written by the main-thread copy and read in onPostExecute, hence volatile.
     */
    private volatile boolean copyFailed;


    public DownloadUpdateTask() {

    }

    /**
     * @param onUpdateListener the onUpdateListener to set
     */
    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        DownloadUpdateTask.onUpdateListener = onUpdateListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        Trace.e(TAG, "doInBackground  = ");

        String url = params[0];
        String dir = params[1];
        failureCount = 0;
        if(url != null){
            // The file name is the part after the last slash, so a/b/pkg.zip gives pkg.zip. With a
            // null url the name stays null and connect fails inside its catch.
            fileName = url.substring(url.lastIndexOf("/") + 1);
        }

        callBackString = params[2];

        boolean result = connect(url, dir, fileName);

        // connect increments failureCount itself. The first attempt leaves it at 1, so the loop
        // retries at 1, 2 and 3, giving at most four attempts with a two-second pause before each
        // retry.
        while (!result && failureCount <= 3) {
           try {
               Thread.sleep(2000);
           } catch (InterruptedException e) {
               // Restores the interrupt flag and makes no further attempt.
               Thread.currentThread().interrupt();
               return false;
           }
           result = connect(url, dir, fileName);
        }

        return result;
    }

    public static boolean upzipPackedContentDB(String dir){

        InputStream is = null;
        FileOutputStream fos = null;
        File tempzipFile;
        File tempunzipDir;


        try
        {

            is = BelteNexApplication.getInstance().getApplicationContext().getResources().openRawResource(R.raw.content);

            tempunzipDir = new File(dir);
            // mkdirs runs only when the directory is not writable, which covers a directory that
            // does not exist yet.
            if (!tempunzipDir.canWrite())
                tempunzipDir.mkdirs();

            BufferedInputStream bis = new BufferedInputStream(is, 4096);
            String name = "content.zip";

            tempzipFile = new File(tempunzipDir.getPath() + "/" + name);
            if (!tempzipFile.exists())
                tempzipFile.createNewFile();
            fos = new FileOutputStream(tempzipFile);
            byte data[] = new byte[4096];
            int current = 0;
            // Writing before reading means the first pass writes zero bytes and the end-of-stream
            // value of -1 is never passed to write.
            while (current != -1) {
                fos.write(data, 0, current);
                current = bis.read(data, 0, data.length);
            }
            fos.close();

            try{
                ZipUtils.unzip1("content.zip",tempunzipDir.getPath(), "<ZIP_PASSWORD>", null);
            }
            catch (Exception e) {
                Trace.e(TAG, "saveToFile Exc: " + e.toString());
                // Rethrown so that the outer catch returns false; the zip file is then left
                // undeleted.
                throw e;
            }

            boolean deleted = tempzipFile.delete();
            Trace.d(TAG, "File  = " + "content.zip deleted = " + deleted);

            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;

            }
            return true;
        }

        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            Utils.closeQuietly(fos);
            Utils.closeQuietly(is);
        }
    }


    private boolean connect(String url, String dir, String fileName) {

        boolean result = false;
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            // Counted before anything can fail, so every call, whether it succeeds or not,
            // advances the retry counter in doInBackground.
            failureCount++;
            URL urlLink = new URL(url);
            conn = (HttpURLConnection) urlLink
                    .openConnection();

            conn.setReadTimeout(30000);

            is = conn.getInputStream();
            contentLength = conn.getContentLength();

            File tempunzipDir = new File(dir);

            boolean deleted ;

            if (!tempunzipDir.canWrite())
                tempunzipDir.mkdirs();

            BufferedInputStream bis = new BufferedInputStream(is, 4096);

            final File tempzipFile = new File(tempunzipDir.getPath() + "/" + fileName);

            // Download the zip file to a temp location.
            if (megabytesAvailable(new File(BelteNexApplication.getInstance().getAppDirectory())) < 41)
            {
                return false;
            }

            if (!tempzipFile.exists())
                tempzipFile.createNewFile();
            fos = new FileOutputStream(tempzipFile);
            byte data[] = new byte[4096];
            int current = 0;
            while (current != -1) {
                fos.write(data, 0, current);
                current = bis.read(data, 0, data.length);
            }
            fos.close();

            // Extract the archive and replace the working database.
            try {
                // A failure here returns false from this attempt, and doInBackground retries it
                // like a download failure.
                saveToFile(tempunzipDir, fileName);

                deleted = tempzipFile.delete();
                Trace.d(TAG, "File  = " + fileName + " deleted = " + deleted);
            }



            catch (Exception ex) {
                ex.printStackTrace();
                error = 8;
                return false;
            }

            is.close();
            result = true;

        }

        catch (Exception ex) {
            Trace.e(TAG, "Failed to download update file: " + fileName);
            ex.printStackTrace();
        }
        finally {
            Utils.closeQuietly(fos);
            Utils.closeQuietly(is);
            if (conn != null)
                conn.disconnect();
        }

        return result;
    }

    /**
     * Unzips the downloaded archive into dir, then copies the temp database file it should contain
     * over the working database path. The copy runs later on the main thread, so returning from
     * here does not mean the copy is done.
     */
    private void saveToFile(File dir, String fileName) throws Exception{

        Trace.e(TAG, "saveToFile::dir::"+dir+"::fileName::"+fileName);

        try{
            ZipUtils.UnZip2(fileName,dir.getPath(),"<ZIP_PASSWORD>", null);

            //Manually paste the file onto the main thread
            String oldFileName = BelteNexApplication.getInstance().getAppDirectory() + "/beltenex_allergies_101.db";
            String newFileName = BelteNexApplication.getInstance().getAppDirectory() + "/beltenex_allergies_101_temp.db";

            copyDataBase(newFileName, oldFileName);

        }catch (Exception ex){
            Trace.e(TAG, "saveToFile Exc: " + ex.toString());
            throw ex;
        }
    }

    private void copyDataBase(final String newDbPath, final String oldDbPath){
        // A package without a database (the legal package) leaves nothing to copy.
        if (!new File(newDbPath).exists())
            return;

        // The copy is queued on the main looper, so its result reaches onPostExecute only through
        // copyFailed. It is queued before doInBackground returns, so it runs ahead of
        // onPostExecute.
        Handler mainHandler = new Handler(BelteNexApplication.getInstance().getApplicationContext().getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try{
                    inputStream = new FileInputStream(newDbPath);
                    outputStream = new FileOutputStream(oldDbPath);
                    byte[] buffer = new byte[1024];
                    int length;

                    while ((length = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                }catch (Exception ex){
                    ex.printStackTrace();
                    copyFailed = true;
                }finally {
                    Utils.closeQuietly(outputStream);
                    Utils.closeQuietly(inputStream);
                }

            }
        });
    }


    @Override
    protected void onPostExecute(Boolean result) {
        // Success needs both a true result and no failed copy; on failure the listener is not
        // called at all.
        if (!result || copyFailed) {
            Trace.e(TAG, "Failed to download and extract update file: "
                    + fileName);
        } else {

            Trace.e(TAG,
                    "Successfully downloaded and extracted update file: "
                            + fileName);
            if (onUpdateListener != null) {

                // A non-null callback string, taken from the third task parameter, reports an
                // available update; otherwise completion is reported.
                if (callBackString != null) {
                    onUpdateListener.onUpdateAvailable(callBackString);
                } else {
                    onUpdateListener.onUpdateComplete();
                }

            }
        }
    }

    public static float megabytesAvailable(File f) {
        StatFs stat = new StatFs(f.getPath());
        // Both factors are cast to long before multiplying, so large volumes do not overflow int.
        long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        return bytesAvailable / (1024.f * 1024.f);
    }

}
