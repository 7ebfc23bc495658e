/*
 * Immutable weighted link to a target Node, kept in a Node's edge list and in a Route's path.
 */
package com.jalrovan.tdmap.bean.route;

public final class Edge {
	private Node node;
	private float weight;

	public Edge(Node node, float weight) {
		this.node = node;
		this.weight = weight;
	}

	public final float getWeight() {
		return weight;
	}

	public final Node getNode() {
		return node;
	}
}
