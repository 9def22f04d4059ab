/*
 * Renders a point list as a graph inside the component's margins by first computing a per-column
 * cache and then painting that cache into the current clip. The cache holds one entry per pixel
 * column, in two arrays. An entry is either an empty column (0, 0), a vertical line span (top row
 * and height), an area column (position -2 with a state number) or a marker column (position -10
 * with a color index). setActivated(true) resolves the center and range variables, sizes the view
 * and allocates the cache. Variable changes and point-list changes only invalidate the cache and
 * request a redraw; draw() rebuilds the cache lazily through recalcGraph(), which maps each
 * point's state to a draw mode configured through the setStateAs methods.
 */
package de.sytanex.ddc4000.uiclient.dt.graph;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Component;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.Screen;
import de.sytanex.ddc4000.uiclient.dt.image.Pixmap;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;
import de.sytanex.ddc4000.uiclient.util.Logger;

/**
 * a Graph-component which displays a PointList
 * the graph can be drawn as direct-line or as stair-shaped line
 * the X-Axis is always moved over the displayed graph, so a sub-set
 * of the PointList can be drawn by setting the "XCenter" and "XRange" attributes
 * the displayed graph fits into the displayable size of the component
 * (withdraw the margins from the components width & height)
 */
public final class PointPolyline extends Component implements Variable.ChangeListener,PointList.ChangeListener {
    /**
     * Values for lineType, checked in recalcGraph when a pending line is continued, broken off or
     * closed.
     */
    public static final int DIRECT_LINE = 0;
    public static final int STAIR_LINE = 1;


      /*====================================================
       * class variables
       *====================================================*/

      /* drawing modes */
         private static final int MODE_NOP = 0;
         /**
          * Per-state draw modes stored in StateInfo.drawMode; recalcGraph also uses MODE_NOP,
          * MODE_GRAPH and MODE_AREA to track what is still pending while it walks the points.
          */
         private static final int MODE_GRAPH = 1;
         private static final int MODE_AREA = 2;
         private static final int MODE_MARKER = 10;


      /*====================================================
       * cfg stuff
       *=====================================================*/

      /* points & lines*/
         private int lineType;

         private String pointListName;
         /**
          * Set through setPointList before activation; setActivated registers this component as
          * its listener and takes missing variable names and NaN center or range values from it.
          */
         private PointList pointList;

      /*  x movement */
         private String xCenterVariableName;
         private String xRangeVariableName;
         /**
          * Resolved from the names during activation and null again after deactivation;
          * valueChanged tells them apart by identity to decide which setter to call.
          */
         private Variable xCenterVariable;
         private Variable xRangeVariable;
         /**
          * NaN means not configured, so activation replaces it with the point list's default;
          * recalcGraph draws nothing while any center or range is still NaN.
          */
         private double xCenter = Double.NaN;
         private double xRange = Double.NaN;

      /*  y movement */
         private String yCenterVariableName;
         private String yRangeVariableName;
         private Variable yCenterVariable;
         private Variable yRangeVariable;
         private double yCenter = Double.NaN;
         private double yRange = Double.NaN;


      /* margins */
         private int leftMargin;
         private int rightMargin;
         private int topMargin;
         private int bottomMargin;

      /* influence of bi-color pixmap */
         private int areaColorIndex = -1;

      /*====================================================
       * runtime stuff
       *=====================================================*/

      /* the already calculated graph */
         private boolean graphCalculated;
         /**
          * Graph cache indexed by pixel column, 0 to viewWidth-1, and allocated at activation with
          * viewWidth entries. It is filled only by recalcGraph and read only by draw.
          */
         private int[] graphPositions;
         private int[] graphDimensions;

      /* information for value-point-position conversion */
         /* width of drawing-area */
            private int viewWidth;
            /**
             * Computed once at activation from the component size minus the margins; later margin
             * or size changes take effect only after reactivation.
             */
            private int viewHeight;
         /* the offset to the (0,0) point in the drawing-area */
            private int xCenterPosition;
            private int yCenterPosition;
         /* the offset to the (0,0) point in the PointList */
            private int xPointStart;
         /* the center value in the PointList */
            private long xCenterPoint;
         /* the width value in the PointList */
            private long xPointWidth;
         /* the diminsion value in the drawing-area */
            private long xDimensionWidth;
         /* the center value in the PointList */
            private long yCenterPoint;
         /* the height value in the PointList */
            private long yPointHeight;
         /* the dimension value in the drawing-area */
            private long yDimensionHeight;


      /*====================================================
       * methods
       *=====================================================*/
      
    //---------------------------------------------------------------------------------------
    // Konstruktor
    //---------------------------------------------------------------------------------------
      public PointPolyline(Center center,Dialog aDialog,int aLineType) {
         // Only stores the line type; the point list, margins, variables and states are set
         // afterwards through the setters, before activation.
         super(center,aDialog);
         lineType = aLineType;
     }

    //---------------------------------------------------------------------------------------
    // every component has at least one destructor-method
    //---------------------------------------------------------------------------------------
      public void dispose() {
         // Drops the point-list reference after the base disposal; recalcGraph treats a null list
         // as nothing to draw.
         super.dispose();
         pointList = null;
      }

      
    //---------------------------------------------------------------------------------------
    // initialisation-methods
    //---------------------------------------------------------------------------------------

    /**
     * This method is called by the cfg-data-reader for init-stuff
     * at activation-time you have to resolve all references to other
     * objects (e.g. variables or point-lists).
     */
      /* Cfg-list initialisation */
         public void setPointList(PointList aPointList) {
            // The list must be set before setActivated(true), because activation registers the
            // listener only on the list present at that moment.
            pointList = aPointList;
         }

      /* margins */
         public void setLeftMargin(int aMargin) {
            // Margins are subtracted from width and height only during activation; a change while
            // active does not move the drawing area.
            leftMargin = aMargin;
         }

         public void setRightMargin(int aMargin) {
            rightMargin = aMargin;
         }

         public void setTopMargin(int aMargin) {
            topMargin = aMargin;
         }

         public void setBottomMargin(int aMargin) {
            bottomMargin = aMargin;
         }

      /* x movement data */
         public void setXCenter(double aValue) {
            // The equality check skips a redraw for an unchanged value. Since NaN never equals
            // itself, setting NaN always goes through. Before activation the value is only stored,
            // so it can serve as configuration.
            if (xCenter == aValue)
               return;
            xCenter = aValue;
            if (!activated)
               return;
            // Invalidating the cache is enough, because draw() rebuilds it on the next repaint
            // triggered by redraw().
            graphCalculated = false;
            redraw();
         }

         public void setXRange(double aValue) {
            if (xRange == aValue)
               return;
            xRange = aValue;
            if (!activated)
               return;
            graphCalculated = false;
            redraw();
         }

