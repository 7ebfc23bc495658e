/*
 * Response type filled from a JSON string.
 */
package com.jalrovan.tdmap.httpBase;

public interface HttpTaskJsonResponse extends HttpTaskResponse {
    void setDataFromJson(String json);
}
