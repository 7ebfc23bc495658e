/*
 * Adapts the client's input-stream callback to write the stream into an HttpTaskStreamResponse.
 * HttpTask creates it only in the stream branch, where the cast holds.
 */
package com.jalrovan.tdmap.httpBase;

import java.io.InputStream;

final class StreamResponseCallback
		implements
			HttpTaskClient.InputStreamCallback
{
	final HttpTask task;
	final HttpTaskResponse response;

	StreamResponseCallback(HttpTask task, HttpTaskResponse response)
	{
		this.task = task;
		this.response = response;
	}

	@Override
	public final void onInputStream(InputStream inputStream)
	{
		((HttpTaskStreamResponse) response).setDataFromStream(inputStream);
	}
}
