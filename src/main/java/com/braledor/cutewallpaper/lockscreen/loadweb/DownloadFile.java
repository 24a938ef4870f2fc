/*
 * Downloads one URL to a local file path on a background thread and reports start and end to an
 * optional listener. The caller gives the target path and listener to the constructor, then
 * executes the task with the URL as its first argument. doInBackground returns null on success or
 * an error text, and onPostExecute turns that into the saved path or null for the listener. A
 * percentage is published only when the server reports a content length.
 */
package com.braledor.cutewallpaper.lockscreen.loadweb;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFile extends AsyncTask<String, Integer, String> {
    /**
     * Path handed to FileOutputStream, and the value the listener receives on success.
     */
    private String nameFile;
    /**
     * May be null; both callbacks check it before use.
     */
    private OnDownloadFileListener downloadFileListener;

    public DownloadFile(String nameFile, OnDownloadFileListener downloadFileListener) {
        this.nameFile = nameFile;
        this.downloadFileListener = downloadFileListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (downloadFileListener != null)
            downloadFileListener.onPreExecuteDownloadFile();
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;
        try {
            // Only the first argument is used; any further URLs are ignored.
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();
            // download the file
            input = connection.getInputStream();
            // Opening by path creates the file or overwrites an existing one from the start.
            output = new FileOutputStream(nameFile);
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            // read returns -1 at end of stream, and each chunk holds at most 4096 bytes.
            while ((count = input.read(data)) != -1) {
                // stop when the task is cancelled
                if (isCancelled()) {
                    input.close();
                    // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so this
                    // null is never reported as success; the finally block still closes both
                    // streams.
                    return null;
                }
                // total is a long, so total * 100 cannot overflow for large files; for example
                // 2048 of 8192 bytes gives 25.
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception text becomes the result, which onPostExecute treats as failure.
            return e.toString();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
                ignored.printStackTrace();
            }
            if (connection != null)
                connection.disconnect();
        }
        // Null marks success for onPostExecute.
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Only calls the base method, so the published percentages do not reach the listener.
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (downloadFileListener != null) {
            // TextUtils.isEmpty is true for null and for an empty string, so both count as success
            // and pass nameFile; any error text passes null.
            if (TextUtils.isEmpty(result))
                downloadFileListener.onPostExecuteDownloadFile(nameFile);
            else
                downloadFileListener.onPostExecuteDownloadFile(null);
        }
    }

    /**
     * AsyncTask runs both callbacks on the main thread: one before the download starts, one after
     * with the saved path or null.
     */
    public interface OnDownloadFileListener {
        void onPreExecuteDownloadFile();

        void onPostExecuteDownloadFile(String fileName);
    }


}
