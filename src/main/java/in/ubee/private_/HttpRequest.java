package in.ubee.private_;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP call: GET, or POST when a body is set. Sent by {@link RequestFactory}.
 */
public class HttpRequest {

    /**
     * Applied to the connect and to each read separately, so it does not cap the whole call.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    protected final Context context;
    private final String url;
    /**
     * Insertion order is the query order; adding a name again replaces its value.
     */
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();
    private HeaderProvider headerProvider;
    private CachePolicy cachePolicy;
    private RequestConfig<?> config;
    private byte[] body;
    private String contentType = "application/octet-stream";

    public HttpRequest(Context context, String url) {
        // Keeps the application context, so a pending request does not hold an activity; falls
        // back to the given context when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.url = url;
    }

    public HttpRequest(Context context, ConfigRequest request) {
        this(context, request.getUrl());
    }

    public void setHeaderProvider(HeaderProvider headerProvider) {
        this.headerProvider = headerProvider;
    }

    public void setCachePolicy(CachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    public void setBody(byte[] body) {
        setBody(body, "application/octet-stream");
    }

    protected void setBody(byte[] body, String contentType) {
        this.body = body;
        this.contentType = contentType;
    }

    void setConfig(RequestConfig<?> config) {
        this.config = config;
    }

    /**
     * Built anew on every call: provider headers first, then the config's.
     */
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        if (headerProvider != null) {
            headers.putAll(headerProvider.getHeaders());
        }
        if (config != null) {
            config.addHeaders(headers);
        }
        return headers;
    }

    String getUrl() {
        if (parameters.isEmpty()) {
            return url;
        }
        // appendQueryParameter encodes names and values and keeps any query already in the url.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }
        return builder.build().toString();
    }

    /**
     * Sends the request (or serves it from the cache) and returns the reply body.
     *
     * @param registry maps error replies to failures; may be null
     */
    byte[] execute(ErrorHandlerRegistry registry) throws AdRequestException {
        final String target = getUrl();
        final CacheManager cache = cachePolicy != null ? CacheManager.getInstance(context) : null;
        // Only DEFAULT mode reads the cache; any other mode goes to the network but still stores
        // the reply below.
        if (cache != null && cachePolicy.getMode() == CachePolicy.Mode.DEFAULT) {
            byte[] cached = cache.get(cachePolicy.getKey());
            if (cached != null) {
                return cached;
            }
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // HttpURLConnection's own cache is off; caching happens only through CacheManager.
            connection.setUseCaches(false);
            // Request properties must be set before the body stream opens the connection.
            for (Map.Entry<String, String> header : getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // A body, even an empty one, makes the call a POST.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                // Sends a Content-Length and streams the body without buffering it again.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            final int status = connection.getResponseCode();
            // For 4xx and 5xx getInputStream throws; the error stream can be null, which leaves
            // data empty.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = new byte[0];
            if (in != null) {
                try {
                    data = StreamUtils.readBytes(in);
                } finally {
                    in.close();
                }
            }
            // Redirects and 204 go through the registry too; when it maps no error, the body is
            // returned as a success.
            if (status >= 300 || status == HttpURLConnection.HTTP_NO_CONTENT) {
                AdRequestException error = ErrorHandlerRegistry.map(registry, target, status, data);
                if (error != null) {
                    throw error;
                }
            }
            // Only 2xx replies with a body are cached, so a 204 never is.
            if (cache != null && status < 300 && data.length > 0) {
                cache.put(cachePolicy.getKey(), data);
            }
            return data;
        } catch (SocketTimeoutException e) {
            throw new RequestTimeoutException("Request timed out: " + target, e);
        } catch (IOException e) {
            // Other I/O failures are reported as missing network when the device is offline.
            if (!ConnectionChecker.isConnected(context)) {
                throw new NetworkUnavailableException("No network connection for " + target);
            }
            throw new AdRequestException("Request failed: " + target, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
