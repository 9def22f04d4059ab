/*
 * A ResourceBundle read from a java.util.Properties XML file (Properties.loadFromXML). The nested
 * Control makes ResourceBundle.getBundle look for "<bundle name>.xml" resources, e.g.
 * /de/tellara/kup/util/messages/messages_en.xml, with the usual locale fallback to the parent
 * bundles. getBundle with a Control works only outside named modules (class path).
 */
package de.tellara.kup.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * ResourceBundle aus einer Properties-XML-Datei.
 */
public class XmlResourceBundle extends ResourceBundle {

	private final Properties props = new Properties();

	public XmlResourceBundle(InputStream aStream) throws IOException {
		props.loadFromXML(aStream);
	}

	protected Object handleGetObject(String key) {
		return props.getProperty(key);
	}

	public Enumeration<String> getKeys() {
		Set<String> keys = new HashSet<String>(props.stringPropertyNames());
		if (parent != null) keys.addAll(Collections.list(parent.getKeys()));
		return Collections.enumeration(keys);
	}

	/**
	 * Control that finds the bundles as ".xml" resources.
	 */
	public static class Control extends ResourceBundle.Control {

		public Control() {
		}

		public List<String> getFormats(String baseName) {
			return List.of("xml");
		}

		public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader,
				boolean reload) throws IllegalAccessException, InstantiationException, IOException {
			String resourceName = toResourceName(toBundleName(baseName, locale), "xml");
			URL url = loader.getResource(resourceName);
			if (url == null) return null;
			URLConnection conn = url.openConnection();
			if (reload) conn.setUseCaches(false);
			InputStream is = conn.getInputStream();
			try {
				return new XmlResourceBundle(is);
			} finally {
				is.close();
			}
		}
	}
}
