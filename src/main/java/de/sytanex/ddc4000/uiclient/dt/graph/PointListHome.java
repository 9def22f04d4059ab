/*
 * Keeps every point list of one dialog in shared parallel x, y and state arrays, each list holding
 * one contiguous block found through per-list start index, count and Y range arrays.
 * createPointList assigns each new list the next id, which is also its slot in those arrays and
 * its position in the stored objects. setPoints removes a list's old block, parses a coded string
 * onto the end of the arrays, then notifies the dialog's @pointlists variable and the list itself.
 * The package-level getters let a PointList read its block by list id or by real array index.
 */
package de.sytanex.ddc4000.uiclient.dt.graph;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.util.Logger;
import de.sytanex.ddc4000.uiclient.util.NamedObject;
import de.sytanex.ddc4000.uiclient.util.NamedObjectHome;

////////////////////////////////////////////////////////////////////////////
/// Saves all PointLists of a Dialog
////////////////////////////////////////////////////////////////////////////
public final class PointListHome extends NamedObjectHome {
    ////////////////////////////////////////////////////////////////////////////
    public static final int MAX_POINTLISTS_PER_DIALOG = 10;
    /**
     * Capacity of the point arrays, shared by all lists of the dialog together, so one long list
     * leaves less room for the others.
     */
    public static final int MAX_POINTS_PER_DIALOG = 5000;

    ////////////////////////////////////////////////////////////////////////////
    /// Center for this PointList
    private Center center;

    ////////////////////////////////////////////////////////////////////////////
    /// Dialog for this PointList
    private Dialog dialog;

    ////////////////////////////////////////////////////////////////////////////
    /// Constructor
    public PointListHome(Center aCenter, Dialog aDialog) {
        // The list limit is passed to the base class, and the per-list arrays below are sized by
        // the same constant, so list ids always stay below it.
        super(null, MAX_POINTLISTS_PER_DIALOG);
        center = aCenter;
        dialog = aDialog;
    }

    ////////////////////////////////////////////////////////////////////////////
    /// disposes a stored PointList
    @Override
    protected void disposeObject(NamedObject no) {
        ((PointList) no).dispose();
    }

    ////////////////////////////////////////////////////////////////////////////
    /// creates a named Object und store it into the Home.
    /// if the same name exists, throws an Error
    public synchronized PointList createPointList(String aName) {
        // A null or empty name is rejected before any id is taken, so a failed call changes
        // nothing.
        if (aName == null || aName.length() <= 0) {
            throw new IllegalArgumentException("PointList has no name");
        }
        // store a new object
        final int listid = getSize();
        PointList pl = new PointList(aName, this, listid);
        // A duplicate name is rejected here, after the PointList object has been built but before
        // any point-array slot is set up.
        if (!super.addObject(pl)) {
            throw new IllegalArgumentException("PointList '" + aName + "' already declared");
        }
        // insert the data of the list
        lastPointDataListId = listid;
        pointDataListIndices[listid] = pointCount;
        pointDataListCounts[listid] = 0;
        // Min starts at MAX_VALUE and max at MIN_VALUE, so the first real Y value replaces both;
        // min greater than max means no Y has been seen yet.
        pointDataListMinYs[listid] = Integer.MAX_VALUE;
        pointDataListMaxYs[listid] = Integer.MIN_VALUE;
        return pl;
    }

    ////////////////////////////////////////////////////////////////////////////
    /// returns a PointList with the given name.
    /// if not found, returns null
    public synchronized PointList get(String name) {
        // Returns the stored object cast to PointList; per the method's comment, an unknown name
        // gives null.
        return (PointList) super.getObject(name, false);
    }

