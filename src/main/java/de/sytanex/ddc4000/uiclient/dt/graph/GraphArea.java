/*
 * Plots the points of a PointList as small pixmaps inside a view inset by margins, mapping the
 * list's integer point coordinates to pixels through a center and range per axis. Center and range
 * come from bound Variables, explicit setters or the list's own defaults, and any change clears
 * graphCalculated so that the next draw recomputes the pixel positions lazily through recalcPoints
 * and _initCalcValues. A press near a plotted point writes that point's values and state into
 * variables and runs the action block. A press elsewhere zooms in by writing a new center and a
 * smaller range into the bound variables, which come back through valueChanged. setActivated must
 * run before drawing or pressing, since it binds the variables, registers the listeners and fixes
 * the view size.
 */
package de.sytanex.ddc4000.uiclient.dt.graph;

import de.tellara.kup.util.CapacityExceedsException;
import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Component;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.Screen;
import de.sytanex.ddc4000.uiclient.dt.action.Action;
import de.sytanex.ddc4000.uiclient.dt.action.ActionBlock;
import de.sytanex.ddc4000.uiclient.dt.image.Pixmap;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;
import de.sytanex.ddc4000.uiclient.util.Logger;

public final class GraphArea extends Component implements Variable.ChangeListener, PointList.ChangeListener {
    /**
     * Upper bound on points plotted at once; if more than this many fall inside the view,
     * recalcPoints shows none of them.
     */
    public static final int MAX_POINTS_PER_GRAPHAREA = 10;
    public static final int MAX_POINTPIXMAPS_PER_GRAPHAREA = 10;

    /**
     * Run when a plotted point is pressed; see exec.
     */
    private ActionBlock actions;
    private String pointListName;
    private PointList pointList;
    
    private String xCenterVariableName;
    private String xRangeVariableName;
    private Variable xCenterVariable;
    private Variable xRangeVariable;
    /**
     * NaN marks "not set", so setActivated fills these four values from the point list only when
     * no explicit value was given before.
     */
    private double xCenter=Double.NaN;
    private double xRange=Double.NaN;
    private double xMinRange;
    private String yCenterVariableName;
    private String yRangeVariableName;
    private Variable yCenterVariable;
    private Variable yRangeVariable;
    private double yCenter=Double.NaN;
    private double yRange=Double.NaN;
    private double yMinRange;
    /**
     * Zoom step in percent: each zoom press divides the range by (zoom+100)/100, so the default 25
     * turns a range of 100 into 80; zero or less turns zooming off for that axis.
     */
    private int xZoom=25;
    private int yZoom=25;
    private String xPointVariableName;
    private Variable xPointVariable;
    private String yPointVariableName;
    private Variable yPointVariable;
    private String stateVariableName;
    private Variable stateVariable;
    
    private int leftMargin;
    private int rightMargin;
    private int topMargin;
    private int bottomMargin;
    /**
     * Serves both as the hit radius for presses and as the minimum pixel spacing between plotted
     * points; zero or less means no points are plotted at all.
     */
    private int minDistance; // min distance for pointhits
    private Pixmap dfltPointPixmap;
    /**
     * Parallel to pointPixmapStates: slot i holds the pixmap for state pointPixmapStates[i]; slots
     * fill from index 0 without gaps, and getPixmapByState relies on that.
     */
    private Pixmap[] statePointPixmaps = new Pixmap[MAX_POINTPIXMAPS_PER_GRAPHAREA];
    private int[] pointPixmapStates = new int[MAX_POINTPIXMAPS_PER_GRAPHAREA];
    
    // punkte fuer die pixelwerte
    private boolean pointsAvailable; // sind punkte in der liste
    /**
     * Only the first pointCount entries of the per-point arrays below are valid; recalcPoints
     * rewrites them.
     */
    private int pointCount; // anzahl elemente in den punkte-/pixel-listen
    private int xPoints[] = new int[MAX_POINTS_PER_GRAPHAREA]; // x-knoten
    private int yPoints[] = new int[MAX_POINTS_PER_GRAPHAREA]; // y-knoten
    private int states[] = new int[MAX_POINTS_PER_GRAPHAREA]; // zustaende der knoten
    private int xPositions[] = new int[MAX_POINTS_PER_GRAPHAREA]; // pixel fuer x-knoten
    private int yPositions[] = new int[MAX_POINTS_PER_GRAPHAREA]; // pixel fuer y-knoten
    private Pixmap pointPixmaps[] = new Pixmap[MAX_POINTS_PER_GRAPHAREA]; // pixmaps der punkte

