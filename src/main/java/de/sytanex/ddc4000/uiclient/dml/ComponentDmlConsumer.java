/*
 * Reads the position and size attributes of a Component element and applies them to the Component.
 * Each of xpos, ypos, width and height is optional. A value containing a dot is read as a
 * normalized fraction from 0 to 1. Otherwise it is read as an integer, and for positions a leading
 * plus sign makes the value relative to the previous component. Values that cannot be parsed or
 * fall out of range are ignored, leaving the Component's current setting.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.Component;
import de.sytanex.ddc4000.uiclient.util.Uties;

/**
 * DML consumer for Components.
 *
 */
class ComponentDmlConsumer extends DmlConsumer
{
  /**
   * Make a new instance.
   * @param aDmlParser the DML parser to use.
  */
  public ComponentDmlConsumer(DmlParser aDmlParser)
  {
    super(aDmlParser);
  }


  /**
   * Initializes the DML consumer.
   * Details see {@link de.sytanex.ddc4000.uiclient.dml.DmlConsumer#init init} in base class.
   * @param aComponent the Component object.
  */
  public void init(Object aComponent, String aTag, AttributeList anAttrs)
    throws DmlException
  {
    // With no attributes nothing is set, and unlike other consumers no tag name is checked.
    if (anAttrs == null)
      return;

    final Component c = (Component) aComponent;

    int val;
    double dval;

// X

    String s = DmlUties.getAttrValue(dmlParser, anAttrs, "xpos");

      if (s != null)
      {
        final int xLen = s.length();

        if (xLen > 0)
        {
          // For "0.25" setNormalizedX(0.25) is called; "1.5" or text that cannot be parsed (giving
          // -1.0) falls outside 0..1 and is dropped.
          if (s.indexOf('.') >= 0) // Kommazahl -> normierte Position
          {
            dval = Uties.parseDouble(s, -1.0);
            if (dval >= 0 && dval <= 1.0)
              c.setNormalizedX(dval);
          }
          else
          {
            boolean rel = false;
            // "+12" becomes x 12 marked relative, and "+" alone becomes 0 relative, which places
            // it on the previous component's coordinate.
            if (s.charAt(0) == '+') // Relative Positions-Angabe
            {
              if (xLen > 1) // Nicht nur "+"!
              {
                s = s.substring(1);
                // -100000 is the marker for a parse failure, so the check below also drops any
                // literal value of -100000 or less, while "-5" is kept as absolute -5.
                val = Uties.parseInt(s, -100000);
              }
              else
                val = 0;
               
              rel = true; // Koordinate refernziert aufs vorige Component
            }
            else
              val = Uties.parseInt(s, -100000);
           
    // Setzen der Koordinaten:
            if (val > -100000)
            {
              c.setX(val);
              c.setXRelative(rel);
            }
          }
        }
      }


// Y

    s = DmlUties.getAttrValue(dmlParser, anAttrs, "ypos");
      if (s != null)
      {
        final int yLen = s.length();
        if (yLen > 0)
        {
          // Same normalized rule as for xpos, applied to the vertical position.
          if (s.indexOf('.') >= 0) // Kommazahl -> normierte Position
          {
            dval = Uties.parseDouble(s, -1.0);
            if (dval >= 0 && dval <= 1.0)
              c.setNormalizedY(dval);
          }
      else
      {
        boolean rel = false;
        // Same relative rule as for xpos: "+" alone means 0 relative to the previous component.
        if (s.charAt(0) == '+') // Relative Positions-Angabe
        {
          if (yLen > 1) // Nicht nur "+"!
          {
            s = s.substring(1);
            val = Uties.parseInt(s, -100000);
          }
          else
            val = 0;
             
            rel = true; // Koordinate refernziert aufs vorige Component
          }
          else
            val = Uties.parseInt(s, -100000);
           
    // Setzen der Koordinaten:
          if (val > -100000)
          {
            c.setY(val);
            c.setYRelative(rel);
          }
        }
      }
    }
    
// Breite
    
    s = DmlUties.getAttrValue(dmlParser, anAttrs, "width");
    
      if (s != null)
      {
      final int widthLen = s.length();
        if (widthLen > 0)
        {
          if (s.indexOf('.') >= 0) // Kommazahl -> normierte Groesse
          {
            dval = Uties.parseDouble(s, -1.0);
            if (dval >= 0 && dval <= 1.0)
              c.setNormalizedWidth(dval);
          }
      else
      {
        // Integer sizes use -1 as the failure marker, so negative or unparsable widths are
        // ignored; there is no relative form for sizes.
        val = Uties.parseInt(s, -1);
        if (val >= 0)
          c.setWidth(val);
      }
    }
}
      
// Hoehe

      s = DmlUties.getAttrValue(dmlParser, anAttrs, "height");
      
      if (s != null)
      {
      final int heightLen = s.length();
        if (heightLen > 0)
        {
          if (s.indexOf('.') >= 0) // Kommazahl -> normierte Groesse
          {
            dval = Uties.parseDouble(s, -1.0);
            if (dval >= 0 && dval <= 1.0)
              c.setNormalizedHeight(dval);
          }
      else
      {
        // Same as width: only values of zero or more reach setHeight.
        val = Uties.parseInt(s, -1);
        if (val >= 0)
          c.setHeight(val);
      }
    }
}
      
  }
};