         /**
          * A name set here takes precedence over the point list's default name, which activation
          * uses only when this is still null.
          */
         public void setXCenterVariableName(String aCenterVariableName) {
            xCenterVariableName = aCenterVariableName;
         }

         public void setXRangeVariableName(String aRangeVariableName) {
            xRangeVariableName = aRangeVariableName;
         }


      /* y movement data */
         public void setYCenter(double aValue) {
            if (yCenter == aValue)
               return;
            yCenter = aValue;
            if (!activated)
               return;
            graphCalculated = false;
            redraw();
         }

         public void setYRange(double aValue) {
            if (yRange == aValue)
               return;
            yRange = aValue;
            if (!activated)
               return;
            graphCalculated = false;
            redraw();
         }

         public void setYCenterVariableName(String aCenterVariableName) {
            yCenterVariableName = aCenterVariableName;
         }

         public void setYRangeVariableName(String aRangeVariableName) {
            yRangeVariableName = aRangeVariableName;
         }


      /*=====================*
       * activation-stuff
       *=====================*/
         public final void setActivated(boolean activate) {
         // -------------- ignore double   activation request ---------------
            if (activated == activate)
               return;


            // Holds an exception from the activation attempt so that the cleanup below still runs
            // and the exception is rethrown at the end.
            RuntimeException re = null;

            if (activate) {
               // Activation needs the dialog to look up the variables by name.
               if (dialog == null)
                  throw new IllegalStateException("dialog not set");
               // The base is activated first so that the activated flag is already true while
               // listeners are registered inside the try block.
               super.setActivated(true);
               try {
               // -------- open and setup lists --------

                // -------------------- resolve list-reference and register for change-notification ----------
                  if (pointList != null) {
                     // Registers before reading the defaults, so later list changes reach
                     // listChanged. Each missing name or NaN value is then filled from the list,
                     // and explicitly set ones are kept.
                     pointList.addChangeListener(this);

                  // ------------- try to get values from main-point-list --------
                     if (xCenterVariableName == null)
                        xCenterVariableName = pointList.getXCenterVariableName();
                     if (xRangeVariableName == null)
                        xRangeVariableName = pointList.getXRangeVariableName();
                     if (yCenterVariableName == null)
                        yCenterVariableName = pointList.getYCenterVariableName();
                     if (yRangeVariableName == null)
                        yRangeVariableName = pointList.getYRangeVariableName();
                     if (Double.isNaN(xCenter))
                        xCenter = pointList.getXCenter();
                     if (Double.isNaN(xRange))
                        xRange = pointList.getXRange();
                     if (Double.isNaN(yCenter))
                        yCenter = pointList.getYCenter();
                     if (Double.isNaN(yRange))
                        yRange = pointList.getYRange();
                  }

               // -------- open variables --------
                  // ------ x-center-variable ---------------
                  if (xCenterVariableName != null) {
                     // A missing variable is only logged. The graph then uses the static center
                     // value, and the cleanup skips the null reference.
                     xCenterVariable = dialog.getVariable(xCenterVariableName,false);
                     if (xCenterVariable == null)
                        Logger.warning("X-Center-variable '" + xCenterVariableName +"' in graph not found");
                     else
                        xCenterVariable.addChangeListener(this);
                  }

                  // ------ x-range-variable ---------------
                  if (xRangeVariableName != null) {
                     xRangeVariable = dialog.getVariable(xRangeVariableName,false);
                     if (xRangeVariable == null)
                        Logger.warning("X-Range-variable '" + xRangeVariableName +"' in graph not found");
                     else
                        xRangeVariable.addChangeListener(this);
                  }

                  // ------ y-center-variable ---------------
                  if (yCenterVariableName != null) {
                     yCenterVariable = dialog.getVariable(yCenterVariableName,false);
                     if (yCenterVariable == null)
                        Logger.warning("Y-Center-variable '" + yCenterVariableName +"' in graph not found");
                     else
                        yCenterVariable.addChangeListener(this);
                  }

                  // ------ y-range-variable ---------------
                  if (yRangeVariableName != null) {
                     yRangeVariable = dialog.getVariable(yRangeVariableName,false);
                     if (yRangeVariable == null)
                        Logger.warning("Y-Range-variable '" + yRangeVariableName +"' in graph not found");
                     else
                        yRangeVariable.addChangeListener(this);
                  }

               // ----- init variables with their dimensions -----
                  graphCalculated = false;
                  // For example, a width of 200 with margins 10 and 10 gives viewWidth 180 and a
                  // center position of 90. If the margins exceed the size, allocating the arrays
                  // fails, and the catch path then deactivates again.
                  viewWidth = width - leftMargin - rightMargin;
                  viewHeight = height - topMargin - bottomMargin;
                  xCenterPosition = viewWidth / 2;
                  yCenterPosition = viewHeight / 2;

                  // Both arrays have one slot per visible column; every index written by the draw
                  // helpers is checked against viewWidth.
                  graphPositions = new int[viewWidth];
                  graphDimensions = new int[viewWidth];

            // ============ open OK ================
               return;
               }
               catch (RuntimeException exc) {
                  // Falls through to the same cleanup that deactivation uses, so a failed
                  // activation leaves no listener registered.
                  re = exc;
               }
            }

         // ------- close and clear stuff -------

            if (xCenterVariable != null) {
               // Each variable is deregistered and cleared so that valueChanged cannot match a
               // stale reference.
               xCenterVariable.removeChangeListener(this);
               xCenterVariable = null;
            }

            if (xRangeVariable != null) {
               xRangeVariable.removeChangeListener(this);
               xRangeVariable = null;
            }

            if (yCenterVariable != null) {
               yCenterVariable.removeChangeListener(this);
               yCenterVariable = null;
            }

            if (yRangeVariable != null) {
               yRangeVariable.removeChangeListener(this);
               yRangeVariable = null;
            }


            // The list reference is kept, only the listener is removed, so a later activation can
            // register again.
            if (pointList != null)
               pointList.removeChangeListener(this);

            // Dropping the cache means it must be reallocated by the next activation before draw
            // can use it.
            graphPositions = null;
            graphDimensions = null;

            // The base is deactivated last, after every listener has been removed; then any
            // captured activation failure is rethrown.
            super.setActivated(false);
            if (re != null)
               throw re;
         }


      /*=====================================================
       * drawing stuff
       *=====================================================*/

      /* ===========================
         drawStatePixmap()
         draw a cutted section out of the pixmap for the given state
         =========================== */
         private void drawStatePixmap(Screen aScreen,int aX,int aY,int aWidth,int aHeight,int aState) {
            // States outside the configured range, or without an entry or pixmap, draw nothing, so
            // an area column of such a state stays blank.
            if (aState < stateMin || aState > stateMax)
               return;
            int idx = aState-stateMin;
            if (stateInfos[idx] == null)
               return;
            Pixmap pm = stateInfos[idx].areaPixmap;
            if (pm == null)
               return;

            // Hands the run's width and height and its screen position to the pixmap's own draw
            // method.
            pm.draw(aScreen,aWidth,aHeight,0,0,aWidth,aHeight,aX,aY);
         }


