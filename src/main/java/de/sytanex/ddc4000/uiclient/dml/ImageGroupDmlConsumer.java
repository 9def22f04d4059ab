/*
 * Builds an ImageGroup bound to a variable. init requires a non-empty varname and optionally
 * stores a default value. For each GroupImage child, a new object is created through the dialog's
 * DtFactory and returned as the child context. childConsumed then adds it to the group, and any
 * other kind of child context raises a DmlException.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.image.GroupImage;
import de.sytanex.ddc4000.uiclient.dt.image.ImageGroup;

/**
 * DmlConsumer for ImageGroup
 */
final class ImageGroupDmlConsumer extends ComponentDmlConsumer {
  /** contructor */
  public ImageGroupDmlConsumer(final DmlParser aDmlParser) {
    super(aDmlParser);
  }
  
  /**
   * init this instance for an tag
   * @param anImageGroup The ImageGroup to receive all defined GroupImages.
   * @param aTag The actual tag name.
   * @param anAttrs The attributes for the created object.
   */
  @Override
  public void init(Object anImageGroup, final String aTag, final AttributeList anAttrs) 
        throws DmlException {
    checkTagName(aTag, "ImageGroup");
    super.init(anImageGroup, aTag, anAttrs);

    final ImageGroup ig = (ImageGroup)anImageGroup;
    // The varname check runs after super.init, so the common attributes are already applied when a
    // missing or empty varname throws.
    final String varname = DmlUties.getAttrValue(dmlParser, anAttrs, "varname");
    if (varname != null && varname.length() > 0) {
      ig.setVariableName(varname);
      final String dflt = DmlUties.getAttrValue(dmlParser, anAttrs, "default");
      // Only null is skipped, so default="" is still stored as the default image value.
      if (dflt != null) {
        ig.setDfltImageValue(dflt);
      }
    } else {
      throw new DmlException("Attribute varname required for ImageGroup");
    }
  }
  
  /**
   * Start a new element with start of the tag. If the new element needs to be consumed
   * in this consumer, then this context object(s) is returned here. Else this method
   * returns null.
   * This method creates a new GroupImage.
   * @param anImageGroup Parent context must be an ImageGroup instance.
   * @param aTag The actual tag name.
   * @param anAttrs The attributes for the created object.
   * @return Null if this element (= tag) is not consumed in this consumer. Else the
   *         newly created context object for the element.
   */
  @Override
  public Object startElement(Object anImageGroup, final String aTag, final AttributeList anAttrs)
      throws DmlException
  {
    if (aTag.equals("GroupImage")) {
      // This requires the ImageGroup to already have a dialog, because the GroupImage is created
      // through that dialog's DtFactory.
      return ((ImageGroup)anImageGroup).getDialog().getDtFactory().createGroupImage();
    }
    return null;
  }

  /**
   * End element(tag) parsing. If this consumer has created an object
   * for the tag, return true.
   * @param anImageGroup The actual context object to be end.
   * @param aTag The tag name of the element to end.
   * @return False a context object for the tag is not created, else true.
   */
  @Override
  public boolean endElement(Object anImageGroup,final String aTag) throws DmlException {
    // Only the closing ImageGroup tag ends this consumer's context; all other end tags report
    // false here.
    if (aTag.equals("ImageGroup")) {
      return true;              // now, this image group is complete
    }
    return false;
  }

  /**
   * If a context object for a created child element has ended, make dependencies in
   * this consumer
   * @param anImageGroup Context object of this consumer (= Hook).
   * @param aChildContext Child context to be consumed in this consumer.
   */
  @Override
  public void childConsumed(Object anImageGroup, final Object aChildContext)
          throws DmlException {
    if (aChildContext instanceof GroupImage) {
      ((ImageGroup)anImageGroup).addImage((GroupImage)aChildContext);
    } else {
       throw new DmlException("unknown child for ImageGroup: " 
             + aChildContext.getClass().getName());
    }
  }

}
