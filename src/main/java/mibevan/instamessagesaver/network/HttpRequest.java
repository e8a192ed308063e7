/*
 * Wraps one HttpURLConnection call in an AsyncTask; parameters from addParameter become the query
 * for GET or a form body for POST. The background step only records the status code, the body or
 * the IOException. onPostExecute builds a failed Result itself for an exception and otherwise asks
 * the parser, then passes the Result to the listener. copy is shared with the downloader for
 * streaming replies into files.
 */
package mibevan.instamessagesaver.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request made off the UI thread. The parser gets the status code and body and the
 * listener its Result, both on the UI thread, so that either may show a dialog; a network error
 * reaches the listener as a failed Result with its message.
 */
public class HttpRequest {
    public enum HttpMethod {GET, POST}

    private final String url;
    private final HttpMethod method;
    private final ResponseParser parser;
    private final ResultListener listener;
    /**
     * Used only to encode name-value pairs; it never holds a scheme or host.
     */
    private final Uri.Builder parameters = new Uri.Builder();

    public HttpRequest(Context context, String url, HttpMethod method, ResponseParser parser, ResultListener listener) {
        this.url = url;
        this.method = method;
        this.parser = parser;
        this.listener = listener;
    }

    /**
     * Sent in the query for GET and form-encoded in the body for POST.
     */
    public void addParameter(String name, String value) {
        parameters.appendQueryParameter(name, value);
    }

    @SuppressLint("StaticFieldLeak")
    public void execute() {
        new AsyncTask<Void, Void, Void>() {
            private int statusCode;
            private String body;
            private IOException error;

            @Override
            protected Void doInBackground(Void... voids) {
                // Null when no parameter was added, which leaves a GET URL unchanged.
                String query = parameters.build().getEncodedQuery();
                // Joins with & when the URL already has a query: "a?x=1" plus "y=2" gives
                // "a?x=1&y=2". A POST keeps the URL as given.
                String target = method == HttpMethod.GET && query != null ? url + (url.contains("?") ? "&" : "?") + query : url;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    // Must be set before the connection is used; getOutputStream and
                    // getResponseCode below both connect.
                    connection.setRequestMethod(method.name());
                    if (method == HttpMethod.POST) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        // A POST with no parameters still sends an empty body.
                        connection.getOutputStream().write((query == null ? "" : query).getBytes("UTF-8"));
                    }
                    statusCode = connection.getResponseCode();
                    // From 400 up the body is on the error stream, which can be null; the body is
                    // then the empty string.
                    InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    if (in != null) {
                        copy(in, out);
                    }
                    body = out.toString("UTF-8");
                } catch (IOException e) {
                    // Kept for onPostExecute, so the listener learns of it on the UI thread.
                    error = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                Result result;
                if (error != null) {
                    result = new Result();
                    result.setStatus(false);
                    result.setMessage(error.getMessage());
                } else {
                    // The parser also runs for 4xx and 5xx replies and judges success from the
                    // code and body.
                    result = parser.parse(statusCode, body);
                }
                listener.onResult(result);
            }
        }.execute();
    }

    /**
     * Copies the stream to its end and closes it.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            // read returns -1 only at the end of the stream; each pass writes the n bytes just
            // read.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Only the input is closed; out stays open for the caller to close.
            in.close();
        }
    }
}
