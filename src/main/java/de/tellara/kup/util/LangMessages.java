/*
 * Looks up localized message strings by language and key from XML properties files, loading each
 * file lazily and caching it per language. get tries the requested language's properties first,
 * then the default file that has no language code, and finally returns a marker string built from
 * the key. loadProperties finds a file either as a class resource or under a base directory. A
 * shared empty notFound instance records files that could not be loaded, so they are not retried.
 */
package de.tellara.kup.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public abstract class LangMessages {
    protected LangMessages(File aBaseDirectory, String aNamePrefix) {
		baseDirectory = aBaseDirectory;
		namePrefix = aNamePrefix;
	}

	protected LangMessages(String aNamePrefix) {
		this(null, aNamePrefix);
	}


	/**
	 * Sentinel compared by identity: a cache entry equal to it means the file could not be loaded,
	 * so lookups skip it without reloading.
	 */
	protected static final Properties notFound = new Properties();
	protected static final String NAME_SUFFIX = ".xml";
	protected final HashMap<Language, Properties>
                    langProps = new HashMap<Language, Properties>();
    protected Properties dfltProps = null;
	protected final File baseDirectory;
    protected final String namePrefix;
    /**
     * One-entry cache of the last language used, so repeated calls for the same language skip the
     * map lookup; lastLanguage and lastProps are always set together.
     */
    private Language lastLanguage = null;
    private Properties lastProps = null;

    protected synchronized String get(Language aLanguage, String aKey) {
		// A language different from the last one goes through the per-language map; the same
		// language as last time reads lastProps directly in the else branch.
		if ((aLanguage != null) && (aLanguage != lastLanguage)) {
			synchronized (this) {
				Properties props = langProps.get(aLanguage);
				if (props == null) {
					props = loadProperties(aLanguage);
					if (props == null) {
						// Caching the sentinel stops a missing file from being searched for again
						// on every key.
						langProps.put(aLanguage, notFound);
						props = notFound;
					}
				}
				lastLanguage = aLanguage;
				lastProps = props;
				if (props != notFound) {
					String s = props.getProperty(aKey);
					if (s != null)
						return s;
				}
			}
		} else if ((aLanguage != null) && (lastProps != notFound)) {
			String s = lastProps.getProperty(aKey);
			if (s != null)
				return s;
		}

		// The default file is loaded only once, on the first lookup that reaches this fallback;
		// notFound marks it as absent.
		if (dfltProps == null) {
			synchronized (this) {
				if (dfltProps == null) {
					dfltProps = loadProperties(null);
					if (dfltProps == null)
						dfltProps = notFound;
				}
			}
		}
		if (dfltProps != notFound) {
			String s = dfltProps.getProperty(aKey);
			if (s != null)
				return s;
		}

		// Neither file has the key, so a visible marker is returned: key "title" with language
		// code "de" gives "!title#de!", and with no language gives "!title!".
		if (aLanguage != null)
			return ('!' + aKey + '#' + aLanguage.code) + '!';
		else
			return ('!' + aKey) + '!';
	}

	/**
	 * Builds the file name from the prefix, an optional language code and the suffix; prefix
	 * "msgs" with code "en" gives "msgs_en.xml". Returns null when the file is absent or cannot be
	 * parsed. Parse errors are printed, and once a stream is opened it is closed in every case.
	 */
	protected Properties loadProperties(Language aLanguage) {
	    String mapname;

	    if (aLanguage != null)
	    	mapname = namePrefix + '_' + aLanguage.code + NAME_SUFFIX;
	    else
	    	mapname = namePrefix + NAME_SUFFIX;

	    InputStream is = null;
	    // With no base directory, getClass() resolves a relative name against the package of the
	    // concrete subclass.
	    if (baseDirectory == null) {
	    	is = getClass().getResourceAsStream(mapname);
	    } else {
	    	File f = new File(baseDirectory, mapname);
	    	if (f.isFile()) try {
	    		is = new FileInputStream(f);
	    	} catch (FileNotFoundException exc) {
	    		// does not occur...
	    	}
	    }
	    if (is == null)
	      	return null;

	    BufferedInputStream bis = new BufferedInputStream(is);
	    try {
	    	Properties props = new Properties();
	     	props.loadFromXML(bis);
	     	return props;
	    } catch (Exception exc) {
	    	exc.printStackTrace();
	    	return null;
	    } finally {
	    	try {
	    		bis.close();
	    	} catch (Exception exc) {
	    		// nothing to do
	    	}
	    }
	}

}