      /* ===========================
         draw-overload to draw the point-list
         =========================== */
         public final void draw(Screen aScreen,int parentX,int parentY) {
            // Inactive components have no cache arrays and no view size, so nothing can be drawn.
            if (!activated)
               return;

         // --- check visible ---
            if (!aScreen.isInClip(parentX,parentY,this))
               return;

         // call inherited draw
            super.draw(aScreen,parentX,parentY);

         // check for valid graph-cache
            if (!graphCalculated) {
               // A failed rebuild still leaves the base component drawn. The cache stays invalid,
               // so the next draw tries again.
               if (!recalcGraph())
                  return;
            }

         // move draw-position to graph-area
            parentX += x + leftMargin;
            // Translates to the top-left corner of the drawing area inside the margins; cache
            // column i is then at screen x parentX+i.
            parentY += y + topMargin;

            // Narrows the clip to the drawing area and keeps the previous clip, which is restored
            // at the end of draw.
            long oldclip = aScreen.clipClip(parentX,parentY,viewWidth,viewHeight);

         // get drawing area
            int start = aScreen.getClipLeft() - parentX;
            // After the clip was narrowed, start and end are the cache columns that need painting;
            // end is capped at viewWidth to stay inside the arrays.
            int end = aScreen.getClipRight() - parentX;
            if (end > viewWidth) {
               end = viewWidth;
            }

         // get chosen line-color
            int col = getEffectiveColorIndex();

         // draw graph-cache into area
            int lastareastate = Integer.MIN_VALUE;
            // A run of consecutive area columns with the same state is collected and painted with
            // one pixmap call. Integer.MIN_VALUE means no run is open. For example, columns 5 to 9
            // in state 3 followed by column 10 in state 4 give one pixmap call covering 5 columns
            // at x 5.
            int areax0 = 0;

            // Any column that is not an area of the current state, whether marker, line or empty,
            // first flushes the open run so that the run's width ends at the current column.
            for (int i = start; i < end; i++) {
               // The position value says what kind of column this is: -2 is an area, -10 a marker,
               // 0 or more a line span with its height in the dimension array.
               int actpos = graphPositions[i];
               int actdim = graphDimensions[i];
               if (actpos == -2) {        // ----------- area -----------
                  if (lastareastate == Integer.MIN_VALUE) {
                  // ===== start new area =====
                     areax0 = i;
                     lastareastate = actdim;
                  }
                  else if (lastareastate != actdim) {
                  // ===== last area ended =====
                     drawStatePixmap(aScreen,parentX+areax0,parentY,i-areax0,viewHeight,lastareastate);
                     // ===== start new area =====
                        areax0 = i;
                        lastareastate = actdim;
                  }
               }
               else {
                  // A marker column covers the whole view height, and its dimension holds the
                  // marker color index instead of a height.
                  if (actpos == -10) {
                  // ===== draw marker point =====
                     if (lastareastate != Integer.MIN_VALUE) {
                        drawStatePixmap(aScreen,parentX+areax0,parentY,i-areax0,viewHeight,lastareastate);
                     // ===== reset area =====
                         lastareastate = Integer.MIN_VALUE;
                     }
                     // ===== draw line =====
                        aScreen.fillRect(parentX+i,parentY,1,viewHeight,actdim);
                  }
                  else if (actpos >= 0 && actdim > 0) {
                     // A line span with a zero height is an empty column, because _clearGraph
                     // resets every entry to 0. With areaColorIndex set, the part from just below
                     // the span down to the bottom is also filled.
                     if (lastareastate != Integer.MIN_VALUE) {
                        drawStatePixmap(aScreen,parentX+areax0,parentY,i-areax0,viewHeight,lastareastate);
                     // ===== reset area =====
                         lastareastate = Integer.MIN_VALUE;
                     }
                     // ===== draw line =====
                        aScreen.fillRect(parentX+i,parentY+actpos,1,actdim,col);
                     // ===== influence color to area below =====
                        if (areaColorIndex >= 0)
                           aScreen.fillRect(parentX+i,parentY+actpos+actdim,1,viewHeight,areaColorIndex);
                 }
                 else if (lastareastate != Integer.MIN_VALUE) {
                 // ===== last area ended =====
                    drawStatePixmap(aScreen,parentX+areax0,parentY,i-areax0,viewHeight,lastareastate);
                 // ===== reset area =====
                     lastareastate = Integer.MIN_VALUE;
                 }
              }
           }
        // ===== consider last unfinished area =====
           if (lastareastate != Integer.MIN_VALUE && areax0 < end) {
              // Flushes a run that is still open when the visible columns end.
              drawStatePixmap(aScreen,parentX+areax0,parentY,end-areax0,viewHeight,lastareastate);
           }
        // ===== restore clip =====
           aScreen.setClip(oldclip);
        }

      /* ===========================
         valueChanged for various variables
           called by the variables we registered for
         =========================== */
        public final void valueChanged(Variable var) {
           // Notifications arriving while inactive are ignored; the current values are read again
           // after reactivation through the setters.
           if (!activated)
              return;
           // --skip values which update would be senseless--
           if (var == null)
              return;

           // The sender is matched by identity against the four resolved variables. A variable
           // that matches none of them is ignored.
           if (var == xCenterVariable) {
              // Non-numeric values come back as NaN. They are logged and ignored, so the previous
              // center or range stays in effect.
              double d = var.getValueAsDouble(Double.NaN);
              if (Double.isNaN(d)) {
                 Logger.info("X-Center-variable '" + xCenterVariableName +"' has bad value: " + var.getValue());
                 return;
              }
              // The setter compares with the current value and only invalidates and redraws on a
              // real change.
              setXCenter(d);
           }
           else if (var == xRangeVariable) {
              double d = var.getValueAsDouble(Double.NaN);
              if (Double.isNaN(d)) {
                 Logger.info("X-Range-variable '" + xRangeVariableName +"' has bad value: " + var.getValue());
                 return;
              }
              setXRange(d);
           }
           else if (var == yCenterVariable) {
              double d = var.getValueAsDouble(Double.NaN);
              if (Double.isNaN(d)) {
                 Logger.info("Y-Center-variable '" + yCenterVariableName +"' has bad value: " + var.getValue());
                 return;
              }
              setYCenter(d);
           }
           else if (var == yRangeVariable) {
              double d = var.getValueAsDouble(Double.NaN);
              if (Double.isNaN(d)) {
                 Logger.info("Y-Range-variable '" + yRangeVariableName +"' has bad value: " + var.getValue());
                 return;
              }
              setYRange(d);
           }
        }


