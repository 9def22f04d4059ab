/*
 * Static helpers that the DML consumers share for reading tag attributes. String attributes go
 * through replaceTextProperty, which substitutes !{name} references with texts from the browser's
 * name properties. The numeric, color, alignment, rotation and precision readers turn attribute
 * strings into values, or throw DmlException on bad input. addPixmap resolves a pixmap name
 * against the dialog's pixmap home or, without a dialog, the center's global home, and adds the
 * pixmap to an image.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.image.Image;
import de.sytanex.ddc4000.uiclient.dt.image.Pixmap;
import de.sytanex.ddc4000.uiclient.util.Uties;

/**
 * Additional methods which does not fit into other classes of the dml-package.
 */
final class DmlUties {

    /**
     * replaces references of the type <code>!{name}</code> with
     * the propertytext.
     */
    static String replaceTextProperty(DmlParser aDmlParser, String src) {
        // A null source yields null, so absent attributes pass straight through getAttrValue.
        if (src == null) {
            return null;
        }
        StringBuffer dest = new StringBuffer(80);
        boolean inname;
        boolean propfound;
        boolean prefixfound;
        StringBuffer propname = new StringBuffer(32);
        StringBuffer actb;
        String prefix = "!{";
        char prefixChar, suffixChar = '}';
        int prefixLen, last, i, j;
        String s;
        char c;
        
        dest.setLength(0);
        actb = dest;
        // prefixLen ends up as 1, the number of prefix characters after the leading '!' that still
        // have to match.
        prefixLen = prefix.length();
        prefixChar = prefix.charAt(0);
        prefixLen--;
        inname = false;
        propfound = false;
        last = src.length() - 1;
        i = 0;
        while (i <= last) {
            c = src.charAt(i);
            // i is advanced before the checks, so from here on it indexes the character after c.
            i++;
            // Inside a reference, characters collect in propname until the closing brace. At the
            // brace the name is looked up and its text, if any, is appended, so an empty name or
            // an unknown property contributes nothing. Example: "T=!{x}" with property x = "5"
            // gives "T=5".
            if (inname) {
                if (c == suffixChar) {
                    s = propname.toString();
                    propname = new StringBuffer(32);
                    if (s.length() > 0) {
                        s = aDmlParser.getBrowser().getNameProperties().
                            getProperty(s);
                        if (s != null) {
                            dest.append(s);
                        }
                    }
                    inname = false;
                    actb = dest;
                } else {
                    actb.append(c);
                }
                continue;
            }
            prefixfound = false;
            if (c == prefixChar) { // one of "!"
                // A prefix is recognised only when at least three characters follow the '!': the
                // brace, a name character and the closing brace. In "a!{}" the '!' is at index 1,
                // so i becomes 2, and 2 + 1 < 3 fails, which keeps the text literal.
                if (i + prefixLen < last) {
                    prefixfound = true;
                    if (prefixLen != 0) {
                        // Checks that the characters after '!' match the rest of the prefix, here
                        // just the opening brace.
                        for (j = 0; j < prefixLen; j++) {
                            if (src.charAt(i + j) !=
                                prefix.charAt(j + 1)) {
                                prefixfound = false;
                                break;
                            }
                        }
                    } else if (i <= last) {
                        if (src.charAt(i) == prefixChar) {
                            // double!!
                            actb.append(prefixChar);
                            i++;
                        }
                    }
                }
            }
            if (prefixfound) {
                // Skips the brace and switches collection to propname; propfound records that the
                // result must be taken from dest.
                i += prefixLen;
                inname = true;
                propfound = true;
                actb = propname;
                propname.setLength(0);
            } else {
                actb.append(c);
            }
        }
        // Without any reference the original instance is returned, which avoids a copy.
        if (! propfound) {
            return src; // nothing changed, better performance
        } else {
            return dest.toString();
        }
    }

    /**
     * Read an attribute as String and replace references.
     */
    static String getAttrValue(DmlParser aDmlParser,
                               AttributeList anAttributeList,
                               String anAttributeName){
        return DmlUties.replaceTextProperty(aDmlParser,
                                            anAttributeList.getValue(anAttributeName));
    }

    /**
     * Reads an attribute and returns its <code>int</code> value.
     * @see Uties#parseInt(String, int)
     */
    static int getAttrValueAsInt(AttributeList anAttributeList,
                                 String anAttributeName,
                                 int dflt) {
        // The typed readers apply no !{name} replacement; only getAttrValue does.
        return Uties.parseInt(anAttributeList.getValue(anAttributeName), dflt);
    }

    /**
     * Reads an attribute and returns its <code>double</code> value.
     * @see Uties#parseDouble(String, double)
     */
    static double getAttrValueAsDouble(AttributeList anAttributeList,
                                       String anAttributeName,
                                       double dflt) {
        return Uties.parseDouble(anAttributeList.getValue(anAttributeName), dflt);
    }

    /**
     * Reads an attribute and returns its <code>int</code> value defining a
     * color.
     * @see Uties#parseColor(String, int)
     */
    static int getAttrValueAsColor(AttributeList anAttributeList,
                                   String anAttributeName,
                                   int dflt){
        return Uties.parseColor(anAttributeList.getValue(anAttributeName), dflt);
    }

