package in.ubee.private_;

/** Estimated remaining cost between two nodes; must not overestimate for A* to find the best path. */
public interface Heuristic<T> {
    /**
     * Returning zero always meets that rule, though A* then explores as widely as Dijkstra's
     * search.
     */
    double estimate(Node<T> from, Node<T> to);
}