    ////////////////////////////////////////////////////////////////////////////
    /// sets all PointData of a PointList
    /// informs the PointList through firePointListChanged() that all data changed
    public synchronized void setPoints(int aListId, String codedPoints, int aMinX, int aMaxX, int aShiftX, int aMinY, int aMaxY, int aShiftY) {
        // delete all old Points of this list
        final int count = pointDataListCounts[aListId];
        if (count > 0) {
            // The list written last always lies at the tail of the arrays, so its old points can
            // be dropped by just lowering pointCount; any other list must first be cut out of the
            // middle.
            if (lastPointDataListId != aListId) {
                final int idx = pointDataListIndices[aListId];
                // Number of points stored after this list's block; for example lists A at 0..2, B
                // at 3..4 and C at 5..8 with pointCount 9 give 9 - 3 - 2 = 4 when B is rewritten.
                final int diffcount = pointCount - idx - count;
                if (diffcount > 0) {
                    // shift following points into this area
                    System.arraycopy(xPoints, idx + count, xPoints, idx, pointCount - idx - count);
                    System.arraycopy(yPoints, idx + count, yPoints, idx, pointCount - idx - count);
                    System.arraycopy(states, idx + count, states, idx, pointCount - idx - count);
                    // Every block that started at or after the removed one moves down by count; in
                    // the example C's start goes from 5 to 3. The rewritten list's own start is
                    // also lowered but is overwritten just below.
                    for (int i = getSize() - 1; i >= 0; i--) {
                        if (pointDataListIndices[i] >= idx) {
                            pointDataListIndices[i] -= count;
                        }
                    }
                }
            }
            // delete list-entries
            pointCount -= count;
            pointDataListCounts[aListId] = 0;
            pointDataListMinYs[aListId] = Integer.MAX_VALUE;
            pointDataListMaxYs[aListId] = Integer.MIN_VALUE;
        }
        // add Data to this List
        pointDataListIndices[aListId] = pointCount;
        lastPointDataListId = aListId;
        // With null codedPoints nothing is parsed, so the list stays empty and counts as
        // unavailable.
        _addPoints(aListId, codedPoints, aMinX, aMaxX, aShiftX, aMinY, aMaxY, aShiftY);
        // change the state of all the "@pointlist" Variables
        dialog.getPointListsVariable().checkPointListsState();
        // inform the PointList that the data has changed
        ((PointList)objects.elementAt(aListId)).firePointListChanged();
    }

    ////////////////////////////////////////////////////////////////////////////
    /// retrieve if a Field is available (data is set)
    /// specifes if all Fields are available, so
    /// "@pointlists.available=1" is given.
    public synchronized boolean isAvailable() {
        // True only when every list holds at least one point; with no lists at all the loop never
        // runs and the result is true.
        for (int i = 0; i < getSize(); i++) {
            if (pointDataListCounts[i] <= 0) {
                return false;
            }
        }
        return true;
    }

    ////////////////////////////////////////////////////////////////////////////
    /// returns the number of all stored PointLists
    /// used to check, if all given PointLists are available, so set
    /// "@pointlists.available" to "1".
    public int getPointListCount() {
        // Delegates to the base class size, which is also the next id that createPointList will
        // hand out.
        return getSize();
    }

    ////////////////////////////////////////////////////////////////////////////
    //// private part used to store the points

    // variables for storing the entire PointLists
    private int[] xPoints = new int[MAX_POINTS_PER_DIALOG];
    private int[] yPoints = new int[MAX_POINTS_PER_DIALOG];
    private int[] states = new int[MAX_POINTS_PER_DIALOG];
    /**
     * Number of used slots across all lists; slots from here to the end hold no list data.
     */
    private int pointCount = 0;
    /**
     * Start slot of each list's block, indexed by list id; it is only meaningful while that list's
     * count is above zero.
     */
    private int[] pointDataListIndices = new int[MAX_POINTLISTS_PER_DIALOG];
    private int[] pointDataListCounts = new int[MAX_POINTLISTS_PER_DIALOG];
    private int[] pointDataListMinYs = new int[MAX_POINTLISTS_PER_DIALOG];
    private int[] pointDataListMaxYs = new int[MAX_POINTLISTS_PER_DIALOG];
    /**
     * Id of the list whose block ends at pointCount; it starts at MIN_VALUE so no real id matches
     * before the first list is created.
     */
    private int lastPointDataListId = Integer.MIN_VALUE;

    ////////////////////////////////////////////////////////////////////////////
    /// retrieves, if a PointDataList is available (has data)
    boolean isAvailable(int aListId) {
        if (pointDataListCounts[aListId] > 0) {
            return true;
        }
        return false;
    }

    ////////////////////////////////////////////////////////////////////////////
    /// gets the number of points in the PointDataList
    int getCount(int aListId) {
        return pointDataListCounts[aListId];
    }

    ////////////////////////////////////////////////////////////////////////////
    /// returns the real index in xPoints, where X-Value is greater than
    /// or equal to aX.
    /// if no such point exists, <BR>
    /// returns the number of points in the List.
    int getFirstIndexByX(int aListId, int aX) {
        // Linear scan of the list's block; the parser keeps X non-decreasing within a list, so the
        // first match is the first index whose X reaches aX.
        int i = pointDataListIndices[aListId];
        final int end = i + pointDataListCounts[aListId];
        for (; i < end; i++) {
            if (xPoints[i] >= aX) {
                break;
            }
        }
        // When no point qualifies, the return value is the list's count and not an array index.
        if (i >= end) {
            return pointDataListCounts[aListId];
        }
        return i;
    }

