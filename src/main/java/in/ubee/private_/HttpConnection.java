package in.ubee.private_;

import org.json.JSONObject;

import android.content.Context;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * A request to the SDK API: sends the app's headers (user agent, package) and its credential,
 * the one given here or else the handler's request config.
 */
public class HttpConnection extends HttpRequest {

    private final AuthToken token;

    public HttpConnection(Context context, String url) {
        this(context, url, null);
    }

    public HttpConnection(Context context, String url, AuthToken token) {
        super(context, url);
        this.token = token;
        setHeaderProvider(HeaderProvider.headersFor(context));
    }

    /**
     * Passes no token, so the credential comes only from a request config set on the request.
     */
    public HttpConnection(Context context, ConfigRequest request) {
        this(context, request.getUrl(), null);
    }

    public void setBody(JSONObject body) {
        setBody(body.toString().getBytes(Charset.forName("UTF-8")), "application/json; charset=utf-8");
    }

    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        // Token headers go in after the provider and config headers that the superclass builds.
        if (token != null) {
            new RequestConfig<AuthToken>(token).addHeaders(headers);
        }
        // Put last, so it replaces any Accept header from the provider, config or token.
        headers.put("Accept", "application/json");
        return headers;
    }
}
