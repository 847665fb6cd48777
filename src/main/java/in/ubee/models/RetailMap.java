package in.ubee.models;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.ModelBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An indoor map of a retail; its document is fetched by id.
 */
public class RetailMap extends ModelBase {

    @JsonField(key = "id")
    private String id;

    @JsonField(key = "name")
    private String name;

    public RetailMap(JSONObject json) throws InvalidMappingException {
        super(json);
    }

    public static List<RetailMap> parseListFromJSONArray(JSONArray array) throws InvalidMappingException, JSONException {
        // One item that is not a JSON object, or fails mapping, fails the whole list; an empty
        // array gives an empty list.
        List<RetailMap> list = new ArrayList<RetailMap>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(new RetailMap(array.getJSONObject(i)));
        }
        return list;
    }

    public String getId() {
        return id;
    }
}
