/*
 * Holds a road network of nodes and segment edges that is built with addSegment, tidied by
 * simplify, and queried for snapped points and routes between two free points. addSegment finds or
 * creates the end nodes, splits every stored edge the new segment crosses, then chains the sorted
 * crossing points with two-way edges. routeBetween snaps each endpoint onto its nearest edge and
 * splits those edges for one search so that the snapped points become nodes. It then runs the
 * queue-based path search and puts the original edges back. sampleRoute and routeEndpoints turn
 * that route, or the straight line when there is none, into markers with positions and headings.
 * simplify, sampleRoute and routeEndpoints are synchronized on the graph, while addSegment and
 * clear are not.
 */
package com.jalrovan.tdmap.map;

import com.jalrovan.tdmap.bean.TDPointF;
import com.jalrovan.tdmap.bean.route.Edge;
import com.jalrovan.tdmap.bean.route.Marker;
import com.jalrovan.tdmap.bean.route.Node;
import com.jalrovan.tdmap.bean.route.RoadSegment;
import com.jalrovan.tdmap.bean.route.Route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Road network held as a list of nodes and a list of RoadSegment edges. Each segment in edges is
 * mirrored by a neighbour entry on its start node, and on its end node too when its flag is true;
 * the helpers below keep both sides in step.
 */
public class TopologyGraph {
    private static final String TAG = TopologyGraph.class.getSimpleName();

    /**
     * Result of nearestSnap: the node at the snapped point and the edge it lies on.
     */
    public static final class SnapResult {
        /** -1: no edges, 0: snapped onto an existing node, 1: snapped onto a new point inside an edge. */
        public int kind;
        /**
         * For kind 0 this is the start or end node of edge. For kind 1 it is a fresh Node that is
         * not in nodes. For kind -1 it is null.
         */
        public Node node;
        /**
         * Nearest edge to the query point; null when kind is -1.
         */
        public RoadSegment edge;
    }

    /**
     * Line y = slope * x + intercept as built by lineThrough; a vertical line has no such form and
     * is passed around as null instead.
     */
    public static final class LineEquation {
        public float slope;
        public float intercept;
    }

    /**
     * Holds Node objects; addSegment and simplify add and remove them, and clear sets this field
     * and edges to null.
     */
    ArrayList nodes = null;
    /**
     * Holds RoadSegment objects; apart from clear, every change goes through addEdge, removeEdge
     * or removeEdgeAt, which also update the neighbour entries on the segment's nodes.
     */
    ArrayList edges = null;

    public TopologyGraph() {
        nodes = new ArrayList();
        edges = new ArrayList();
    }

    /**
     * A zero-length segment is returned but neither stored nor linked. When twoWay is true the end
     * node also gets a link back to the start, so the segment can be walked from either end.
     */
    private RoadSegment addEdge(Node start, Node end, boolean twoWay) {
        RoadSegment temp = new RoadSegment(start, end, twoWay);

        if (temp.getLength() > 0.0f) {
            edges.add(temp);
            // The neighbour entries carry the segment length as their weight, which findPath sums
            // into a route's cost.
            start.addEdge(end, temp.getLength());

            if (twoWay) end.addEdge(start, temp.getLength());
        }

        return temp;
    }

    /**
     * Searches over whole paths: each queued Route is a copy with its own nodes and cost, and a
     * path never revisits a node it already holds. The queue follows Route's natural order and the
     * first path that reaches end is returned; null when end cannot be reached.
     */
    private static Route findPath(Node start, Node end) {
        Route current = new Route(start);
        ArrayList nextPaths = new ArrayList(start.getEdges().size());

        nextPaths.add(current);

        Route temp2 = null;
        Node n = null, n2 = null;
        Edge e = null;
        Iterator iter = null;

        boolean tracker = false;
        int sizeBefore = 0;

        while (nextPaths.size() > 0) {
            // Always expands the head of the queue, which after each sort is the first path in
            // Route's order.
            current = (Route) nextPaths.get(0);
            n = current.getEnd();
            // The goal test runs when a path reaches the head rather than when it is created, so
            // the queue order decides which path to end is returned.
            if (n.equals(end)) return current;

            sizeBefore = nextPaths.size();

            for (iter = n.getEdges().iterator(); iter.hasNext(); ) {
                e = (Edge) iter.next();
                n2 = e.getNode();

                // Skipping nodes already on this path rules out cycles, but separate paths
                // reaching the same node are all kept, so the queue can grow quickly on dense
                // graphs.
                if (current.containsNode(n2)) continue;

                // Each extension gets its own copy so sibling paths branching from current do not
                // share one edge list.
                temp2 = current.copy();
                temp2.addEdge(e);
                temp2.setCost(temp2.getCost() + e.getWeight());

                // Add the new path state(s) to our list.
                nextPaths.add(temp2);
            }

            // If no extension was added, the queue minus its head is still in order and the sort
            // can be skipped.
            tracker = sizeBefore < nextPaths.size();

            // Remove the current path.
            nextPaths.remove(0);

            // Keep the cheapest path first whenever new paths were added.
            if (tracker) {
                Collections.sort(nextPaths);
            }
        }

        return null;
    }

