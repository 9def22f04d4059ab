/*
 * A pressable station tile draws a pixmap with a station name over it and, when pressed, sends
 * that station's command. stationViewNumber is a slot index that is turned into a station number
 * through the station bar of the dialog's reference definition each time the tile is drawn or
 * pressed. The setters run ensureDeactivated before changing a field. Activation requires a
 * parent, a pixmap and a view number. The name text is copied into a DrawableString of capacity 80
 * only when a different String object arrives.
 */
package de.sytanex.ddc4000.uiclient.dt.station;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Component;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.DialogDef;
import de.sytanex.ddc4000.uiclient.dt.Screen;
import de.sytanex.ddc4000.uiclient.dt.image.Pixmap;
import de.sytanex.ddc4000.uiclient.dt.text.DrawableString;

public class StationInfoButton extends Component
{
    /**
     * A value of -1 means no slot is assigned, and setActivated(true) rejects any negative value.
     */
    int stationViewNumber = -1;

    int textX, textY;
    int textColor;

    Pixmap pixmap;
    String actName;

    DrawableString drawableString;

    public StationInfoButton(Center center, Dialog dialog)
    {
        super(center, dialog);
        // The capacity of 80 characters limits how much of a station name can be shown.
        drawableString = new DrawableString(center, 80);
    }

    public void dispose()
    {
        super.dispose();
    }

    public int getStationViewNumber()
    {
        return stationViewNumber;
    }

    public void setStationViewNumber(int value)
    {
        ensureDeactivated();
        stationViewNumber = value;
    }

    public Pixmap getPixmap()
    {
        return pixmap;
    }

    public void setPixmap(Pixmap pixmap)
    {
        ensureDeactivated();
        this.pixmap = pixmap;
    }

    public int getTextX()
    {
        return textX;
    }

    public void setTextX(int value)
    {
        ensureDeactivated();
        textX = value;
    }

    public int getTextY()
    {
        return textY;
    }

    public void setTextY(int value)
    {
        ensureDeactivated();
        textY = value;
    }

    public int getTextColor()
    {
        return textColor;
    }

    public void setTextColor(int value)
    {
        ensureDeactivated();
        textColor = value;
    }

    public synchronized void setActivated(boolean activated)
    {
        // Calling this again with the current state does nothing.
        if (this.activated == activated) return;

        RuntimeException exc = null;

        if (activated)
        {
            if (parent == null)
             throw new IllegalStateException("parent not set");
            if (pixmap == null)
             throw new IllegalStateException("pixmap not set");
            if (stationViewNumber < 0)
             throw new IllegalStateException("station-view-number not set");

            // The font is resolved here so that draw already has the glyph widths.
            drawableString.setFont(getEffectiveFont());

            // the superclass activates this component
            try
            {
                // When the superclass activation throws, control falls through to the deactivation
                // below and the exception is rethrown afterwards.
                super.setActivated(true);
                return;
            }
            catch (RuntimeException re)
            { exc = re; }
        }

        // Clearing the cached name forces draw to copy the text again after the next activation.
        actName = null;

        super.setActivated(false);
        if (exc != null) throw exc;
    }

    public synchronized void draw(Screen aScreen, int parentX, int parentY)
    {
        // Nothing is drawn until the tile is activated and placed at a non-negative position, or
        // when it lies outside the clip.
        if (!activated || x < 0 || y < 0 || dialog == null) return;

        if (!aScreen.isInClip(parentX, parentY, this))
         return;

        DialogDef dd = dialog.getRefDialog();
        if (dd == null) return;

        StationBar sb = dd.getStationBar();
        if (sb == null) return;

        // A negative station number means this slot has no station, so the tile draws nothing, not
        // even its background.
        int sn = sb.getStationNumberByViewIndex(stationViewNumber);
        if (sn < 0) return;

        super.draw(aScreen, parentX, parentY);

        parentX += x;
        parentY += y;

        pixmap.draw(aScreen, width, height, 0, 0, width, height, parentX, parentY);

        // name
        String s = sb.getStationName(sn);
        // The != test compares references, so the character buffer is refilled only when the bar
        // hands out a different String object. Names longer than 80 characters are cut to 80.
        // Example: a 95-character name copies chars 0 to 79 and sets the length to 80.
        if (s != null && s != actName)
        {

            int len = s.length();
            if (len > 80) len = 80;

            char[] ca = drawableString.getChars();

            for (int i = 0; i < len; i++)
            {
                ca[i] = s.charAt(i);
            }

            drawableString.setLength(len);
            actName = s;
        }

        // The text is placed at textX and textY relative to the tile's top-left corner.
        drawableString.drawAt(aScreen, parentX + textX, parentY + textY, textColor);
    }

    public boolean onPressed(int pointX, int pointY)
    {
        if (!activated || x < 0 || y < 0 || dialog == null) return false;

        // The point is converted to tile-local coordinates; a point on the right or bottom edge
        // (pointX == width) counts as outside.
        pointX -= x;
        pointY -= y;

        if (pointX < 0 || pointY < 0 ||
         pointX >= width || pointY >= height)
         return false;

        // button is pressed
        DialogDef dd = dialog.getRefDialog();
        if (dd == null) return false;

        StationBar sb = dd.getStationBar();
        if (sb == null) return false;

        int sn = sb.getStationNumberByViewIndex(stationViewNumber);
        if (sn < 0) return false;

        // The press is consumed (returns true) even when the station has no command. If it has
        // one, the command is sent and dialog input is locked.
        String cmd = sb.getStationCommand(sn);
        if (cmd != null)
        {
            center.comm.send(cmd);
            center.lockDialogInput();
        }

        return true;
    }
}