      /* ===========================
         listChanged()
           called when the point-list changed
         =========================== */
         public void listChanged(PointList aPointList) {
            if (!activated)
               return;
            // Only the list this component draws is relevant, whatever else it might be registered
            // on.
            if (aPointList != pointList)
               return;

         // --- force re-display ---
            graphCalculated = false;
            // The rebuild is deferred to draw(), so several list changes before a repaint cost
            // only one recalculation.
            redraw();
         }


      /*=====================================================
       * point-drawing stuff
       *=====================================================*/

      /* ===========================
         recalcGraph
           calculates the whole graph
           into the cache graphPositions[],graphDimensions[]
           return false if nothing to draw
         =========================== */
         private boolean recalcGraph() {
            // Clearing the flag first means every early false return leaves the cache marked
            // invalid, and draw returns without painting the graph.
            graphCalculated = false;
            // Nothing is drawn while the list is missing or not available, or while a center or
            // range is NaN.
            if (pointList == null || !pointList.isAvailable())
               return false;
            // --- if graph-variables aren't valid --> dont draw ---
               if (Double.isNaN(xCenter) || Double.isNaN(xRange) || Double.isNaN(yCenter) || Double.isNaN(yRange))
                  return false;
               // A zero range has no extent to map onto pixels.
               if (xRange == 0 || yRange == 0)
                  return false;

         // --- calc all cached data for point-value to point-position conversion ---
            _initCalcValues();

         // --- if we cant get a useful pixel-points-relation ---
            if (xPointWidth == 0 || yPointHeight == 0)
               return false;

         // --- clear previous graph ---
            _clearGraph();

            // All point reads below go through the list's home using this list's id, while the
            // home object is held as the lock for the whole pass.
            PointListHome plh = pointList.getHome();
            int plid = pointList.getPointListId();

            // ---------- concurrent protection ---------------
            // -- will  not give deadlock because we use no other lock which can be requested again here --
               synchronized(plh) {

            //----------------------------------------------------------------------------------------------------------------
            // recalc all data
            //----------------------------------------------------------------------------------------------------------------
               int actx = Integer.MIN_VALUE;
               // Scan state: lastxpoint drops points whose x goes backwards, lastx and lasty hold
               // the start of the pending line or area, drawmode says which of the two is pending,
               // and lastareastate holds the state of the pending area.
               int lastxpoint = Integer.MIN_VALUE;
               int lastx = Integer.MIN_VALUE;
               int lasty = Integer.MIN_VALUE;
               int drawmode = 0;
               int lastareastate = Integer.MIN_VALUE;

            // --  get index of first point to consider ----
               int idx = plh.getFirstIndexByX(plid,xPointStart);
               // The loop runs up to, but not including, this end index.
               int end = plh.getEndIndex(plid);
               // --- get last index (or same) although the next points were out of value range; so we get the left-line-position of 'idx' correct drawn ---
                  if (idx > plh.getStartIndex(plid))
                     idx--;

            //----------------------------------------------------------------------------------------------------------------
            // main point-drawing loop
            //----------------------------------------------------------------------------------------------------------------
               for (;idx < end ;idx++) {

                  // Points with an invalid x or an x smaller than the previous accepted one are
                  // skipped. Equal x values are still processed.
                  int actxpoint = plh.getX(idx);
                  // --- skip invalid or double points ---
                     if (actxpoint == Integer.MIN_VALUE || actxpoint < lastxpoint)
                        continue;
                     // The pixel x can lie outside 0..viewWidth-1; the cache helpers clip it, so
                     // lines entering the view from outside are drawn up to the edge.
                     lastxpoint = actxpoint;

                  // ------------------ early calc of act x ------------------------
                     actx = xPointToPosition(actxpoint);

                  // ------------------ get new state and corresponding draw-informations --------------------
                     int actstate = plh.getState(idx);
                     // For a state within ±1000 this creates a MODE_NOP entry if none exists,
                     // possibly enlarging the state table. Such points match no branch below, so a
                     // pending line or area stays open across them.
                     StateInfo actsi = getStateInfo(actstate);
                     if (actsi != null) {

                        // Modes: GRAPH extends the polyline, AREA opens or continues a state area,
                        // MARKER sets a vertical marker column without touching what is pending.
                        int actmode = actsi.drawMode;

                        // ----------------------------------- GRAPH --------------------------------------
                           if (actmode == MODE_GRAPH) {

                           // ---- end area mode because no area mode anymore -----
                              if (drawmode == MODE_AREA) {
                                 // draw last area
                                    _drawStateArea(lastx,actx-1,lastareastate);
                                 // remember quit of area mode
                                    drawmode = MODE_NOP;
                              }


                              // An invalid y breaks the line. With STAIR_LINE the last level is
                              // carried horizontally to the current x; with DIRECT_LINE only the
                              // last point is set as a dot. Nothing is pending afterwards.
                              int actypoint = plh.getY(idx);

                           // ---------- broken line -----------
                              if (actypoint == Integer.MIN_VALUE) {
                                 // complete open single-dot-line
                                 if (drawmode == MODE_GRAPH) {
                                    if (lineType == STAIR_LINE)
                                       _drawLine(lastx,lasty,actx,lasty);
                                    else
                                       _drawLine(lastx,lasty,lastx,lasty);
                                 }
                              // remember lost of pending line
                                 drawmode = MODE_NOP;
                              }
                              else {
                                 // A valid y either continues the pending line or, when nothing
                                 // was pending, becomes its start point.
                                 int acty = yPointToPosition(actypoint);

                              // --------- pending line -----------
                                 if (drawmode == MODE_GRAPH) {
                                    // draw line
                                    switch (lineType) {
                                      // Connects the previous point directly to this one.
                                      case DIRECT_LINE:
                                          _drawLine(lastx,lasty,actx,acty);
                                          break;
                                      // Holds the old level up to the new x, then steps
                                      // vertically. For example, from (10,50) to (20,30) this
                                      // draws row 50 from x 10 to 20, then column 20 from row 50
                                      // to 30.
                                      case STAIR_LINE:
                                         _drawLine(lastx,lasty,actx,lasty);
                                         if (lasty != acty)
                                            _drawLine(actx,lasty,actx,acty);
                                         break;
                                    }
                                 // update last coords
                                    lastx = actx;
                                    // The current point becomes the start of the next segment.
                                    lasty = acty;
                                 }
                              // ---------- no pending line ----------
                                 else {
                                 // remember pending line
                                    drawmode = MODE_GRAPH;
                                 // remember last coords
                                    lastx = actx;
                                    // The first valid point only starts a line; it reaches the
                                    // cache when a second point connects to it or when the line is
                                    // closed.
                                    lasty = acty;
                                 }
                              }
                           }
                        else {


                           // ----------------------------------- AREA --------------------------------------
                              if (actmode == MODE_AREA) {
                              // ---- end line mode because no line mode anymore -----
                                 if (drawmode == MODE_GRAPH) {
                                 // draw last single-dot-line
                                    if (lineType == STAIR_LINE)
                                       _drawLine(lastx,lasty,actx,lasty);
                                    else
                                       _drawLine(lastx,lasty,lastx,lasty);
                                 // remember quit of line mode
                                    drawmode = MODE_NOP;
                                 }
                              // ---- no action yet: end area because state not equal or later again -----
                                 else if (drawmode == MODE_AREA) {
                                    // A different area state closes the old area one column before
                                    // the current x, and a new area is opened at the current x.
                                    // The same state keeps the area open.
                                    if (lastareastate != actstate) {
                                     // draw last area
                                        _drawStateArea(lastx,actx-1,lastareastate);
                                     // remember quit of area mode
                                        drawmode = MODE_NOP;
                                    }
                                 }

                              // ---------- no pending ----------
                                 if (drawmode != MODE_AREA) {
                                 // remember pending
                                    drawmode = MODE_AREA;
                                 // remember start x of area
                                    lastareastate = actstate;
                                    // An area spans from this x up to the next point that ends it,
                                    // or up to the last point's x when the loop finishes.
                                    lastx = actx;
                                 }
                              }

                            // ----------------------------------- POINT --------------------------------------
                               else if (actmode == MODE_MARKER) {
                                  // draw marker
                                    _drawMarker(actx,actsi.markerColorIndex);
                               }

                           }
                        }

               // -------- end of main point-draw-loop --------
               }

            // --- complete open line or area ---
               if (drawmode == MODE_AREA) {
                  // After the loop, a pending area ends at the last processed x, inclusive. A
                  // pending line is closed in the same way as for a broken line.
                  _drawStateArea(lastx,actx,lastareastate);
               }
               else if (drawmode == MODE_GRAPH) {
                  if (lineType == STAIR_LINE)
                     _drawLine(lastx,lasty,actx,lasty);
                  else
                     _drawLine(lastx,lasty,lastx,lasty);
               }

            // ------ remember valid graph -------
               graphCalculated = true;
               // The flag is set only after a full pass, so draw reuses this cache until a setter,
               // variable or list change invalidates it.
               return true;
           }
         }


