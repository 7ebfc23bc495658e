/*
 * Holds one vertex's links in a map that starts empty and can be replaced wholesale.
 */
package com.jalrovan.tdmap.bean;

import java.util.HashMap;

public class Vertex {


    private HashMap links = new HashMap();

    public final HashMap getLinks() {
        return this.links;
    }

    public final void setLinks(HashMap links) {
        this.links = links;
    }

}
