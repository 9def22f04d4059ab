/*
 * Holds the scaling settings of one point list kept by a PointListHome and converts between values
 * and integer points with value = offset + accel * point. setPoints passes the coded data to the
 * home under this list's id, together with point limits from the optional X and Y min and max
 * values. It also passes a per-axis bit shift that stretches those limits to about 24 significant
 * bits. That shift divides the acceleration used by every later conversion. Point bounds, width
 * and availability are read back from the home by id, and dispose drops all registered change
 * listeners.
 */
package de.sytanex.ddc4000.uiclient.dt.graph;

import de.tellara.kup.util.CapacityExceedsException;
import de.tellara.kup.util.QuickVector;
import de.sytanex.ddc4000.uiclient.util.NamedObject;

import java.util.Enumeration;

/** A list of points.
  * This is managed by the PointListHome element.
  */
public final class PointList implements NamedObject
{
  //
  // fields

  /** Name of the point list. */
  private String name;
  /** The PointListHome for this object. */
  private PointListHome home;
  /** The point list index in the point list home. */
  private int pointListId;
  /** Size for X axis breaks \u0394X defined in values or NaN for no breaks. */
  private double breakDeltaX = Double.NaN;
  /** Offset for X value. */
  private double valueOffsetX = 0.0;
  /** Acceleration for X value. 1 means 1:1. */
  private double valueAccelX = 1.0;
  /** Offset for Y value. */
  private double valueOffsetY = 0.0;
  /** Acceleration for Y value. 1 means 1:1. */
  private double valueAccelY = 1.0;
  /** Acceleration for X value corrected with calculated shift. */
  private double calcedValueAccelX = 1.0;
  /** Acceleration for Y value corrected with calculated shift. */
  private double calcedValueAccelY = 1.0;
  /** Name of the variable which stores the center of the X axis. */
  private String xCenterVariableName;
  /** Name of the variable which stores the range of the X axis. */
  private String xRangeVariableName;
  /** Name of the variable which stores the center of the Y axis. */
  private String yCenterVariableName;
  /** Name of the variable which stores the range of the Y axis. */
  private String yRangeVariableName;
  /** Center of the X axis. */
  private double xCenter = Double.NaN;
  /** Range of the X axis. */
  private double xRange = Double.NaN;
  /** Center of the Y axis. */
  private double yCenter = Double.NaN;
  /** Range of the Y axis. */
  private double yRange = Double.NaN;
  /** Fixed values for the minimum and maximum X points. */
  private double xMin = Double.NaN, xMax = Double.NaN;
  /** Fixed values for the minimum and maximum Y points. */
  private double yMin = Double.NaN, yMax = Double.NaN;
  /** Current calculated shift for X values. */
  private int xCorrectionShift = 0;
  /** Current calculated shift for Y values. */
  private int yCorrectionShift = 0;

  //
  // private methods

  /** Creates a new point list in a given point list home.
    * @param aName The name of the point list.
    * @param aHome The point list home.
    * @param aPointListId The unique id of this point list in the point list home.
    */
  PointList( String aName, PointListHome aHome, int aPointListId )
  {
    //
    // init fields

    name = aName;
    // Home and id stay fixed for the object's life; every call to the home passes this id.
    home = aHome;
    pointListId = aPointListId;
  }

  /** Clean up.
    * The caller has to ensure that there is no implicit reference to this
    * object after a call of this method.
    */
  void dispose()
  {
    //
    // basic clean up

    removeAllChangeListeners();
  }

  //
  // methods

