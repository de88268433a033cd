/*
 * Wraps every response body of an OkHttp client built through with() so that its reads are
 * counted, and sends progress or errors to the listeners registered for the request URL on the
 * main thread. The interceptor and the body run on OkHttp's threads while listeners can be added
 * from anywhere, so the map is guarded by its own lock and copied before delivery. Reports are
 * throttled to one per 150 ms except the final one. A finished or failed body removes its URL's
 * listeners, so a later request for the same URL needs them added again.
 */
package com.dravirel.update;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dravirel.update.body.ProgressInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Lets a response body report how far it has been read. with() adds an interceptor that
 * wraps each body; the listeners registered for the request's url get the reports on the main
 * thread. A listener may be added after the call is enqueued: the listeners are looked up at each
 * report. They are dropped once their body has finished or failed.
 */
public class ProgressManager {
    /**
     * The minimum gap between progress reports; the final report ignores it.
     */
    private static final long REFRESH_MILLIS = 150;
    private static ProgressManager instance;
    /**
     * Keyed by the URL in OkHttp's normalised form. Each list keeps its listeners in the order
     * they were added, duplicates included.
     */
    private final Map<String, List<ProgressListener>> responseListeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that two threads racing to create the first instance end up sharing one.
     */
    public static synchronized ProgressManager getInstance() {
        if (instance == null) {
            instance = new ProgressManager();
        }
        return instance;
    }

    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Only the body is replaced, so status and headers pass through unchanged, and a
                // response with no body is returned as it came.
                Response response = chain.proceed(chain.request());
                if (response.body() == null) {
                    return response;
                }
                // With addInterceptor, the chain's request is the one the app made, so listeners
                // registered under the original URL still match after OkHttp follows a redirect.
                String url = chain.request().url().toString();
                return response.newBuilder().body(new ProgressResponseBody(url, response.body())).build();
            }
        });
    }

    public void addResponseListener(String url, ProgressListener listener) {
        synchronized (responseListeners) {
            String key = key(url);
            List<ProgressListener> listeners = responseListeners.get(key);
            if (listeners == null) {
                listeners = new ArrayList<>();
                responseListeners.put(key, listeners);
            }
            listeners.add(listener);
        }
    }

    // The interceptor sees the url as okhttp writes it, so a registered url is written the same way.
    private static String key(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        return httpUrl == null ? url : httpUrl.toString();
    }

    private void dispatch(String url, final ProgressInfo info, final long id, final Exception error) {
        final List<ProgressListener> listeners;
        synchronized (responseListeners) {
            List<ProgressListener> registered = responseListeners.get(url);
            if (registered == null) {
                // With nothing registered, the report is dropped and is not kept for listeners
                // added later.
                return;
            }
            // Copied under the lock so that the main thread iterates a snapshot while other
            // threads keep adding listeners.
            listeners = new ArrayList<>(registered);
            // A final or failed report is the last one for this URL, so its listeners are removed
            // before delivery.
            if (error != null || info.isFinish()) {
                responseListeners.remove(url);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ProgressListener listener : listeners) {
                    if (error != null) {
                        // id is the elapsed-realtime millisecond at which this body was wrapped,
                        // which tells apart two downloads of the same URL.
                        listener.onError(id, error);
                    } else {
                        listener.onProgress(info);
                    }
                }
            }
        });
    }

    private final class ProgressResponseBody extends ResponseBody {
        private final String url;
        private final ResponseBody delegate;
        private final long id = SystemClock.elapsedRealtime();
        /**
         * Created lazily in source() and reused, so repeated calls share one counting source.
         */
        private BufferedSource bufferedSource;

        ProgressResponseBody(String url, ResponseBody delegate) {
            this.url = url;
            this.delegate = delegate;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() {
            return delegate.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(new ForwardingSource(delegate.source()) {
                    private long totalBytes;
                    private long lastBytes;
                    private long lastTime = SystemClock.elapsedRealtime();
                    private boolean finished;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read;
                        try {
                            read = super.read(sink, byteCount);
                        } catch (IOException e) {
                            // The failure is reported, and the listeners removed, before the
                            // exception is rethrown to the reader.
                            dispatch(url, null, id, e);
                            throw e;
                        }
                        // After the final report, further reads such as a repeated -1 pass through
                        // without reporting.
                        if (finished) {
                            return read;
                        }
                        if (read != -1) {
                            totalBytes += read;
                        }
                        // Reading is finished at end of stream or when the count reaches the
                        // declared length. contentLength is -1 when the length is unknown, and
                        // then only end of stream finishes it.
                        finished = read == -1 || totalBytes == contentLength();
                        long now = SystemClock.elapsedRealtime();
                        if (finished || now - lastTime >= REFRESH_MILLIS) {
                            // Bytes since the last report divided by the elapsed milliseconds,
                            // scaled to bytes per second. For example, 48000 bytes over 160 ms
                            // gives 300000. max(1, …) avoids a division by zero when the final
                            // read falls in the same millisecond.
                            long speed = (totalBytes - lastBytes) * 1000 / Math.max(1, now - lastTime);
                            dispatch(url, new ProgressInfo(totalBytes, contentLength(), speed, finished), id, null);
                            // The counters move only when a report is sent, so the next speed
                            // covers everything read since that report.
                            lastBytes = totalBytes;
                            lastTime = now;
                        }
                        return read;
                    }
                });
            }
            return bufferedSource;
        }
    }
}
