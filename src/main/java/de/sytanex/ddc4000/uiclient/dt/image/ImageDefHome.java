/*
 * A registry of named template Images. get builds a new Image from the stored template for the
 * given dialog, so each caller gets its own component while the pixmap objects stay shared with
 * the template. createHome makes a child registry that has this one as parent and the same
 * capacity. When the base class disposes an entry, disposeObject disposes the image.
 */
package de.sytanex.ddc4000.uiclient.dt.image;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.util.NamedObject;
import de.sytanex.ddc4000.uiclient.util.NamedObjectHome;

/**
 * Holds named image definitions; get() returns a copy of a definition for a dialog.
 */
public final class ImageDefHome extends NamedObjectHome
{
    /**
     * Passed to every Image that get and createImage build.
     */
    private Center center;

    public ImageDefHome(Center center, int maxImages) {
        this(center, null, maxImages);
    }

    private ImageDefHome(Center center, ImageDefHome parent, int maxImages) {
        super(parent, maxImages);
        this.center = center;
    }

    public ImageDefHome createHome(Center aCenter) {
        // The child gets the center passed in here, not this home's center.
        return new ImageDefHome(aCenter, this, super.getCapacity());
    }

    public synchronized boolean add(Image image) {
        return super.addObject(image);
    }

    public synchronized Image get(Dialog dialog, String name) {
        // A missing name gives null instead of a copy.
        final Image srcimg = (Image) super.getObject(name, true);
        if (srcimg != null)
            return new Image(center, dialog, srcimg);
        return null;
    }

    public Image createImage() {
        // The new image has no dialog yet. It has to get one, for example through get building a
        // copy, before it can be activated.
        return new Image(center, null);
    }

    /** @see NamedObjectHome#disposeObject(NamedObject) */
    protected void disposeObject(NamedObject no) {
        // Null entries are skipped. All other entries are Images added through add.
        if (no == null)
            return;
        ((Image) no).dispose();
    }
}
/* end of file */
