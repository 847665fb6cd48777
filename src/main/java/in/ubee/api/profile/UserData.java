package in.ubee.api.profile;

import android.content.Context;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data uploaded to the profile endpoint: device profile, app package and the saved user
 * profile. Its wire form is UTF-8 JSON.
 */
public class UserData {

    private final JSONObject json;

    public UserData(Context context) throws JSONException {
        // Built once here, so later profile changes need a new UserData.
        json = new JSONObject();
        DeepLinkResolver.appendTo(context, json);
        json.put("app_package_name", context.getPackageName());
        UserProfile profile = DeepLinkResolver.getProfile(context);
        // The profile is added only when it has a gender or an age.
        if (profile.isValid()) {
            JSONObject user = new JSONObject();
            profile.parseToJSON(user);
            json.put("profile", user);
        }
    }

    public Message toProto() {
        // The bytes are the JSON text in UTF-8, whatever the device charset.
        return new Message(json.toString().getBytes(Charset.forName("UTF-8")));
    }

    /**
     * Encoded form of the user data.
     */
    public static final class Message {
        private final byte[] bytes;

        private Message(byte[] bytes) {
            this.bytes = bytes;
        }

        public byte[] toByteArray() {
            // A copy, so callers cannot change the stored bytes.
            return bytes.clone();
        }
    }
}
