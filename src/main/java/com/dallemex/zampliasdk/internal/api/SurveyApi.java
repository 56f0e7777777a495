package com.dallemex.zampliasdk.internal.api;

import android.os.Handler;
import android.os.Looper;

import com.dallemex.zampliasdk.internal.Endpoints;
import com.dallemex.zampliasdk.internal.ZLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shared asynchronous HTTPS client for the DalleMex surveys endpoints.
 *
 * <p>Responsibilities:
 * <ul>
 *   <li>Builds the GET with the {@code ZAMP-KEY} request header and parses the response with
 *       {@link SurveyJsonParser}.</li>
 *   <li>Runs requests on a small shared background pool — never on the Android main thread.</li>
 *   <li>Delivers results to the callback on the <b>main thread</b>.</li>
 *   <li><b>Cancellable</b>: every call returns a {@link Cancellable}; cancelling guarantees
 *       the callback is not invoked afterwards.</li>
 *   <li>Enforces HTTPS and connect/read timeouts.</li>
 *   <li>Failure handling:
 *       <ul>
 *         <li>Non-200 HTTP statuses result in {@link #MESSAGE_HTTP_ERROR_PREFIX} followed by
 *             the status code.</li>
 *         <li>Network failures, timeouts and non-HTTPS URLs result in
 *             {@link #MESSAGE_NO_RESPONSE}.</li>
 *         <li>Requests are not retried.</li>
 *       </ul></li>
 * </ul>
 */
public final class SurveyApi {

    /** Callback is always invoked on the Android main thread (when not cancelled). */
    public interface Callback {
        void onResponse(SurveysResponse response);
    }

    // Connect / read timeouts (ms).
    private static final int CONNECT_TIMEOUT_MS = 15_000;
    private static final int READ_TIMEOUT_MS = 20_000;

    // Defensive cap on how many characters of the response body we will read.
    private static final int MAX_BODY_CHARS = 2 * 1024 * 1024;

    public static final String MESSAGE_NO_RESPONSE = "No Server Response Found";
    public static final String MESSAGE_HTTP_ERROR_PREFIX = "Error Code : ";

    /** Shared background pool used when the API is the production instance. */
    private static final class SharedExecutor {
        static final ExecutorService INSTANCE;

        static {
            // Core and maximum size are both 2 and the queue is unbounded, so at most two requests
            // run at once; further requests wait in the queue and are never rejected.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(
                    2,
                    2,
                    30L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(),
                    runnable -> {
                        Thread thread = new Thread(runnable, "dallemex-sdk-net");
                        // Daemon threads, so an idle or busy pool never keeps the process from
                        // exiting.
                        thread.setDaemon(true);
                        return thread;
                    });
            // Lets even core threads exit after 30 s idle, so an unused pool holds no threads.
            executor.allowCoreThreadTimeOut(true);
            INSTANCE = executor;
        }
    }

    /** Default executor that forwards to the Android main looper. */
    private static final class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Always posts, even from the main thread, so the callback never runs inline inside
            // the caller's stack.
            handler.post(command);
        }
    }

    private final Executor background;
    private final Executor callbackExecutor;
    private final int connectTimeoutMs;
    private final int readTimeoutMs;
    private final boolean httpsOnly;

    /** Production instance: requests run on the shared pool, results post to main. */
    public SurveyApi() {
        this(SharedExecutor.INSTANCE, new MainThreadExecutor(),
                CONNECT_TIMEOUT_MS, READ_TIMEOUT_MS, true);
    }

    /** Test/advanced instance with injectable executors and timeouts. */
    SurveyApi(Executor background, Executor callbackExecutor,
              int connectTimeoutMs, int readTimeoutMs, boolean httpsOnly) {
        this.background = background;
        this.callbackExecutor = callbackExecutor;
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
        this.httpsOnly = httpsOnly;
    }

    /**
     * Fetches the survey list from the {@code surveys} endpoint.
     *
     * <p>One asynchronous GET, one response, no automatic retry. The request adds
     * {@code ZAMP-KEY} with the given key when it is not {@code null}.
     *
     * @param url      full surveys endpoint URL.
     * @param apiKey   public SDK key ({@code ZAMP-KEY}).
     * @param callback invoked on the main thread with the parsed surveys.
     * @return a cancellable handle for the in-flight request.
     */
    public Cancellable getSurveys(String url, String apiKey, Callback callback) {
        Request request = new Request(url, apiKey, callback, true);
        background.execute(request);
        return request;
    }

    /**
     * Sends {@code url} without parsing any response body.
     *
     * <p>Like {@link #getSurveys} this runs a GET on a background thread; no callback is
     * invoked. HTTPS-only and timeout/cancellation behaviour match {@link #getSurveys}.
     *
     * @param url    the URL to send.
     * @param apiKey the public SDK key ({@code ZAMP-KEY}), may be {@code null}.
     * @return a cancellable handle for the in-flight call.
     */
    public Cancellable send(String url, String apiKey) {
        Request request = new Request(url, apiKey, null, false);
        background.execute(request);
        return request;
    }

    /** A single cancellable request/delivery unit. */
    private final class Request implements Runnable, Cancellable {

        private final String url;
        private final String apiKey;
        private final boolean parseBody;
        private volatile Callback callback;

        /** Guards against double delivery (e.g. cancel racing a completion). */
        private final AtomicBoolean finished = new AtomicBoolean(false);
        private volatile boolean cancelled = false;
        private volatile HttpURLConnection connection;

        Request(String url, String apiKey, Callback callback, boolean parseBody) {
            this.url = url;
            this.apiKey = apiKey;
            this.callback = callback;
            this.parseBody = parseBody;
        }

        @Override
        public void run() {
            // A request cancelled while still queued has finished set, so it never touches the
            // network.
            if (finished.get()) {
                return;
            }
            SurveysResponse response;
            try {
                response = execute();
            } catch (RuntimeException e) {
                response = SurveysResponse.failure(SurveysResponse.Status.NETWORK_ERROR,
                        MESSAGE_NO_RESPONSE);
            }
            deliver(response);
        }

        private SurveysResponse execute() {
            HttpURLConnection conn = null;
            try {
                // A malformed URL throws MalformedURLException, an IOException, and ends as
                // NETWORK_ERROR.
                URL target = new URL(url);
                // The scheme check runs before any connection is opened, so a non-HTTPS URL never
                // produces network traffic.
                if (httpsOnly && !"https".equals(target.getProtocol().toLowerCase(Locale.ROOT))) {
                    return SurveysResponse.failure(SurveysResponse.Status.NETWORK_ERROR,
                            MESSAGE_NO_RESPONSE);
                }

                conn = (HttpURLConnection) target.openConnection();
                // Published before connecting so cancel() can disconnect while this thread is
                // blocked in getResponseCode().
                connection = conn;
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(connectTimeoutMs);
                conn.setReadTimeout(readTimeoutMs);
                conn.setUseCaches(false);
                // A 3xx is returned as-is and reported as HTTP_ERROR, so only the checked HTTPS
                // URL is ever contacted.
                conn.setInstanceFollowRedirects(false);
                conn.setRequestProperty("Accept", "application/json");
                if (apiKey != null) {
                    conn.setRequestProperty("ZAMP-KEY", apiKey);
                }

                // This call connects and blocks for up to the connect timeout plus the read
                // timeout.
                int code = conn.getResponseCode();
                ZLog.d("GET " + Endpoints.redact(url) + " -> HTTP " + code);

                if (code != HttpURLConnection.HTTP_OK) {
                    return SurveysResponse.failure(SurveysResponse.Status.HTTP_ERROR,
                            MESSAGE_HTTP_ERROR_PREFIX + code);
                }

                // send() only checks the status; this empty success is never delivered because its
                // callback is null.
                if (!parseBody) {
                    // Fire-and-forget: body is not consumed.
                    return SurveysResponse.success(Collections.emptyList());
                }

                String body = readBody(conn);
                return SurveyJsonParser.parse(body);
            } catch (SocketTimeoutException e) {
                ZLog.d("GET " + Endpoints.redact(url) + " timed out");
                return SurveysResponse.failure(SurveysResponse.Status.TIMEOUT,
                        MESSAGE_NO_RESPONSE);
            } catch (IOException e) {
                ZLog.d("GET " + Endpoints.redact(url) + " failed: " + e.getClass().getSimpleName());
                return SurveysResponse.failure(SurveysResponse.Status.NETWORK_ERROR,
                        MESSAGE_NO_RESPONSE);
            } finally {
                // Cleared before disconnecting so a later cancel() does not disconnect a
                // connection that is already done.
                connection = null;
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private String readBody(HttpURLConnection conn) throws IOException {
            StringBuilder body = new StringBuilder();
            try (InputStream in = conn.getInputStream();
                 BufferedReader reader = new BufferedReader(
                         new InputStreamReader(in, StandardCharsets.UTF_8))) {
                char[] buffer = new char[4096];
                int read;
                while ((read = reader.read(buffer)) != -1) {
                    body.append(buffer, 0, read);
                    // Checked after each append, so the body may pass the cap by up to one buffer
                    // before failing. Example: cap 2 * 1024 * 1024 = 2,097,152 chars; a
                    // 2,100,000-char body fails. The IOException ends as NETWORK_ERROR.
                    if (body.length() > MAX_BODY_CHARS) {
                        throw new IOException("Response too large");
                    }
                }
            }
            return body.toString();
        }

        /** Delivers the result on the callback executor unless cancelled / already delivered. */
        private void deliver(SurveysResponse response) {
            // Only the first of completion or cancel() sets finished, so a response is handed over
            // at most once.
            if (!finished.compareAndSet(false, true)) {
                return;
            }
            Callback target = callback;
            // Drops the reference so the callback is not held after delivery.
            callback = null;
            // Null for send() requests, or when cancel() cleared it first.
            if (target == null) {
                return;
            }
            callbackExecutor.execute(() -> {
                // Re-checked on the callback thread to cover a cancel() that lands after the post
                // but before this runs.
                if (!cancelled) {
                    target.onResponse(response);
                }
            });
        }

        @Override
        public void cancel() {
            cancelled = true;
            // Ensure the callback can never fire and a not-yet-started request is skipped.
            finished.set(true);
            callback = null;
            HttpURLConnection conn = connection;
            if (conn != null) {
                // Disconnect on a thread of its own rather than the calling thread: queued on the
                // background executor it would wait behind the requests blocking its threads.
                new Thread(conn::disconnect, "dallemex-sdk-cancel").start();
            }
        }
    }
}