    /**
     * @return -1 when attribute not set; <br>
     *          0 value is left, <br>
     *          1 value is center, <br>
     *          2 value is right
     */
    static int getAttrValueAsHAlignment(AttributeList anAttributeList,
                                        String anAttributeName)
            throws DmlException {
        // Matching is case-insensitive. An absent attribute gives -1 and any unknown word throws:
        // "Left" gives 0, while "start" throws.
        String s = anAttributeList.getValue(anAttributeName);
        if (s == null) {
            return -1;
        } else if (s.equalsIgnoreCase("left")) {
            return 0;
        } else if (s.equalsIgnoreCase("center")) {
            return 1;
        } else if (s.equalsIgnoreCase("right")) {
            return 2;
        } else {
            throw new DmlException("Wrong type for horizontal alignment");
        }
    }

    /**
     * @return -1 when attribute not set; <br>
     *          0 value is top, <br>
     *          1 value is top+1, <br>
     *          2 value is middle-1, <br>
     *          3 value is middle, <br>
     *          4 value is middle+1, <br>
     *          5 value is bottom-1, <br>
     *          6 value is bottom
     */
    static int getAttrValueAsVAlignment(AttributeList anAttributeList,
                                        String anAttributeName)
            throws DmlException {
        // Same scheme as the horizontal reader: case-insensitive, -1 when absent, and DmlException
        // for anything outside the seven words.
        String s = anAttributeList.getValue(anAttributeName);
        if (s == null) {
            return -1;
        } else if (s.equalsIgnoreCase("top")) {
            return 0;
        } else if (s.equalsIgnoreCase("top+1")) {
            return 1;
        } else if (s.equalsIgnoreCase("middle-1")) {
            return 2;
        } else if (s.equalsIgnoreCase("middle")) {
            return 3;
        } else if (s.equalsIgnoreCase("middle+1")) {
            return 4;
        } else if (s.equalsIgnoreCase("bottom-1")) {
            return 5;
        } else if (s.equalsIgnoreCase("bottom")) {
            return 6;
        } else {
            throw new DmlException("Wrong type for vertical alignment");
        }
    }

    /**
     * @return 0, 90, 180, 270
     */
    static int getAttrValueAsRotation(AttributeList anAttributeList,
                                      String anAttributeName)
            throws DmlException {
        int rot;
        String s = anAttributeList.getValue(anAttributeName);
        // An absent rotation means no rotation, 0.
        if (s == null) {
            return 0;
        } else {
            rot = Uties.parseInt(s, -1);
            // Only exactly 0, 90, 180 or 270 is accepted; any other value, such as "45", throws.
            if (rot == 0 || rot == 90 || rot == 180 || rot == 270) {
                return rot;
            } else {
                throw new DmlException("Wrong value for rotation");
            }
        }
    }

    /**
     * Result of getAttrValueAsPrecision: the parsed precision, and fracLen, the count of fraction
     * digits up to the last non-zero one.
     */
    static class PrecisionDef {
        double precision;
        int fracLen;
    }
    static PrecisionDef getAttrValueAsPrecision(DmlParser aDmlParser,
                                                AttributeList anAttributeList,
                                                String anAttributeName)
            throws DmlException {
        int pi, i;
        String nksstr;
        PrecisionDef pdef;

        // Goes through getAttrValue, so the precision text may contain !{name} references; an
        // absent attribute yields null rather than a default.
        String pstr = getAttrValue(aDmlParser, anAttributeList, anAttributeName);
        if (pstr == null) {
            return null;
        }
        pdef = new PrecisionDef();
        try {
            pdef.precision = (Double.valueOf(pstr)).doubleValue();
            c:{
                // break c skips the digit count when there is no '.' or it is the last character,
                // so "10" and "1." both give fracLen 0.
                pi = pstr.indexOf('.');
                if (pi < 0 || pi >= pstr.length() - 1) {
                    pdef.fracLen = 0;
                    break c;
                }
                nksstr = pstr.substring(pi + 1);
                // Trims trailing zeros from the fraction. With "0.50", nksstr is "50" and i stops
                // at 0, so fracLen is 1. With "2.000", i runs below zero, so fracLen is 0.
                for (i = nksstr.length() - 1; i >= 0 && nksstr.charAt(i) == '0'; i--);
                pdef.fracLen = (i < 0) ? 0 : (i + 1);
            }
        } catch (NumberFormatException nfe) {
            // Unparseable text is rethrown as a DmlException wrapping the NumberFormatException.
            throw new DmlException(nfe);
        }
        return pdef;
    }

    /**
     * Read an attribute and add referenced Pixmap to the specified Image.
     */
    static void addPixmap(DmlParser aDmlParser, Image anImage,
                          AttributeList anAttributeList,
                          String anAttributeName, boolean required)
            throws DmlException {
        String src = getAttrValue(aDmlParser, anAttributeList, anAttributeName);
        Pixmap pixmap;

        // An empty src counts as absent; only then does required decide between doing nothing and
        // throwing.
        if (src != null && src.length() > 0) {
            // The lookup uses the image's dialog pixmap home when the image has a dialog, else the
            // center's global pixmap home. A name found in neither throws even when required is
            // false.
            if (anImage.getDialog() != null) {
                pixmap = anImage.getDialog().getPixmapHome().find(src);
            } else {
                pixmap = aDmlParser.getCenter().pixmapHome.find(src);
            }
            if (pixmap == null) {
                throw new DmlException("Pixmap-Source not found: " + src);
            }
            anImage.addPixmap(pixmap);
        } else if (required) {
            throw new DmlException("No src attribute specified for Pixmap");
        }
    }

}
