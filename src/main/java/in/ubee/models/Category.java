package in.ubee.models;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.ModelBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * An ad/retail category; its id goes into ad requests.
 */
public class Category extends ModelBase {

    @JsonField(key = "id")
    private String id;

    @JsonField(key = "name")
    private String name;

    public Category(JSONObject json) throws InvalidMappingException {
        super(json);
    }

    public static List<Category> parseListFromJSONArray(JSONArray array) throws InvalidMappingException, JSONException {
        // One item that is not a JSON object, or fails mapping, fails the whole list; an empty
        // array gives an empty list.
        List<Category> list = new ArrayList<Category>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(new Category(array.getJSONObject(i)));
        }
        return list;
    }

    public String getId() {
        return id;
    }

    /**
     * Orders by name (case-insensitive, nameless last), then by id.
     */
    public static Comparator<Category> getComparator() {
        return new Comparator<Category>() {
            @Override
            public int compare(Category a, Category b) {
                // A missing name sorts after any name; two nameless categories compare equal here
                // and fall through to the id.
                int byName = a.name == null ? (b.name == null ? 0 : 1)
                        : b.name == null ? -1 : a.name.compareToIgnoreCase(b.name);
                // String.valueOf turns a null id into the text "null", so null ids are compared as
                // that text instead of throwing.
                return byName != 0 ? byName : String.valueOf(a.id).compareTo(String.valueOf(b.id));
            }
        };
    }
}
