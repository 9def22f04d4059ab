/*
 * Keeps a registry of known languages. Each language has a code, an optional display title, a
 * numeric ddcId and a preview flag. The predefined DE, EN and FR entries enter the registry when
 * init is called. init must run exactly once; after that, reinit can be called again to reset the
 * application language and merge definitions read from an XML stream. getLanguages and
 * getLanguagesAsArray cache snapshots, which are dropped by init, by registering a new application
 * language and by a stream that is read to the end. A failed read puts the predefined entries back
 * and throws IllegalStateException.
 */
package de.tellara.kup.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public final class Language {
	/**
	 * Orders by code. The second argument may be a Language or a bare String code, which lets
	 * languages.get(aCode) search with the code alone. null sorts after every non-null element.
	 */
	private static final class LanguageList
        extends SortedArrayList<Language> {
        @Override
		protected int compare(Language elem1, Object elem2) {
		    if (elem1 == elem2)
		    	return 0;
		    if (elem1 == null)
		    	return 1;
		    if (elem2 == null)
		    	return -1;

		    String s2;
		    if (elem2 instanceof Language)
		    	s2 = ((Language) elem2).code;
		    else
		    	s2 = (String) elem2;
		    return Strings.compare(elem1.code, s2);
		}
	}

	private static class FileCorruptException extends Exception {
	}

	public static final Language DE;
	public static final Language EN;
	public static final Language FR;


	/**
	 * Kept separately so init() can put the registry back to exactly these entries after a failed
	 * read.
	 */
	private static final List<Language> predefinedLanguages =
		new ArrayList<Language>();
	private static final List<Integer> predefinedDdcIds =
		new ArrayList<Integer>();
    private static final LanguageList languages = new LanguageList();
    private static final String TAG_LANGUAGES = "Languages";
    private static final String TAG_LANGUAGE = "Language";
    private static final String TAG_TITLE = "Title";
    private static final String ATTR_LANG = "lang";
    private static final String ATTR_DDCID = "ddcId";
    private static final String ATTR_PREVIEW_SUPPORT = "previewSupport";
    /**
     * Snapshots built on first request and set to null so that the next request rebuilds them from
     * the registry.
     */
    private static LanguageSet languageSet = null;
    private static Language[] languagesArray = null;
    /**
     * Makes sure init runs only once; reinit needs it to be set.
     */
    private static boolean inited;
    private static Language appLanguage;

    private static Language addPredefined(String aCode, int aDdcId) {
	    Language lang = new Language(aCode);
	    lang.ddcId = aDdcId;
	    predefinedLanguages.add(lang);
	    predefinedDdcIds.add(aDdcId);
	    return lang;
	}

	public static Language getApplicationLanguage() {
		return appLanguage;
	}

	public static Language getLanguage(String aCode) {
	    if (aCode == null)
	    	return null;
    	return languages.get(aCode);
	}

	public static Language getLanguageByDdcId(int aDdcId) {
	    // Valid ids are 1 to 999, the same range reinit accepts from the file. Any other value
	    // returns null without a scan.
	    if ((aDdcId <= 0) || (aDdcId >= 1000))
	    	return null;
	    for (Language lang : languages) {
	    	if (lang.ddcId == aDdcId)
	    		return lang;
	    }
	    return null;
	}

	public static Language getLanguageByTitle(String aTitle) {
		// reinit only sets a title from the Title element whose lang matches the application
		// language code, so this matches titles in that language only.
		if ((aTitle == null) || aTitle.isEmpty())
			return null;
		for (Language lang : languages) {
			if (aTitle.equals(lang.title))
				return lang;
		}
		return null;
	}

	public static int getLanguageCount() {
		return languages.size();
	}

	public static LanguageSet getLanguages() {
	    // Built once and fixed, so callers share one instance they cannot change. It stays until
	    // init, a new application language or a fully read stream clears it.
	    if (languageSet == null) {
	      languageSet = new LanguageSet();
	      for (Language lang : languages)
	    	  languageSet.add(lang);
	      languageSet.setFixed();
	    }
	    return languageSet;
	}

	public static Language[] getLanguagesAsArray() {
	    if (languagesArray == null) {
	      languagesArray = new Language[languages.size()];
	      languages.toArray(languagesArray);
	    }
	    return languagesArray;
	}

	/**
	 * Puts the registry back to the predefined languages and drops the cached snapshots. Used on
	 * first initialization and to roll back after a failed read.
	 */
	private static void init() {
	    languages.clear();
	    for (int i = 0; i < predefinedLanguages.size(); i++) {
	    	Language lang = predefinedLanguages.get(i);
	    	lang.ddcId = predefinedDdcIds.get(i);
	    	lang.title = null;
	    	lang.previewSupported = true;
	    	languages.add(lang);
	    }
	    languageSet = null;
	    languagesArray = null;
	}

	public static void init(InputStream anInputStream, String aLanguageCode)
	throws IllegalStateException {
	    if (inited)
	      throw new IllegalStateException("already initialized");

	    // Set before reading so the check in reinit passes. A failed read still leaves it true, so
	    // any later attempt has to use reinit.
	    inited = true;
	    init();
	    reinit(anInputStream, aLanguageCode);
	}

	public static void reinit(InputStream anInputStream, String aLanguageCode)
	throws IllegalStateException {
	    if (!inited)
	      throw new IllegalStateException("not initialized");

	    // ensure that at least the app language is available
	    appLanguage = getLanguage(aLanguageCode);
	    // An unknown code is registered as a new language without a title, so after reinit
	    // getApplicationLanguage returns a Language.
	    if (appLanguage == null) {
	      appLanguage = new Language(aLanguageCode);
	      languages.add(appLanguage);
	      languageSet = null;
	      languagesArray = null;
	    }

	    if (anInputStream == null)
	      return;	// OK, done

	    IllegalStateException ise = null;
	    try {
	      XMLStreamReader r = XmlUtils.newXMLStreamReader(anInputStream);
	      // skip to the root element
	      int evtype;
	      // The first start element must be Languages; reaching the end of the stream or finding
	      // any other root element counts as corrupt.
	      for (;;)  {
	        if (!r.hasNext())
	          throw new FileCorruptException();

	        evtype = XmlUtils.skipToNextTag(r);
	        if (evtype == XMLStreamConstants.START_ELEMENT) {
		        if (!r.getLocalName().equals(TAG_LANGUAGES))
		          throw new FileCorruptException();
		        break;
	        }
	      }

	      // read all languages
	      String acttagname = null;
	      // Holds the Language opened by the current Language element, so that a nested Title
	      // element can set its title.
	      Language lang = null;
	      // Parser state lives in acttagname: null between Language elements, TAG_LANGUAGE inside
	      // one, TAG_TITLE inside a Title. The == comparisons work because only these constants
	      // are ever assigned to it.
	      for (XmlUtils.skipToNextTag(r);;) {
	        evtype = r.getEventType();
	        if (evtype == XMLStreamConstants.START_ELEMENT) {
		        String tname = r.getLocalName();
		        if (tname.equals(TAG_LANGUAGE)) {
		          if (acttagname != null)
		            throw new FileCorruptException();
		          acttagname = TAG_LANGUAGE;

		          // An existing entry, whether predefined or from an earlier read, is updated in
		          // place instead of being added twice.
		          String langcode = r.getAttributeValue(null, ATTR_LANG).intern();
		          lang = languages.get(langcode);
		          if (lang == null) {
		            lang = new Language(langcode);
		            languages.add(lang);
		          }
		          String sddcid = r.getAttributeValue(null, ATTR_DDCID);
		          if (sddcid != null) {
		            try {
		              int ddcid = Integer.parseInt(sddcid);
		              // A ddcId that is out of range or not numeric leaves the previous id
		              // unchanged.
		              if ((ddcid > 0) && (ddcid < 1000))
		                lang.ddcId = ddcid;
		            } catch (NumberFormatException exc) {
		              // ignore wrong ddc id...
		            }
		          }
		          // Only an explicit false changes the flag; a missing attribute defaults to true
		          // and leaves the flag as it was.
		          if (!XmlUtils.getAttributeAsBool(r, ATTR_PREVIEW_SUPPORT, true))
			          lang.previewSupported = false;

		          XmlUtils.skipToNextTag(r);
		        } else if (tname.equals(TAG_TITLE)) {
		          if (acttagname != TAG_LANGUAGE)
		            throw new FileCorruptException();
		          acttagname = TAG_TITLE;

		          String langcode = r.getAttributeValue(null, ATTR_LANG);
		          // With application code "de", a Title with lang "de" sets the title, while a
		          // Title with lang "en" is skipped. getElementText stops on the Title end tag,
		          // which the END_ELEMENT branch then handles.
		          if ((lang != null) && (langcode != null) &&
		                        langcode.equals(aLanguageCode))
		            lang.title = r.getElementText();
		          else
		            XmlUtils.skipToNextTag(r);
		        } else {
		          XmlUtils.skipChilds(r);
		          XmlUtils.skipToNextTag(r);
		        }
	        } else if (evtype == XMLStreamConstants.END_ELEMENT) {
		        // Closing tags step the state back out: from Title to Language, and from Language
		        // to between entries. A closing tag seen between entries belongs to Languages and
		        // ends the read normally.
		        if (acttagname == TAG_LANGUAGE) {
		          acttagname = null;
		        } else if (acttagname == TAG_TITLE) {
		          acttagname = TAG_LANGUAGE;
		        } else if (acttagname == null) {
		          // empty this Languages set to give get-methods an update
		          languageSet = null;
		          languagesArray = null;
		          return;
		        } else {
		          throw new FileCorruptException();
		        }

		        XmlUtils.skipToNextTag(r);
	        }
	      }
	    } catch (FileCorruptException exc) {
	      exc.printStackTrace();
	      ise = new IllegalStateException("Language definition file is corrupt");
	    } catch (XMLStreamException exc) {
	      ise = new IllegalStateException(
	         "Language definition file has errors: " + exc.getMessage());
	    } catch (FactoryConfigurationError exc) {
	      ise = new IllegalStateException(exc);
	    } catch (SecurityException exc) {
	      ise = new IllegalStateException("Language definition file is not readable");
	    } catch (RuntimeException exc) {
	      ise = new IllegalStateException(exc);
	    }
	    // Any failure drops everything read so far by restoring the predefined languages before
	    // the exception is thrown.
	    init();
	    throw ise;
	}


	/**
	 * The identity of a language: it is used for ordering, lookup and hashing.
	 */
	public final String code;
	String title;
    int ddcId;


	Language(String aCode) {
	    code = aCode;
	}

	/**
	 * Falls back to the code when no title in the application language was read.
	 */
	public String getTitle() {
    	return (title != null) ? title : code;
	}

	public int getDdcId() {
		return ddcId;
	}

	public boolean isPreviewSupported() {
		return previewSupported;
	}

	@Override
  	public int hashCode() {
		return code.hashCode();
	}


	/**
	 * Starts true; only a previewSupport attribute set to false in reinit clears it, and init()
	 * sets it back to true.
	 */
	boolean previewSupported = true;


	static {
		// Runs after the static field initializers above it, so predefinedLanguages already exists
		// here. These entries join the registry only when init() copies them in.
		DE = addPredefined("de", 3);
		EN = addPredefined("en", 4);
		FR = addPredefined("fr", 6);
	}

}
