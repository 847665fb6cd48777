package in.ubee.private_;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Graph node holding a value and its outgoing edges; compared by identity. */
public class Node<T> implements Serializable {

    private final T value;
    private final List<Edge<T>> edges = new ArrayList<Edge<T>>();

    public Node(T value) {
        this.value = value;
    }

    /**
     * Returns the live list, so callers add edges through it.
     */
    public List<Edge<T>> getEdges() {
        return edges;
    }

    public T getValue() {
        return value;
    }
}
