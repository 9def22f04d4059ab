/*
 * Shows one image from a list, chosen by the current alert level, and sends the alert command when
 * pressed. Activation fills an empty list from the station home, takes its size from the first
 * image, and then listens to the alert variable. Each change recomputes the image index and
 * redraws only if the index moved. Deactivation, or an activation that failed, stops listening,
 * deactivates the shown image and resets the index.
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

public class AlertButton extends Component implements Variable.ChangeListener {
    /**
     * The button owns these images: addAlertImage makes it their parent, and dispose disposes
     * them.
     */
    protected QuickVector/*<Image>*/alertImages = new QuickVector(10);
    /**
     * -1 means no image is shown; draw and onPressed then do nothing.
     */
    protected int imageIndex = -1;

    public AlertButton(Center center, Dialog dialog) {
        super(center, dialog);
        setForbidden(12);
    }

    public void dispose() {
        super.dispose();
        for (Enumeration e = alertImages.elements(); e.hasMoreElements();) {
            ((Image) e.nextElement()).dispose();
        }
        alertImages.removeAllElements();
    }

    public synchronized void setActivated(boolean activated) {
        if (this.activated == activated) return;
        // Keeps an activation failure so the cleanup below runs first and the exception is
        // rethrown afterwards.
        RuntimeException exc = null;
        if (activated) {
            if (parent == null) throw new IllegalStateException("parent not set");
            if (dialog == null) throw new IllegalStateException("dialog not set");
            if (alertImages.isEmpty()) center.stationHome.cloneAlertImages(alertImages, this);
            if (alertImages.isEmpty()) throw new IllegalStateException("no alert images defined");
            Image img = (Image) alertImages.elementAt(0);
            // The first image sets the button's size, and onPressed uses that size for hit
            // testing.
            width = img.getWidth();
            height = img.getHeight();
            try {
                super.setActivated(true);
                recalcImageIndex();
                center.stationHome.getAlertVariable().addChangeListener(this);
                return;
            } catch (RuntimeException re) {
                exc = re;
            }
        }

        // Reached both on deactivation and after a failed activation attempt.
        center.stationHome.getAlertVariable().removeChangeListener(this);
        super.setActivated(false);
        if (imageIndex >= 0) ((Image) alertImages.elementAt(imageIndex)).setActivated(false);
        imageIndex = -1;
        if (exc != null) throw exc;
    }

    private synchronized boolean recalcImageIndex() {
        if (!activated) return false;
        int maxal = alertImages.size() - 1;
        // Level 1 maps to index 0, and level 0 gives -1, meaning no image. Levels past the list
        // clamp to the last image: with 10 images, level 15 gives index 9.
        int ii = center.stationHome.getAlertVariable().getAlertLevel() - 1;
        if (ii < 0) ii = -1;
        else if (ii > maxal) ii = maxal;
        if (ii == imageIndex) return false;

        if (imageIndex >= 0) ((Image) alertImages.elementAt(imageIndex)).setActivated(false);
        try {
            imageIndex = ii;
            if (imageIndex >= 0) ((Image) alertImages.elementAt(imageIndex)).setActivated(true);
        } catch (RuntimeException e) {
            // If the new image cannot be activated, nothing is drawn. The method still returns
            // true, so the old image's area is redrawn.
            imageIndex = -1;
        }
        return true;
    }

    public synchronized void draw(Screen aScreen, int parentX, int parentY) {
        if (!activated || (imageIndex < 0) || (x < 0) || (y < 0)) return;
        if (!aScreen.isInClip(parentX, parentY, this)) return;
        super.draw(aScreen, parentX, parentY);
        ((Image) alertImages.elementAt(imageIndex)).draw(aScreen, parentX + x, parentY + y);
    }

    public boolean onPressed(int pointX, int pointY) {
        if (!activated || (imageIndex < 0) || (x < 0) || (y < 0)) return false;
        // position in Komponente errechnen
        pointX -= x;
        pointY -= y;
        // Only points inside the first image's bounds, relative to x and y, count as a press.
        if ((pointX < 0) || (pointY < 0) || (pointX >= width) || (pointY >= height)) return false;

        String cmd = center.stationHome.getAlertVariable().getAlertCmd();
        // The press is consumed even when no command is set.
        if (cmd != null) center.comm.send(cmd);
        return true;
    }

    public void valueChanged(Variable var) {
        if (!activated) return;
        // Redraws only when the visible image has changed.
        if (recalcImageIndex()) redraw();
    }

    public void addAlertImage(Image img) {
        img.setParent(this);
        alertImages.addElement(img);
    }

    public boolean hasAlertImages() {
        if (alertImages.size() > 0) return true;
        else return false;
    }
}