    /**
     * Index form lets callers that walk edges backwards delete without searching; neighbour
     * entries are dropped by node pair.
     */
    private void removeEdgeAt(int i) {
        RoadSegment temp = (RoadSegment) edges.get(i);
        edges.remove(i);
        temp.getStart().removeEdge(temp.getEnd());

        if (temp.isTwoWay()) temp.getEnd().removeEdge(temp.getStart());
    }

    /**
     * Matches segments by n's coordinates, not by identity. Walks from the last index down so each
     * removeEdgeAt(i) leaves the indices still to visit unchanged.
     */
    private void removeNode(Node n) {
        int i = edges.size();
        RoadSegment temp = null;

        while (i-- > 0) {
            temp = (RoadSegment) edges.get(i);

            if (temp.hasEndpoint(n.getX(), n.getY())) removeEdgeAt(i);
        }

        nodes.remove(n);
    }

    /**
     * Finds the segment with ArrayList.remove, which uses equals; the neighbour entries are
     * dropped whether or not the segment was found in the list.
     */
    private void removeEdge(RoadSegment temp) {
        edges.remove(temp);
        temp.getStart().removeEdge(temp.getEnd());

        if (temp.isTwoWay()) temp.getEnd().removeEdge(temp.getStart());
    }

    private synchronized SnapResult nearestSnap(float x, float y) {
        SnapResult result = new SnapResult();

        result.kind = -1;

        if (!hasEdges()) return result;

        Iterator iter = edges.iterator();
        float nearestDistance = Float.MAX_VALUE;
        RoadSegment nearestEdge = null;
        TDPointF temp = null;
        RoadSegment temp2 = null;
        float f = 0.0f;
        float nearestX = x, nearestY = y;

        while (iter.hasNext()) {
            temp2 = (RoadSegment) iter.next();
            temp = new TDPointF();
            // The call returns the distance and fills temp with the closest point on this segment.
            f = MapHelper.pointToSegmentDistance(x, y, temp2.getStart().getX(), temp2.getStart().getY(), temp2.getEnd().getX(), temp2.getEnd().getY(), temp);

            // Only a strictly smaller distance replaces the best, so on a tie the earlier edge in
            // the list wins.
            if (f >= nearestDistance) continue;

            nearestDistance = f;
            nearestEdge = temp2;
            nearestX = temp.x;
            nearestY = temp.y;

            // An exact match cannot be beaten, stop searching.
            if (nearestDistance <= 0.0f) break;
        }

        // The foot point counts as an existing node only on exact float equality with an endpoint.
        // For example, a query past a segment's end projects onto that end and yields kind 0.
        if (nearestEdge.getStart().getX() == nearestX && nearestEdge.getStart().getY() == nearestY) result.node = nearestEdge.getStart();
        else if (nearestEdge.getEnd().getX() == nearestX && nearestEdge.getEnd().getY() == nearestY) result.node = nearestEdge.getEnd();

        result.edge = nearestEdge;

        if (result.node == null) {
            // The new node is not added to nodes; routeBetween links it in only for the length of
            // one search.
            result.node = new Node(nearestX, nearestY);
            result.kind = 1;
        }
        else result.kind = 0;

        return result;
    }

