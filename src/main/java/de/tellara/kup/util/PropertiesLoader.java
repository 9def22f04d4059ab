/*
 * Loads a Properties set from a Reader and closes the Reader afterwards. I/O errors are printed
 * and not thrown, so callers need no IOException handling; whatever was read before an error
 * stays in the set.
 */
package de.tellara.kup.util;

import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * Laedt Properties aus einem Reader.
 */
public class PropertiesLoader {

	private PropertiesLoader() {
	}

	public static void load(Properties aProperties, Reader aReader) {
		try {
			aProperties.load(aReader);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				aReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
