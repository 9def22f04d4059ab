/*
 * Base for a chart axis component that places up to ten labelled scale marks, with optional tick
 * and grid lines, along one orientation. The visible window is described by a center value and a
 * range. These come from the setters, from two listened variables, or, at activation, from the
 * PointList. Subclasses supply number formatting and the sequence of scale values through
 * printScaleValue, calcFirstScale and calcNextScale. A change to center or range clears
 * axisCalculated, and draw calls recalcAxis lazily before painting the marks clipped to the
 * component bounds.
 */
package de.sytanex.ddc4000.uiclient.dt.graph;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Component;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.Screen;
import de.sytanex.ddc4000.uiclient.dt.text.DrawableString;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;
import de.sytanex.ddc4000.uiclient.util.Logger;
import de.sytanex.ddc4000.uiclient.util.Uties;

/**
 * Basis-class for axes.
 */

public abstract class AbstractAxis extends Component implements Variable.ChangeListener
{

  /**
   * Orientation of the axis:
   */

  public static final int HORIZONTAL = 0, VERTICAL = 1;

  /**
   * Maximal number of scales per axis.
   */

  public static final int MAX_SCALES_PER_AXIS = 10;

  /**
   * Class for a scale entry.
   */

  final class ScaleEntry extends DrawableString
  {

    /**
     * A position of -1 and a NaN value mark an unused entry; NaN never equals itself, so the first
     * call to set always formats the text.
     */
    private int position = -1;
    private double value = Double.NaN;
    private int textXOffset, textYOffset;

    /**
     * Constructor.
     */

    ScaleEntry()
    {
      // The 40-character buffer matches the length that set passes to printScaleValue.
      super(AbstractAxis.this.center, 40);
      setFont(AbstractAxis.this.getEffectiveFont());
    }

    int getPosition()
    {
      return position;
    }

    void clear()
    {
      position = -1;
      value = Double.NaN;
    }

    /**
     * Sets properties of the object.
     *
     * @param aPosition Position
     * @param aValue    Value at this position
     */

    void set(int aPosition, double aValue)
    {
      // Text is reformatted only when the value changes. The same value at the same position
      // returns early; the same value at a new position only moves the position and offsets.
      if (aValue != value)
      {
        int len = printScaleValue(aValue, getChars(), 40);
        setLength(len);
        if (orientation == VERTICAL)
        {
          // On a vertical axis the label sits left of the scale line. Characters are dropped from
          // the end until the text is narrower than scalePosition or nothing is left.
          while ((getWidth() >= scalePosition) && (len > 0))
          {
            len--;
            setLength(len);
          }
        }
      }
      else if (aPosition == position)
        return;
      position = aPosition;
      // Textpositionen berechnen, Punkt befindet sich zentriert:
      if (orientation == HORIZONTAL)
      {
        // Horizontal labels are centered on the mark; vertical labels end at the mark's x and are
        // centered on its y.
        textXOffset = getWidth() / 2;
        textYOffset = 0;
      }
      else
      {
        textXOffset = getWidth();
        textYOffset = getHeight() / 2;
      }

    }

    /**
     * Draws the scale.
     *
     * @param aScreen      Screen for the drawing
     * @param aX           X position (on screen)
     * @param aY           Y position (on screen)
     * @param aColorIndex  Color
     */

    public void drawAt(Screen aScreen, int aX, int aY, int aColorIndex)
    {
      // Subtracting the offsets turns the mark point into the label's top-left corner.
      super.drawAt(aScreen, aX - textXOffset, aY - textYOffset,
          aColorIndex);
    }

  }

  // Orientation for the axis:
  protected final int orientation;

  // Point list for the values to draw:
  protected PointList pointList;

  // Value at the center of the axis:
  protected double centerValue = Double.NaN;
  // Value range (max - min) of the axis:
  protected double valueRange = Double.NaN;

  // Space at the star of the axis reserved for other stuff:
  protected int beginMargin;
  // Space at the end of the axis o for other stuff:
  protected int endMargin;
  // Space at the beginning of the axis which does not contain data:
  protected int beginView;
  // Space at the end of the axis which does not contain data:
  protected int endView;
  // Maximal number of scales:
  protected int maxScaleCount = 10;