    /**
     * Returns null for a vertical pair. Example: (0,1) and (2,5) give slope (5-1)/2 = 2 and
     * intercept (2*1 - 0*5)/2 = 1.
     */
    private static LineEquation lineThrough(float x1, float y1, float x2, float y2) {
        if (x2 == x1) return null;

        LineEquation temp = new LineEquation();

        temp.slope = (y2 - y1) / (x2 - x1);
        temp.intercept = ((x2 * y1) - (x1 * y2)) / (x2 - x1);

        return temp;
    }

    private boolean hasEdges() {
        return (edges.size() > 0);
    }

    /**
     * Angle in radians of the vector from the first point to the second, from atan2; a zero-length
     * vector gives 0.
     */
    private static double bearingOf(float x1, float y1, float x2, float y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;

        return ((dx != 0.0) || (dy != 0.0)) ? Math.atan2(dy, dx) : 0.0;
    }

    private synchronized Route routeBetween(float x1, float y1, float x2, float y2) {
        if (!hasEdges()) return null;

        ArrayList tempSegs = new ArrayList(4);

        SnapResult temp_p1 = nearestSnap(x1, y1);
        RoadSegment temp_g1 = temp_p1.edge;
        Node temp_n1 = temp_p1.node;
        SnapResult temp_p2 = nearestSnap(x2, y2);
        RoadSegment temp_g2 = temp_p2.edge;
        Node temp_n2 = temp_p2.node;
        RoadSegment s = null;

        // Both points snapped onto the same edge, so the route is one straight hop between the
        // snapped points, costed by their straight distance, with no search.
        if (temp_g1 == temp_g2) {
            Route result = new Route(temp_n1);
            result.setCost(MapHelper.distance(temp_n1.getX(), temp_n1.getY(), temp_n2.getX(), temp_n2.getY()));
            result.addEdge(new Edge(temp_n2, result.getCost()));
            return result;
        }

        // kind 1 means the snapped point lies inside the edge. The edge is swapped for two halves
        // meeting at the new node so findPath can start there; kind 0 nodes are already linked.
        if (temp_p1.kind == 1) {
            removeEdge(temp_g1);
            // The halves are two-way even when the original edge is not.
            s = addEdge(temp_g1.getStart(), temp_n1, true);
            tempSegs.add(s);
            s = addEdge(temp_n1, temp_g1.getEnd(), true);
            tempSegs.add(s);
        }
        // temp_g2 differs from temp_g1 here, so this split works on a separate edge.
        if (temp_p2.kind == 1) {
            removeEdge(temp_g2);
            s = addEdge(temp_g2.getStart(), temp_n2, true);
            tempSegs.add(s);
            s = addEdge(temp_n2, temp_g2.getEnd(), true);
            tempSegs.add(s);
        }

        // The search runs while the split halves are in place.
        Route result = findPath(temp_n1, temp_n2);

        // Restores the original edge with its own direction flag. addEdge builds a new RoadSegment
        // and appends it, so edge order shifts after each routing call.
        if (temp_p1.kind == 1) // Heal our temporary rift.
        addEdge(temp_g1.getStart(), temp_g1.getEnd(), temp_g1.isTwoWay());
        if (temp_p2.kind == 1) // Heal our temporary rift.
        addEdge(temp_g2.getStart(), temp_g2.getEnd(), temp_g2.isTwoWay());

        // Each half has a temporary node as one end, so dropping its neighbour entries by node
        // pair leaves the restored edges' entries untouched.
        for (Iterator iter = tempSegs.iterator(); iter.hasNext(); )
        removeEdge((RoadSegment) iter.next());

        return result;
    }

    /**
     * Returns the nearest x and y on our network.
     */
    public final TDPointF snapPoint(float x, float y) {
        // kind -1 leaves node null, so an empty graph returns the input point unchanged.
        Node n = nearestSnap(x, y).node;

        return ((n == null) ? new TDPointF(x, y) : n.toPoint());
    }

