package in.ubee.models;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.ModelBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A retail chain, as listed by the retails endpoint.
 */
public class Retail extends ModelBase {

    @JsonField(key = "id")
    private String id;

    @JsonField(key = "name")
    private String name;

    public Retail(JSONObject json) throws InvalidMappingException {
        super(json);
    }

    public static List<Retail> parseListFromJSONArray(JSONArray array) throws InvalidMappingException, JSONException {
        // One item that is not a JSON object, or fails mapping, fails the whole list; an empty
        // array gives an empty list.
        List<Retail> list = new ArrayList<Retail>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(new Retail(array.getJSONObject(i)));
        }
        return list;
    }
}