  // Name der Variablen für den Mittelpunktwert:
  protected String centerVariableName;
  // Name der Variablen für den Wertumfangswert:
  protected String rangeVariableName;

  // Position of the scales:
  protected int scalePosition;
  // Dimension of the scales:
  protected int scaleDimension = 3;
  // Color index of the scales:
  protected int scaleColorIndex = -1;

  // Position of the grid:
  protected int gridPosition;
  // Dimension of the grid:
  protected int gridDimension;
  // Color index of the grid:
  protected int gridColorIndex = -1;

  // Whether the scale entries are calculated:
  private boolean axisCalculated;

  // Array for the scales:
  private ScaleEntry[] scaleEntries = new ScaleEntry[10];
  // Anzahl der Skalenwerte:
  private int scaleEntryCount;

  // Variable for the center value:
  protected Variable centerVariable;
  // Variable for the value range:
  protected Variable rangeVariable;


  /**
   * Constructor.
   *
   * @param center         Center of the object
   * @param dialog         Dialog for the object
   * @param anOrientation  Orientierung der Achse, eine der Konstanten 
   *                       <code>HORIZONTAL</code> oder <code>VERTICAL</code>
   */

  public AbstractAxis(Center center, Dialog dialog, int anOrientation)
  {
    super(center, dialog);

    // Only the two orientation constants are accepted. orientation is final and decides, in every
    // calculation, whether width or height is used.
    if ((anOrientation != HORIZONTAL) && (anOrientation != VERTICAL))
      throw new IllegalArgumentException("unknown axis orientation");
    orientation = anOrientation;
  }

  public void dispose()
  {
    super.dispose();

    // Entries are created lazily in recalcAxis, so some slots may still be null; after dispose the
    // array reference itself is null.
    if (scaleEntries != null)
    {
      for (int i = 0; i < 10; i++)
        if (scaleEntries[i] != null)
        {
          scaleEntries[i].dispose();
          scaleEntries[i] = null;
        }
      scaleEntries = null;
    }
  }

  /**
   * Prints a value to a character array
   *
   * @param aValue Value to print
   * @param buffer Array for the value
   * @param aLen   Length of the string
   * @return Number of the written characters
   */

  protected abstract int printScaleValue(double aValue, char[] buffer, int aLen);

  /**
   * Calculates the first scale on the axis.
   *
   * @param aStartValue The smallest value on the axis
   * @param aViewRange  Range of the axis (max - min): 
   * @return First scale. <code>NaN</code> if for the range are 
   *         no scales available.
   */

  protected abstract double calcFirstScale(double aStartValue,
      double aViewRange);

  /**
   * Calculates the next scale at the axis.
   *
   * @param aValue Last known scale
   * @return Next scale. <code>NaN</code> if no more scales are found.
   */

  protected abstract double calcNextScale(double aValue);

  /**
   * Setzt die anzuzeigende Punktliste.
   *
   * @param aPointList Punktliste
   */

  public void setPointList(PointList aPointList)
  {
    pointList = aPointList;
  }

  /**
   * Sets the maximal number of scales.
   * 
   * @param aMaxScaleCount Maximal number
   */

  public void setMaxScaleCount(int aMaxScaleCount)
  {
    maxScaleCount = aMaxScaleCount;
  }

  /**
   * Sets the space at the beginning of the axis, this contains no 
   * data, but for other stuff.
   *
   * @param aBeginMargin Space at the beginning of the axis
   */

  public void setBeginMargin(int aBeginMargin)
  {
    beginMargin = aBeginMargin;
  }

  /**
   * Sets the space at the end of the axis, this contains no 
   * data, but for other stuff.
   *
   * @param aEndMargin Space at the end of the axis
   */

  public void setEndMargin(int aEndMargin)
  {
    endMargin = aEndMargin;
  }

  /**
   * Sets the space at the beginning of the axis, this contains no 
   * data.
   *
   * @param aBeginView Space at the beginning of the axis
   */

