package in.ubee.private_;

import android.util.Base64;

import java.util.Map;

/**
 * The credential a request is sent with.
 */
public final class RequestConfig<T extends AuthToken> {

    private final T token;

    RequestConfig(T token) {
        this.token = token;
    }

    /**
     * Adds the credential as HTTP Basic authorization (app id : secret) plus its type.
     */
    void addHeaders(Map<String, String> headers) {
        // No header is added for a null token or an empty app id. A null secret becomes empty,
        // giving "id:". NO_WRAP keeps the value on one line with no trailing newline. getBytes
        // uses the platform default charset.
        if (token != null && !Preconditions.isEmptyString(token.getAppId())) {
            String pair = token.getAppId() + ":" + (token.getAppSecret() != null ? token.getAppSecret() : "");
            headers.put("Authorization", "Basic " + Base64.encodeToString(pair.getBytes(), Base64.NO_WRAP));
            headers.put("X-Auth-Type", token.getType());
        }
    }
}
