/*
 * Fills an Image created for an Image, ImageDef, AlertImage or HandImage element. init first
 * applies the common component attributes through the superclass, then the delay, the src pixmap
 * for definitions and unnamed images, and, for plain Image tags only, the relative x position
 * bounds and variable. Each nested Pixmap element adds another pixmap to the same Image.
 * endElement rejects an image whose first pixmap slot is still empty.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.image.Image;

/**
 * DmlConsumer for static Image/ImageDef
 */
final class ImageDmlConsumer extends ComponentDmlConsumer {
  /** list of tags this consumer consumes */
  private static final String[] TAGS = { "Image", "ImageDef", "AlertImage", "HandImage" };
  
  /** contructor */
  public ImageDmlConsumer(final DmlParser aDmlParser) {
    super(aDmlParser);
  }
  
  /**
   * init this instance for an element (tag).
   * @param anImage This must be an image or an image definition. 
   * @param aTag The actual tag name.
   * @param anAttrs The attributes for the created object.
   */
  @Override
  public void init(Object anImage, final String aTag, final AttributeList anAttrs) 
          throws DmlException {
    checkTagName(aTag, TAGS);
    super.init(anImage, aTag, anAttrs);

    final Image img = (Image)anImage;
    
    // The default -1 and the val > 0 test mean that a missing, zero or negative delay leaves the
    // image's delay unchanged; for example, delay="0" is ignored.
    int val = DmlUties.getAttrValueAsInt(anAttrs, "delay", -1);
    if (val > 0) {
      img.setDelay(val);
    }
    
    // A named Image, AlertImage or HandImage skips the src attribute here, so within this consumer
    // only nested Pixmap elements can give it pixmaps.
    if (aTag.equals("ImageDef") || img.getName() == null) { // image definitions and unnamed images take the src pixmap
      DmlUties.addPixmap(dmlParser, img, anAttrs, "src", false);
    }
    
    if (aTag.equals("Image")) { // relxpos attributes only for an image
      val = DmlUties.getAttrValueAsInt(anAttrs, "relxposmin", -1);
      if (val > 0) {
        img.setRelativeXPosMin(val);
      }
      val = DmlUties.getAttrValueAsInt(anAttrs, "relxposmax", -1);
      if (val > 0) {
        img.setRelativeXPosMax(val);
      }
      final String s = DmlUties.getAttrValue(dmlParser, anAttrs, "relxposvar");
      if (s != null && s.length() > 0) {
        img.setRelativeXPosVariableName(s);
      }
    }
  }

  /**
   * Start a new element with start of the tag. If the new element needs to be consumed
   * in this consumer, then this context object(s) is returned here. Else this method
   * returns null.
   * If the tag is Pixmap, this method returns null and add the pixmap to the image.
   * @param anImage The actual context object for Image or ImageDef.
   * @param aTag The actual tag name.
   * @param anAttrs The attributes for the created object.
   * @return Always null, this consumer creates no child context objects.
   */
  @Override
  public Object startElement(Object anImage, final String aTag, final AttributeList anAttrs) 
          throws DmlException {
    if (aTag.equals("Pixmap")) {
      // This uses the same src attribute as init, but passes true as the final argument instead of
      // false.
      DmlUties.addPixmap(dmlParser, (Image)anImage, anAttrs, "src", true);
    }
    return null;
  }

  /**
   * End element(tag) parsing. If this consumer has created an object
   * for the tag, return true.
   * If the ending tag is Image, ImageDef, AlertImage or HandImage, this method checks
   * that the image has a first Pixmap.
   * @param anImage The actual context object for Image or ImageDef to end parsing.
   * @param aTag The tag name of the element to end.
   * @return False if an object for this tag is not created, else true.
   */
  @Override
  public boolean endElement(final Object anImage, final String aTag) throws DmlException {
    if (aTag.equals("Image") || aTag.equals("ImageDef") ||
        aTag.equals("AlertImage") || aTag.equals("HandImage")) {
      // Only slot 0 is checked, so an image passes if its first pixmap is set, whatever the state
      // of later slots.
      if (((Image)anImage).getPixmaps()[0] == null) {
        throw new DmlException("No Pixmap defined for " + aTag + ": " + ((Image)anImage).getName());
      }
      return true;
    }
    return false;
  }

}
