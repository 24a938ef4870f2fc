/*
 * Keeps one shared instance that starts three kinds of background job: a file download, a scrape
 * of a wallpaper list page into thumbnail objects, and a scrape of a single wallpaper page for its
 * image address. Each job kind holds one task in a field, and a new request starts a task only
 * when none exists or the previous one has finished, so calls made while one is running are
 * dropped. Results go to the listener given to setHttpsBgrListener. set(Context) must come before
 * setLoadListImage, whose network check uses that context.
 */
package com.braledor.cutewallpaper.lockscreen.loadweb;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.braledor.cutewallpaper.lockscreen.event.OnHttpsBgrListener;
import com.braledor.cutewallpaper.lockscreen.object.BgrObject;
import com.braledor.cutewallpaper.lockscreen.utils.LogUtils;
import com.braledor.cutewallpaper.lockscreen.utils.ManagerUtils;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HttpsBgr {
    private static final String TAG = HttpsBgr.class.getSimpleName();
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static HttpsBgr httpsBgr;
    private DownloadFile downloadFile;
    private LoadListImage loadImage;
    private loaderImage loaderImage;
    /**
     * Used only for the network check in setLoadListImage.
     */
    private Context context;
    private OnHttpsBgrListener bgrListener;

    public static HttpsBgr getInstance() {
        if (httpsBgr == null)
            httpsBgr = new HttpsBgr();
        return httpsBgr;
    }

    public HttpsBgr set(Context context) {
        this.context = context;
        // Returns the static instance rather than this; they are the same object when reached
        // through getInstance.
        return httpsBgr;
    }

    public void setHttpsBgrListener(OnHttpsBgrListener bgrListener) {
        this.bgrListener = bgrListener;
    }

    public void downloadFile(String linkFile, String nameFile, DownloadFile.OnDownloadFileListener listener) {
        // A finished AsyncTask cannot be executed again, so it is cleared; a pending or running
        // one is kept and this request, with its file name and listener, is ignored.
        if (downloadFile != null && downloadFile.getStatus() == AsyncTask.Status.FINISHED)
            downloadFile = null;
        if (downloadFile == null) {
            downloadFile = new DownloadFile(nameFile, listener);
            downloadFile.execute(linkFile);
        }
    }

    public void setLoadListImage(String url) {
        // Without a connection no task starts and the listener gets onErrorNetWorkListener with
        // code 0.
        if (ManagerUtils.isNetworkConnected(context)) {
            if (loadImage != null && loadImage.getStatus() == AsyncTask.Status.FINISHED)
                loadImage = null;
            if (loadImage == null) {
                loadImage = new LoadListImage();
                loadImage.execute(url);
            }
        } else {
            if (bgrListener != null)
                bgrListener.onErrorNetWorkListener(0);
        }
    }

    /**
     * Unlike setLoadListImage, no network check is made here.
     */
    public void setBgrLoader(String url) {
        if (loaderImage != null && loaderImage.getStatus() == AsyncTask.Status.FINISHED)
            loaderImage = null;
        if (loaderImage == null) {
            loaderImage = new loaderImage();
            loaderImage.execute(url);
        }
    }

    /**
     * Fetches a list page and turns each linked thumbnail's src into a BgrObject; announces its
     * start with code 0.
     */
    private class LoadListImage extends AsyncTask<String, Void, ArrayList<BgrObject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (bgrListener != null)
                bgrListener.onLoadPreExecuteListener(0);
        }

        @Override
        protected ArrayList<BgrObject> doInBackground(String... urlStr) {
            try {
                Document document = Jsoup.connect(urlStr[0]).get();
                // Each selector matches the whole class attribute text exactly, so a page whose
                // classes differ in order or number yields no links and an empty list.
                Elements links = document.select("div[class=wallpapers wallpapers_zoom wallpapers_main] ul[class=wallpapers__list] li[class=wallpapers__item] a");

                Log.e(TAG, links.toString());

                ArrayList<BgrObject> bgrObjects = new ArrayList<>();
                String thumbnail;
                String pathImage;
                for (Element link : links) {
                    thumbnail = link.select("img").attr("src");
                    // Built only for the log line below; it is not stored in the result.
                    pathImage = "https://wallpaperscraft.com" + link.attr("href");
                    Log.e(TAG, "image: " + thumbnail + "\n" + pathImage);
                    // Entries whose thumbnail is the preview button image are skipped, so the list
                    // can be shorter than the number of links.
                    if (!thumbnail.contains("preview-button.png")) {
                        bgrObjects.add(new BgrObject(thumbnail));
                    }
                }
                return bgrObjects;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The listener receives null, not an empty list, when fetching or parsing throws.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<BgrObject> bgrObjects) {
            super.onPostExecute(bgrObjects);
            if (bgrListener != null)
                bgrListener.onLoadPostExecuteListener(bgrObjects);
        }
    }

    /**
     * Fetches one wallpaper page and returns the src of the image inside its popup link; announces
     * its start with code 1.
     */
    private class loaderImage extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (bgrListener != null)
                bgrListener.onLoadPreExecuteListener(1);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String url = strings[0];
                LogUtils.logE(TAG, "urlImage: " + url);
                Document document = Jsoup.connect(url).get();

                Elements linkst = document.select("div[class=wallpaper__placeholder] a[class=JS-Popup] img");

                LogUtils.logE(TAG, "linkst: " + linkst.toString());
                // Elements.attr reads the first matching element that has the attribute and gives
                // an empty string when none match, so a missing image yields empty text rather
                // than null.
                return linkst.attr("src");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The listener receives null only when an exception was thrown.
            return null;
        }

        @Override
        protected void onPostExecute(String strings) {
            super.onPostExecute(strings);
            if (bgrListener != null)
                bgrListener.onLoadPostExecuteBgrListener(strings);
        }
    }
}