      /* ===========================
         _initCalcValues
           initializes all cached data for point-value to point-position conversion,
           to calc cached 'graphPositions[]' & 'graphDimensions[]'
           sets all attributes
           private !
         =========================== */
         private void _initCalcValues() {
            // --- init all value with invalid values ---
               xPointWidth = 0;
               // Zero widths mean no mapping. Every early return below leaves them at zero, and
               // recalcGraph then draws nothing.
               yPointHeight = 0;


            // --- -------------------------------------------------------------------------- ---
            // --- set all point-relevant values for x-calculation in point-relation-factor ---
            // --- these are the real limits of the point-list in pixels ---
            // ---
            // --- get conversion factor from point-value (point-list-value) to value
            // --- get current x-min-point
            // --- get current x-max-point
            double val2pixfactor = xRange / viewWidth;
            // val2pixfactor is value units per pixel. point2pixfactor divides it further by the
            // list's getCalcedValueAccelX(), which is used to turn pixel shifts into point units.
            double point2pixfactor = xRange / pointList.getCalcedValueAccelX() / viewWidth;
            int minp = pointList.getMinX();
            int maxp = pointList.getMaxX();
            // The list's extent in value units; the visible window is xCenter ± abshalfrange,
            // taken with the range's absolute value.
            double minv = pointList.pointToValueX(minp);
            double maxv = pointList.pointToValueX(maxp);
            // If the window does not overlap [minv, maxv], the data is off screen. For example,
            // data from 0 to 100 with center 120 and range 30 gives a window starting at 105, so
            // nothing is drawn.
            double abshalfrange = Math.abs(xRange / 2);
         // --- no range  ==> no display ---
            if (abshalfrange == 0)
               return;
         // --- xCenter is left out of value-range ==> no display ---
            if (xCenter + abshalfrange < minv)
               return;
         // --- xCenter is right out of value-range ==> no display ---
            if (xCenter - abshalfrange > maxv)
               return;

         // --- calc offset of first point to draw --
            double d = xCenter - abshalfrange;
            // First x in point units that the loop needs, clamped to the list minimum when the
            // window starts left of the data.
            xPointStart = (d < minv) ? minp : pointList.valueToPointX(d);

            // Default anchor: the center value maps to the middle column.
            xCenterPosition = viewWidth / 2;
            xCenterPoint = pointList.valueToPointX(xCenter);


            // --- if xCenter is left out of min-value ==> move drawing-center right ---
               if (xCenter < minv) {
                  // A center left of the data moves the anchor to the data edge and shifts the
                  // pixel position by the same distance. For example, minv 0, center -10, range
                  // 100 and width 200 give 0.5 per pixel, l = 20, and an anchor at column 120.
                  long l = Math.round( (minv - xCenter) / val2pixfactor);
                  xCenterPosition += l;
                  xCenterPoint += Math.round(l * point2pixfactor);
               }
            // --- if xCenter is right out of max-value ==> move drawing-center left ---
               else if (xCenter > maxv) {
                  // Mirror case: a center right of the data moves the anchor left by the pixel
                  // distance to maxv.
                  long l = Math.round( (xCenter - maxv) / val2pixfactor);
                  xCenterPosition -= l;
                  xCenterPoint -= Math.round(l * point2pixfactor);
               }
            // --- if xRange is plenty  ==> fill whole graph-view-width ---
               double maxsizev = pointList.getMaxWidthValue();
               // When the whole window fits within the list's maximum width value, the mapping is
               // the full range in points onto all view columns.
               if (2*abshalfrange <= maxsizev) {
                  xPointWidth = pointList.valueToPointWidth(xRange);
                  xDimensionWidth = viewWidth;
               }
            // --- ==> narrow possible dimension by using a dimension > 1 per point ---
               else {
                  // Otherwise the same pixel-per-point ratio comes from the maximum width value.
                  // For example, width 200, range 1000 and maximum 250 give 5 per pixel and 50
                  // columns. The result is at least 1 column.
                  xDimensionWidth = Math.round(maxsizev / Math.abs(val2pixfactor));
                  if (xDimensionWidth <= 0)
                     xDimensionWidth = 1;
                  xPointWidth = Math.round(xDimensionWidth * point2pixfactor);
               }




            // --- -------------------------------------------------------------------------- ---
            // --- set all point-relevant values for y-calculation in point-relation-factor ---
            // --- these are the real limits of the point-list in pixels ---
            // ---
            // --- get conversion factor from point-value (point-list-value) to value
            // --- get current y-min-point
            // --- get current y-max-point
            val2pixfactor = yRange / viewHeight;
            // The same procedure for y, using the list's y accelerator, extent and maximum height
            // value.
            point2pixfactor = yRange / pointList.getCalcedValueAccelY() / viewHeight;
            minp = pointList.getMinY();
            maxp = pointList.getMaxY();
            minv = pointList.pointToValueY(minp);
            maxv = pointList.pointToValueY(maxp);
            // As for x, a window that does not overlap the y data leaves yPointHeight at zero and
            // nothing is drawn.
            abshalfrange = Math.abs(yRange / 2);
         // --- no range  ==> no display ---
            if (abshalfrange == 0)
               return;
         // --- yCenter is below the value-range ==> no display ---
            if (yCenter + abshalfrange < minv)
               return;
         // --- yCenter is above the value-range ==> no display ---
            if (yCenter - abshalfrange > maxv)
               return;

            // The y anchor starts in the middle row and is shifted when the center lies outside
            // the data range.
            yCenterPosition = viewHeight / 2;
            yCenterPoint = pointList.valueToPointY(yCenter);


            // --- if yCenter is below min-value ==> shift drawing-center ---
               if (yCenter < minv) {
                  // The pixel offset has the same sign as for x: a center below the data moves the
                  // anchor toward higher row numbers.
                  long l = Math.round( (minv - yCenter) / val2pixfactor);
                  yCenterPosition += l;
                  yCenterPoint += Math.round(l * point2pixfactor);
               }
            // --- if yCenter is above max-value ==> shift drawing-center ---
               else if (yCenter > maxv) {
                  long l = Math.round( (yCenter - maxv) / val2pixfactor);
                  yCenterPosition -= l;
                  yCenterPoint -= Math.round(l * point2pixfactor);
               }

            // --- if yRange is plenty  ==> fill whole graph-view-height ---
               maxsizev = pointList.getMaxHeightValue();
               // As for x, the full range maps onto the view height only when it fits within the
               // list's maximum height value; otherwise the ratio is derived from that maximum,
               // with at least 1 row.
               if ((2*abshalfrange) <= maxsizev) {
                  yPointHeight = pointList.valueToPointHeight(yRange);
                  yDimensionHeight = viewHeight;
               }
            // --- ==> narrow possible dimension by using a dimension > 1 per point ---
               else {
                  yDimensionHeight = Math.round(maxsizev / Math.abs(val2pixfactor));
                  if (yDimensionHeight <= 0)
                     yDimensionHeight = 1;
                  yPointHeight = Math.round(yDimensionHeight * point2pixfactor);
               }
         }


