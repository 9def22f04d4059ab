/*
 * Displays one image picked by the current hand level and sends the hand command when pressed.
 * Activating it loads the images from the station home if none were added, sizes the button by the
 * first image, and registers with the hand variable. Level changes then pick a new image and
 * trigger a redraw. Deactivating, or failing to activate, unregisters it, switches off the visible
 * image and sets the index back to -1.
 */
package de.sytanex.ddc4000.uiclient.dt.station;

import de.tellara.kup.util.QuickVector;
import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Component;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.Screen;
import de.sytanex.ddc4000.uiclient.dt.image.Image;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;

import java.util.Enumeration;

public class HandButton extends Component implements Variable.ChangeListener {
    /**
     * Images added here get this button as parent and are disposed along with it.
     */
    protected QuickVector/*<Image>*/handImages = new QuickVector(2);
    /**
     * Stays -1 while no image is visible, which blocks both drawing and presses.
     */
    protected int imageIndex = -1;

    public HandButton(Center center, Dialog dialog) {
        super(center, dialog);
        setForbidden(12);
    }

    public void dispose() {
        super.dispose();
        for (Enumeration e = handImages.elements(); e.hasMoreElements();) {
            ((Image) e.nextElement()).dispose();
        }
        handImages.removeAllElements();
    }

    public synchronized void setActivated(boolean activated) {
        if (this.activated == activated) return;
        // Stores a failure from activation so the shared cleanup runs before the exception is
        // rethrown.
        RuntimeException exc = null;
        if (activated) {
            if (parent == null) throw new IllegalStateException("parent not set");
            if (dialog == null) throw new IllegalStateException("dialog not set");
            if (handImages.isEmpty()) center.stationHome.cloneHandImages(handImages, this);
            if (handImages.isEmpty()) throw new IllegalStateException("no hand images defined");
            Image img = (Image) handImages.elementAt(0);
            // All images are treated as having the first image's size, which defines the clickable
            // area.
            width = img.getWidth();
            height = img.getHeight();
            try {
                super.setActivated(true);
                recalcImageIndex();
                center.stationHome.getHandVariable().addChangeListener(this);
                return;
            } catch (RuntimeException re) {
                exc = re;
            }
        }

        // Shared exit path for deactivation and for activation that threw.
        center.stationHome.getHandVariable().removeChangeListener(this);
        super.setActivated(false);
        if (imageIndex >= 0) ((Image) handImages.elementAt(imageIndex)).setActivated(false);
        imageIndex = -1;
        if (exc != null) throw exc;
    }

    private synchronized boolean recalcImageIndex() {
        if (!activated) return false;
        int maxal = handImages.size() - 1;
        // Level n shows image n-1, and level 0 or below shows nothing. A level above the list size
        // shows the last image: with 2 images, level 5 gives index 1.
        int ii = center.stationHome.getHandVariable().getHandLevel() - 1;
        if (ii < 0) ii = -1;
        else if (ii > maxal) ii = maxal;
        if (ii == imageIndex) return false;

        if (imageIndex >= 0) ((Image) handImages.elementAt(imageIndex)).setActivated(false);
        try {
            imageIndex = ii;
            if (imageIndex >= 0) ((Image) handImages.elementAt(imageIndex)).setActivated(true);
        } catch (RuntimeException e) {
            // An image that fails to activate leaves nothing shown. true is still returned, so the
            // area is redrawn.
            imageIndex = -1;
        }
        return true;
    }

    public synchronized void draw(Screen aScreen, int parentX, int parentY) {
        if (!activated || (imageIndex < 0) || (x < 0) || (y < 0)) return;
        if (!aScreen.isInClip(parentX, parentY, this)) return;
        super.draw(aScreen, parentX, parentY);
        ((Image) handImages.elementAt(imageIndex)).draw(aScreen, parentX + x, parentY + y);
    }

    public boolean onPressed(int pointX, int pointY) {
        if (!activated || (imageIndex < 0) || (x < 0) || (y < 0)) return false;
        // position in Komponente errechnen
        pointX -= x;
        pointY -= y;
        // The point is turned into component coordinates; anything outside width and height is
        // ignored.
        if ((pointX < 0) || (pointY < 0) || (pointX >= width) || (pointY >= height)) return false;

        String cmd = center.stationHome.getHandVariable().getHandCmd();
        // Returns true even without a command, so the press is still taken.
        if (cmd != null) center.comm.send(cmd);
        return true;
    }

    public void valueChanged(Variable var) {
        if (!activated) return;
        // Only a change of the shown image causes a redraw.
        if (recalcImageIndex()) redraw();
    }

    public void addHandImage(Image img) {
        img.setParent(this);
        handImages.addElement(img);
    }

    public boolean hasHandImages() {
        if (handImages.size() > 0) return true;
        else return false;
    }
}
