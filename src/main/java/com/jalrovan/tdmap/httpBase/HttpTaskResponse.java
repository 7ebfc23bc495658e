/*
 * Marker type with no methods, extended by each response form, each of which adds its own setter.
 */
package com.jalrovan.tdmap.httpBase;

public interface HttpTaskResponse {
}