  public void setBeginView(int aBeginView)
  {
    beginView = aBeginView;
  }

  /**
   * Sets the space at the end of the axis, this contains no 
   * data.
   *
   * @param aEndView Space at the end of the axis
   */

  public void setEndView(int aEndView)
  {
    endView = aEndView;
  }

  /**
   * Set the position of the grid (horizontal or vertical)
   * within the component.
   */

  public void setGridPosition(int aGridPosition)
  {
    gridPosition = aGridPosition;
  }

  /**
   * Set the dimension of the grid (width for a horizontal
   * grid, height for a vertical grid).
   *
   * @param aGridDimension Size of the grid
   */

  public void setGridDimension(int aGridDimension)
  {
    gridDimension = aGridDimension;
  }

  /**
   * Sets the color index for the grid.
   */

  public void setGridColorIndex(int aGridColorIndex)
  {
    gridColorIndex = aGridColorIndex;
  }

  /**
   * Sets the position of the scale (horizontal or vertical)
   * within the component.
   *
   * @param aScalePosition Position
   */

  public void setScalePosition(int aScalePosition)
  {
    scalePosition = aScalePosition;
  }

  /**
   * Set the size of the scale (width of a horizontal
   * scale, or height of a vertical scale).
   *
   * @param aScaleDimension Size
   */

  public void setScaleDimension(int aScaleDimension)
  {
    scaleDimension = aScaleDimension;
  }

  /**
   * Sets the color index of the scale.
   *
   * @param aScaleColorIndex Color index
   */

  public void setScaleColorIndex(int aScaleColorIndex)
  {
    scaleColorIndex = aScaleColorIndex;
  }

  /**
   * Sets the value at the center of the axis.
   *
   * @param aCenterValue Center of the axis
   */

  public void setCenterValue(double aCenterValue)
  {
    // Equal values return early, but NaN never equals NaN, so setting NaN again still passes.
    // While inactive the value is only stored; activation clears axisCalculated anyway.
    if (centerValue == aCenterValue)
      return;
    centerValue = aCenterValue;
    if (!activated)
      return;
    axisCalculated = false;
    redraw();
  }

  /**
   * Sets the range (max - min) of the axis.
   *
   * @param aValueRange Range for the axis
   */

  public void setValueRange(double aValueRange)
  {
    // Same rules as setCenterValue, applied to the range.
    if (valueRange == aValueRange)
      return;
    valueRange = aValueRange;
    if (!activated)
      return;
    axisCalculated = false;
    redraw();
  }

  /**
   * Sets the variable name for the center of the axis.
   *
   * @param aCenterVariableName Variable-Name
   */

  public void setCenterVariableName(String aCenterVariableName)
  {
    centerVariableName = aCenterVariableName;
  }

  /**
   * Sets the variable name for the range of the axis.
   *
   * @param aRangeVariableName Variable-Name
   */

  public void setRangeVariableName(String aRangeVariableName)
  {
    rangeVariableName = aRangeVariableName;
  }