    ////////////////////////////////////////////////////////////////////////////
    /// get the Index in xPoints/yPoints/states where the ID-th PointList
    /// is stored
    int getStartIndex(int aListId) {
        return pointDataListIndices[aListId];
    }

    ////////////////////////////////////////////////////////////////////////////
    /// get the Index in xPoints/yPoints/states where the ID-th PointList
    /// has its LastIndex +1
    int getEndIndex(int aListId) {
        return pointDataListIndices[aListId] + pointDataListCounts[aListId];
    }

    ////////////////////////////////////////////////////////////////////////////
    /// get the X-Value at the index aRealIndex
    int getX(int aRealIndex) {
        return xPoints[aRealIndex];
    }

    ////////////////////////////////////////////////////////////////////////////
    /// get the Y-Value at the index aRealIndex
    int getY(int aRealIndex) {
        return yPoints[aRealIndex];
    }

    ////////////////////////////////////////////////////////////////////////////
    /// get the State at the index aRealIndex
    int getState(int aRealIndex) {
        return states[aRealIndex];
    }

    ////////////////////////////////////////////////////////////////////////////
    /// get the smallest X-Value in the PointSet of the List at aListId
    int getMinX(int aListId) {
        if (pointDataListCounts[aListId] <= 0) {
            return Integer.MAX_VALUE;
        }
        // X values of a list never decrease, so the first point of the block holds the smallest X
        // and the last point the largest.
        return xPoints[pointDataListIndices[aListId]];
    }

    ////////////////////////////////////////////////////////////////////////////
    /// get the biggest X-Value in the PointSet of the List at aListId
    int getMaxX(int aListId) {
        if (pointDataListCounts[aListId] <= 0) {
            return Integer.MIN_VALUE;
        }
        return xPoints[pointDataListIndices[aListId] + pointDataListCounts[aListId] - 1];
    }

    ////////////////////////////////////////////////////////////////////////////
    /// get the smallest Y-Value in the PointSet of the List at aListId
    int getMinY(int aListId) {
        if (pointDataListCounts[aListId] <= 0) {
            return Integer.MAX_VALUE;
        }
        // Min above max means the list has points but every Y field was empty, so no Y range
        // exists; in that case both getMinY and getMaxY return 0.
        if (pointDataListMinYs[aListId] > pointDataListMaxYs[aListId]) {
            return 0;
        }
        return pointDataListMinYs[aListId];
    }

    ////////////////////////////////////////////////////////////////////////////
    /// get the biggest Y-Value in the PointSet of the List at aListId
    int getMaxY(int aListId) {
        if (pointDataListCounts[aListId] <= 0) {
            return Integer.MIN_VALUE;
        }
        if (pointDataListMinYs[aListId] > pointDataListMaxYs[aListId]) {
            return 0;
        }
        return pointDataListMaxYs[aListId];
    }

