/*
 * Immutable inclusive integer range. The constructor throws IllegalArgumentException only when min
 * exceeds max, so a single-value range such as 5..5 is allowed.
 */
package de.sytanex.ddc4000.uiclient.dt.enumeration;

/**
 * Bereich einer Aufzählungsdefinition.
 */

public class EnumRange
{
  private int minValue;
  private int maxValue;

  public EnumRange(int aMinValue, int aMaxValue)
  {
    if (aMinValue > aMaxValue)
      throw new IllegalArgumentException();

    minValue = aMinValue;
    maxValue = aMaxValue;
  }

  public int getMinValue()
  {
    return minValue;
  }

  public int getMaxValue()
  {
    return maxValue;
  }

}
