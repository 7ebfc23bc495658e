package com.jalrovan.tdmap.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {
	
	private static final String TAG = StreamUtil.class.getSimpleName();
	
	/**
	 * Reads to end of stream, in chunks of available() bytes when some are available, else of 1024.
	 * Text uses the default charset with every "\n" removed. The caller closes the stream.
	 */
	public static String readStreamToString(InputStream dataStream) throws IOException
	{
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        if (dataStream.available() == 0){
        	byte[] buffer = new byte[bufferSize];
        	int numByteRead = 0;
        	while((numByteRead = dataStream.read(buffer)) != -1)
		        byteBuffer.write(buffer, 0, numByteRead);
        } else {
        	byte[] buffer = new byte[dataStream.available()];
        	int numByteRead = 0;
        	while((numByteRead = dataStream.read(buffer)) != -1)
		        byteBuffer.write(buffer, 0, numByteRead);
        }
        String responseString = new String(byteBuffer.toByteArray());
        String strJSON = responseString.replaceAll("\n","");

		return strJSON;
	}
}
