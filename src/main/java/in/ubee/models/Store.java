package in.ubee.models;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.ModelBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A store (area) of a retail.
 */
public class Store extends ModelBase {

    @JsonField(key = "id")
    private String id;

    @JsonField(key = "name")
    private String name;

    public Store(JSONObject json) throws InvalidMappingException {
        super(json);
    }

    public static List<Store> parseListFromJSONArray(JSONArray array) throws InvalidMappingException, JSONException {
        // One item that is not a JSON object, or fails mapping, fails the whole list; an empty
        // array gives an empty list.
        List<Store> list = new ArrayList<Store>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(new Store(array.getJSONObject(i)));
        }
        return list;
    }
}