    /**
     * Adds the specified road segment to the graph, splitting existing edges where it crosses them.
     */
    public final void addSegment(float x1, float y1, float x2, float y2) {
        // A zero-length segment is ignored.
        if (x1 == x2 && y1 == y2) return;

        Node n1 = null, n2 = null;
        Node temp = null;
        RoadSegment temp2 = null;

        // Looks for nodes at exactly (x1,y1) and (x2,y2), scanning from the end and stopping once
        // both are found.
        for (int i = nodes.size(); i-- > 0 && (n1 == null || n2 == null); ) {
            temp = (Node) nodes.get(i);

            if (n1 == null && temp.getX() == x1 && temp.getY() == y1) n1 = temp;
            else if (n2 == null && temp.getX() == x2 && temp.getY() == y2) n2 = temp;
        }

        // Both ends already exist, so only a direct link is added, or nothing if n1 already has n2
        // as a neighbour; crossings with other edges are not checked on this path.
        if (n1 != null && n2 != null) {
            for (Iterator iter = n1.getEdges().iterator(); iter.hasNext(); ) {
                temp = ((Edge) iter.next()).getNode();

                if (temp.equals(n2)) return;
            }

            addEdge(n1, n2, true);
            return;
        }

        if (n1 == null) n1 = new Node(x1, y1);
        if (n2 == null) n2 = new Node(x2, y2);

        // Every node the new segment must pass through: its two ends plus one node for each
        // crossing found below.
        ArrayList pendingNodes = new ArrayList(5);

        float eX1, eY1, eX2, eY2;
        float minX1, maxX1, minY1, maxY1, minX2, maxX2, minY2, maxY2;
        float px = 0.0f, py = 0.0f;
        LineEquation check, temp_eq;
        TDPointF temp_p;

        pendingNodes.add(n1);
        pendingNodes.add(n2);

        // Walks backwards so removeEdgeAt(i) and the halves that addEdge appends at the end leave
        // the indices still to visit unchanged; the halves themselves are not rechecked.
        for (int i = edges.size(); i-- > 0; ) {
            temp2 = (RoadSegment) edges.get(i);

            eX1 = temp2.getStart().getX();
            eY1 = temp2.getStart().getY();
            eX2 = temp2.getEnd().getX();
            eY2 = temp2.getEnd().getY();

            minX1 = (x1 > x2) ? x2 : x1;
            maxX1 = (x1 > x2) ? x1 : x2;
            minY1 = (y1 > y2) ? y2 : y1;
            maxY1 = (y1 > y2) ? y1 : y2;
            minX2 = (eX1 > eX2) ? eX2 : eX1;
            maxX2 = (eX1 > eX2) ? eX1 : eX2;
            minY2 = (eY1 > eY2) ? eY2 : eY1;
            maxY2 = (eY1 > eY2) ? eY1 : eY2;

            // Bounding boxes do not overlap, no collision.
            if (minX1 > maxX2 || maxX1 < minX2 || minY1 > maxY2 || maxY1 < minY2) continue;

            temp_p = null;
            check = lineThrough(x1, y1, x2, y2);
            temp_eq = lineThrough(eX1, eY1, eX2, eY2);

            // check is null when the new segment is vertical, and temp_eq is null when the edge
            // is.
            if (check == null) {
                if (temp_eq == null) {
                    // Both segments are vertical.
                    if (minY1 >= minY2 && minY1 <= maxY2) temp_p = new TDPointF(x1, minY1);
                    else if (maxY1 >= minY2 && maxY1 <= maxY2) temp_p = new TDPointF(x1, maxY1);
                    else continue;
                }
                else {
                    // New segment vertical: the crossing is the edge's line evaluated at x = x1.
                    px = x1;
                    py = (temp_eq.slope * x1) + temp_eq.intercept;
                }
            }
            else if (temp_eq == null) {
                // Edge vertical: the crossing is the new segment's line evaluated at x = eX1.
                px = eX1;
                py = (check.slope * eX1) + check.intercept;
            }
            else if (check.slope == temp_eq.slope) {
                // Parallel lines only touch when they are the same line.
                if (check.intercept != temp_eq.intercept) continue;

                // A collinear overlap yields a single shared point: an end of the new segment
                // inside the edge's x and y range.
                if (x1 >= minX2 && x1 <= maxX2 && y1 >= minY2 && y1 <= maxY2) temp_p = new TDPointF(x1, y1);
                else if (x2 >= minX2 && x2 <= maxX2 && y2 >= minY2 && y2 <= maxY2) temp_p = new TDPointF(x2, y2);
                else continue;
            }
            else {
                // Solves slope1*x + b1 = slope2*x + b2. Example: y = x and y = -x + 4 give px = (0
                // - 4)/(-1 - 1) = 2, py = 2.
                px = (check.intercept - temp_eq.intercept) / (temp_eq.slope - check.slope);
                py = (check.slope * px) + check.intercept;
            }

            if (temp_p == null) {
                // The crossing of the two lines has to lie on both segments.
                if (!(px >= minX1 && px <= maxX1 && px >= minX2 && px <= maxX2 && py >= minY1 && py <= maxY1 && py >= minY2 && py <= maxY2)) continue;

                temp_p = new TDPointF(px, py);
            }

            // n2 is reused for the crossing node; the original end node is already held in
            // pendingNodes.
            n2 = null;
            boolean splitter = true, newNode = true;

            // A crossing at an edge's end reuses that end node and leaves the edge whole; any
            // other crossing point becomes a new node that splits the edge.
            if (temp2.getStart().getX() == temp_p.x && temp2.getStart().getY() == temp_p.y) {
                splitter = false;
                newNode = false;
                n2 = temp2.getStart();
            }
            else if (temp2.getEnd().getX() == temp_p.x && temp2.getEnd().getY() == temp_p.y) {
                splitter = false;
                newNode = false;
                n2 = temp2.getEnd();
            }
            else {
                newNode = true;
                n2 = new Node(temp_p.x, temp_p.y);
            }

            // indexOf uses Node.equals, so a crossing that matches a pending node, either an end
            // of the new segment or an earlier crossing, reuses that node.
            int index = pendingNodes.indexOf(n2);

            if (index < 0) {
                pendingNodes.add(n2);
            }
            else if (newNode) {
                newNode = false;
                n2 = (Node) pendingNodes.get(index);
            }

            // Replace the segment with a new pair.
            if (splitter) {
                // The edge is replaced by two two-way halves through n2, whatever the original
                // direction flag.
                removeEdgeAt(i);

                addEdge(temp2.getStart(), n2, true);
                addEdge(n2, temp2.getEnd(), true);
            }

            if (newNode) {
                // Only new split nodes are stored here; reused pending nodes and the segment ends
                // are stored by the final loop.
                nodes.add(n2);
            }
        }

        // Sort our list now that we have all the nodes.
        Collections.sort(pendingNodes);

        // p only decides which node becomes each new RoadSegment's start; every link is two-way,
        // so both orders give the same neighbour entries.
        boolean p = n1.equals(pendingNodes.get(0));

        // Consecutive entries in Node's compareTo order are linked pairwise, so k nodes give k-1
        // links. For example, two ends plus one crossing give two links.
        for (int i = 0, len = pendingNodes.size() - 1; i < len; ++i) {
            n1 = (Node) pendingNodes.get(i);
            n2 = (Node) pendingNodes.get(i + 1);

            if (p) addEdge(n1, n2, true);
            else addEdge(n2, n1, true);
        }

        // Add our missing nodes.
        for (Iterator iter = pendingNodes.iterator(); iter.hasNext(); ) {
            n1 = (Node) iter.next();
            // contains uses Node.equals, so a node already listed is not added twice.
            if (!nodes.contains(n1)) nodes.add(n1);
        }
    }

