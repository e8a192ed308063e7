/*
 * Fetches the page at a link, finds the media address in its og:video or og:image meta tag and
 * writes that media to a file under the Downloads folder. The constructor starts the work at once
 * in an AsyncTask. The page is read into memory and the media is streamed straight into the file.
 * The outcome reaches the callback on the UI thread as a flag and a message.
 */
package mibevan.instamessagesaver.d;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import mibevan.instamessagesaver.callbacks.StatusCallback;
import mibevan.instamessagesaver.network.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves the picture or video of the post at a link. The page's Open Graph tags name the media,
 * og:video first, else og:image; it is saved into IMSVideos or IMSImages. The download starts on
 * creation and reports on the UI thread.
 */
public class InstaDownloader {
    private final String url;
    private final StatusCallback callback;

    public InstaDownloader(Context context, String url, StatusCallback callback) {
        this.url = url;
        this.callback = callback;
        start();
    }

    @SuppressLint("StaticFieldLeak")
    private void start() {
        new AsyncTask<Void, Void, String>() {
            // Set only once the file is fully written; every other outcome, a page without media
            // included, reports false.
            private boolean saved = false;

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    ByteArrayOutputStream page = new ByteArrayOutputStream();
                    fetch(new URL(url), page);
                    String html = page.toString("UTF-8");
                    String folder = "IMSVideos";
                    // og:image is read only when there is no og:video, so a page with both tags is
                    // saved as a video.
                    String media = metaContent(html, "og:video");
                    if (media.isEmpty()) {
                        folder = "IMSImages";
                        media = metaContent(html, "og:image");
                    }
                    if (media.isEmpty()) {
                        return "No picture or video found at this link";
                    }
                    // Tag values are HTML-escaped, so &amp; becomes & again; resolving against the
                    // page URL also handles relative addresses.
                    URL mediaUrl = new URL(new URL(url), media.replace("&amp;", "&"));
                    File dir = new File(AppConstants.storageRoot + "/" + Environment.DIRECTORY_DOWNLOADS + "/InstaMessageSaver/" + folder);
                    dir.mkdirs();
                    // Named after the last path segment of the media URL, without its query; a
                    // file of the same name is overwritten.
                    File file = new File(dir, new File(mediaUrl.getPath()).getName());
                    try (OutputStream out = new FileOutputStream(file)) {
                        fetch(mediaUrl, out);
                    } catch (IOException e) {
                        // A partial file would look like a saved one, so it is removed before the
                        // error reaches the outer catch.
                        file.delete();
                        throw e;
                    }
                    saved = true;
                    return "Saved " + file.getName();
                } catch (IOException e) {
                    return "Download failed: " + e.getMessage();
                }
            }

            @Override
            protected void onPostExecute(String message) {
                callback.onStatus(saved, message);
            }
        }.execute();
    }

    private static String metaContent(String html, String property) {
        // Matches only tags where property comes before content and the value holds no quote; the
        // first such tag wins.
        return RegexMatcher.extractFirstGroup(html, "<meta[^>]+property=[\"']" + property + "[\"'][^>]+content=[\"']([^\"']+)[\"']");
    }

    private static void fetch(URL url, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        int code = connection.getResponseCode();
        // Any code but 200 becomes an error whose message names it, for example "HTTP error 404".
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP error " + code);
        }
        HttpRequest.copy(connection.getInputStream(), out);
    }
}
