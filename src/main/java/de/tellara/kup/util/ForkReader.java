/*
 * Wraps a Reader so every character read through it is also written to a second Writer, which
 * receives a copy of the consumed text; close shuts both sides.
 */
package de.tellara.kup.util;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Reader with a fork output stream. All read characters are written into the fork writer.
 * 
 */
public class ForkReader extends FilterReader {
	/**
	 * Set to null once a write fails or the reader is closed, which turns off forking while
	 * reading continues.
	 */
	Writer w;
	
	
	/**
	 * Create a fork reader with the specified input and output streams.
	 * @param aReader
	 * @param aForkWriter
	 */
	public ForkReader(Reader aReader, Writer aForkWriter) {
		super(aReader);
		w = aForkWriter;
	}
	
	
	/**
	 * Read a single character. All read characters are written to the fork writer.
	 */
	@Override
	public int read() throws IOException {
		final int ret = in.read();
		if (ret>=0 && w!=null) {
			try {
				w.write(ret);
			} catch (Exception exc) {
				// A failing fork writer is closed and dropped, but the read result is still
				// returned, so the caller never sees the write error.
				exc.printStackTrace();
				try {
					w.close();
				} catch (Exception exc2) {
				}
				w = null;
			}
		}
		return ret;
	}
	
	
	/**
	 * Read chars. All read characters are written to the fork writer.
	 */
	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		final int ret = in.read(cbuf, off, len);
		if (ret>0 && w!=null) {
			try {
				// Only the ret characters actually read are copied; -1 or 0 writes nothing.
				w.write(cbuf, off, ret);
			} catch (Exception exc) {
				exc.printStackTrace();
				try {
					w.close();
				} catch (Exception exc2) {
				}
				w = null;
			}
		}
		return ret;
	}
	
	
	/**
	 * Close reader. Closes the fork writer also.
	 */
	@Override
	public void close() throws IOException {
		in.close();
		if (w != null) {
			try {
				w.close();
			} catch (Exception exc) {
			}
			w = null;
		}			
	}
}