    /**
     * Cleans up the graph: removes dangling nodes with short edges, merges nodes that lie on a
     * nearly straight line, welds nodes onto nearby edges and looks for duplicate edges.
     * Returns true if dangling or straight-line nodes were removed.
     */
    public final synchronized boolean simplify() {
        // Don't simplify our tiny list.
        if (nodes.size() <= 2) return false;

        Node n = null;
        Node n2 = null;
        int i = 0;
        boolean changed = false;

        // Get rid of dangling nodes with short edges.
        for (int j = nodes.size(); j-- > 0; ) {
            n = (Node) nodes.get(j);

            // Only nodes with fewer than two neighbour entries are candidates. One entry of weight
            // at most 1.0 removes the node with its segments; a node with no entries stays.
            if (n.getEdges().size() >= 2) continue;

            boolean valid = false;

            for (Iterator iter = n.getEdges().iterator(); iter.hasNext(); ) if (!(((Edge) iter.next()).getWeight() > 1.0f)) {
                valid = true;
                changed = true;
                break;
            }

            if (valid) {
                removeNode(n);
                continue;
            }
        }

        // Merge nodes with exactly two neighbours that lie on a nearly straight line.
        for (int j = nodes.size(); j-- > 0; ) {
            n = (Node) nodes.get(j);

            if (n.getEdges().size() != 2) continue;

            Node n1 = ((Edge) n.getEdges().get(0)).getNode();
            Node n2e = ((Edge) n.getEdges().get(1)).getNode();

            float a, b, c, d, e, f;
            a = n.getX();
            b = n.getY();
            c = n1.getX();
            d = n1.getY();
            e = n2e.getX();
            f = n2e.getY();

            // Compares the heading from n1 into n with the heading from n out to n2e. The two
            // folds below map the difference into 0 to pi/2, so a direction and its reverse count
            // alike.
            double abHeading = Math.abs(bearingOf(c, d, a, b) - bearingOf(a, b, e, f));

            if (abHeading > Math.PI) abHeading -= Math.PI;

            if (abHeading > 1.570796326794897) abHeading = Math.PI - abHeading;

            // For example, a right-angle corner stays at pi/2 and keeps the node, while a bend of
            // 0.2 radians is merged.
            if (abHeading > 0.3) {
                continue;
            }

            // At this point, we know we can merge n1 and n2e together.
            removeNode(n);
            addEdge(n1, n2e, true);

            changed = true;
        }

        // Search for opportunities to weld into other edges.
        RoadSegment s = null;
        RoadSegment s2 = null;
        ArrayList links = null;
        TDPointF temp_p = null;

        // Nodes appended while welding sit above j and are not visited, and removing n only shifts
        // entries already visited.
        for (int j = nodes.size(); j-- > 0; ) {
            n = (Node) nodes.get(j);

            // Collect the edges ending at this node and find the closest other edge within 1.0.
            links = new ArrayList();

            float x = 0.0f, y = 0.0f;
            // Only an edge strictly closer than 1.0 qualifies, and the nearest one wins.
            float closest = 1.0f;
            float total = 0.0f;

            temp_p = null;
            s2 = null;

            for (Iterator iter = edges.iterator(); iter.hasNext(); ) {
                s = (RoadSegment) iter.next();

                // Edges with an end at n's coordinates are n's own links; they are moved rather
                // than welded to.
                if (s.hasEndpoint(n.getX(), n.getY())) links.add(s);
                else {
                    temp_p = new TDPointF();
                    total = MapHelper.pointToSegmentDistance(n.getX(), n.getY(), s.getStart().getX(), s.getStart().getY(), s.getEnd().getX(), s.getEnd().getY(), temp_p);

                    if (!(total >= closest)) {
                        closest = total;
                        x = temp_p.x;
                        y = temp_p.y;
                        s2 = s;
                    }
                }
            }

            if (s2 == null) continue;

            // The node lies on the edge itself: split the edge at the node and keep the node.
            if (n.getX() == x && n.getY() == y) {
                removeEdge(s2);
                addEdge(s2.getStart(), n, s2.isTwoWay());
                addEdge(n, s2.getEnd(), s2.isTwoWay());
                continue;
            }

            // n is pulled onto the closest point: an end node of s2 if the point lands there,
            // otherwise a new node that splits s2.
            n2 = null;

            if (s2.getStart().getX() == x && s2.getStart().getY() == y) {
                n2 = s2.getStart();
            }
            else if (s2.getEnd().getX() == x && s2.getEnd().getY() == y) {
                n2 = s2.getEnd();
            }
            else {
                n2 = new Node(x, y);
                removeEdge(s2);
                addEdge(s2.getStart(), n2, s2.isTwoWay());
                addEdge(n2, s2.getEnd(), s2.isTwoWay());

                nodes.add(n2);
            }

            // Move the edges of this node over to the welded node.
            for (Iterator iter = links.iterator(); iter.hasNext(); ) {
                s = (RoadSegment) iter.next();

                removeEdge(s);

                // Each link is re-created with n swapped for n2, keeping its direction flag and
                // its other end.
                if (s.getStart().equals(n)) addEdge(n2, s.getEnd(), s.isTwoWay());
                else addEdge(s.getStart(), n2, s.isTwoWay());
            }

            // n is removed once all its links point at n2.
            nodes.remove(n);
        }

        // Search for duplicates.
        for (int j = edges.size(); j-- > 0; ) {
            s = (RoadSegment) edges.get(j);

            for (i = j; i-- > 0; ) {
                s2 = (RoadSegment) edges.get(i);

                if (s2.isTwoWay() == s.isTwoWay()) {
                    if (s.getStart().equals(s2.getStart()) && s.getEnd().equals(s2.getEnd()) ||
                            s.getEnd().equals(s2.getStart()) && s.getStart().equals(s2.getEnd())) {
                        edges.get(j);
                        break;
                    }
                }
            }
        }

        return changed;
    }