      /* ===========================
         _xPointToPosition
           calculates drawing-position of given point
           by using the precalculated conversion-data
         =========================== */
         private int xPointToPosition(int aValue) {
            // Scales the point offset from the anchor to pixels in long arithmetic, then rounds to
            // nearest. Half the divisor is added in the direction of the quotient's sign. For
            // example, l = 7 and width 2 give (7+1)/2 = 4, and l = -7 gives (-7-1)/2 = -4, so
            // halves round away from zero for either sign of the width.
            long l = (aValue - xCenterPoint) * xDimensionWidth;
            int ret;
            if ((l > 0) == (xPointWidth >= 0))
               ret = xCenterPosition + (int) ((l + (xPointWidth >> 1)) / xPointWidth);
            else
               ret = xCenterPosition + (int) ((l - (xPointWidth >> 1)) / xPointWidth);

            return ret;
         }


      /* ===========================
         _yPointToPosition
           calculates drawing-position of given point
           by using the precalculated conversion-data
         =========================== */
         private int yPointToPosition(int aValue) {
            // Same rounding as for x, using the y anchor and the y ratio.
            long l = (aValue - yCenterPoint) * yDimensionHeight;
            int ret;
            if ((l > 0) == (yPointHeight >= 0))
               ret = yCenterPosition + (int) ((l + (yPointHeight >> 1)) / yPointHeight);
            else
               ret = yCenterPosition + (int) ((l - (yPointHeight >> 1)) / yPointHeight);

            return ret;
         }


      /* ===========================
         _clearGraph
           clears the whole graph-cache
         =========================== */
         private void _clearGraph() {
            // Zero position and zero dimension mark an empty column; draw skips it and the line
            // helpers start a new span there.
            for (int i=0;i<viewWidth;i++) {
               graphPositions[i] = 0;
               graphDimensions[i] = 0;
            }
         }


      /* ===========================
         _drawMarker
           draws a single marker - x-position only
           because a marker is a vertical standing line
         =========================== */
         private void _drawMarker(int x0,int aMarkerColorIndex) {
           // Markers outside the view are dropped. Inside, the column is set to the marker code
           // with the color index as its dimension, replacing any line or area there.
           if (x0 < 0 || x0 >= viewWidth)
              return;
           graphPositions[x0] = -10;
           graphDimensions[x0] = aMarkerColorIndex;
         }


      /* ===========================
         _drawStateArea
           draws a colored area between the given x-values
           with the color assigned to the given state 'aState'
         =========================== */
         private void _drawStateArea(int x0,int x1,int aState) {
            // The x range is clipped to the view; a range fully outside it, or a reversed one,
            // changes nothing.
            if (x0 < 0)
               x0 = 0;
            if (x0 >= viewWidth)
               return;
            if (x1 >= viewWidth)
               x1 = viewWidth-1;
            if (x1 < 0 || x0 > x1)
               return;

          // --- mark as area ---
            for (int i=x0;i<=x1;i++) {
               // Marker columns, position -10 or less, are kept; empty, line and area columns
               // become area columns of this state.
               if (graphPositions[i] > -10) {
                  graphPositions[i] = -2;
                  graphDimensions[i] = aState;
               }
            }
         }


      /* ===========================
         _drawLine
           draws a line
         =========================== */
         private void _drawLine(int x0,int y0,int x1,int y1) {

         // === easy one: vertical line ===
            if (x0 == x1) {
               // Vertical and horizontal segments go straight to the span helpers; all other
               // segments are drawn through per-pixel runs.
               _drawVLine(x0,y0,y1);
               return;
            }
         // === easy one: horizontal line ===
            if (y0 == y1) {
               _drawHLine(x0,y0,x1);
               return;
            }
         // ==== shuffle always left to right ===
            if (x0 > x1) {
               // Swapping both ends makes x increase, so every slope case only has to handle y
               // going up or down.
               int i = x0;
               x0 = x1;
               x1 = i;
               i = y0;
               y0 = y1;
               y1 = i;
            }

            // dx and dy count pixels including both ends; dy carries the direction's sign. For
            // example, (0,0) to (4,2) gives dx 5 and dy 3, and (0,3) to (3,0) gives dy -4.
            int dx = x1 - x0 +1;
            int dy;

         // ---- dy must be minimal 2 bigger for correct direction of draw-algorithm ---
            if (y0 <= y1)
               dy = y1 - y0 +1;
            else
               dy = y1 - y0 -1;

            // Equal pixel counts mean a diagonal of exactly one pixel per column. Otherwise the
            // steep case, with more rows than columns, uses vertical runs per column, and the flat
            // case uses horizontal runs per row.
            if (dx == -dy || dx == dy) {
               _draw45Line(x0,y0,dy);
            }
            else if (dy > 0) {

               // schnittpunktmethode

               if (dx < dy)       // steile gerade nach aufwaerts rechts
                  _drawHighLine(x0,y0,dx,dy);
               else
                  _drawLowLine(x0,y0,dx,dy);
            }
            else {
               if (dx < -dy)      // steile gerade nach unten rechts
                  _drawHighLine(x0,y0,dx,dy);
               else
                  _drawLowLine(x0,y0,dx,dy);
            }
         }

