/*
 * Holds the costs, open and expanded flags, and predecessor that PathFinder keeps for each node.
 * Callers set f themselves as g plus h.
 */
package in.ubee.private_;

import java.io.Serializable;

/**
 * Holds per-node search state. reset() sets costs to Double.MAX_VALUE, meaning "not yet reached",
 * and drops the predecessor.
 */
public class SearchNode<T> implements Serializable {


	//********************************************************************************************************************
	// Instance Variables
	//********************************************************************************************************************

	private double fCost;
	private double gCost;
	private double hCost;
	private boolean opened;
	private boolean expanded;
	private int depth;
	/**
	 * The node reached just before this one on the cheapest path found so far; it is null for the
	 * source.
	 */
	private Node<T> predecessor;


	//********************************************************************************************************************
	// Instance Methods
	//********************************************************************************************************************

	public SearchNode() {
		// Starting from reset means a fresh node counts as unreached and unopened until open or
		// setAsStart is called.
		reset();
	}

	public void open() {
		opened = true;
	}

	/**
	 * Gives the search source zero costs and marks it opened, but leaves expanded and the
	 * predecessor unchanged, so buildPath stops at this node only while its predecessor is null.
	 */
	public void setAsStart() {
		depth = 0;
		opened = true;
		fCost = 0;
		gCost = 0;
		hCost = 0;
	}

	public void reset() {
		expanded = false;
		opened = false;
		depth = 0;
		fCost = Double.MAX_VALUE;
		gCost = Double.MAX_VALUE;
		hCost = Double.MAX_VALUE;
		predecessor = null;
	}

	public void expand() {
		expanded = true;
	}

	public double getFCost() {
		return fCost;
	}

	public void setFCost(double value) {
		fCost = value;
	}

	public double getGCost() {
		return gCost;
	}

	public void setGCost(double value) {
		gCost = value;
	}

	public double getHCost() {
		return hCost;
	}

	public void setHCost(double value) {
		hCost = value;
	}

	public Node<T> getPredecessor() {
		return predecessor;
	}

	public void setPredecessor(Node<T> value) {
		predecessor = value;
	}

	public boolean isOpened() {
		return opened;
	}

	public boolean isExpanded() {
		return expanded;
	}

}
