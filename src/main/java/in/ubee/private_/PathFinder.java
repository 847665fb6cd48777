/*
 * Runs an A* search over the nodes of a Graph and keeps search state between calls for the same
 * source. start seeds the open queue with the source. findPath either rebuilds a path from stored
 * predecessors or resumes the search toward a new target, and reset clears all stored state. infos
 * maps each graph node to its PathNode and is shared by every search until reset. Callers must
 * therefore call reset before start with a different source, and start before findPath.
 */
package in.ubee.private_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

public class PathFinder<T> {


	//********************************************************************************************************************
	// Instance Variables
	//********************************************************************************************************************

	private final List<Node<T>> nodes;
	/**
	 * The queue is ordered by f cost through PathNode.compareTo. PriorityQueue does not reorder
	 * entries whose cost changes, which is why updateOpenQueue rebuilds it.
	 */
	private PriorityQueue<PathNode<T>> openQueue;
	/**
	 * Records each node whose costs were set in searchPath; reset only checks whether it is null.
	 */
	private LinkedList<Node<T>> touched;

	private final HashMap<Node<T>, PathNode<T>> infos;
	private Heuristic<T> heuristic;


	//********************************************************************************************************************
	// Instance Methods
	//********************************************************************************************************************

	public PathFinder(Graph<T> graph) {
		nodes = graph.getNodes();
		openQueue = new PriorityQueue<PathNode<T>>();
		touched = new LinkedList<Node<T>>();
		infos = new HashMap<Node<T>, PathNode<T>>();
	}

	/**
	 * Before resuming toward a new target, every open node's h and f costs are recomputed against
	 * that target and the queue is rebuilt in the new order. Their g costs and predecessors from
	 * earlier searches stay as they are.
	 */
	private void updateOpenQueue(final Node<T> target) {
		final PriorityQueue<PathNode<T>> newQueue = new PriorityQueue<PathNode<T>>();

		for (final PathNode<T> pathNode : openQueue) {
			pathNode.cost.setHCost(heuristic.estimate(pathNode.getNode(), target));
			pathNode.cost.setFCost(pathNode.cost.getGCost() + pathNode.cost.getHCost());
			newQueue.add(pathNode);
		}

		openQueue = newQueue;
	}

	public void start(Node<T> source, Heuristic<T> heuristic) {
		openQueue = new PriorityQueue<PathNode<T>>();
		touched = new LinkedList<Node<T>>();

		// The source enters the queue only if it is a graph node or leads to one; otherwise the
		// queue stays empty and every search finds nothing.
		if (isReachable(source, nodes)) {
			final PathNode<T> startNode = new PathNode<T>(source);
			startNode.cost.setAsStart();
			openQueue.add(startNode);
			infos.put(source, startNode);
		}

		this.heuristic = heuristic;
	}

	/**
	 * This leaves openQueue null, so start must run again before findPath.
	 */
	public void reset() {
		if (touched != null) {
			infos.clear();
		}

		openQueue = null;
		touched = null;
	}

	/**
	 * Returns the path from the target back to the source, target first. It returns null when the
	 * target reaches no graph node or when no path is found.
	 */
	public ArrayList<Node<T>> findPath(final Node<T> target) {
		if (!isReachable(target, nodes)) {
			return null;
		}

		// A target expanded in an earlier search already has its best path, so its stored
		// predecessors are reused without searching again.
		final PathNode<T> targetNode = infos.get(target);
		if (targetNode == null || !targetNode.cost.isExpanded()) {
			updateOpenQueue(target);
			return searchPath(target);
		} else {
			return buildPath(target);
		}
	}

	public boolean isReachable(final Node<T> start, final List<Node<T>> targets) {
		return findNodeWithin(start, targets, -1) != null;
	}

	/**
	 * Depth-first search along edges that returns the first node found in targets. A maxDepth of 0
	 * checks only root and 1 adds its direct successors. A negative value never counts down to 0,
	 * so it sets no depth bound.
	 */
	public Node<T> findNodeWithin(final Node<T> root, final List<Node<T>> targets, final long maxDepth) {
		if (targets.contains(root)) {
			return root;
		}

		if (maxDepth != 0) {
			Node<T> returnValue;
			for (final Edge<T> edge : root.getEdges()) {
				returnValue = findNodeWithin(edge.getTarget(), targets, maxDepth - 1);
				if (returnValue != null) {
					return returnValue;
				}
			}
		}

		return null;
	}

