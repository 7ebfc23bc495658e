/*
 * Graph vertex at a fixed x/y with a list of outgoing Edges. Nodes are equal and ordered by their
 * exact coordinates, so two instances at the same point act as one vertex in edge lookups.
 */
package com.jalrovan.tdmap.bean.route;

import com.jalrovan.tdmap.bean.TDPointF;

import java.util.ArrayList;

public final class Node implements Comparable {

	private float x;
	private float y;

	private ArrayList edges;

	public Node(float x, float y) {
		edges = new ArrayList(4);

		this.x = x;
		this.y = y;
	}

	public final float getX() {
		return x;
	}

	public final void removeEdge(Node node) {
		for (int i = 0; i < edges.size(); i++) {

			if (((Edge) edges.get(i)).getNode().equals(node)) {
				edges.remove(i);
				break;
			}
		}
	}

	/**
	 * A target that is already linked is skipped, so the first weight wins: addEdge(b, 2) then
	 * addEdge(b, 5) keeps weight 2.
	 */
	public final void addEdge(Node node, float weight) {
		for (int i = 0; i < edges.size(); i++) {
			if (((Edge) edges.get(i)).getNode().equals(node))
				return;
		}
		edges.add(new Edge(node, weight));
	}

	public final float getY() {
		return y;
	}

	public final ArrayList getEdges() {
		return edges;
	}

	@Override
	public final int compareTo(Object o) {
		Node n2 = (Node) o;
		// Orders by x and breaks ties by y, so (1,5) comes before (1,7), which comes before (2,0).
		int comp = Float.compare(x, n2.x);
		if (comp == 0) {
			comp = Float.compare(y, n2.y);
		}
		return comp;
	}

	public final TDPointF toPoint() {
		return new TDPointF(x, y);
	}

	@Override
	public final boolean equals(Object o) {
		if ((o == null) || !(o instanceof Node))
			return false;
		else if (o == this)
			return true;
		else {
			Node n = (Node) o;
			return ((x == n.x) && (y == n.y));
		}
	}

	@Override
	public final int hashCode() {
		return Float.valueOf(x).hashCode() ^ Float.valueOf(y).hashCode();
	}
}