  /** Sets the point list. */
  public void setPoints( String codedPoints )
  {
    // Without usable fixed limits, an axis keeps the full int range as its bounds and a shift of
    // 0.
    int xminpoint = Integer.MIN_VALUE;
    int xmaxpoint = Integer.MAX_VALUE;
    int yminpoint = Integer.MIN_VALUE;
    int ymaxpoint = Integer.MAX_VALUE;

    // Shifts from an earlier call are reset first, so an axis whose limits were removed goes back
    // to unscaled points.
    xCorrectionShift = 0;
    yCorrectionShift = 0;

    // scale points
    if( !Double.isNaN( xMin ) &&
        !Double.isNaN( xMax ) &&
        xMin < xMax )
    {
      // Limits are converted with the raw acceleration, not the shifted one, and are ordered
      // afterwards.
      int i1 = valueToPoint( xMin, valueOffsetX, valueAccelX );
      int i2 = valueToPoint( xMax, valueOffsetX, valueAccelX );
      if( i1 > i2 )
      {
        // i1 exceeds i2 when the acceleration is negative, because the larger value then maps to
        // the smaller point.
        xminpoint = i2;
        xmaxpoint = i1;
      }
      else
      {
        xminpoint = i1;
        xmaxpoint = i2;
      }
      // check significant bits
      if( i1 < 0 )
      {
        // Magnitudes are used because a negative limit needs as many bits as its absolute value.
        i1 = -i1;
      }
      if( i2 < 0 )
      {
        i2 = -i2;
      }
      // The shift lifts the larger magnitude up to bit 24. With xMin 0, xMax 100, offset 0 and
      // accel 1, the limits are 0 and 100, log2(100) is 6, and the shift is 18.
      int bitno = log2( i2 > i1 ? i2 : i1 );
      if( bitno < 24 )
      {
        xCorrectionShift = 24-bitno;
      }
    }
    // Y limits and shift follow the same steps as X.
    if( !Double.isNaN( yMin ) &&
        !Double.isNaN( yMax ) &&
        yMin < yMax )
    {
      int i1 = valueToPoint( yMin, valueOffsetY, valueAccelY );
      int i2 = valueToPoint( yMax, valueOffsetY, valueAccelY );
      if( i1 > i2 )
      {
        yminpoint = i2;
        ymaxpoint = i1;
      }
      else
      {
        yminpoint = i1;
        ymaxpoint = i2;
      }
      // check significant bits
      if( i1 < 0 )
      {
        i1 = -i1;
      }
      if( i2 < 0 )
      {
        i2 = -i2;
      }
      int bitno = log2( i2 > i1 ? i2 : i1 );
      if( bitno < 24 )
      {
        yCorrectionShift = 24-bitno;
      }
    }

    // set limits
    home.setPoints( pointListId, codedPoints,
                    xminpoint, xmaxpoint, xCorrectionShift,
                    yminpoint, ymaxpoint, yCorrectionShift );

    // set calculated acceleration
    calcedValueAccelX = valueAccelX/( 1 << xCorrectionShift );
    // Like X above, the Y acceleration is divided by 2 to the shift. With shift 18, an accel of 1
    // becomes 1/262144, so a value maps to a point 262144 times larger.
    calcedValueAccelY = valueAccelY/( 1 << yCorrectionShift );
  }

  /** Returns bit number (0..31) of highest bit set,
    * i.e. the number of significant bits without counting the
    * sign bit.
    */
  public static int log2( int val )
  {
    // Non-positive input gives 0, the same result as 1.
    if( val <= 0 )
    {
      return 0;
    }

    // Scanning down from the top returns the first set bit: 100 (binary 1100100) gives 6. For a
    // positive int bit 31 is never set, so the result is at most 30.
    for( int i = 31; i > 0; --i )
    {
      if( ( val & (1L << i) ) != 0 )
      {
        return i;
      }
    }

    return 0;
  }

  /** Sets the delta X for breaks in value.
    * @param aBreakDelta The delta X for the point break. Can be Double.NaN
    *        for no breaks.
    */
  public void setBreakDeltaX( double aBreakDelta )
  {
    breakDeltaX = aBreakDelta;
  }

  /** Sets the offset for the point to value conversion.
    * @param aValueOffset Value for point 0.
    */
  public void setValueOffsetX( double aValueOffset )
  {
    // The offset applies only to position conversions; width and height conversions pass 0.
    valueOffsetX = aValueOffset;
  }