    // Samples markers along the route every delta units.
    public final synchronized Marker[] sampleRoute(float fromX, float fromY, float toX, float toY, float delta) {
        // The route runs between the snapped points, not the given coordinates.
        Route path = routeBetween(fromX, fromY, toX, toY);
        Marker[] markers = null;

        if (path == null) {
            // No route, sample along the straight line.
            float trueHeading = MapHelper.bearing(fromX, fromY, toX, toY);
            float distance = MapHelper.distance(fromX, fromY, toX, toY);
            int step;
            float offsetX, offsetY;

            // Straight-line fallback: step intervals and step + 1 markers, the last pinned at
            // (toX, toY); delta <= 0 gives just the two ends. Example: distance 10, delta 3 gives
            // step 4 and markers at 0, 2.5, 5, 7.5 and 10.
            if (delta > 0.0f) step = (int) Math.ceil(distance / delta);
            else step = 1;

            offsetX = (toX - fromX) / step;
            offsetY = (toY - fromY) / step;
            markers = new Marker[step + 1];

            Marker m = null;

            for (int i = 0; i < step; ++i) {
                m = new Marker();
                m.setPoint((offsetX * i) + fromX, (offsetY * i) + fromY);
                m.setHeading(trueHeading);

                markers[i] = m;
            }

            m = new Marker();
            m.setPoint(toX, toY);
            m.setHeading(trueHeading);

            markers[step] = m;

            return markers;
        }

        int splits = 1;

        // Example: cost 10, delta 4 gives 3 splits and 4 markers. Slots 0 and splits are fixed
        // first, and the loop fills slots 1 to splits-1.
        if (delta > 0.0f) splits = (int) Math.ceil(path.getCost() / delta);

        markers = new Marker[splits + 1];

        TDPointF startPoint = path.getStart().toPoint();

        Edge edge = (Edge) path.getEdges().get(0);
        Marker leadMarker = new Marker();
        leadMarker.setPoint(startPoint);
        // The first marker heads from the start toward the first edge's node.
        leadMarker.setHeading(MapHelper.bearing(startPoint.x, startPoint.y, edge.getNode().getX(), edge.getNode().getY()));

        markers[0] = leadMarker;

        Marker lastMarker = null;
        TDPointF endPoint = startPoint;

        // endPoint is the node before the last one, or the start on a one-edge route, so the final
        // heading is that of the last leg.
        if (path.getEdges().size() > 1) {
            edge = (Edge) path.getEdges().get(path.getEdges().size() - 2);
            endPoint = edge.getNode().toPoint();
        }

        edge = (Edge) path.getEdges().get(path.getEdges().size() - 1);

        lastMarker = new Marker();
        lastMarker.setPoint(edge.getNode().toPoint());
        lastMarker.setHeading(MapHelper.bearing(endPoint.x, endPoint.y, edge.getNode().getX(), edge.getNode().getY()));

        markers[splits] = lastMarker;

        TDPointF p = path.getStart().toPoint();
        // carryover is the distance still to travel to the next marker; starting at delta puts the
        // first interior marker delta along the route.
        float carryover = delta;
        float f = 0.0f;

        for (int i = 0, i2 = 1; i < path.getEdges().size() && i2 < splits; ++i) {
            edge = (Edge) path.getEdges().get(i);
            f = edge.getWeight();

            // Edge shorter than the remaining distance: consume it and move on to its node.
            if (carryover > f) {
                carryover -= f;
                p = edge.getNode().toPoint();
            }
            else if (carryover == f) {
                // The marker lands exactly on the edge's node, and a full delta is needed for the
                // next one.
                lastMarker = new Marker();
                lastMarker.setHeading(MapHelper.bearing(p.x, p.y, edge.getNode().getX(), edge.getNode().getY()));
                p = edge.getNode().toPoint();
                lastMarker.setPoint(p);

                markers[i2++] = lastMarker;

                carryover = delta;
            }
            else {
                Node a = edge.getNode();

                // Handle multiple measurements.
                float distanceUsed = edge.getWeight();
                float segmentHeading = MapHelper.bearing(p.x, p.y, a.getX(), a.getY());

                float magnitude = 0.0f;
                Marker tempMarker = null;

                do {
                    tempMarker = new Marker();
                    tempMarker.setHeading(segmentHeading);

                    float dX = p.x;
                    float dY = p.y;
                    float dX2 = a.getX();
                    float dY2 = a.getY();
                    magnitude = MapHelper.distance(dX, dY, dX2, dY2);

                    // Step carryover units from the last point towards the edge's node.
                    if (magnitude == 0.0f) {
                        // p already sits on the node; dividing by the zero magnitude would produce
                        // NaN coordinates.
                        p = new TDPointF(dX, dY);
                    }
                    else {
                        p = new TDPointF(dX + (dX2 - dX) * carryover / magnitude, dY + (dY2 - dY) * carryover / magnitude);
                    }

                    tempMarker.setPoint(p);
                    markers[i2++] = tempMarker;

                    distanceUsed -= carryover;
                    carryover = delta;
                } while (distanceUsed >= delta && i2 < splits);

                carryover = delta - distanceUsed;
                // The next edge is walked from this edge's node.
                p = a.toPoint();
            }
        }

        return markers;
    }

