package com.jalrovan.tdmap.bean;

import java.util.HashMap;

public class RouteInfo {

    private HashMap nodes;
    private HashMap edges;

    public final HashMap getNodes() {
        return nodes;
    }

    public final void setNodes(HashMap nodes) {
        this.nodes = nodes;
    }


    public final HashMap getEdges() {
        return edges;
    }

    public final void setEdges(HashMap edges) {
        this.edges = edges;
    }

}
