package com.branelor.modules.baidumap.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * Input Stream Utility Class.  The class provides static methods to
 * read data from InputStream and close the stream afterwards.
 * @class StreamUtil
 */

public class StreamUtil {
	/**
	 * Reads strings from input stream.
	 * @param inputStream to read from
	 * @return string
	 */
	public static String readString(InputStream inputStream) throws IOException {
		// The default chunk is 8192 chars, used both for the reader buffer and for each read.
		return readString(inputStream, 8 * 1024); // 8 K.
	}
	
	/*
	 * Reads strings from input stream.  The method will close input stream automatically.
	 * @param inputStream to read from
	 * @param chunkSize to read at a time
	 * @return string
	 */
	public static String readString(InputStream inputStream, int chunkSize) throws IOException {
		if (inputStream == null) {
			throw new IllegalArgumentException("Input stream cannot be null");
		}
		
		StringBuilder strBuilder = new StringBuilder();
		Reader streamReader = null;
		try {
			streamReader = new BufferedReader(
					new InputStreamReader(inputStream, "UTF-8"),
					chunkSize);
			char[] buf = new char[chunkSize];
			int cnt = 0;
			boolean firstChunk = true;
			// read() returns -1 at end of stream, which ends the loop.
			while ((cnt = streamReader.read(buf, 0, buf.length)) > 0) {
				// skip a leading byte order mark
				if (firstChunk && buf[0] == 0xFEFF) {
					strBuilder.append(buf, 1, cnt - 1);
				} else {
					strBuilder.append(buf, 0, cnt);
				}
				firstChunk = false;
			}
			// The finally block still closes the stream after this return, and it also runs when
			// an IOException propagates.
			return strBuilder.toString();			
		} catch (UnsupportedEncodingException unsupportedEncodingException) {
			// falls through and returns what was read so far
		} finally {
			try {
				inputStream.close();
			} catch (IOException ioe) {
				Log.e("DataUtil", "Error closing input stream", ioe);
			}
		}

		return strBuilder.toString();
	}
}