	private ArrayList<Node<T>> searchPath(final Node<T> target) {
		PathNode<T> current = null;

		while (!openQueue.isEmpty()) {
			current = openQueue.poll();
			current.cost.expand();

			PathNode<T> successorNode;
			Node<T> successor;

			for (final Edge<T> edge : current.getNode().getEdges()) {
				successor = edge.getTarget();
				successorNode = infos.get(successor);

				if (successorNode == null) {
					successorNode = new PathNode<T>(successor);
					infos.put(successor, successorNode);
				} else if (successorNode.cost.isExpanded()) {
					continue;
				}

				// Example with a zero heuristic: A→B weighs 1, A→C weighs 4 and B→C weighs 1.
				// Expanding A opens B at g 1 and C at g 4. Expanding B gives C a gTemp of 2, which
				// is below 4, so C is removed, updated and re-added with B as its predecessor.
				final double gTemp = current.cost.getGCost() + edge.getWeight();

				if (!successorNode.cost.isOpened()) {
					// Add new node to open list.
					successorNode.cost.open();
					successorNode.cost.setHCost(heuristic.estimate(successor, target));
				} else if (gTemp < successorNode.cost.getGCost()) {
					// Already in the open list, but we found a better way to it.
					openQueue.remove(successorNode);
				} else {
					continue;
				}

				// Add to queue
				successorNode.cost.setGCost(gTemp);
				successorNode.cost.setFCost(successorNode.cost.getGCost() + successorNode.cost.getHCost());
				successorNode.cost.setPredecessor(current.getNode());
				openQueue.add(successorNode);
				touched.add(successor);
			}

			// Nodes are compared by identity, not equals. The target's edges are relaxed first, so a
			// later search can go on past it.
			if (current.getNode() == target) {
				// Target found
				break;
			}
		}

		// If the queue runs empty without reaching the target, there is no path.
		return current != null && current.getNode() == target ? buildPath(target) : null;
	}

	/**
	 * Follows predecessors from the given node back to the search source, whose predecessor is
	 * null; in the example above, target C yields [C, B, A].
	 */
	private ArrayList<Node<T>> buildPath(final Node<T> start) {
		PathNode<T> pathNode;
		final ArrayList<Node<T>> path = new ArrayList<Node<T>>();
		path.add(start);
		pathNode = infos.get(start);

		while (pathNode.cost.getPredecessor() != null) {
			path.add(pathNode.cost.getPredecessor());
			pathNode = infos.get(pathNode.cost.getPredecessor());
		}

		return path;
	}


	//********************************************************************************************************************
	// PathNode
	//********************************************************************************************************************

	private static class PathNode<T> implements Comparable<PathNode<T>> {


		//****************************************************************************************************************
		// Instance Variables
		//****************************************************************************************************************

		private final Node<T> node;
		private final SearchNode<T> cost;
		private final SearchNode<T> scratch;


		//****************************************************************************************************************
		// Instance Methods
		//****************************************************************************************************************

		public PathNode(Node<T> node) {
			this.node = node;
			cost = new SearchNode<T>();
			scratch = new SearchNode<T>();
		}

		public Node<T> getNode() {
			return node;
		}

		public int compareCost(PathNode<T> pathNode) {
			// Returns the sign of the f difference, so f 3.5 against 2.0 gives 1; the cast cannot
			// overflow because signum yields only -1, 0 or 1.
			return (int) Math.signum(cost.getFCost() - pathNode.cost.getFCost());
		}

		@Override
		public int compareTo(PathNode<T> p) {
			return compareCost(p);
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Hashes the graph node by identity, as equals compares it.
			result = prime * result + ((node == null) ? 0 : node.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}

			if (obj == null) {
				return false;
			}

			if (!(obj instanceof PathNode)) {
				return false;
			}

			PathNode other = (PathNode) obj;

			if (node == null) {
				if (other.node != null) {
					return false;
				}
			} else if (node != other.node) {
				return false;
			}

			return true;
		}

	}

}