      /* ===========================
         _draw45Line
           zeichnet gerade mit 45 Grad
         =========================== */
         private void _draw45Line(int x0,int y0,int dy) {

            // dy counts pixels including both ends, so a diagonal from (0,0) to (3,3) sets 4
            // points.
            if (dy > 0) {
               for (int i=0; i<dy; i++) {
                  _drawPoint(x0+i,y0+i);
               }
            }
            else if (dy < 0) {
               dy = -dy;
               for (int i=0; i<dy; i++) {
                  _drawPoint(x0+i,y0-i);
               }
            }
         }


      /* ===========================
         _drawLowLine
           zeichnet n 1 nach dx pixeln
         =========================== */
         private void _drawLowLine(int aX,int aY,int aDx,int aDy) {
            // yinc carries the direction, so the run computation below only deals with positive
            // counts.
            int yinc;
            if (aDy < 0) {
               aDy = -aDy;
               yinc = -1;
            }
            else
               yinc = 1;

            int x0 = aX;
            int y0 = aY;
            int dx = aDx;
            int dy = aDy;
            int lastx = x0 + dx - 1;
            // Each of the dy rows gets a horizontal run of len1+1 or len2+1 pixels. remcnt starts
            // at half a row plus the remainder and adds rem per row, so the longer runs are spread
            // evenly.
            int len1 = dx / dy - 1;
            int len2 = len1 + 1;
            int rem = dx % dy;
            if (rem == 0)
               len2 = len1;
            // Trace for dx 5 and dy 3: len1 0, len2 1, rem 2, remcnt 3. Row 0 covers x 0..1 and
            // row 1 covers x 2. The last row, drawn after the loop, covers x 3..4.
            int remcnt = dy/2 + rem;
            int x1 = x0;
            int ycnt = dy;

            for(;;)
            {
               // The loop stops one row early; the last run is drawn after the loop up to lastx,
               // so the line ends exactly on its last column.
               if (ycnt <= 1)
                  break;

               if (remcnt >= dy) {
                  remcnt -= dy;
                  x1 = x0 + len2;
               }
               else
                  x1 = x0 + len1;
               _drawHLine(x0,y0,x1);
               remcnt += rem;
               ycnt --;
               y0 += yinc;
               x0 = x1 + 1;

               // Diagnostic only: a run went past the line's last column. The loop still
               // continues.
               if (lastx < x0) {
                  Logger.info("LineDraw-ERROR: (" + aX + "," + aY + "," + aDx + "," +aDy + ") len1="+ len1 + " len2=" + len2 +" rem=" + rem);
               }
            }

            if (x0 <= lastx)
               _drawHLine(x0,y0,lastx);
         }
      /* ===========================
         _drawHighLine
           zeichnet dy=n nach 1 pixeln
         =========================== */
         private void _drawHighLine(int x0,int y0,int dx,int dy) {
            // neg selects the upward branch; from here on dy is a positive pixel count and each
            // column gets a vertical run of len1+1 or len2+1 rows.
            boolean neg;
            if (dy < 0) {
               dy = -dy;
               neg = true;
            }
            else
               neg = false;

            // x1 is used as the run's end row, not as a column.
            int len2 = dy / dx;
            int len1 = len2 - 1;
            int x1;
            int lastx = x0 + dx - 1;
            int rem = dy % dx;
            // Trace for dx 3, dy 5 going down the rows: len2 1, len1 0, rem 2, remcnt 3. Column 0
            // gets row 0, column 1 rows 1..2, and the last column rows 3..4.
            int remcnt = dx/2 + rem;

            if (neg) {
               int lasty = y0 - dy + 1;
               // Rows decrease in this branch, so each run ends len rows above its start, and the
               // next run starts one row above that.
               for (x1 = y0; x0 < lastx;x0++) {
                  if (remcnt >= dx) {
                     remcnt -= dx;
                     x1 = y0 - len2;
                  }
                  else
                     x1 = y0 - len1;
                  _drawVLine(x0,y0,x1);

                  remcnt += rem;
                  y0 = x1 - 1;
               }

               // The last column runs to lasty, so the line ends on its exact end row.
               if (x0 <= lastx)
                  _drawVLine(x0,y0,lasty);
            }
            else {
               // Rows increase in this branch; the last column again runs to the exact end row.
               int lasty = y0 + dy - 1;
               for (x1 = y0; x0 < lastx;x0++) {
                  if (remcnt > dx) {
                     remcnt -= dx;
                     x1 = y0 + len2;
                  }
                  else
                     x1 = y0 + len1;
                  _drawVLine(x0,y0,x1);

                  remcnt += rem;
                  y0 = x1 + 1;
               }

               if (x0 <= lastx)
                  _drawVLine(x0,y0,lasty);
            }

         }


      /* ===========================
         _drawHLine
           horizontale linie
         =========================== */
         private void _drawHLine(int x0,int y0,int x1) {
            // Single pixels go through _drawPoint, which also checks the row. Longer runs are
            // clipped to the view columns here, and each pixel's row is then checked in
            // _drawPoint.
            if (x0 == x1) {
               _drawPoint(x0,y0);
               return;
            }
            // --- shuffle left to right ---
               if (x0 > x1) {
                  int i = x0;
                  x0 = x1;
                  x1 = i;
               }
            if (x0 >= viewWidth)
               return;
            if (x0 < 0)
               x0 = 0;
            if (x0 >= viewWidth)
               return;
            // Clipping the right end keeps the loop inside the cache arrays.
            if (x1 >= viewWidth)
               x1 = viewWidth-1;
            for (int i=x0;i<=x1;i++)
               _drawPoint(i,y0);
         }


