/*
 * Unchecked exception for SVG failures, built from a message or wrapping a cause.
 */
package com.jalrovan.tdmap.svg;

public final class SVGException extends RuntimeException {

    public SVGException(String msg) {
        super(msg);
    }

    public SVGException(Throwable cause) {
        super(cause);
    }
}