    public final void clear() {
        // The null checks let clear run more than once.
        if (nodes != null) {
            nodes.clear();
            nodes = null;
        }

        if (edges != null) {
            edges.clear();
            edges = null;
        }
    }

    /**
     * Gives the first and last markers of sampleRoute's scheme. Without a route, both markers use
     * the straight-line bearing at the two given points.
     */
    public final synchronized Marker[] routeEndpoints(float fromX, float fromY, float toX, float toY) {
        Route path = routeBetween(fromX, fromY, toX, toY);
        Marker[] markers = new Marker[2];

        if (path == null) {
            // No route, use the straight line.
            float trueHeading = MapHelper.bearing(fromX, fromY, toX, toY);
            float offsetX, offsetY;

            offsetX = (toX - fromX) / 1.0f;
            offsetY = (toY - fromY) / 1.0f;

            Marker m = null;

            // Runs once with i = 0, so the first marker sits at (fromX, fromY).
            for (int i = 0; i <= 0; ++i) {
                m = new Marker();
                m.setPoint((offsetX * i) + fromX, (offsetY * i) + fromY);
                m.setHeading(trueHeading);

                markers[0] = m;
            }

            m = new Marker();
            m.setPoint(toX, toY);
            m.setHeading(trueHeading);

            markers[1] = m;

            return markers;
        }

        path.getCost();

        TDPointF startPoint = path.getStart().toPoint();

        Edge edge = (Edge) path.getEdges().get(0);
        Marker leadMarker = new Marker();
        leadMarker.setPoint(startPoint);
        leadMarker.setHeading(MapHelper.bearing(startPoint.x, startPoint.y, edge.getNode().getX(), edge.getNode().getY()));

        markers[0] = leadMarker;

        Marker lastMarker = null;
        TDPointF endPoint = startPoint;

        if (path.getEdges().size() > 1) {
            edge = (Edge) path.getEdges().get(path.getEdges().size() - 2);
            endPoint = edge.getNode().toPoint();
        }

        edge = (Edge) path.getEdges().get(path.getEdges().size() - 1);

        lastMarker = new Marker();
        lastMarker.setPoint(edge.getNode().toPoint());
        lastMarker.setHeading(MapHelper.bearing(endPoint.x, endPoint.y, edge.getNode().getX(), edge.getNode().getY()));

        markers[1] = lastMarker;

        path.getStart().toPoint();

        return markers;
    }
}
