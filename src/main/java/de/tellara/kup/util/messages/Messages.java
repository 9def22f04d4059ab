/*
 * Looks up user-visible texts by key in an XML-backed resource bundle that is loaded once, when
 * the class is first used; all access goes through the static getString.
 */
package de.tellara.kup.util.messages;

import de.tellara.kup.util.XmlResourceBundle;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages class this class provides the GUI messages and error messages in
 * languages specified in XML resource files.
 */
public class Messages {
    private static final String BUNDLE_NAME = "de.tellara.kup.util.messages.messages";

    /**
     * ResourceBundle.getBundle throws MissingResourceException if no bundle is found, which
     * surfaces as a class initialization error on the first use of Messages.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, new XmlResourceBundle.Control());

    /**
     * Only static access is intended; the private constructor prevents instances.
     */
    private Messages() {
    }

    /**
     * Returns the value of a text by its index.
     * 
     * @param key
     *            index of the text.
     * @return text value, or the key enclosed in '!' if it is missing.
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key never throws: key "abc" yields "!abc!", which makes untranslated texts
            // visible in the UI.
            return '!' + key + '!';
        }
    }

}
