package in.ubee.api.profile;

import android.content.Context;

import in.ubee.models.util.PersistableModel;
import in.ubee.models.util.Serialization;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the user told the app about themselves, kept in the app's preferences and sent with ad
 * requests and the user data upload.
 */
public class UserProfile extends PersistableModel {

    @Serialization.Field(name = "gender")
    private String gender;

    @Serialization.Field(name = "age")
    private int age;

    public UserProfile() {
        super(1, true);
    }

    public static UserProfile getSavedProfile(Context context) {
        UserProfile profile = new UserProfile();
        // If nothing is restored, gender stays null and age stays 0, so isValid is false.
        profile.restore(context);
        return profile;
    }

    public boolean isValid() {
        // An age of 0 or below counts as unknown.
        return gender != null || age > 0;
    }

    /**
     * Puts the known fields ("gender", "age") into the given JSON.
     */
    public void parseToJSON(JSONObject json) throws JSONException {
        json.putOpt("gender", gender);
        // Age is written only when positive, matching isValid.
        if (age > 0) {
            json.put("age", age);
        }
    }
}
