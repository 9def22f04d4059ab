/*
 * Collects the attributes and raw data of one PointList element while it is parsed. init must run
 * first to clear every field and record whether the element updates an existing list.
 */
package de.sytanex.ddc4000.uiclient.dml;

/**
 * Holds the attributes and data of a PointList while it is being parsed.
 */
final class PointListConsumingObject {
    boolean isUpdate;
    double xValueOffset;
    double xValueAccel;
    double xBreakDelta;
    double yValueOffset;
    double yValueAccel;
    double xMin;
    double xMax;
    double yMin;
    double yMax;
    double xCenter;
    double xRange;
    double yCenter;
    double yRange;
    String xCenterVariableName;
    String xRangeVariableName;
    String yCenterVariableName;
    String yRangeVariableName;
    String id;
    String data;
    
    void init(boolean anIsUpdate) {
        isUpdate = anIsUpdate;
        id = null;
        data = null;
        // NaN marks a numeric attribute that was not given, so readers must test with
        // Double.isNaN, because NaN never compares equal to itself.
        xValueOffset = Double.NaN;
        xValueAccel = Double.NaN;
        xBreakDelta = Double.NaN;
        yValueOffset = Double.NaN;
        yValueAccel = Double.NaN;
        xMin = Double.NaN;
        xMax = Double.NaN;
        yMin = Double.NaN;
        yMax = Double.NaN;
        xCenter = Double.NaN;
        xRange = Double.NaN;
        yCenter = Double.NaN;
        yRange = Double.NaN;
        xCenterVariableName = null;
        xRangeVariableName = null;
        yCenterVariableName = null;
        yRangeVariableName = null;
    }

}