  public void setActivated(boolean activate)
  {
    if (activated == activate)
      return;

    // Holds an exception from the activation attempt so the cleanup below can run before it is
    // rethrown.
    RuntimeException re = null;
    if (activate)
    {
      if (dialog == null)
        throw new IllegalStateException("dialog not set");
      // The superclass is activated first, so a failure further down can be undone by the
      // deactivation path.
      super.setActivated(true);

      try
      {
        // Fehlende Werte von der Punktliste holen:
        if (pointList != null)
        {
          // Only values not set explicitly are taken from the point list, meaning names still null
          // and numbers still NaN. A horizontal axis uses the X data, a vertical one the Y data.
          if (orientation == HORIZONTAL)
          {
            if (centerVariableName == null)
              centerVariableName = pointList.getXCenterVariableName();
            if (rangeVariableName == null)
              rangeVariableName = pointList.getXRangeVariableName();
            if (Double.isNaN(centerValue))
              centerValue = pointList.getXCenter();
            if (Double.isNaN(valueRange))
              valueRange = pointList.getXRange();
          }
          else
          {
            if (centerVariableName == null)
              centerVariableName = pointList.getYCenterVariableName();
            if (rangeVariableName == null)
              rangeVariableName = pointList.getYRangeVariableName();
            if (Double.isNaN(centerValue))
              centerValue = pointList.getYCenter();
            if (Double.isNaN(valueRange))
              valueRange = pointList.getYRange();
          }
        }

        // Variablen holen:
        if (centerVariableName != null)
        {
          // A missing variable only logs a warning; the axis then keeps the static or point-list
          // value for that quantity.
          centerVariable = dialog.getVariable(centerVariableName, false);
          if (centerVariable == null)
            Logger.warning("Center-value-variable '" + centerVariableName + "' in axis not found");
          else
            centerVariable.addChangeListener(this);
        }
        if (rangeVariableName != null)
        {
          rangeVariable = dialog.getVariable(rangeVariableName, false);
          if (rangeVariable == null)
            Logger.warning("Value-range-variable '" + rangeVariableName + "' in axis not found");
          else
            rangeVariable.addChangeListener(this);
        }

        // Forces recalcAxis on the next draw; the return skips the deactivation code below.
        axisCalculated = false;
        return;
      }
      catch (RuntimeException exc)
      {
        re = exc;
      }
    }

    // Reached on deactivation or after a failed activation; listeners are removed so no callbacks
    // arrive while inactive.
    if (centerVariable != null)
    {
      centerVariable.removeChangeListener(this);
      centerVariable = null;
    }
    if (rangeVariable != null)
    {
      rangeVariable.removeChangeListener(this);
      rangeVariable = null;
    }
    super.setActivated(false);

    if (re != null)
      throw re;
  }

  public final void draw(Screen aScreen, int parentX, int parentY)
  {
    // Nothing is drawn while inactive or when the component lies outside the current clip.
    if (!activated || (!aScreen.isInClip(parentX, parentY, this)))
      return;
    super.draw(aScreen, parentX, parentY);

    // If the center or range is missing, or the range is zero, recalcAxis fails and only the
    // superclass drawing appears.
    if ((!axisCalculated) && (!recalcAxis()))
      return;

    // Clipping to the component keeps labels and grid lines inside its bounds; the saved clip is
    // restored at the end.
    long oldclip = aScreen.clipClip(parentX + x, parentY + y, width, height);
    parentX += x;
    parentY += y;

    int col = getEffectiveColorIndex();
    // A negative scale or grid color index means the component's effective color is used.
    int scalecol = (scaleColorIndex >= 0) ? scaleColorIndex : col;
    int gridcol = (gridColorIndex >= 0) ? gridColorIndex : col;

    if (orientation == HORIZONTAL)
    {
      // Labels sit one pixel below the tick, which runs down from scalePosition for scaleDimension
      // pixels.
      int entryy = parentY + scalePosition + scaleDimension + 1;
      int scaley = parentY + scalePosition;
      int gridy = parentY + gridPosition;
      int viewx0 = parentX + beginMargin + beginView;
      int viewx1 = parentX + width - endMargin - endView;
      for (int i = 0; i < scaleEntryCount; i++)
      {
        int actx = parentX + scaleEntries[i].getPosition();
        // Marks falling in the margins or in the begin/end view areas are skipped; the end bound
        // is exclusive.
        if ((actx < viewx0) || (actx >= viewx1))
          continue;

        if (gridDimension > 0)
          aScreen.fillRect(actx, gridy, 1, gridDimension, gridcol);
        if (scaleDimension > 0)
          aScreen.fillRect(actx, scaley, 1, scaleDimension, scalecol);
        scaleEntries[i].drawAt(aScreen, actx, entryy, col);
      }
    }
    else
    {
      // Vertical labels end one pixel left of the tick, which starts at scalePosition and runs to
      // the right.
      int entryx = parentX + scalePosition - 1;
      int scalex = parentX + scalePosition;
      int gridx = parentX + gridPosition;
      int viewy0 = parentY + beginMargin + beginView;
      int viewy1 = parentY + height - endMargin - endView;
      for (int i = 0; i < scaleEntryCount; i++)
      {
        int acty = parentY + scaleEntries[i].getPosition();
        if ((acty < viewy0) || (acty >= viewy1))
          continue;

        if (gridDimension > 0)
          aScreen.fillRect(gridx, acty, gridDimension, 1, gridcol);
        if (scaleDimension > 0)
          aScreen.fillRect(scalex, acty, scaleDimension, 1, scalecol);
        scaleEntries[i].drawAt(aScreen, entryx, acty, col);
      }
    }

    aScreen.setClip(oldclip);
  }

