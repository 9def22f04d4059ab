/*
 * Places and labels the tick marks of a numeric axis. calcFirstScale derives a tick step from the
 * axis range, stores it in actDelta and moves the start onto a multiple of that step: up for a
 * rising range, down for a falling one. calcNextScale then adds the stored step, so it must only
 * follow calcFirstScale for the same range. printScaleValue formats each tick through a
 * DecimalFormat that is built lazily from fracLen and leadingZeros and cached until a setter or
 * dispose clears it.
 */
package de.sytanex.ddc4000.uiclient.dt.graph;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Dialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/** A number axis.
 *
 */
public final class NumberAxis extends AbstractAxis
{
  //
  // fields

  private double precision = 0.1;
  private int fracLen = 1;
  private int leadingZeros = 0;
  /**
   * Cached formatter. Null means printScaleValue rebuilds it on its next call, which is how new
   * precision or leading-zero settings take effect.
   */
  private DecimalFormat outFormat;
  /**
   * Tick step from the last calcFirstScale call; it is negative when that range was negative.
   */
  private double actDelta;

  //
  // public methods

  /** Creates a new number axis.
    *
    */
  public NumberAxis( Center aCenter, Dialog aDialog, int anOrientation )
  {
    super( aCenter, aDialog, anOrientation );
  }

  public void dispose()
  {
    super.dispose();
    // Drops the cached formatter along with the parent's resources.
    outFormat = null;
  }

  public void setPrecision( double aPrecision, int aFracLen )
  {
    if( aPrecision <= 0.0 )
    {
      throw new IllegalArgumentException( "bad precision : "+aPrecision );
    }
    // A new fraction length changes the pattern, so the cached formatter is discarded below.
    precision = aPrecision;
    fracLen = aFracLen;
    //
    outFormat = null;
  }

  public void setLeadingZeros( int aLeadingZeros )
  {
    // An unchanged count returns early and keeps the cached formatter.
    if( aLeadingZeros == leadingZeros )
    {
      return;
    }
    //
    if( aLeadingZeros > 10 )
    {
      // Clamped to 0..10, so the pattern never forces more than ten integer digits.
      aLeadingZeros = 10;
    }
    else if( aLeadingZeros < 0 )
    {
      aLeadingZeros = 0;
    }
    leadingZeros = aLeadingZeros;
    outFormat = null;
  }

  //
  // own protected methods

  /** Writes a value to the output buffer.<br>
    * A scale value with 2 digits after the decimal point is represented
    * as this : "3.45".
    * @param aValue The value for the scale. Must be a multiple of precision.
    * @param outBuffer The output buffer for the character data.
    * @param outBufferSize The size of the buffer.
    * @return Number of used characters in the buffer.
    */
  protected int printScaleValue( double aValue,
                                 char[] outBuffer, int outBufferSize )
  {
    // check, if aValue is a multiple of precision
    double d = Math.abs( aValue/precision-Math.round(aValue/precision) );
    // A value gets a label only if it is within 1% of a step from a multiple of precision. With
    // precision 0.1, the value 0.25 is 2.5 steps, off by 0.5, so 0 characters are written.
    if( d > 0.01 )
    {
      return 0;
    }
    //
    if( outFormat == null )
    {
      StringBuffer sb = new StringBuffer( 20 );
      if( leadingZeros > 0 )
      {
        for( int i = 0; i < leadingZeros; i++ )
        {
          sb.append( "0" );
        }
      }
      else
      {
        // Without leading zeros the pattern still shows one integer digit, so 0.5 prints as "0.5"
        // and not ".5".
        sb.append( "#####0" );
      }
      //
      if( fracLen > 0 )
      {
        sb.append( '.' );
        for( int i = 0; i < fracLen; i++ )
        {
          sb.append( '0' );
        }
      }
      //
      DecimalFormatSymbols dfs = new DecimalFormatSymbols();
      // Forcing '.' keeps labels like "3.45" the same whatever the default locale's decimal
      // separator is.
      dfs.setDecimalSeparator( '.' );
      outFormat = new DecimalFormat( sb.toString(), dfs );
    }
    String s = outFormat.format( aValue );
    int len = s.length();
    // Text longer than the buffer is cut, which drops its trailing characters.
    if( len > outBufferSize )
    {
      len = outBufferSize;
    }
    if( len > 0 )
    {
      s.getChars( 0, len, outBuffer, 0 );
    }
    return len;
  }

  /** Calculates the first scale of the axis.
    * @param start The start number of the axis.
    * @param aRange The distance between start and the end of the axis.
    * @return The first scale of the axis.
    */
  protected double calcFirstScale( double start, double aRange )
  {
    // The step is kept so that calcNextScale adds the same amount to every later tick.
    actDelta = calcScaleDelta( aRange );
    if( actDelta < 0.0 )
    {
      // On a falling axis the start moves down to a multiple. With actDelta -5 and start 14, rem
      // is -1, so the start becomes 14-5+1 = 10.
      double rem = Math.IEEEremainder( start, -actDelta );
      if( rem > 0.0 )
      {
        start -= rem;
      }
      else if( rem < 0.0 )
      {
        start += actDelta-rem;
      }
    }
    else
    {
      // IEEEremainder returns a value between -delta/2 and delta/2, and both branches move the
      // start up. With delta 5, start 12 gives rem 2 and 12+5-2 = 15; start 14 gives rem -1 and
      // 14+1 = 15.
      double rem = Math.IEEEremainder( start, actDelta );
      if( rem > 0.0 )
      {
        start += actDelta-rem;
      }
      else if( rem < 0.0 )
      {
        start -= rem;
      }
    }
    return start;
  }

  /** Calculates the next scale value after a given scale.
    * @param aValue The defined scale.
    * @return The next scale on the axis.
    */
  protected double calcNextScale( double aValue )
  {
    return aValue+actDelta;
  }

  //
  // own private methods

  /** Calculates the logarithm (base 10) for a double.
    */
  private static double log10( double a )
  {
    return Math.log( a )/Math.log( 10.0 );
  }

  /**
   * Picks a tick step that keeps the count at or below maxScaleCount. It takes the power of ten at
   * or above range/maxScaleCount, divides it by 4 or 2 while there is room, then doubles it back
   * up to that minimum. With range 37 and maxScaleCount 10: d is 3.7, delta 10, count 3, 2*3 <= 10
   * halves it to 5.
   */
  private double calcScaleDelta( double range )
  {
    boolean neg;
    if( range >= 0.0 )
    {
      neg = false;
    }
    else
    {
      neg = true;
      range = -range;
    }
    // A zero range gives d = 0, log10 of -Infinity and a step of 0.
    double d = (double)range/maxScaleCount;
    double lg = Math.ceil( log10( d ) );
    double delta = Math.pow( 10.0, lg );
    int count = (int)Math.floor( range/delta );
    if( lg >= 1.0 )
    {
      // 10, 100, 1000, 10000 ...
      if( 4*count <= maxScaleCount ) delta /= 4.0;
      else if( 2*count <= maxScaleCount ) delta /= 2.0;
    }
    else if( lg >= 0.0 )
    {
      // 1 (scale values : 1 or 0.5)
      if( 2*count <= maxScaleCount ) delta /= 2.0;
    }
    else
    {
      // 0.1, 0.01, 0.001 ...
      if( 4*count <= maxScaleCount ) delta /= 4.0;
      else if( 2*count <= maxScaleCount ) delta /= 2.0;
    }
    // Doubling undoes a division that made the step smaller than the minimum d.
    while( delta < d )
    {
      delta *= 2.0;
    }
    return neg ? -delta : delta;
  }
}
