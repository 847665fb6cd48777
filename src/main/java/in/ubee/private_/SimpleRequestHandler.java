package in.ubee.private_;

import org.json.JSONObject;

/**
 * A handler whose reply is a JSON object.
 */
public abstract class SimpleRequestHandler extends RequestHandler<JSONObject> {

    public SimpleRequestHandler(AdCallback<JSONObject> callback) {
        super(callback);
    }

    @Override
    public JSONObject parse(byte[] response) throws Throwable {
        // A reply that is not a JSON object throws, and RequestFactory reports it through onError.
        return JsonParser.parser.parse(response);
    }
}