  /** Sets the acceleration for the point value.
    * @param aValueAccel Difference between 2 values.
    */
  public void setValueAccelX( double aValueAccel )
  {
    // Zero is rejected because every value-to-point conversion divides by the acceleration.
    if( aValueAccel == 0.0 )
    {
      throw new IllegalArgumentException();
    }
    // The shift from the last setPoints still applies, so the new value is divided by the same
    // power of two.
    valueAccelX = aValueAccel;
    // set calculated acceleration
    calcedValueAccelX = valueAccelX/( 1 << xCorrectionShift );
  }

  /** Returns the calculated acceleration for the point value.
    */
  double getCalcedValueAccelX()
  {
    // The value covered by one stored point, i.e. valueAccelX divided by 2 to the current X shift.
    return calcedValueAccelX;
  }

  /** Sets the offset for the point to value conversion.
    * @param aValueOffset Value for point 0.
    */
  public void setValueOffsetY( double aValueOffset )
  {
    valueOffsetY = aValueOffset;
  }

  /** Sets the acceleration for the point value.
    * @param aValueAccel Difference between 2 values.
    */
  public void setValueAccelY( double aValueAccel )
  {
    if( aValueAccel == 0.0 )
    {
      throw new IllegalArgumentException();
    }
    valueAccelY = aValueAccel;
    // set calculated acceleration
    calcedValueAccelY = valueAccelY/( 1 << yCorrectionShift );
  }

  /** Returns the calculated acceleration for the point value.
    */
  double getCalcedValueAccelY()
  {
    return calcedValueAccelY;
  }

  /** Sets the center value of the x axis.
    */
  public void setXCenter( double aValue )
  {
    xCenter = aValue;
  }

  /** Returns the center value of the x axis.
    */
  double getXCenter()
  {
    return xCenter;
  }

  /** Sets the range value of the x axis (+/-).
    */
  public void setXRange( double aValue )
  {
    xRange = aValue;
  }

  /** Returns the range value of the x axis (+/-).
    */
  double getXRange()
  {
    return xRange;
  }
  /** Sets the center value of the y axis.
    */
  public void setYCenter( double aValue )
  {
    yCenter = aValue;
  }

  /** Returns the center value of the y axis.
    */
  double getYCenter()
  {
    return yCenter;
  }

  /** Sets the range value of the y axis (+/-).
    */
  public void setYRange( double aValue )
  {
    yRange = aValue;
  }

  /** Returns the range value of the y axis (+/-).
    */
  double getYRange()
  {
    return yRange;
  }

  /** Sets variable name of X center.
    * @param aCenterVariableName Name of variable which stores the X center
    *        value.
    */
  public void setXCenterVariableName( String aCenterVariableName )
  {
    xCenterVariableName = aCenterVariableName;
  }

  /** Returns X center variable name.
    * @return Variable name or null, if center uses no variable.
    */
  String getXCenterVariableName()
  {
    return xCenterVariableName;
  }

  /** Sets variable name of X range.
    * @param aRangeVariableName Name of variable which stores the X range
    *        value.
    */
  public void setXRangeVariableName( String aRangeVariableName )
  {
    xRangeVariableName = aRangeVariableName;
  }

  /** Returns X range variable name.
    * @return Variable name or null, if range uses no variable.
    */
  String getXRangeVariableName()
  {
    return xRangeVariableName;
  }

  /** Sets variable name of Y center.
    * @param aCenterVariableName Name of variable which stores the Y center
    *        value.
    */
  public void setYCenterVariableName( String aCenterVariableName )
  {
    yCenterVariableName = aCenterVariableName;
  }

  /** Returns Y center variable name.
    * @return Variable name or null, if center uses no variable.
    */
  String getYCenterVariableName()
  {
    return yCenterVariableName;
  }

