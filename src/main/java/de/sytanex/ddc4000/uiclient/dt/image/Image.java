/*
 * A component that shows one of up to 100 pixmaps. Activation activates every pixmap and registers
 * a timer when the delay is positive and there is more than one pixmap. onTimer then steps
 * actMapIdx through the pixmaps in a cycle and redraws each time. An optional variable, looked up
 * by name on activation, shifts the drawn pixmap horizontally by its relative value, and a redraw
 * follows each change of that variable. draw clips to the component's bounds and restores the
 * previous clip afterwards.
 */
package de.sytanex.ddc4000.uiclient.dt.image;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Component;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.Screen;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;
import de.sytanex.ddc4000.uiclient.util.NamedObject;

/**  Class describing an image component which can have more pixmap's */
public class Image extends Component implements NamedObject, Variable.ChangeListener, Component.TimerListener
{
    protected String name = null;
    protected Pixmap[] pixmaps;
    protected int pixmapCount;
    /**
     * A positive delay with more than one pixmap turns on animation. Zero or a negative value
     * shows a fixed pixmap.
     */
    protected int delay = 100;
    protected int actMapIdx = 0;
    protected String relativeXPosVariableName = null;
    protected Variable relativeXPosVariable = null;
    protected int relativeXPosMin = 0;
    protected int relativeXPosMax = 0;

    public Image(Center center, Dialog dialog) {
        super(center, dialog);
        pixmaps = new Pixmap[100];
        pixmapCount = 0;
    }

    /** constructor to create an image from a template */
    public Image(Center center, Dialog dialog, Image srcImage) {
        // When no dialog is given, the copy stays in the template's dialog.
        super(center, dialog != null ? dialog : srcImage.dialog);
        setName(srcImage.getName());
        // The array clone is shallow, so the copy and the template share the same Pixmap objects,
        // while adding pixmaps to one array does not touch the other.
        pixmaps = (Pixmap[]) srcImage.pixmaps.clone();
        pixmapCount = srcImage.pixmapCount;
        delay = srcImage.delay;
        actMapIdx = srcImage.actMapIdx;
        width  = srcImage.width;
        height = srcImage.height;
    }

    public void dispose() {
        super.dispose();
        pixmaps = null;
        pixmapCount = 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        ensureDeactivated();
        this.name = name;
    }

    public Pixmap[] getPixmaps() {
        return pixmaps;
    }

    public void addPixmap(Pixmap pixmap) {
        ensureDeactivated();
        if (pixmapCount >= pixmaps.length)
            throw new IllegalStateException("too many pixmaps");
        // Flexible pixmaps never set the size. The first fixed pixmap sets width and height, but
        // only while they are still negative.
        if (! pixmap.isFlexible()) {
            if (height < 0)
                height = pixmap.getHeight();
            if (width < 0)
                width  = pixmap.getWidth();
        }
        pixmaps[pixmapCount++] = pixmap;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        ensureDeactivated();
        this.delay = delay;
    }

    public int getActMapIdx() {
        return actMapIdx;
    }

    public void setActMapIdx(int actMapIdx) {
        // Setting the index that is already shown does nothing, not even a redraw.
        if (this.actMapIdx == actMapIdx)
            return;
        if (pixmaps == null)
            throw new IllegalStateException("pixmaps not set");
        // Valid indexes are 0 to pixmapCount-1.
        if ((actMapIdx < 0) || (actMapIdx >= pixmapCount))
            throw new IllegalArgumentException("bad index");
        this.actMapIdx = actMapIdx;
        redraw();
    }

    public int getRelativeXPosMax() {
        return relativeXPosMax;
    }

    public void setRelativeXPosMax(int i) {
        ensureDeactivated();
        this.relativeXPosMax = i;
    }

    public int getRelativeXPosMin() {
        return relativeXPosMin;
    }

    public void setRelativeXPosMin(int i) {
        ensureDeactivated();
        this.relativeXPosMin = i;
    }

    public String getRelativeXPosVariableName() {
        return relativeXPosVariableName;
    }

    public void setRelativeXPosVariableName(String s) {
        ensureDeactivated();
        this.relativeXPosVariableName = s;
    }

