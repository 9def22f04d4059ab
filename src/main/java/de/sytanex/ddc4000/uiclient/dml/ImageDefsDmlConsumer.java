/*
 * Parses an ImageDefs element: init only checks the tag name, and startElement then handles each
 * child tag against the shared ImageDefsConsumingObject. PixmapDef children are registered
 * directly from their name, src and four cut attributes. CharPixmapDef children create a
 * CharPixmap in a pixmap home. ImageDef children yield a new named Image that is returned as a
 * child context. When that Image is finished, childConsumed adds it to the collection. endElement
 * reports completion only for the closing ImageDefs tag.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.image.CharPixmap;
import de.sytanex.ddc4000.uiclient.dt.image.Image;

/**
 * DmlConsumer for ImageDefs
 */
final class ImageDefsDmlConsumer extends DmlConsumer {
  /** contructor */
  public ImageDefsDmlConsumer(final DmlParser aDmlParser) {
    super(aDmlParser);
  }

  /**
   * init this consumer for start of collection of image and pixmap definitions.
   * 
   * @param anImageDefs This must be the parent collection to collect all child
   *                    objects.
   * @param aTag The actual tag name.
   * @param anAttrs The attributes for the created object.
   */
  @Override
  public void init(Object anImageDefs, final String aTag, final AttributeList anAttrs)
          throws DmlException {
    checkTagName(aTag, "ImageDefs");
  }
  
  /**
   * Start a new element with start of the tag. If the new element needs to be consumed
   * in this consumer, then this context object(s) is returned here. Else this method
   * returns null.
   * This method creates the different image and pixmap definitions. Pixmap definitions
   * are added directly to the anImageDefs collection.
   * @param anImageDefs Parent context if this is an image- or pixmap definition to encapsulate
   *                    them in the collection. 
   * @param aTag The actual tag name.
   * @param anAttrs The attributes for the created object.
   * @return Null if this element (= tag) is not consumed in this consumer. Else the
   *         newly created context object for the element.
   */
  @Override
  public Object startElement(Object anImageDefs, final String aTag, final AttributeList anAttrs)
          throws DmlException {
    // The cast assumes the parent context is an ImageDefsConsumingObject; any other object fails
    // with a ClassCastException before any tag is examined.
    final ImageDefsConsumingObject imagedefs = (ImageDefsConsumingObject)anImageDefs;

    if (aTag.equals("PixmapDef")) {
      final String name = DmlUties.getAttrValue(dmlParser, anAttrs, "name");
      if (name != null && name.length() > 0) {
        final String src = DmlUties.getAttrValue(dmlParser, anAttrs, "src");
        if ( src != null && src.length() > 0) 
        {
          // Absent cut attributes default to 0, so a PixmapDef with only name and src is
          // registered with all four cuts at 0.
          final int lcut = DmlUties.getAttrValueAsInt(anAttrs, "lcut", 0);
          final int rcut = DmlUties.getAttrValueAsInt(anAttrs, "rcut", 0);
          final int tcut = DmlUties.getAttrValueAsInt(anAttrs, "tcut", 0);
          final int bcut = DmlUties.getAttrValueAsInt(anAttrs, "bcut", 0);
          // A PixmapDef creates no child context, so control falls through to the final return
          // null and no nested consumer is started for it.
          imagedefs.addPixmap(name, src, lcut, rcut, tcut, bcut);
        } else {
          throw new DmlException("src attribute for PixmapDef is missing!");
        }
      } else {
        throw new DmlException ("name attribute for PixmapDef is missing!");
      }

    } else if (aTag.equals("CharPixmapDef")) {
      final String name = DmlUties.getAttrValue(dmlParser, anAttrs, "name");
      if (name != null && name.length() > 0) {

        final CharPixmap cpm;
        // A collection with no dialog puts its char pixmaps into the parser center's pixmap home;
        // one bound to a dialog uses that dialog's own home.
        if (imagedefs.getDialog() == null) {
          cpm = dmlParser.getCenter().pixmapHome.createCharPixmap (name);
        } else {
          cpm = imagedefs.getDialog().getPixmapHome().createCharPixmap (name);
        }

        // The CharPixmap is returned as the child context, but childConsumed adds only Image
        // instances, so it is never added to the collection.
        return cpm;
      } else {
        throw new DmlException ("name attribute for CharPixmapDef is missing!");
      }

    } else if (aTag.equals("ImageDef")) {
      final String name = DmlUties.getAttrValue(dmlParser, anAttrs, "name");
      if (name != null && name.length() > 0) {
        final Image img = imagedefs.getDtFactory().createImage();
        img.setName(name);
        return img;
      } else {
        throw new DmlException ("name attribute for ImageDef is missing!");
      }

    }  // ImageDef

    // Tags other than the three definitions return null, so they are not consumed here.
    return null;
  }

  /**
   * End element(tag) parsing. If this consumer has created an object
   * for the tag, return true.
   * @param anImageDefs The actual context object to be end.
   * @param aTag The tag name of the element to end.
   * @return False a context object for the tag is not created, else true.
   */
  @Override
  public boolean endElement(Object anImageDefs, final String aTag) throws DmlException {
    if (aTag.equals("ImageDefs")) {
       return true;          // now, the imagedefs collection is complete
    }
    return false;
  }

  @Override
  public void childConsumed(Object anImageDefs, final Object aChildContext)
          throws DmlException {
    // Any child context that is not an Image, such as a CharPixmap, is ignored without an error.
    if (aChildContext instanceof Image) {
      final Image img = (Image)aChildContext;
      ((ImageDefsConsumingObject)anImageDefs).addImage(img);
    }
  }

}
