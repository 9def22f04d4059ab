/*
 * Holds up to 32 GroupImages and binds to one variable of the dialog. While it is activated, it
 * listens for changes to that variable and picks the first image whose matches returns true. If no
 * image matches, it uses the default image, and if there is none either, it shows nothing. Only
 * the chosen image is kept activated, and draw paints just that one, offset by the group's
 * position. The default image is either the image whose value equals dfltImageValue or, when no
 * default value is set, the image with a null value.
 */
package de.sytanex.ddc4000.uiclient.dt.image;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Component;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.Screen;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;
import de.sytanex.ddc4000.uiclient.util.Logger;

/**
 * Just draws the image matching the current variable value
 */
public class ImageGroup extends Component implements Variable.ChangeListener
{
    protected GroupImage[] images;
    protected int imageCount;

    protected String variableName = null;
    protected Variable variable = null;

    /**
     * -1 means no image is shown, either because nothing matched and there is no default, or
     * because activating the chosen image failed.
     */
    protected int imageIndex = -1;
    protected String dfltImageValue = null;
    protected int dfltImageIndex = -1;

    public ImageGroup(Center center, Dialog dialog) {
        super(center, dialog);
        images = new GroupImage[32];
        imageCount = 0;
    }

    public void dispose() {
        super.dispose();
        for (int i=0; i<imageCount; i++) {
            images[i].dispose();
            images[i] = null;
        }
        images = null;
        variable = null;
    }

    public GroupImage[] getImages() {
        ensureDeactivated();
        return images;
    }

    public void addImage(GroupImage image) {
        ensureDeactivated();
        if (imageCount >= images.length)
            throw new IllegalStateException("too many images");
        // Once a default value is set, every image must carry a value. The image whose value
        // equals the default becomes the default, and if several are equal, the last one added
        // wins.
        if (dfltImageValue != null) {
            if (image.getVarValue() == null)
                throw new IllegalStateException("default image conflict");
            if (image.getVarValue().equals(dfltImageValue))
                dfltImageIndex = imageCount;
        }
        else if (image.getVarValue() == null) {
            if (dfltImageIndex >= 0) {
                Logger.info("multiple defined default images -> second skipped");
                return;
            }
            dfltImageIndex = imageCount;
        }
        images[imageCount++] = image;
        // Only images that were actually added get this group as parent.
        image.setParent(this);
    }

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        ensureDeactivated();
        this.variableName = variableName;
    }

    public String getDfltImageValue() {
        return dfltImageValue;
    }

    public void setDfltImageValue(String value) {
        ensureDeactivated();
        // The comparison is by reference, so only the exact same string object (or null twice)
        // returns early.
        if (value == dfltImageValue)
            return;
        dfltImageValue = value;
        dfltImageIndex = -1;
        if (value != null) {
            // Searches again from the start. The first image whose value equals the new default
            // becomes the default.
            for (int i=0; i<imageCount; i++) {
                if (dfltImageValue.equals(images[i].getVarValue())) {
                    dfltImageIndex = i;
                    break;
                }
            }
        }
    }

    public synchronized void setActivated(boolean activated) {
        if (this.activated == activated)
            return;
        RuntimeException exc = null;
        if (activated) {
            if (imageCount <= 0)
                throw new IllegalStateException("no images set");
            if (variableName == null)
                throw new IllegalStateException("no variable set");
            // The listener is added before the superclass activation, so the failure path below
            // must remove it.
            variable = dialog.getVariable(variableName, true);
            variable.addChangeListener(this);
            for (int i=0; i<imageCount; i++) {
                // Every child is sized to the group before any of them can be activated.
                images[i].setWidth(width);
                images[i].setHeight(height);
            }
            try {
                super.setActivated(true);
                // Chooses and activates the first image right away, so it is visible as soon as
                // the group is activated.
                recalcImageIndex();
                return;
            } catch (RuntimeException re) {
                exc = re;
            }
        }
        // This is both the normal deactivation path and the cleanup after a failed activation. It
        // deactivates the shown image, drops the listener, and then throws the saved exception
        // again.
        super.setActivated(false);
        if (imageIndex >= 0)
            images[imageIndex].setActivated(false);
        imageIndex = -1;
        if (variable != null)
            variable.removeChangeListener(this);
        variable = null;
        if (exc != null)
            throw exc;
    }

    /**
     * Returns true only when the shown index changed, so valueChanged redraws only then.
     */
    private synchronized boolean recalcImageIndex() {
        if (!activated)
            return false;
        int ii = -1;
        for (int i=0; i<imageCount; i++) {
            if (images[i].matches(variable)) {
                ii = i;
                break;
            }
        }
        // If no image matches and a default exists, the default is shown. For example, with values
        // "1" and "2" and the default at index 2, a variable value of 3 selects index 2.
        if (ii < 0)
            ii = dfltImageIndex >= 0 ? dfltImageIndex : -1;
        if (ii == imageIndex)
            return false;
        // The old image is deactivated before the new one, so at most one child is active at a
        // time.
        if (imageIndex >= 0)
            images[imageIndex].setActivated(false);
        try {
            imageIndex = ii;
            if (imageIndex >= 0)
                images[imageIndex].setActivated(true);
        }
        catch (RuntimeException e) {
            // If activating the chosen image fails, nothing is shown. The method still returns
            // true, so a redraw clears the area.
            imageIndex = -1;
        }
        return true;
    }

    /**
     * Draws the current image index.
     * @see Component#draw(Screen, int, int)
     */
    public synchronized void draw(Screen aScreen, int parentX, int parentY) {
        if (!activated || (imageIndex < 0) || (images.length <= 0) )
            return;
        if (!aScreen.isInClip(parentX, parentY, this))
            return;
        super.draw(aScreen, parentX, parentY);
        // The child is drawn relative to the group's own x and y.
        images[imageIndex].draw(aScreen, parentX+x, parentY+y);
    }

    /** @see Variable.ChangeListener#valueChanged(Variable) */
    public void valueChanged(Variable var) {
        // Events from other variables, and events that arrive while the group is deactivated, are
        // ignored.
        if (!activated || (var != variable))
            return;
        if (recalcImageIndex())
            redraw();
    }

}
/* end of file */