    /**
     * Starts the timer and activates pixmaps on activation.
     * Initialize the component and deinitialzes the component on deactivation.
     *
     * @see Component#setActivated(boolean)
     * @see Component#addTimerListener(TimerListener)
     * @see Component#removeTimerListener(TimerListener)
     * @see Pixmap#setActivated(boolean)
     */
    public void setActivated(boolean activated) {
        if (this.activated == activated)
            return;
        int i=0;
        if (!activated) {
            // On deactivation the variable listener is removed first, so no valueChanged redraw
            // runs while the pixmaps are being deactivated.
            if (relativeXPosVariable != null) {
                relativeXPosVariable.removeChangeListener(this);
                relativeXPosVariable = null;
            }
            super.setActivated(false);
            removeTimerListener(this);
            while (i<pixmapCount)
                pixmaps[i++].setActivated(false);
            return;
        }
        if (dialog == null)
            throw new IllegalStateException("dialog not set");
        // The timer listener is registered before the superclass activation. The rollback below
        // removes it again.
        if ( (delay > 0) && (pixmapCount > 1) )
            addTimerListener(this);
        super.setActivated(true);
        try {
            while (i<pixmapCount)
                pixmaps[i++].setActivated(true);
            if (relativeXPosVariableName != null) {
                relativeXPosVariable = dialog.getVariable(relativeXPosVariableName, true);
            }
        }
        catch (RuntimeException re) {
            super.setActivated(false);
            removeTimerListener(this);
            // In pixmaps[i++] the index is incremented before the call runs. If pixmap 2 throws, i
            // is 3, so the decrement makes it 2 and pixmaps 2, 1 and 0 are deactivated. If
            // getVariable throws, all pixmaps are deactivated.
            i--;
            while (i>=0)
                pixmaps[i--].setActivated(false);
            throw re;
        }
        // An animated image always restarts at the first pixmap when it is activated.
        if (delay > 0)
            actMapIdx = 0;
        if (relativeXPosVariable != null) {
            // A maximum of zero or less is replaced by the image width, so the shift can span the
            // whole image.
            if (relativeXPosMax <= 0)
                 relativeXPosMax = width;
            relativeXPosVariable.addChangeListener(this);
        }
    }

    /**
     * The timer event method. Switches to the next pixmap of the animation.
     *
     * @param timeCount the count of ticks since the timer was started.
     */
    public void onTimer(long timeCount) {
        if (!activated)
            return;
        if ( (delay <= 0) || (pixmapCount <= 1) )
            return;
        // The index wraps around. With 3 pixmaps, index 2 becomes 3 and is then reset to 0.
        actMapIdx++;
        if (actMapIdx >= pixmapCount)
            actMapIdx = 0;
        redraw();
    }

    /**
     * Try to draw the image.
     * A non activated object is not drawn. If the clip
     * area does not fit, the drawing is skipped.
     *
     * @see Component#draw(Screen, int, int)
     */
    public void draw(Screen aScreen, int parentX, int parentY) {
        if (!activated || pixmapCount <= 0)
            return;
        if (!aScreen.isInClip(parentX, parentY, this))
            return;
        super.draw(aScreen, parentX, parentY);
        // clipClip narrows the clip to the component and returns the previous clip packed into a
        // long. setClip restores it after drawing.
        final long oldclip = aScreen.clipClip(parentX+x, parentY+y, width, height);
        final Pixmap pixmap = pixmaps[actMapIdx];
        if (pixmap != null) {
            int relx = relativeXPosMin;
            // With min 0, max 50 and a relative value of 0.5, relx is 25. A value of 1.0 gives 50,
            // which is clamped to 49. Values of 0 or less, or above 1, leave relx at min.
            if ((relativeXPosVariable != null) && (relativeXPosMax > relativeXPosMin)) {
                final double relpos = relativeXPosVariable.getRelativeValue();
                if ((relpos > 0) && (relpos <= 1)) {
                    relx += Math.round(relpos * (relativeXPosMax-relativeXPosMin));
                    final int lastx = relativeXPosMax - 1;
                    if (relx > lastx)
                        relx = lastx;
                }
            }
            // Always draws the full width by height from the pixmap's origin. Only the destination
            // x is shifted.
            pixmap.draw(aScreen, width, height, 0, 0, width, height, parentX+x+relx, parentY+y);
        }
        aScreen.setClip(oldclip);
    }

    public synchronized void valueChanged(Variable var) {
        if (!activated)
            return;
        // Only changes of the variable that sets the x position cause a redraw.
        if ((relativeXPosVariable != null) && (relativeXPosVariable == var))
            redraw();
    }

}
