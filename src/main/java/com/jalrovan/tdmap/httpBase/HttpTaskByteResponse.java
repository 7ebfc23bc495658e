/*
 * Response type filled from a raw byte array.
 */
package com.jalrovan.tdmap.httpBase;

public interface HttpTaskByteResponse extends HttpTaskResponse {
    void setDataFromBytes(byte[] bytes);
}
