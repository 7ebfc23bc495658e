/*
 * Path made of a start node and an ordered list of Edges, each naming the next node. The cost is
 * stored as the caller sets it, not summed from edge weights, and compareTo orders routes cheapest
 * first.
 */
package com.jalrovan.tdmap.bean.route;

import java.util.ArrayList;
import java.util.Iterator;

public final class Route implements Comparable {

	private Node start;
	private ArrayList edges;
	private float cost;

	public Route(Node start) {
		edges = new ArrayList(6);

		this.start = start;
	}

	public final ArrayList getEdges() {
		return edges;
	}

	public final void setCost(float cost) {
		this.cost = cost;
	}

	public final void addEdge(Edge edge) {
		edges.add(edge);
	}

	public final boolean containsNode(Node node) {
		if (node.equals(start)) {
			return true;
		}
		final Iterator it = edges.iterator();
		while (it.hasNext()) {
			if (node.equals(((Edge) it.next()).getNode())) {
				return true;
			}
		}
		return false;
	}

	public final Node getStart() {
		return start;
	}

	public final Node getEnd() {
		// An empty route ends where it starts.
		return edges.size() > 0 ? ((Edge) edges.get(edges.size() - 1)).getNode() : start;
	}

	@Override
	public final Object clone() {
		return copy();
	}

	@Override
	public final int compareTo(Object o) {
		final Route p2 = (Route) o;
		return Float.compare(this.cost, p2.cost);
	}

	public final Route copy() {
		// The copy gets its own list, so edges added later stay separate, but it shares the same
		// Edge objects and the same start node.
		final Route n = new Route(start);
		n.edges.addAll(edges);
		n.cost = cost;
		return n;
	}

	public final float getCost() {
		return cost;
	}
}