  public final void valueChanged(Variable var)
  {
    // Calls while inactive or with no variable are ignored.
    if ((!activated) || (var == null))
      return;

    // Only the two subscribed variables are handled; any other variable returns without a redraw.
    if (var == centerVariable)
    {
      // A value that does not parse as a number is logged and ignored, so the previous center
      // stays in effect.
      double d = Uties.parseDouble(var.getValue(), Double.NaN);
      if (Double.isNaN(d))
      {
        Logger.info("Center-value-variable '" + centerVariableName + "' has bad value: " + var.getValue());
        return;
      }
      setCenterValue(d);
    }
    else if (var == rangeVariable)
    {
      double d = Uties.parseDouble(var.getValue(), Double.NaN);
      if (Double.isNaN(d))
      {
        Logger.info("Value-range-variable '" + rangeVariableName + "' has bad value: " + var.getValue());
        return;
      }
      setValueRange(d);
    }
    else
      return;

    redraw();
  }

  // Berechnet die Anzeige der Skala neu
  /**
   * Recalculates the axis.
   *
   * @return True if the calculation was successful.
   */

  private boolean recalcAxis()
  {
    // Cleared first so that a failed calculation leaves the axis marked as not calculated.
    axisCalculated = false;

    if (Double.isNaN(centerValue) || Double.isNaN(valueRange) ||
        (valueRange == 0))
      return false;

    // Pixels available for data along the axis, excluding both margins; the center pixel is placed
    // half of this past the begin margin.
    int graphdim = ((orientation == HORIZONTAL) ? width : height) -
        beginMargin - endMargin;
    // Kordinate des Mittelpunktwerts:
    int viewpos = beginMargin + graphdim / 2;
    // Wert je Pixel:
    double val2pixfactor = valueRange / graphdim;
    // Minimumwert der ersten Pixel:
    double startval = centerValue - (valueRange / 2) +
        (val2pixfactor * beginView);
    // Range to show on the axis (without beginView/endView):
    double viewrange = valueRange - (val2pixfactor * (beginView + endView));
    // Example: width 200, margins 20 and 20, beginView and endView 10, center 50, range 100. Then
    // graphdim is 160, viewpos 20+80=100, the factor 0.625 per pixel, startval 6.25, viewrange
    // 87.5 and endval 93.75.
    double endval = startval + viewrange;

    // Ersten Werte für Skalen ermitteln:
    double actval = calcFirstScale(startval, viewrange);
    // Entries are overwritten from index 0; slots beyond the new count are kept for reuse but not
    // drawn.
    scaleEntryCount = 0;
    // At most ten entries are produced, and a NaN from the subclass ends the sequence.
    while ((scaleEntryCount < 10) && (!Double.isNaN(actval)))
    {

      // Pixel offset from the center position. In the example above, value 10 maps to 100 +
      // round(-40 / 0.625) = 36.
      int actpos = viewpos +
          (int) Math.round((actval - centerValue) / val2pixfactor);
      if (scaleEntries[scaleEntryCount] == null)
        scaleEntries[scaleEntryCount] = new ScaleEntry();
      scaleEntries[scaleEntryCount++].set(actpos, actval);

      // Checking for ending of axis:
      actval = calcNextScale(actval);
      // A negative range runs the axis in reverse, so the end test flips. The next value is
      // dropped once it passes endval, but the first value is never tested against it.
      if (valueRange < 0 ? (actval < endval) : (actval > endval))
        break;

    }

    axisCalculated = true;
    return true;
  }


}
