/*
 * Sends check data as JSON POST requests and hands the answers back on the main thread. The three
 * public calls build a body that carries the configured uid, then share send. send reads the
 * server address from the stored settings, runs post on one background thread, and posts either
 * the raw answer or the error message to the main looper. Upload and delete wrap their listener in
 * an OnCheckListListener that parses the answer as a CheckReturn. Requests run one at a time, in
 * the order they were submitted.
 */
package com.melnebex.hseq;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melnebex.hseq.models.Check;
import com.melnebex.hseq.models.CheckItem;
import com.melnebex.hseq.models.CheckReturn;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import no.melnebex.utils.AppConfiguration;
import no.melnebex.utils.SharedPreferencesHelper;

/**
 * Talks to the company server, whose address is the SERVER_URL setting. Requests run on a
 * background thread; the listeners are answered on the main thread.
 */
public class NetworkService
{
    /**
     * Answers to upload and delete arrive on the main thread; a failed request reaches onError
     * with the exception's message.
     */
    public interface OnCheckListener
    {
        void onUploadSuccess(CheckReturn checkReturn);
        void onDeleteSuccess(CheckReturn checkReturn);
        void onError(String msg);
    }

    public interface OnCheckListListener
    {
        /** json is the server's array of CheckList. */
        void onListSuccess(String json);
        void onError(String msg);
    }

    private static NetworkService instance;
    /**
     * A single thread means requests never overlap, and their callbacks are posted in the order
     * the requests were sent.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Callbacks are posted to the main looper so listeners may touch views directly.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    /**
     * Creates the shared instance on first use; synchronized so two threads cannot each build an
     * instance with its own executor.
     */
    public static synchronized NetworkService getInstance()
    {
        if (instance == null)
            instance = new NetworkService();
        return instance;
    }

    /** Sends the check with one row: a row without id is checked in, one with an id checked out. */
    public void uploadCheck(Check check, CheckItem item, final OnCheckListener listener, Context context)
    {
        // The raw answer is parsed into a CheckReturn here, on the main thread, just before the
        // caller's listener gets it.
        send(context, "/check", body(check, item), new OnCheckListListener() {
            public void onListSuccess(String json) { listener.onUploadSuccess(gson.fromJson(json, CheckReturn.class)); }
            public void onError(String msg) { listener.onError(msg); }
        });
    }

    public void deleteCheck(Check check, CheckItem item, final OnCheckListener listener, Context context)
    {
        send(context, "/check/delete", body(check, item), new OnCheckListListener() {
            public void onListSuccess(String json) { listener.onDeleteSuccess(gson.fromJson(json, CheckReturn.class)); }
            public void onError(String msg) { listener.onError(msg); }
        });
    }

    /** Fetches the saved checks. */
    public void getCheckList(OnCheckListListener listener, Context context)
    {
        // The list request carries only the uid.
        JsonObject body = new JsonObject();
        body.addProperty("uid", AppConfiguration.UID);
        send(context, "/checks", body.toString(), listener);
    }

    /**
     * Upload and delete share this body: the uid, plus the check and the row serialized by Gson
     * under "check" and "inout". Gson leaves out CheckItem's transient edit and index fields.
     */
    private String body(Check check, CheckItem item)
    {
        JsonObject body = new JsonObject();
        body.addProperty("uid", AppConfiguration.UID);
        body.add("check", gson.toJsonTree(check));
        body.add("inout", gson.toJsonTree(item));
        return body.toString();
    }

    /** POSTs the body; the answer goes to onListSuccess, any failure to onError. */
    private void send(Context context, final String path, final String body, final OnCheckListListener listener)
    {
        // The address is read on the caller's thread for each request, so a changed SERVER_URL
        // applies from the next call on; an unset value falls back to DEFAULT_SERVER_URL.
        String server = new SharedPreferencesHelper(context).getValue(SharedPreferencesHelper.SERVER_URL);
        final String url = (server != null ? server : SharedPreferencesHelper.DEFAULT_SERVER_URL) + path;
        executor.execute(new Runnable() {
            @Override
            public void run()
            {
                try {
                    final String answer = post(url, body);
                    // An answer that parses to null, such as an empty body, is treated as a
                    // failure; malformed JSON throws here and also ends in onError.
                    if (gson.fromJson(answer, Object.class) == null)
                        throw new Exception("empty answer");
                    mainHandler.post(new Runnable() {
                        public void run() { listener.onListSuccess(answer); }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        // String.valueOf turns a null exception message into the text "null", so
                        // listeners never receive a null msg.
                        public void run() { listener.onError(String.valueOf(e.getMessage())); }
                    });
                }
            }
        });
    }

    private static String post(String url, String body) throws Exception
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Both timeouts are 10 seconds, so an unreachable or silent server fails the request
            // instead of holding the single worker thread indefinitely.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Asking for the status sends the request. Any code outside 200 to 299 fails; for
            // example 404 / 100 = 4, which throws "HTTP 404".
            int status = conn.getResponseCode();
            if (status / 100 != 2)
                throw new Exception("HTTP " + status);
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                // Copies chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buf)) > 0; )
                    answer.write(buf, 0, n);
            }
            // Decodes the answer as UTF-8, the same charset used for the request.
            return answer.toString("UTF-8");
        } finally {
            // Disconnect runs even when the status check or a stream operation throws.
            conn.disconnect();
        }
    }
}
