/*
 * Edge<T> is a directed, weighted link to a target Node that is serialized along with its graph.
 * The target is fixed, and PathFinder adds getWeight to the path cost whenever it relaxes this
 * edge.
 */
package in.ubee.private_;

import java.io.Serializable;

public class Edge<T> implements Serializable {


	//********************************************************************************************************************
	// Instance Variables
	//********************************************************************************************************************

	private final Node<T> target;
	/**
	 * The weight has no setter here, so it keeps the value given to the constructor.
	 */
	private double weight;


	//********************************************************************************************************************
	// Instance Methods
	//********************************************************************************************************************

	public Edge(Node<T> target, double weight) {
		this.target = target;
		this.weight = weight;
	}

	public double getWeight() {
		return weight;
	}

	public Node<T> getTarget() {
		return target;
	}

}
