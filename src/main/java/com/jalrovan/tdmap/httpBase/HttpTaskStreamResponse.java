/*
 * Response type filled by reading an InputStream.
 */
package com.jalrovan.tdmap.httpBase;

import java.io.InputStream;

public interface HttpTaskStreamResponse extends HttpTaskResponse {
	void setDataFromStream(InputStream stream);
}