    // temporaere variablen zum zeichnen des graphs
    private boolean graphCalculated; // punkte sind berechnet
    
    // Hilfsvariablen zum Berechnen
    private int viewWidth; // breite vom graph
    /**
     * Size of the plotting area after the margins are taken off; set once in setActivated.
     */
    private int viewHeight; // hoehe vom graph
    private int xCenterPosition; // pixel-position des mittelpunkts
    private int yCenterPosition; // pixel-position des mittelpunkts
    /**
     * First point-system x value at or right of the left edge of the visible range, used as the
     * start of the scan in recalcPoints.
     */
    private int xPointStart;
    /**
     * Point-system coordinate drawn at xCenterPosition; together with xPointWidth and
     * xDimensionWidth it defines the linear point-to-pixel mapping.
     */
    private long xCenterPoint;
    /**
     * xPointWidth points span xDimensionWidth pixels; both branches in _initCalcValues keep this
     * ratio equal to the scale of the visible range.
     */
    private long xPointWidth; // breite im point-system
    private long xDimensionWidth; // breite in pixeln
    private long yCenterPoint;
    private long yPointHeight; // hoehe im point-system
    private long yDimensionHeight; // hoehe in pixeln

    /**
     * The action block is created here and only filled through addAction.
     */
    public GraphArea(Center aCenter, Dialog aDialog) {
        super(aCenter, aDialog);
        actions = new ActionBlock(aCenter);
    }

    /**
     * Drops references after the superclass has disposed itself; the component is not meant to be
     * used afterwards.
     */
    @Override
    public void dispose() {
        super.dispose();
        pointList = null;
        actions = null;
        pointPixmaps = null;
        statePointPixmaps = null;
    }

    public void addAction(Action anAction) {
        actions.addAction(anAction);
    }
    
    public void setPointList(PointList aPointList) {
        pointList = aPointList;
    }
    