      /* ===========================
         _drawVLine
           vertikale linie
         =========================== */
         private void _drawVLine(int x0,int y0,int y1) {
            // Columns outside the view and marker columns are never changed, so markers stay
            // visible over lines.
            if (y0 == y1) {
               _drawPoint(x0,y0);
               return;
            }
            // --- dont write when x0 is marker-position ---
               if (x0 < 0 || x0 >= viewWidth || graphPositions[x0] <= -10)
                  return;
            // --- shuffle above to under ---
               if (y0 > y1) {
                  // Sorting the ends and clamping them to the view rows keeps the stored span
                  // inside 0..viewHeight-1.
                  int i = y0;
                  y0 = y1;
                  y1 = i;
               }
            if (y0 < 0)
               y0 = 0;
            if (y1 >= viewHeight)
               y1 = viewHeight-1;
            if (y0 > y1)
               return;


            // A column holds only one contiguous span. An empty column takes the new span as it
            // is; otherwise the span is extended to cover both. For example, rows 10..14 plus
            // 20..22 become rows 10..22, a height of 13.
            int bottom = graphDimensions[x0];
            if (bottom <= 0) {
               graphPositions[x0] = y0;
               graphDimensions[x0] = y1 - y0 + 1;
               return;
            }
            int top = graphPositions[x0];
            bottom += top - 1;
            boolean changed = false;

            if (y0 < top) {
               top = y0;
               changed = true;
            }
            else {
               if (y0 > bottom) {
                  bottom = y0;
                  changed = true;
               }
            }
            if (y1 < top) {
               top = y1;
               changed = true;
            }
            else {
               if (y1 > bottom) {
                  bottom = y1;
                  changed = true;
               }
            }

            // A new span that lies inside the stored one leaves the column unchanged.
            if (!changed)
               return;
            graphPositions[x0] = top;
            graphDimensions[x0] = bottom - top + 1;
         }


      /* ===========================
         _drawPoint
           einen einzelnen punkt
         =========================== */
        private void _drawPoint(int x0,int y0) {
           // Points outside the view or on a marker column are ignored.
           if (x0 < 0 || x0 >= viewWidth || y0 < 0 || y0 >= viewHeight || graphPositions[x0] <= -10)
              return;

           // An empty column becomes a one-row span at y0. The merge below then finds nothing to
           // change and returns.
           int bottom = graphDimensions[x0];
           if (bottom <= 0) {
              graphPositions[x0] = y0;
              graphDimensions[x0] = 1;
           }
           int top = graphPositions[x0];
           bottom += top - 1;
           boolean changed = false;

           // Otherwise the stored span grows just enough to include y0, filling any rows in
           // between.
           if (y0 < top) {
              top = y0;
              changed = true;
           }
           else {
              if (y0 > bottom) {
                 bottom = y0;
                 changed = true;
              }
           }

           if (!changed)
              return;
            graphPositions[x0] = top;
            graphDimensions[x0] = bottom - top + 1;
         }


      //=====================================================
      // state-informations
      //=====================================================

      /* ===========================
         StateInfo
             holds informations about a real state
             e.g. if the graph or marker is to draw for this state
               the drawMode-values
         =========================== */
         static final class StateInfo {
            /**
             * Default entry for an unconfigured state: it draws nothing, has no pixmap and no
             * marker color. getStateInfo creates such entries on demand.
             */
            int drawMode = MODE_NOP;
            Pixmap areaPixmap = null;
            int markerColorIndex = -1;
         }

      /* Cfg-list of colors-information for a state */
        private int stateMin = -10;
        private int stateMax = 10;
        private StateInfo[] stateInfos = null;

     /* ===========================
        getStateInfo
          prepares the array or array-field for the given state.
          If necessary and allowed it extends the array or prepares
            an array-element [to get a color-information for the given state]
            for further operation.

          This method is internal and returns null only on illegal
            state-values (the array would be too big otherwise)
     =========================== */
        private StateInfo getStateInfo(int aState) {
           /* ----- resize array for state-diapason ----- */
           if (aState < stateMin) {
              // States below -1000 are rejected. Growing to the left allocates stateMax - aState +
              // 1 slots and copies the old entries. For example, state -15 with the range -10..10
              // gives 26 slots, with old entries starting at slot 5.
              if (aState < -1000)
                 return null;
              StateInfo sis[] = new StateInfo[stateMax-aState+1];
              if (stateInfos != null)
                 System.arraycopy(stateInfos,0,sis,stateMin - aState,stateInfos.length);

              stateMin = aState;
              stateInfos = sis;

           }
           else if (aState > stateMax) {
              // States above 1000 are rejected. Growing to the right keeps the old entries at the
              // front and adds slots up to aState.
              if (aState > 1000)
                 return null;
              StateInfo sis[] = new StateInfo[aState-stateMin+1];
              if (stateInfos != null)
                 System.arraycopy(stateInfos,0,sis,0,stateInfos.length);

              stateMax = aState;
              stateInfos = sis;
           }
           else if (stateInfos == null) {
              // The first call inside the default range allocates the 21-slot table.
              stateInfos = new StateInfo[stateMax-stateMin+1];
           }

           /* ----- prepare structure for current state ----- */
           int idx = aState-stateMin;
           // The entry is created here if missing, so callers always get a writable entry unless
           // the state was rejected.
           if (stateInfos[idx] == null)
              stateInfos[idx] = new StateInfo();
           return stateInfos[idx];
        }

       /* ===========================
          setStateAsNop,
               setStateAsGraph,
               setStateAsMarker,
               setStateAsArea
                initialization-methods called on startup
             here just set the draw-information of the state
         =========================== */
            public void setStateAsNop(int aState) {
               // --- get array-position for state ---
               StateInfo si = getStateInfo(aState);
               // A rejected state is only logged; its points then match no branch in recalcGraph.
               if (si == null) {
                  Logger.info("Illegal state: " + aState + " in PolyLine definition of state as nop");
                  return;
               }

               // Each setStateAs method sets all three fields, so a redefinition leaves nothing
               // from the previous mode. None of them invalidates the cache, so they take effect
               // at the next recalculation.
               si.drawMode = MODE_NOP;
               si.markerColorIndex = -1;
               si.areaPixmap = null;
            }

            public void setStateAsGraph(int aState) {
               // --- get array-position for state ---
               StateInfo si = getStateInfo(aState);
               if (si == null) {
                  Logger.info("Illegal state: '" + aState + "' in PolyLine definition of state as graph");
                  return;
               }

               // Points in this state form the polyline, drawn according to lineType.
               si.drawMode = MODE_GRAPH;
               si.markerColorIndex = -1;
               si.areaPixmap = null;
            }

            public void setStateAsMarker(int aState,int aMarkerColorIndex) {
               // --- get array-position for state ---
               StateInfo si = getStateInfo(aState);
               if (si == null) {
                  Logger.info("Illegal state: " + aState + " in PolyLine definition of state as marker");
                  return;
               }

               // The marker color index is stored in the cache column's dimension and used by draw
               // to fill the full view height.
               si.drawMode = MODE_MARKER;
               si.markerColorIndex = aMarkerColorIndex;
               si.areaPixmap = null;
            }

            public void setStateAsArea(int aState,Pixmap anAreaPixmap) {
               // --- get array-position for state ---
               StateInfo si = getStateInfo(aState);
               if (si == null) {
                  Logger.info("Illegal state: " + aState + " in PolyLine definition of state as area");
                  return;
               }

               // The pixmap is used by drawStatePixmap for every run of area columns in this
               // state; a null pixmap leaves those columns blank.
               si.drawMode = MODE_AREA;
               si.markerColorIndex = -1;
               si.areaPixmap = anAreaPixmap;
            }

}
