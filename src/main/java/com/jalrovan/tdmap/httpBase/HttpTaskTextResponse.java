/*
 * Response type filled from plain text.
 */
package com.jalrovan.tdmap.httpBase;

public interface HttpTaskTextResponse extends HttpTaskResponse {
    void setDataFromText(String text);
}