  /** Sets variable name of Y range.
    * @param aRangeVariableName Name of variable which stores the Y range
    *        value.
    */
  public void setYRangeVariableName( String aRangeVariableName )
  {
    yRangeVariableName = aRangeVariableName;
  }

  /** Returns Y range variable name.
    * @return Variable name or null, if range uses no variable.
    */
  String getYRangeVariableName()
  {
    return yRangeVariableName;
  }

  /** Returns the name of the point list. */
  public String getName()
  {
    return name;
  }

  /** Returns the point list home element for this element. */
  PointListHome getHome()
  {
    return home;
  }

  /** Returns the unique point list id in the point list home. */
  int getPointListId()
  {
    return pointListId;
  }

  /** Gets the availability of the point list.
    * @return true, if the point list home reports it as available.
    */
  public boolean isAvailable()
  {
    return home.isAvailable( pointListId );
  }

  /** Defines a points value as the minimum for X.
    */
  public void setMinXValue( double aValue )
  {
    // This limit takes part only if both X limits are non-NaN and min is below max. Nothing is
    // recomputed until setPoints runs again.
    xMin = aValue;
  }

  /** Defines a points value as the maximum for X.
    */
  public void setMaxXValue( double aValue )
  {
    xMax = aValue;
  }

  /** Returns minimum point value for X.
    */
  int getMinX()
  {
    return home.getMinX( pointListId );
  }

  /** Returns maximum point value for X.
    */
  int getMaxX()
  {
    return home.getMaxX( pointListId );
  }

  /** Returns the maximum width of the point list.
    */
  int getMaxWidth()
  {
    // Bounds are inclusive, so min 10 and max 19 give a width of 10 points.
    return home.getMaxX( pointListId )-home.getMinX( pointListId )+1;
  }

  /** Returns the maximum width of the point list as value.
    */
  double getMaxWidthValue()
  {
    // Converted without offset, so the result is a span of values and not a position.
    return pointToValueWidth( getMaxWidth() );
  }

  /** Return the break for X in points.
    */
  public int getBreakDeltaXAsPoint()
  {
    // NaN means no breaks and is reported as Integer.MAX_VALUE points.
    if( Double.isNaN( breakDeltaX ) )
    {
      return Integer.MAX_VALUE;
    }
    // Uses the shifted acceleration so the break is in stored point units: breakDeltaX 60 with a
    // calculated accel of 0.25 gives 240.
    return (int)Math.round( breakDeltaX/calcedValueAccelX );
  }

  /** Converts a X value into a point.
    * @return The point for the value depending on X offset and accel factors.
    */
  public int valueToPointX( double aValue )
  {
    // Depends on the shift from the last setPoints through calcedValueAccelX.
    return valueToPoint( aValue, valueOffsetX, calcedValueAccelX );
  }

  /** Converts a X width into a point (no offset).
    * @return The point for the width depending on X accel factor.
    */
  public int valueToPointWidth( double aValue )
  {
    // Offset 0 turns a span of values into a span of points: width 2.0 with a calculated accel of
    // 0.5 is 4 points.
    return valueToPoint( aValue, 0.0, calcedValueAccelX );
  }

  /** Converts a point into a X value.
    * @return The value for the point depending on X offset and accel factors.
    */
  public double pointToValueX( int aPoint )
  {
    return pointToValue( aPoint, valueOffsetX, calcedValueAccelX );
  }

  /** Converts a point into a X width (no offset).
    * @return The value for the point depending on X accel factor.
    */
  public double pointToValueWidth( int aWidth )
  {
    return pointToValue( aWidth, 0.0, calcedValueAccelX );
  }

  /** Defines a points value as the minimum for Y.
    */
  public void setMinYValue( double aValue )
  {
    yMin = aValue;
  }

  /** Defines a points value as the maximum for Y.
    */
  public void setMaxYValue( double aValue )
  {
    // Like the X limits, this takes effect only at the next setPoints call.
    yMax = aValue;
  }

