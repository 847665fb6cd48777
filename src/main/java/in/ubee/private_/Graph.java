/*
 * Graph<T> wraps a list of nodes and iterates over the values they hold rather than the nodes
 * themselves. PathFinder takes this list from getNodes and uses it as the set of nodes a search
 * may start from or reach.
 */
package in.ubee.private_;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Graph<T> implements Serializable, Iterable<T> {


    //********************************************************************************************************************
    // Instance Variables
    //********************************************************************************************************************

    private List<Node<T>> nodes;


    //********************************************************************************************************************
    // Instance Methods
    //********************************************************************************************************************

    public Graph() {
        nodes = new ArrayList<Node<T>>();
    }

    public Graph(List<Node<T>> nodes) {
        // The list is kept as given and not copied, so later changes the caller makes to it show
        // up in the graph.
        this.nodes = nodes;
    }

    public List<Node<T>> getNodes() {
        return nodes;
    }

    @Override
    public Iterator<T> iterator() {
        return new NodeIterator();
    }

    class NodeIterator implements Iterator<T> {
        private final Iterator<Node<T>> iterator;

        public NodeIterator() {
            iterator = nodes.iterator();
        }

        @Override
        public boolean hasNext() {
            return iterator.hasNext();
        }

        @Override
        public T next() {
            return iterator.next().getValue();
        }

        @Override
        public void remove() {
            // Removing through this iterator removes the node from the underlying list, which
            // PathFinder also reads.
            iterator.remove();
        }
    }


}
