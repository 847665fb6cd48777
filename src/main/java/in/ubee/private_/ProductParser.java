package in.ubee.private_;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.ModelBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One point of a retail's details: a product place on the retail's plan, with the ids of the
 * points reachable from it ("links"). The details answer is {"products":[{"id","name","x","y","links":[ids]}]}.
 */
public class ProductParser extends ModelBase {

    @JsonField(key = "id")
    private String id;

    @JsonField(key = "name")
    private String name;

    @JsonField(key = "x")
    private double x;

    @JsonField(key = "y")
    private double y;

    @JsonField(key = "links")
    private JSONArray links;

    public ProductParser(JSONObject json) throws InvalidMappingException {
        super(json);
    }

    /**
     * Throws JSONException when "products" is missing or is not an array.
     */
    public static JSONArray toArray(JSONObject details) throws JSONException {
        return details.getJSONArray("products");
    }

    /**
     * Keeps the array's order. An element that is not an object throws JSONException.
     */
    public static List<ProductParser> parseList(JSONArray array) throws InvalidMappingException, JSONException {
        List<ProductParser> list = new ArrayList<ProductParser>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(new ProductParser(array.getJSONObject(i)));
        }
        return list;
    }

    /**
     * Makes one graph node per point and an edge for each link, weighted by the plan distance.
     * Links to unknown ids are skipped.
     */
    public static List<Node<ProductParser>> toNodes(List<ProductParser> products) throws JSONException {
        // If two products share an id, the later one replaces the earlier here. Links to that id
        // then reach only the later node, although both stay in the list.
        Map<String, Node<ProductParser>> byId = new HashMap<String, Node<ProductParser>>();
        List<Node<ProductParser>> nodes = new ArrayList<Node<ProductParser>>(products.size());
        for (ProductParser product : products) {
            Node<ProductParser> node = new Node<ProductParser>(product);
            byId.put(product.id, node);
            nodes.add(node);
        }
        // Edges are added in a second pass so that a link may point to a product later in the
        // list.
        for (Node<ProductParser> node : nodes) {
            ProductParser from = node.getValue();
            // A product without links gets no edges.
            for (int i = 0; from.links != null && i < from.links.length(); i++) {
                Node<ProductParser> target = byId.get(from.links.getString(i));
                if (target != null) {
                    ProductParser to = target.getValue();
                    // Edges are one-way, so a two-way path needs each side to list the other.
                    // Example: from (0,0) to (3,4) weighs 5.
                    node.getEdges().add(new Edge<ProductParser>(target, Math.hypot(to.x - from.x, to.y - from.y)));
                }
            }
        }
        return nodes;
    }
}