    public void setLeftMargin(int aMargin) {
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
    
    /**
     * NaN and unchanged values are ignored; while inactive the value is only stored, and
     * activation later keeps it instead of the list default. The other three center/range setters
     * work the same way.
     */
    public void setXCenter(double aValue) {
        if (Double.isNaN(aValue) || xCenter==aValue) return;
        xCenter = aValue;
        if (!activated) return;
        graphCalculated = false;
        redraw();
    }

    public void setXRange(double aValue) {
        if (Double.isNaN(aValue) || xRange==aValue) return;
        xRange = aValue;
        if (!activated) return;
        graphCalculated = false;
        redraw();
    }
    
    public void setXMinRange(double aValue) {
        xMinRange = aValue;
    }

    public void setYCenter(double aValue) {
        if (Double.isNaN(aValue) || yCenter==aValue) return;
        yCenter = aValue;
        if (!activated) return;
        graphCalculated = false;
        redraw();
    }

    public void setYRange(double aValue) {
        if (Double.isNaN(aValue) || yRange==aValue) return;
        yRange = aValue;
        if (!activated) return;
        graphCalculated = false;
        redraw();
    }
    
    public void setYMinRange(double aValue) {
        yMinRange = aValue;
    }

    public void setXCenterVariableName(String aCenterVariableName) {
        xCenterVariableName = aCenterVariableName;
    }
    
    public void setXRangeVariableName(String aRangeVariableName) {
        xRangeVariableName = aRangeVariableName;
    }
    
    public void setYCenterVariableName(String aCenterVariableName) {
        yCenterVariableName = aCenterVariableName;
    }
    
    public void setYRangeVariableName(String aRangeVariableName) {
        yRangeVariableName = aRangeVariableName;
    }
    
    public void setMinDistance(int aMinDistance) {
        minDistance = aMinDistance;
    }
    
    public void setXZoom(int aZoom) {
        xZoom = aZoom;
    }

    public void setYZoom(int aZoom) {
        yZoom = aZoom;
    }

    public void setDfltPointPixmap(Pixmap aPixmap) {
        dfltPointPixmap = aPixmap;
    }
    
    /**
     * Replaces the pixmap of a state that is already registered or takes the first free slot;
     * because slots fill without gaps, any existing entry for the state is met before the first
     * empty slot. An eleventh distinct state throws CapacityExceedsException.
     */
    public void setStatePointPixmap(int aState, Pixmap aPixmap) {
        if (aPixmap==null) throw new IllegalArgumentException("pixmap not set");
        for (int i=0; i<MAX_POINTPIXMAPS_PER_GRAPHAREA; i++) {
            if (statePointPixmaps[i]==null || pointPixmapStates[i]==aState) {
                pointPixmapStates[i] = aState;
                statePointPixmaps[i] = aPixmap;
                return;
            }
        }
        throw new CapacityExceedsException("too many state-pixmaps in GraphArea");
    }
    
    public void setXPointVariableName(String aVariableName) {
        xPointVariableName = aVariableName;
    }

    public void setYPointVariableName(String aVariableName) {
        yPointVariableName = aVariableName;
    }

    public void setStateVariableName(String aVariableName) {
        stateVariableName = aVariableName;
    }

    /**
     * Activation binds variables and listeners and computes the view geometry; deactivation, or
     * any RuntimeException during activation, falls through to the unbinding code, and the
     * exception is rethrown after the component is switched off again.
     */
    @Override
    public final void setActivated(boolean aActivated) {
        if (activated == aActivated) return;
        RuntimeException re = null;
        if (aActivated) {
            if (dialog == null) throw new IllegalStateException("dialog not set");
            // The superclass is switched on first, so a failure below still goes through the
            // cleanup path, which calls super.setActivated(false).
            super.setActivated(true);
            try {
                if (pointList!=null) {
                    pointList.addChangeListener(this);
                    // Names and values not set on this component fall back to those of the point
                    // list; explicitly set ones are kept.
                    if (xCenterVariableName==null) xCenterVariableName = pointList.getXCenterVariableName();
                    if (xRangeVariableName==null) xRangeVariableName = pointList.getXRangeVariableName();
                    if (yCenterVariableName==null) yCenterVariableName = pointList.getYCenterVariableName();
                    if (yRangeVariableName==null) yRangeVariableName = pointList.getYRangeVariableName();
                    if (Double.isNaN(xCenter)) xCenter = pointList.getXCenter();
                    if (Double.isNaN(xRange)) xRange = pointList.getXRange();
                    if (Double.isNaN(yCenter)) yCenter = pointList.getYCenter();
                    if (Double.isNaN(yRange)) yRange = pointList.getYRange();
                }
                // A missing variable only logs a warning and leaves the field null, so that axis
                // then keeps its stored value and cannot be changed by zooming.
                if (xCenterVariableName!=null) {
                    xCenterVariable = dialog.getVariable(xCenterVariableName,false);
                    if (xCenterVariable==null) Logger.warning("X-Center-variable '"+xCenterVariableName+"' in graph not found");
                    else xCenterVariable.addChangeListener(this);
                }
                if (xRangeVariableName!=null) {
                    xRangeVariable = dialog.getVariable(xRangeVariableName, false);
                    if (xRangeVariable==null) Logger.warning("X-Range-variable '"+xRangeVariableName+"' in graph not found");
                    else xRangeVariable.addChangeListener(this);
                }
                if (yCenterVariableName!=null) {
                    yCenterVariable = dialog.getVariable(yCenterVariableName,false);
                    if (yCenterVariable==null) Logger.warning("Y-Center-variable '"+yCenterVariableName+"' in graph not found");
                    else yCenterVariable.addChangeListener(this);
                }
                if (yRangeVariableName!=null) {
                    yRangeVariable = dialog.getVariable(yRangeVariableName,false);
                    if (yRangeVariable==null) Logger.warning("Y-Range-variable '"+yRangeVariableName+"' in graph not found");
                    else yRangeVariable.addChangeListener(this);
                }
                // The point and state variables are only written on a point hit, so no change
                // listener is registered on them.
                if (xPointVariableName!=null) {
                    xPointVariable = dialog.getVariable(xPointVariableName,false);
                    if (xPointVariable==null) Logger.warning("X-Point-variable '"+xPointVariableName+"' in graph not found");
                }
                if (yPointVariableName!=null) {
                    yPointVariable = dialog.getVariable(yPointVariableName,false);
                    if (yPointVariable==null) Logger.warning("Y-Point-variable '"+yPointVariableName+"' in graph not found");
                }
                if (stateVariableName!=null) {
                    stateVariable = dialog.getVariable(stateVariableName,false);
                    if (stateVariable==null) Logger.warning("State-variable '"+stateVariableName+"' in graph not found");
                }
                graphCalculated = false;
                // Margins, width and height are read only here, so later changes take effect only
                // after the component is deactivated and activated again.
                viewWidth = width-leftMargin-rightMargin;
                viewHeight = height-topMargin-bottomMargin;
                xCenterPosition = viewWidth / 2;
                yCenterPosition = viewHeight / 2;
                return;
            }
            catch (RuntimeException exc) {re=exc;}
        }
        // Shared by deactivation and failed activation; each listener is removed only where it was
        // actually registered.
        if (xCenterVariable!=null) {xCenterVariable.removeChangeListener(this);xCenterVariable=null;}
        if (xRangeVariable!=null) {xRangeVariable.removeChangeListener(this);xRangeVariable=null;}
        if (yCenterVariable!=null) {yCenterVariable.removeChangeListener(this);yCenterVariable=null;}
        if (yRangeVariable!=null) {yRangeVariable.removeChangeListener(this);yRangeVariable=null;}
        if (pointList!=null) {pointList.removeChangeListener(this);}
        xPointVariable = null;
        yPointVariable = null;
        stateVariable = null;
        super.setActivated(false);
        // Rethrows the activation failure after cleanup, leaving the component inactive.
        if (re!=null) throw re;
    }

    /**
     * Recomputes pixel positions lazily and draws each point's pixmap centered on its pixel,
     * clipped to the inner view.
     */
    @Override
    public final void draw(Screen aScreen, int aParentX, int aParentY) {
        // Nothing is drawn if inactive or if the component lies outside the screen's clip.
        if (!activated || !aScreen.isInClip(aParentX,aParentY,this)) return;
        super.draw(aScreen, aParentX, aParentY);

        // punkte auf pixel rechnen, wenn notwendig
        if (!graphCalculated && !recalcPoints()) return;

        // graph zeichnen
        if (pointsAvailable && pointCount>0) {
            // Moves the origin to the top-left corner of the view inside the margins, which is
            // where the positions in xPositions and yPositions are measured from.
            aParentX+=x+leftMargin;
            aParentY+=y+topMargin;
            // The previous clip is packed into a long and restored afterwards so that pixmaps
            // overlapping the view border are cut at it.
            long oldclip = aScreen.clipClip(aParentX, aParentY, viewWidth, viewHeight);
            for (int i=0; i<pointCount; i++) {
                // Half the pixmap size is subtracted to center it: a 9-pixel-wide pixmap at
                // position 50 starts at 46.
                pointPixmaps[i].draw(aScreen,aParentX+xPositions[i]-(pointPixmaps[i].getWidth()>>1),aParentY+yPositions[i]-(pointPixmaps[i].getHeight()>>1));
            }
            aScreen.setClip(oldclip);
        }
    }
    
    /**
     * Hit-tests the nearest plotted point first; if none lies within minDistance, the press is
     * used for zooming instead.
     */
    @Override
    public boolean onPressed(final int aXPosition, final int aYPosition) {
        int x = aXPosition - (this.x + leftMargin);
        int y = aYPosition - (this.y + topMargin);
        
        // Coordinates are made relative to the view; presses on the margins or before the first
        // successful calculation are ignored, and a calculated graph also implies that pointList
        // is set.
        if (!activated || !graphCalculated || x<0 || y<0 || x>=viewWidth || y>=viewHeight) return false;
        if (pointsAvailable) {
            // checking if a point is hit by the press
            int minidx = -1;
            // Linear scan over squared distances, so no square root is needed; ties keep the lower
            // index.
            int mindiff2 = Integer.MAX_VALUE;
            for (int i=0; i<pointCount; i++) {
                int diffx = x-xPositions[i];
                int diffy = y-yPositions[i];
                int diff2 = diffx*diffx+diffy*diffy;
                if (diff2<mindiff2) {
                    mindiff2 = diff2;
                    minidx = i;
                }
            }
            // A hit needs the squared distance within minDistance squared; with minDistance 5, an
            // offset of (3,4) gives 25 and still counts.
            if (minidx>=0 && mindiff2<=minDistance*minDistance) {
                // Point coordinates are converted back to values through the list before they are
                // written.
                if (xPointVariable!=null) xPointVariable.setValue(pointList.pointToValueX(xPoints[minidx]));
                if (yPointVariable!=null) yPointVariable.setValue(pointList.pointToValueY(yPoints[minidx]));
                if (stateVariable!=null) stateVariable.setValue(states[minidx]);
                exec(xPositions[minidx], yPositions[minidx]);
                return true;
            }
        }
        
        // Stays false only if both zoom factors are zero or less; it is still true when no
        // variables are bound and nothing changes.
        boolean zoomed = false;
        
        // Zoom
        if (xZoom>0) {
            // Zooming writes only to the variables; the local center and range change when the
            // variables report back through valueChanged.
            zoomed = true;
            if (xCenterVariable!=null) {
                // The new center is the value under the pressed pixel, so the graph re-centers on
                // where the user pressed.
                double d = pointList.pointToValueX(xPositionToPoint(x));
                if (this.xCenter!=d) xCenterVariable.setValue(d);
            }
            if (xRangeVariable!=null) {
                // With xRange 100 and xZoom 25 this gives 100*100/125 = 80.
                double d = xRange*100/(xZoom+100);
                // Clamps the magnitude to the minimum range while keeping the sign: for a positive
                // range 8 with minimum 10 the result is 10; for a negative range -8 with minimum
                // -10 it becomes -10.
                if (d<0) {if (d>xMinRange) d=xMinRange;}
                else     {if (d<xMinRange) d=xMinRange;}
                // Writes only when the range really changes, which avoids needless change events
                // once the minimum is reached.
                if (xRange!=d) xRangeVariable.setValue(d);
            }
        }
        if (yZoom>0) {
            zoomed = true;
            if (yCenterVariable!=null) {
                double d = pointList.pointToValueY(yPositionToPoint(y));
                if (this.yCenter!=d) yCenterVariable.setValue(d);
            }
            if (yRangeVariable!=null) {
                double d = yRange*100/(yZoom+100);
                if (d<0) {if (d>yMinRange) d=yMinRange;}
                else     {if (d<yMinRange) d=yMinRange;}
                if (yRange!=d) yRangeVariable.setValue(d);
            }
        }
        return zoomed;
    }

    /**
     * Routes changes of the four bound center/range variables to the matching setter, which clears
     * graphCalculated and redraws.
     */
    @Override
    public final void valueChanged(final Variable aVariable) {
        if (!activated || aVariable==null) return;
        if (aVariable==xCenterVariable) {
            // Values that cannot be read as a number arrive as NaN, are logged and ignored, so the
            // previous center stays in effect.
            double d = aVariable.getValueAsDouble(Double.NaN);
            if (Double.isNaN(d)) {
                Logger.info("X-Center-variable '"+xCenterVariableName+"' has bad value: "+aVariable.getValue());
                return;
            }
            setXCenter(d);
        }
        else if (aVariable==xRangeVariable) {
            double d = aVariable.getValueAsDouble(Double.NaN);
            if (Double.isNaN(d)) {
                Logger.info("X-Range-variable '"+xRangeVariableName+"' has bad value: "+aVariable.getValue());
                return;
            }
            setXRange(d);
        }
        else if (aVariable==yCenterVariable) {
            double d = aVariable.getValueAsDouble(Double.NaN);
            if (Double.isNaN(d)) {
                Logger.info("Y-Center-variable '"+yCenterVariableName+"' has bad value: "+aVariable.getValue());
                return;
            }
            setYCenter(d);
        }
        else if (aVariable==yRangeVariable) {
            double d = aVariable.getValueAsDouble(Double.NaN);
            if (Double.isNaN(d)) {
                Logger.info("Y-Range-variable '"+yRangeVariableName+"' has bad value: "+aVariable.getValue());
                return;
            }
            setYRange(d);
        }
    }

    /**
     * A change of the bound point list forces a recalculation; events of other lists or while
     * inactive are ignored.
     */
    @Override
    public void listChanged(PointList aPointList) {
        if (!activated || aPointList!=pointList) return;
        graphCalculated = false;
        redraw();
    }
    
/////// Privates //////////////////////////////////////////////////////////
    
    private void exec(int aXPosition, int aYPosition) {
        // Errors in the actions are logged and swallowed, so onPressed still reports the press as
        // handled.
        try {
            // The action rectangle uses the point's screen coordinates and the default pixmap's
            // size, and is set only if a default pixmap exists.
            if (dfltPointPixmap!=null) dialog.setActionRect(
                getScreenX()+leftMargin+aXPosition,
                getScreenY()+topMargin+aYPosition,
                dfltPointPixmap.getWidth(), dfltPointPixmap.getHeight());
            // When execute returns false, the block is handed to setResumeActions; when it returns
            // true, any stored resume actions are cleared with null.
            if (!actions.execute(dialog.getDialog())) {
                if (dialog!=null) dialog.setResumeActions(actions);
            } else if (dialog!=null) dialog.setResumeActions(null);
        } catch (RuntimeException e) {
            Logger.info("Error in executing graph-action: "+e.getMessage());
            e.printStackTrace();
        }
    }
    
    // berechnen der pixelwerte der punkte in der liste pointlist
    private boolean recalcPoints() {
        // Both flags are reset first, so every early return below leaves the graph uncalculated or
        // empty.
        graphCalculated = false;
        pointsAvailable = false;
        // Returning false leaves graphCalculated false, so the next draw tries again and presses
        // are ignored meanwhile.
        if (pointList==null || !pointList.isAvailable()) return false;
        if (Double.isNaN(xCenter) || Double.isNaN(xRange)
        ||  Double.isNaN(yCenter) || Double.isNaN(yRange))
            return false;
        // A zero range would make the value-per-pixel factors zero and the mapping undefined.
        if (xRange==0 || yRange==0) return false;
        _initCalcValues();
        // _initCalcValues leaves these at zero when the visible range does not overlap the list's
        // data, and zero would be a divisor in xPointToPosition.
        if (xPointWidth==0 || yPointHeight==0) return false;
        graphCalculated = true;
        pointCount = 0;
        // The graph counts as calculated but with no points, so presses still reach the zoom code.
        if (minDistance<=0 || dfltPointPixmap==null) return true;
        int cnt = 0;
        int actx;
        int acty;
        int actxpoint;
        int actypoint;
        int actstate;
        int mindiff2;
        PointListHome plh = pointList.getHome();
        int plid = pointList.getPointListId();
        // The home is locked for the whole scan so that the indices and values read stay
        // consistent with each other.
        synchronized(plh) {
            // The scan starts at the first index for xPointStart and runs up to the list's end
            // index.
            int idx = plh.getFirstIndexByX(plid,xPointStart);
            int end = plh.getEndIndex(plid);
            for (; idx<end; idx++) {
                actxpoint = plh.getX(idx);
                actypoint = plh.getY(idx);
                actstate = plh.getState(idx);
                mindiff2 = minDistance*minDistance;

                // Entries whose x or y equals Integer.MIN_VALUE are skipped.
                if (actxpoint==Integer.MIN_VALUE || actypoint==Integer.MIN_VALUE) continue;
                
                actx = xPointToPosition(actxpoint);
                if (actx<0) continue;
                // The first point right of the view ends the scan, so later entries in index order
                // are not looked at.
                if (actx>=viewWidth) break;

                acty = yPointToPosition(actypoint);
                // Points above or below the view are skipped, but the scan goes on.
                if (acty<0 || acty>=viewHeight) continue;

                // too many points: show none
                if (cnt>=MAX_POINTS_PER_GRAPHAREA) return true;
                
                // check if distance to last ones is big enough, otherwise show none
                for (int i=cnt-1; i>=0; i--) {
                    // Compared against every point already accepted; one pair closer than
                    // minDistance returns with pointCount still 0, so the whole set is hidden
                    // rather than overlapping.
                    int diffx = actx-xPositions[i];
                    int diffy = acty-yPositions[i];
                    int diff2 = diffx*diffx+diffy*diffy;
                    // mindiff2 is the square of minDistance, compared with the squared distance.
                    if (diff2<mindiff2) return true;
                }

                // add point
                xPositions[cnt] = actx;
                // The accepted point is stored in all parallel arrays at index cnt, together with
                // its original point coordinates for writing back on a hit.
                yPositions[cnt] = acty;
                states[cnt] = actstate;
                xPoints[cnt] = actxpoint;
                yPoints[cnt] = actypoint;
                pointPixmaps[cnt] = getPixmapByState(actstate);
                cnt++;
            }
            // pointCount and pointsAvailable are set only after a complete scan, so an early
            // return above always leaves them at 0 and false.
            if (cnt>0) {
                pointCount = cnt;
                pointsAvailable = true;
            }
        }
        return true;
    }

    /**
     * Looks up the state table up to the first empty slot and falls back to the default pixmap,
     * which may be null.
     */
    private Pixmap getPixmapByState(int aState) {
        for (int i=0; i<MAX_POINTPIXMAPS_PER_GRAPHAREA && statePointPixmaps[i]!=null; i++)
            if (pointPixmapStates[i]==aState) return statePointPixmaps[i];
        return dfltPointPixmap;
    }
    
    /**
     * Derives the point-to-pixel mapping for both axes from center, range and the list's bounds; a
     * zero xPointWidth or yPointHeight on return means the axis cannot be shown.
     */
    private void _initCalcValues() {
        // Reset first so that any early return signals failure to recalcPoints.
        xPointWidth = 0;
        yPointHeight = 0;
        
        // Display-Grenzen
        int minp, maxp;
        double minv, maxv;
        double point2pixfactor;
        double val2pixfactor;

        // x-Richtung
        val2pixfactor = xRange / viewWidth;
        // val2pixfactor is value units per pixel, point2pixfactor converts a pixel offset to a
        // point offset; with xRange 100 and viewWidth 200, val2pixfactor is 0.5.
        point2pixfactor = xRange / pointList.getCalcedValueAccelX() / viewWidth; // Umrechnen Pixel auf Points
        // The list's extreme x points and their values bound the data that can be shown.
        minp = pointList.getMinX();
        maxp = pointList.getMaxX();
        minv = pointList.pointToValueX(minp);
        maxv = pointList.pointToValueX(maxp);
        // half of the value range on each side of the center
        double abshalfrange = Math.abs(xRange / 2);
        // Range is 0?
        if (abshalfrange==0) return; // Dont calculate
        // Is Range completely out of display?
        if (xCenter + abshalfrange < minv) return;
        // A visible range lying entirely left or right of the data leaves xPointWidth at zero, so
        // nothing is drawn.
        if (xCenter - abshalfrange > maxv) return;
        double d = xCenter - abshalfrange;
        // Where the visible range starts left of the data, the scan starts at the list's first
        // point.
        xPointStart = d < minv ? minp : pointList.valueToPointX(d);
        // By default the center value sits in the middle of the view.
        xCenterPosition = viewWidth / 2; // Relative Graphic start
        xCenterPoint = pointList.valueToPointX(xCenter); // Relative Point-start
        // Calculate Center-Point for display
        if (xCenter < minv) {
            // Display only right part of graph
            long l = Math.round((minv - xCenter) / val2pixfactor);
            // If the center lies left of the data, the anchor moves right by the gap in pixels,
            // and the anchor point by the same gap in points: center -10, data from 0, 0.5 values
            // per pixel gives 20 pixels, so the center position becomes 120 in a 200-pixel view.
            xCenterPosition += (int) l;
            xCenterPoint += Math.round(l * point2pixfactor);
        } else if (xCenter > maxv) {
            // Display only left part of graph
            long l = Math.round((xCenter - maxv) / val2pixfactor);
            xCenterPosition -= (int) l;
            // Mirror case: a center right of the data moves the anchor left by the gap.
            xCenterPoint -= Math.round(l * point2pixfactor);
        }
        // Calculate Width (ValueRange) for display
        // But only up to max. point-range
        double maxsizev = pointList.getMaxWidthValue();
        // max range-value can handled by one point?
        if (2 * abshalfrange <= maxsizev) { 
            // Calculate range for the point...
            xPointWidth = pointList.valueToPointWidth(xRange); 
            // If the whole range fits within the list's maximum width value, the scale is
            // expressed over the full view width.
            xDimensionWidth = viewWidth;
        } else {
            // Otherwise the same scale is expressed over the smaller pixel span covered by
            // maxsizev: with maxsizev 50 and 0.5 values per pixel this is 100 pixels.
            xDimensionWidth = Math.round(maxsizev / Math.abs(val2pixfactor));
            // Kept at least 1 because xPositionToPoint divides by it.
            if (xDimensionWidth <= 0) xDimensionWidth = 1;
            // Points covered by that pixel span, so the ratio of points to pixels equals the one
            // in the other branch.
            xPointWidth = Math.round(xDimensionWidth * point2pixfactor);
        }

        // y-Richtung
        val2pixfactor = yRange / viewHeight;
        // The y axis repeats the x computation with its own factors and bounds, but without a scan
        // start value.
        point2pixfactor = yRange / pointList.getCalcedValueAccelY() / viewHeight; // Umrechnen Pixel auf Points
        minp = pointList.getMinY();
        maxp = pointList.getMaxY();
        minv = pointList.pointToValueY(minp);
        maxv = pointList.pointToValueY(maxp);
        // half of the value range on each side of the center
        abshalfrange = Math.abs(yRange / 2);
        // Range is 0?
        if (abshalfrange==0) return; // Dont calculate
        // Is Range completely out of display?
        if (yCenter + abshalfrange < minv) return;
        // A y range entirely outside the data leaves yPointHeight at zero, so recalcPoints fails
        // even though the x axis was set up.
        if (yCenter - abshalfrange > maxv) return;
        // Anchor in the middle of the view, shifted below when the center lies outside the data.
        yCenterPosition = viewHeight / 2; // Relative Graphic start
        yCenterPoint = pointList.valueToPointY(yCenter); // Relative Point-start
        // Calculate Center-Point for display
        if (yCenter < minv) {
            // Display only upper part of graph
            long l = Math.round((minv - yCenter) / val2pixfactor);
            // Same shift as for x: the pixel gap to the data edge moves both the anchor position
            // and the anchor point.
            yCenterPosition += (int) l;
            yCenterPoint += Math.round(l * point2pixfactor);
        } else if (yCenter > maxv) {
            // Display only lower part of graph
            long l = Math.round((yCenter - maxv) / val2pixfactor);
            yCenterPosition -= (int) l;
            yCenterPoint -= Math.round(l * point2pixfactor);
        }
        // Calculate Height (ValueRange) for display
        // But only up to max. point-range
        maxsizev = pointList.getMaxHeightValue();
        // max range-value can handled by one point?
        if (2 * abshalfrange <= maxsizev) { 
            // Calculate range for the point...
            yPointHeight = pointList.valueToPointHeight(yRange); 
            // Same choice as for x: the full view height when the range fits within
            // getMaxHeightValue, otherwise the pixel span that maxsizev covers.
            yDimensionHeight = viewHeight;
        } else {
            // Kept at least 1 by the next line because yPositionToPoint divides by it.
            yDimensionHeight = Math.round(maxsizev / Math.abs(val2pixfactor));
            if (yDimensionHeight <= 0) yDimensionHeight = 1;
            yPointHeight = Math.round(yDimensionHeight * point2pixfactor);
        }
    }
    
    // umrechnen eines absolut positionswert in einen pixel-x-wert
    private int xPointToPosition(int aValue) {
        // Scales the offset from the anchor point by pixels per point; the long product gives room
        // for the multiplication before the division.
        long l =(aValue - xCenterPoint) * xDimensionWidth;
        // Rounds half away from zero: if offset and divisor share a sign the quotient is positive
        // and half the divisor is added, so l 7 with divisor 2 gives 4, and l -7 gives -4.
        if ((l > 0) == (xPointWidth >= 0)) // Round up
            return xCenterPosition + (int) ((l + (xPointWidth >> 1)) / xPointWidth);
        // Also taken for a zero offset, where the truncating division yields the anchor position
        // itself.
        return xCenterPosition + (int) ((l - (xPointWidth >> 1)) / xPointWidth); // Round down
    }
    
    // umrechnen eines absolut positionswert in einen pixel-y-wert
    private int yPointToPosition(int aValue) {
        // Same mapping and rounding as xPointToPosition, using the y anchor and scale.
        long l =(aValue - yCenterPoint) * yDimensionHeight;
        // If the signs of l and yPointHeight agree, half the divisor is added, otherwise it is
        // subtracted, before the truncating division.
        if ((l > 0) == (yPointHeight >= 0)) // Round up
            return yCenterPosition + (int) ((l + (yPointHeight >> 1)) / yPointHeight);
        else // Round down
            return yCenterPosition + (int) ((l - (yPointHeight >> 1)) / yPointHeight);
    }

    // umrechnen eines pixel-x-wert in einen absolut positionswert
    private int xPositionToPoint(int aValue) {
        // Inverse of xPointToPosition, used for zoom centering: adds half the divisor before the
        // truncating division, so a 3-pixel offset with 10 points per 4 pixels gives (30+2)/4 = 8
        // points from the anchor.
        return (int)(((aValue-xCenterPosition) * xPointWidth + (xDimensionWidth >> 1)) / xDimensionWidth + xCenterPoint);
    }
    
    // umrechnen eines pixel-y-wert in einen absolut positionswert
    private int yPositionToPoint(int aValue) {
        // Same inverse for the y axis, using yPointHeight and yDimensionHeight.
        return (int)(((aValue-yCenterPosition) * yPointHeight + (yDimensionHeight >> 1)) / yDimensionHeight + yCenterPoint);
    }
}