  /** Returns minimum point value for Y.
    */
  int getMinY()
  {
    return home.getMinY( pointListId );
  }

  /** Returns maximum point value for Y.
    */
  int getMaxY()
  {
    return home.getMaxY( pointListId );
  }

  /** Returns the maximum height of the point list.
    */
  int getMaxHeight()
  {
    // Same inclusive count as the width, taken from the home's Y bounds.
    return home.getMaxY( pointListId )-home.getMinY( pointListId )+1;
  }

  /** Returns the maximum height of the point list as value.
    */
  double getMaxHeightValue()
  {
    return pointToValueHeight( getMaxHeight() );
  }

  /** Converts a Y value into a point.
    * @return The point for the value.
    */
  public int valueToPointY( double aValue )
  {
    return valueToPoint( aValue, valueOffsetY, calcedValueAccelY );
  }

  /** Converts a Y height into a point (no offset).
    * @return The point for the height depending on Y accel factor.
    */
  public int valueToPointHeight( double aValue )
  {
    return valueToPoint( aValue, 0.0, calcedValueAccelY );
  }

  /** Converts a point into a Y value.
    * @return The value for the point.
    */
  public double pointToValueY( int aPoint )
  {
    return pointToValue( aPoint, valueOffsetY, calcedValueAccelY );
  }

  /** Converts a point into a Y height (no offset).
    * @return The value for the point depending on Y accel factor.
    */
  public double pointToValueHeight( int aHeight )
  {
    return pointToValue( aHeight, 0.0, calcedValueAccelY );
  }

  /** Converts a value into a pixel.
    * @param aValue The value to convert into a pixel.
    * @param aValueOffset The value offset.
    * @param aValueAccel The values acceleration.
    */
  public static int valueToPoint( double aValue,
                                  double aValueOffset, double aValueAccel )
  {
    // Rounds to the nearest point: value 5.3, offset 1 and accel 0.5 give 8.6, so 9.
    return (int)Math.round( (aValue-aValueOffset)/aValueAccel );
  }

  /** Converts a position into a value.
    * @param aPoint Position to convert into a value.
    * @return The value at the point.
    */
  public static double pointToValue( double aPoint,
                                     double aValueOffset, double aValueAccel )
  {
    // Inverse of valueToPoint up to rounding: point 9 with offset 1 and accel 0.5 gives 5.5, not
    // the original 5.3.
    return aValueOffset+aValueAccel*aPoint;
  }

  //
  // change listener management

  /** Interface for a change listener. */
  interface ChangeListener
  {
    /** Called when elements in the list change. */
    void listChanged( PointList aEnv );
  }

  /** Contains the registered change listeners. */
  private QuickVector changeListeners = new QuickVector( 10 );

  /** Adds a change listener.
    */
  void addChangeListener( ChangeListener cl )
  {
    // Registration is refused with an exception once the vector reports full, so the listener
    // count is bounded by the capacity passed at construction.
    if( changeListeners.isFull() )
    {
      throw new CapacityExceedsException( "too many timer listeners" );
    }
    else
    {
      changeListeners.addElement( cl );
    }
  }

  /** Removes a change listener.
    */
  void removeChangeListener( ChangeListener cl )
  {
    changeListeners.removeElement( cl );
  }

  /** Removes all change listeners.
    */
  private void removeAllChangeListeners()
  {
    // Used by dispose so no listener keeps being called after cleanup.
    changeListeners.removeAllElements();
  }

  /** Calls all listeners when sth. has changed.
    */
  void firePointListChanged()
  {
    // Returning early skips building an enumeration when no listener is registered.
    if( changeListeners.isEmpty() )
    {
      return;
    }
    //
    Enumeration en = changeListeners.elements();
    while( en.hasMoreElements() )
    {
      ChangeListener cl = (ChangeListener)en.nextElement();
      // Each listener receives this list, so one listener can serve several lists.
      cl.listChanged( this );
    }
  }
}