    ////////////////////////////////////////////////////////////////////////////
    /// converts the String-Information into the Point-Arrays
    ///
    private void _addPoints(int aListId, String codedPoints, int aMinX, int aMaxX, int aShiftX, int aMinY, int aMaxY, int aShiftY) {
        // A null string adds nothing, and counts and Y range are left as the caller set them.
        if (codedPoints == null) {
            return;
        }
        // Starts from the list's stored range, which setPoints has just reset to
        // MAX_VALUE/MIN_VALUE, so only Y values parsed now count.
        int miny = pointDataListMinYs[aListId];
        int maxy = pointDataListMaxYs[aListId];
        int i;
        final int len = codedPoints.length();
        // Field of the current entry being filled: 0 is X, 1 is Y, 2 is state; entries are
        // separated by ';' and fields by ','.
        int actdest = 0;
        boolean skipentry = false;
        boolean innumber = false;
        boolean neg = false;
        long val = 0;
        // Kept as a long holding the last accepted, already shifted X, so each new X can be
        // checked against it for a non-decreasing order.
        long lastx = Integer.MIN_VALUE;
        char c;
        int firstIndex = pointCount;
        // Next free slot; an entry is committed only when actIndex is incremented, so a skipped
        // entry's partly written slot is reused by the next entry.
        int actIndex = pointCount;
        // Parsing also stops as soon as the shared arrays are full; whatever text remains is
        // checked after the loop.
        for (i = 0; i < len && actIndex < MAX_POINTS_PER_DIALOG; ++i) {
            c = codedPoints.charAt(i);
            // Skip mode discards every character up to the next ';' and then starts a fresh entry
            // at the X field.
            if (skipentry == true) {
                // inside a skipped sequence - search for next important char
                if (c == ';') {
                    actdest = 0;
                    innumber = false;
                    neg = false;
                    skipentry = false;
                }
                continue;
            }
            if (!innumber) {
                // search for the start or increase of a new value
                if (c >= '0' && c <= '9') {
                    val = (int) (c - '0');
                    innumber = true;
                } else if (c == '-') {
                    // The sign only needs to come before the first digit; spaces between '-' and
                    // the digits are allowed because whitespace is ignored.
                    neg = true;
                } else if (c == ',') {
                    // empty value -> don't use this xvalue till next ';'
                    if (actdest == 0) {
                        Logger.info("Empty X-Value in PointData found");
                        skipentry = true;
                    } else {
                        if (actdest == 1) {
                            // An empty Y field stores the MIN_VALUE marker; such Y values never
                            // enter the list's Y range.
                            yPoints[actIndex] = Integer.MIN_VALUE;
                        } else if (actdest == 2) {
                            states[actIndex] = 0;
                        }
                        ++actdest;
                        neg = false;
                    }
                } else if (c == ';') {
                    // empty last values
                    if (actdest > 0) {
                        // An entry closed after only X gets Y as the marker and state 0, after X
                        // and Y gets state 0; "20,,;" ends with Y marker and state 0. An entry
                        // with nothing in it adds no point.
                        if (actdest <= 2) {
                            if (actdest == 1) {
                                yPoints[actIndex] = Integer.MIN_VALUE;
                            }
                            states[actIndex] = 0;
                        }
                        ++actIndex;
                    }
                    actdest = 0;
                    neg = false;
                }
                else if (Character.isWhitespace(c)) {
                    // nothing to do, until now
                } else {
                    // unknown character
                    Logger.info("undefined character: '" + c + "' at position " + i + " in PointData found");
                }
            } else {
                // continue with the digits of the value or stop because a
                // valid char was found
                if (c >= '0' && c <= '9') {
                    // Digits build the value in a long, so a value just past the int range can be
                    // clamped below instead of wrapping.
                    val = val * 10 + (long) (c - '0');
                } else if (c == ',' || c == ';') {
                    // awaited char was found -> value completed
                    if (neg == true) {
                        val = -val;
                    }
                    // limit; 0x80000000 is mapped to its successor
                    if (val <= Integer.MIN_VALUE) {
                        // After clamping the value lies in -2147483647..2147483647 before the
                        // range checks and shift are applied.
                        val = -2147483647;
                    } else if (val > Integer.MAX_VALUE) {
                        val = Integer.MAX_VALUE;
                    }
                    if (actdest == 0) {
                        // X-Value
                        if (val < aMinX) {
                            // Range checks use the unshifted value; an out-of-range X drops the
                            // entire entry.
                            Logger.info("too small X-Value at position #" + (actIndex - firstIndex) + " in PointData found");
                            skipentry = true;
                            if (c == ';') {
                                // read the ';' again so skip mode ends at this entry
                                --i;
                            }
                            continue;
                        }
                        if (val > aMaxX) {
                            Logger.info("too big X-Value at position #" + (actIndex - firstIndex) + " in PointData found");
                            skipentry = true;
                            if (c == ';') {
                                --i;
                            }
                            continue;
                        }
                        // The shift scales the value after the range check; for example X 3 with
                        // aShiftX 2 is stored as 12, and the order check below compares shifted
                        // values.
                        if (aShiftX > 0) {
                            val = val << aShiftX;
                        }
                        // An X smaller than the previous accepted one drops the entry, which keeps
                        // each list's X values sorted in non-decreasing order; equal values are
                        // allowed.
                        if (val < lastx) {
                            Logger.info("Bad X-Value in PointData found");
                            skipentry = true;
                            if (c == ';') {
                                --i;
                            }
                            continue;
                        }
                        lastx = val;
                        xPoints[actIndex] = (int) val;
                    } else if (actdest == 1) {
                        // Y-Value
                        if (val < aMinY) {
                            Logger.info("too small Y-Value at position #" + (actIndex - firstIndex) + " in PointData found");
                            skipentry = true;
                            if (c == ';') {
                                --i;
                            }
                            continue;
                        }
                        if (val > aMaxY) {
                            Logger.info("too big Y-Value at position #" + (actIndex - firstIndex) + " in PointData found");
                            skipentry = true;
                            if (c == ';') {
                                --i;
                            }
                            continue;
                        }
                        if (aShiftY > 0) {
                            val = val << aShiftY;
                        }
                        // Only accepted, shifted Y values widen the range; the MIN_VALUE marker
                        // for an empty Y is never counted.
                        if (val < miny) {
                            miny = (int) val;
                        }
                        if (val > maxy) {
                            maxy = (int) val;
                        }
                        yPoints[actIndex] = (int) val;
                    } else if (actdest == 2) {
                        // The state is stored as parsed, with no range check and no shift.
                        states[actIndex] = (int) val;
                    }
                    // look where to go today
                    if (c == ';') {
                        // A ';' that ends the entry early fills the unwritten fields the same way
                        // as the empty-field case, then commits the point and starts the next
                        // entry at X.
                        if (actdest <= 1) {
                            if (actdest <= 0) {
                                yPoints[actIndex] = Integer.MIN_VALUE;
                            }
                            states[actIndex] = 0;
                        }
                        ++actIndex;
                        actdest = 0;
                    } else {
                        // Any field past the state, such as a fourth value, is parsed but not
                        // stored, and actdest keeps growing until the next ';'.
                        ++actdest;
                    }
                    innumber = false;
                    neg = false;
                } else if (Character.isWhitespace(c)) {
                    // nothing to do, until now
                } else {
                    // unknown character
                    Logger.info("undefined character: '" + c + "' at position " + i + " in PointData found");
                }
            }
        }
        // check if there are defined too much values
        for (; i < len; ++i) {
            if (!Character.isWhitespace(codedPoints.charAt(i))) {
                break;
            }
        }
        if (i < len) {
            Logger.info("too many data-points defined; count=" + i + " len=" + len);
        }
        // prevent, that not every number is represented by a termin-char
        //(in this case, innumber would be set to true and this is
        // checked)
        if (innumber && !skipentry) {
            if (neg) {
                val = -val;
            }
            if (val <= Integer.MIN_VALUE) {
                val = -2147483647;
            } else if (val > Integer.MAX_VALUE) {
                val = Integer.MAX_VALUE;
            }
            if (actdest == 0) {
                // X-Value
                if (val < aMinX) {
                    Logger.info("too small X-Value at last position in PointData found");
                } else if (val > aMaxX) {
                    Logger.info("too big X-Value at last position in PointData found");
                } else {
                    if (aShiftX > 0) {
                        val = val << aShiftX;
                    }
                    if (val < lastx) {
                        Logger.info("Bad X-Value in last PointData found");
                    } else {
                        xPoints[actIndex] = (int) val;
                        // Advancing actdest lets the fill step below complete the point; an X that
                        // fails any check leaves actdest 0, so no point is added.
                        actdest = 1;
                    }
                }
            } else if (actdest == 1) {
                // Y-Value
                if (val < aMinY) {
                    Logger.info("too small Y-Value at last position in PointData found");
                    // A rejected last Y resets actdest to 0, so the whole last entry is dropped
                    // even though its X was accepted.
                    actdest = 0;
                } else if (val > aMaxY) {
                    Logger.info("too big Y-Value at last position in PointData found");
                    actdest = 0;
                } else {
                    if (aShiftY > 0) {
                        val = val << aShiftY;
                    }
                    if (val < miny) {
                        miny = (int) val;
                    }
                    if (val > maxy) {
                        maxy = (int) val;
                    }
                    yPoints[actIndex] = (int) val;
                    actdest = 2;
                }
            } else if (actdest == 2) {
                states[actIndex] = (int) val;
                actdest = 3;
            }
        }
        // Commits the last entry when its text ended without a ';', filling Y and state defaults
        // as needed; "10,5" ends here with state 0 and one more point.
        if (actdest > 0 && !skipentry) {
            // fill rest of the entry
            if (actdest <= 2) {
                if (actdest <= 1) {
                    yPoints[actIndex] = Integer.MIN_VALUE;
                }
                states[actIndex] = 0;
            }
            ++actIndex;
        }
        pointCount = actIndex;
        // setPoints resets the count to zero before calling, so this adds exactly the number of
        // committed points.
        pointDataListCounts[aListId] += actIndex - firstIndex;
        pointDataListMinYs[aListId] = miny;
        pointDataListMaxYs[aListId] = maxy;
    }

    ////////////////////////////////////////////////////////////////////////////
    /// informs, that the PointDataList stored at aListId should now be
    /// changeable.
    /// If writeable is sucessfull, returns true, else return false.
    private boolean setIdAsWriteable(int aListId) {
        // The tail list can always take more points; a list that has none can be moved to the tail
        // by pointing its start at pointCount.
        if (lastPointDataListId == aListId) {
            return true;
        }
        if (pointDataListCounts[aListId] <= 0) {
            // available and valid
            pointDataListIndices[aListId] = pointCount;
            lastPointDataListId = aListId;
            return true;
        }
        return false;
    }
}
