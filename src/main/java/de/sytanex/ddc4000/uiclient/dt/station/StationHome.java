/*
 * Keeps the list of station bars for the UI client and routes station data and commands to them.
 * init creates the act-station, alert and hand variables and registers them with
 * center.variableHome, so init must run before their getters return anything but null. Bars are
 * created once per height and looked up by dialog height. Components obtain alert and hand images
 * through the bar chosen for their dialog. Every access to the bar list synchronizes on the list
 * itself.
 */
package de.sytanex.ddc4000.uiclient.dt.station;

import de.tellara.kup.util.QuickVector;
import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Component;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.DialogDef;

import java.util.ArrayList;

public final class StationHome

{
    private final Center center;

    private ActStationVariable actStationVariable;
    private AlertVariable alertVariable;
    private HandVariable handVariable;

    /**
     * Holds StationBar objects ordered by strictly descending height with no two of equal height;
     * createStationBar keeps that order and getStationBar depends on it.
     */
    private final ArrayList stationBars = new ArrayList();

    public StationHome(Center aCenter)
    {
        center = aCenter;
    }

    /**
     * Each variable is created and added to center.variableHome in turn; calling init a second
     * time creates and adds a second set.
     */
    public void init()
    {
        actStationVariable = new ActStationVariable(center);
        center.variableHome.add(actStationVariable);

        alertVariable = new AlertVariable(center);
        center.variableHome.add(alertVariable);

        handVariable = new HandVariable(center);
        center.variableHome.add(handVariable);
    }

    public StationBar createStationBar(int aHeight)
    {
        synchronized (stationBars)
        {
            // station-bars are kept sorted by descending height
            int i;
            // The scan stops at the first bar that is lower than the new height, and the new bar
            // is inserted there. Example: with heights [600, 400, 200] and aHeight 300, the loop
            // breaks at i = 2, giving [600, 400, 300, 200]. An equal height returns null and adds
            // nothing.
            for (i = 0; i < stationBars.size(); i++)
            {
                int h = ((StationBar) stationBars.get(i)).getHeight();
                if (h == aHeight) return null; // already defined
                if (h < aHeight) break;
            }

            StationBar sb = new StationBar(center, this, aHeight);
            stationBars.add(i, sb);
            return sb;
        }
    }

    public StationBar getStationBar(int aHeight)
    {
        synchronized (stationBars)
        {
            // Because the list is sorted descending, the first bar whose height is at most aHeight
            // is the tallest one that fits. Example: with [600, 400, 200], a height of 450 yields
            // the 400 bar, and a height of 100 yields null.
            for (int i = 0; i < stationBars.size(); i++)
            {
                StationBar sb = (StationBar) stationBars.get(i);
                if (sb.getHeight() <= aHeight) return sb;
            }

            return null;
        }
    }

    public ActStationVariable getActStationVariable() { return actStationVariable; }

    
    public AlertButton createAlertButton(Dialog aDialog)
    {
        return new AlertButton(center, aDialog);
    }

    public HandButton createHandButton(Dialog aDialog)
    {
        return new HandButton(center, aDialog);
    }

    public StationButton createStationButton()
    {
        return new StationButton(center);
    }

    public StationGroupImage createStationGroupImage()
    {
        return new StationGroupImage(center);
    }

    void cloneAlertImages(QuickVector aDest, Component aParent)
    {
        // Without a dialog nothing is appended to aDest.
        Dialog d = aParent.getDialog();
        if (d == null) return;

        StationBar sb = null;

        DialogDef dd;
        // The dialog is used directly when it is a DialogDef; otherwise its reference dialog is
        // used. An explicit station bar on that definition takes precedence over the lookup by
        // dialog height.
        if (d instanceof DialogDef)
         dd = (DialogDef) d;
        else
         dd = d.getRefDialog();

        if (dd != null)
         sb = dd.getStationBar();

        if (sb == null)
         sb = getStationBar(d.getHeight());
        if (sb != null)
         sb.cloneAlertImages(aDest, aParent);
    }

    void cloneHandImages(QuickVector aDest, Component aParent)
    {
        // Resolves the bar the same way as cloneAlertImages, but asks it for hand images.
        Dialog d = aParent.getDialog();
        if (d == null) return;

        StationBar sb = null;

        DialogDef dd;
        if (d instanceof DialogDef)
         dd = (DialogDef) d;
        else
         dd = d.getRefDialog();

        if (dd != null)
         sb = dd.getStationBar();

        if (sb == null)
         sb = getStationBar(d.getHeight());
        if (sb != null)
         sb.cloneHandImages(aDest, aParent);
    }

    void selectionChanged()
    {
        synchronized (stationBars)
        {
            for (int i = 0; i < stationBars.size(); i++)
            {
                StationBar sb = (StationBar) stationBars.get(i);
                // Only activated bars receive the selection change; the other bars are skipped.
                if (sb.isActivated()) sb.selectionChanged();
            }
        }
    }

    //-----------------------------------------------------------------
    // station-commands

    public void resetStations()
    {
        // Station commands go to every bar, activated or not, while the list lock is held.
        synchronized (stationBars)
        {
            for (int i = 0; i < stationBars.size(); i++)
             ((StationBar) stationBars.get(i)).resetStations();
        }
    }

    public void setStationState(int aStationNumber, String aStationState)
    {
        // The same station number and state are handed to each bar in turn.
        synchronized (stationBars)
        {
            for (int i = 0; i < stationBars.size(); i++)
             ((StationBar) stationBars.get(i)).setStationState(aStationNumber, aStationState);
        }
    }

    public void setStationName(int aStationNumber, String aStationName)
    {
        synchronized (stationBars)
        {
            for (int i = 0; i < stationBars.size(); i++)
             ((StationBar) stationBars.get(i)).setStationName(aStationNumber, aStationName);
        }
    }

    public void setStationCommand(int aStationNumber, String aStationCommand)
    {
        synchronized (stationBars)
        {
            for (int i = 0; i < stationBars.size(); i++)
             ((StationBar) stationBars.get(i)).setStationCommand(aStationNumber, aStationCommand);
        }
    }

    public AlertVariable getAlertVariable() { return alertVariable; }

    public HandVariable getHandVariable() { return handVariable; }
}
