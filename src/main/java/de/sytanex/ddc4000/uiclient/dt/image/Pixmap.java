/*
 * Holds one indexed-color screen image under a name and draws any sub-rectangle of it onto a
 * Screen, clipped to the screen's clip rectangle. When border cuts are set, the image can be drawn
 * at a larger or smaller target size as a nine-slice: corners are drawn once, the border bands and
 * the center are tiled to fill the target size. A usage counter records how many holders share the
 * pixmap, and a separate activation counter locks the name and cuts while the pixmap is active.
 * All public draw calls pass through the clipping draw, then _draw, which splits the work into
 * clipped _drawImage pieces.
 */
package de.sytanex.ddc4000.uiclient.dt.image;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Screen;
import de.sytanex.ddc4000.uiclient.dt.ScreenImage;
import de.sytanex.ddc4000.uiclient.util.Cacheable;

public class Pixmap implements Cacheable {

    public interface ChangeListener {
        public void pixmapChanged(Pixmap pixmap);
    }

    protected Center center;

    protected String name;

    protected int width;

    protected int height;

    /**
     * When true, setImage copies the image's size into width and height; when false, the size is
     * kept and isValid checks it instead.
     */
    protected boolean impliciteSize = true;

    /**
     * Chooses the nine-slice path in _draw; the cut constructor sets it only for a positive cut,
     * while every cut setter sets it, even for 0.
     */
    private boolean flexible = false;

    protected int leftCut = 0;

    protected int rightCut = 0;

    protected int topCut = 0;

    protected int bottomCut = 0;

    /**
     * Nesting count kept by setActivated; any value above 0 means activated, and setName and the
     * cut setters then throw.
     */
    private int activateCount;

    /**
     * Number of holders that registered this pixmap through setInUse(true); PixmapHome counts it
     * down in disposeObject.
     */
    private int usageCount;

    private ScreenImage image;

    Pixmap(Center aCenter, String aName) {
        center = aCenter;

        setName(aName);
    }

    Pixmap(Center aCenter, String aName, ScreenImage anImage) {
        this(aCenter, aName);

        setImage(anImage);
    }

    /**
     * Shares the source's ScreenImage reference but not its cuts; the size therefore follows the
     * source image, and only positive cuts are stored.
     */
    Pixmap(Center aCenter, String aName, Pixmap aSourcePixmap, int aLeftCut, int aRightCut, int aTopCut, int aBottomCut) {
        this(aCenter, aName);

        setImage(aSourcePixmap.image);

        if (aLeftCut > 0) {
            leftCut = aLeftCut;
            flexible = true;
        }

        if (aRightCut > 0) {
            rightCut = aRightCut;
            flexible = true;
        }

        if (aTopCut > 0) {
            topCut = aTopCut;
            flexible = true;
        }

        if (aBottomCut > 0) {
            bottomCut = aBottomCut;
            flexible = true;
        }
    }

    /**
     * Resets activation directly through deactivate, so the count drops to 0 whatever its nesting
     * depth, then drops the image reference.
     */
    public void dispose() {
        if (activateCount > 0) {
            deactivate();
        }

        image = null;
    }

    public boolean isCacheable() {
        return true;
    }

    /**
     * Pixel count; with no image, setImage has set both sides to 0, so this is 0.
     */
    public final int getSize() {
        return height * width;
    }

    public void setName(String aName) {
        ensureDeactivated();

        if(aName == null)
            throw new IllegalArgumentException("name is null");

        name = aName;
    }

    public String getName() {
        return name;
    }

    public final int getHeight() {
        return height;
    }

    public final int getWidth() {
        return width;
    }

    /**
     * Always throws: width and height are derived from the image in setImage, never set directly.
     */
    public void setHeight(int value) {
        throw new IllegalStateException();
    }

    public void setWidth(int value) {
        throw new IllegalStateException();
    }

    public byte[] getPixmapBytes() {
        if (image == null)
            return null;

        return image.getPixelBytes();
    }

    public boolean isFlexible() {
        return flexible;
    }

    /**
     * Here the target width is ignored; the non-flexible path of _draw calls this with the width
     * it is drawing at.
     */
    ScreenImage getImage(int aWidth) {
        return getImage();
    }

    protected final ScreenImage getImage() {
        return image;
    }

    /**
     * With a null image and implicit size, width and height fall to 0, so every draw call returns
     * early at the srcW or srcH test.
     */
    final void setImage(ScreenImage anImage) {
        image = anImage;

        if (impliciteSize) {
            if (anImage != null) {
                height = anImage.height;
                width = anImage.width;
            }
            else {
                this.height = 0;
                this.width = 0;
            }

        }
    }

    /**
     * With implicit size there is nothing to check and the result is always true; otherwise a
     * negative height or width fails, either by exception or by returning false.
     */
    public boolean isValid(boolean throwOnError) throws IllegalStateException {
        if (!impliciteSize) {
            if (height < 0)
                if (throwOnError)
                    throw new IllegalStateException("height not set");
                else
                    return false;

            if (width < 0)
                if (throwOnError)
                    throw new IllegalStateException("width not set");
                else
                    return false;
        }

        return true;
    }

    final boolean isInUse() {
        if (usageCount > 0)
            return true;

        return false;
    }

    final void setInUse(boolean inUse) {
        if (inUse)
            usageCount++;
        else
            usageCount--;
    }

    /**
     * Only the first activation calls activate; later ones only count up. For example, activating
     * twice and deactivating once leaves the count at 1 and the pixmap still active; a second
     * deactivation reaches 0 and calls deactivate.
     */
    public void setActivated(boolean anActivated) {
        if (anActivated) {
            if (activateCount <= 0)
                try {
                    activate();
                } catch (RuntimeException re) {
                    // activate throws before it sets the count, so the reset makes sure a failed
                    // activation leaves the pixmap inactive before the exception is passed on.
                    deactivate();
                    throw re;
                }
            else
                ++activateCount;
        } else {
            // Surplus deactivations are ignored, so the count never goes below 0 through this
            // method.
            if (activateCount <= 0)
                return;

            if (--activateCount <= 0) {
                deactivate();
            }
        }
    }

    /**
     * Validation comes first, so the count becomes 1 only when the pixmap is valid.
     */
    protected void activate() {
        isValid(true);

        activateCount = 1;
    }

    protected void deactivate() {
        activateCount = 0;
    }

    protected final void ensureDeactivated() {
        if (activateCount > 0)
            throw new IllegalStateException("is activated");
    }

    public final boolean isActivated() {
        if (activateCount > 0)
            return true;

        return false;
    }

    /**
     * Draws the whole pixmap at its own size with its top-left corner at the given screen point.
     */
    public final void draw(Screen aScreen, int screenX, int screenY) {
        draw(aScreen, width, height, 0, 0, width, height, screenX, screenY);
    }

    public final void draw(Screen aScreen, int srcX, int srcY, int srcW, int srcH, int screenX, int screenY) {
        draw(aScreen, width, height, srcX, srcY, srcW, srcH, screenX, screenY);
    }

    /**
     * Draws the source rectangle of a target of size imageW x imageH; for a flexible pixmap that
     * target may differ from the image size. For example, with clip left 10, screenX 4, srcX 0,
     * srcW 20: delta is 6, so drawing starts at screen x 10 with srcX 6 and srcW 14. The rectangle
     * is then trimmed at the clip's right side and at imageW, and again in the same way
     * vertically.
     */
    public final void draw(Screen aScreen, int imageW, int imageH, int srcX, int srcY, int srcW, int srcH, int screenX, int screenY) {
        int clipX = aScreen.getClipLeft();
        int clipY = aScreen.getClipTop();
        int clipX2 = aScreen.getClipRight();
        int clipY2 = aScreen.getClipBottom();

        if (srcW <= 0 || srcH <= 0)
            return;

        // A rectangle that starts past the right or bottom clip edge, or (below) ends at or before
        // the left or top edge, is skipped without any drawing.
        if (screenX > clipX2 || screenY > clipY2)
            return;

        int x2 = screenX + srcW;

        if (x2 <= clipX)
            return;

        int y2 = screenY + srcH;

        if (y2 <= clipY)
            return;

        // calculate image source range

        int delta = clipX - screenX;

        if (delta > 0) {
            screenX = clipX;
            srcX += delta;
            srcW -= delta;
        }

        delta = x2 - clipX2;

        if (delta > 0) {
            srcW -= delta;
        }

        // Keeps the source range inside the target width, so for flexible pixmaps the tiling never
        // runs past imageW.
        if (srcX + srcW > imageW) {
            srcW = imageW - srcX;
        }

        if (srcW <= 0)
            return;

        delta = clipY - screenY;

        if (delta > 0) {
            screenY = clipY;
            srcY += delta;
            srcH -= delta;
        }

        delta = y2 - clipY2;

        if (delta > 0) {
            srcH -= delta;
        }

        if (srcY + srcH > imageH) {
            srcH = imageH - srcY;
        }

        if (srcH <= 0)
            return;

        _draw(aScreen, imageW, imageH, srcX, srcY, srcW, srcH, screenX, screenY);
    }

    /**
     * A non-flexible pixmap is drawn directly from the image. A flexible one whose image already
     * matches the target size needs no tiling. Otherwise the target is built from nine parts
     * placed in target coordinates and clipped to the requested rectangle.
     */
    protected void _draw(Screen aScreen, int imageW, int imageH, int srcX, int srcY, int srcW, int srcH, int screenX, int screenY) {
        if (!flexible) {
            aScreen.drawImage(getImage(imageW), srcX, srcY, srcW, srcH, screenX, screenY);
            return;
        }

        if (image.width == imageW && image.height == imageH) {
            aScreen.drawImage(image, srcX, srcY, srcW, srcH, screenX, screenY);
            return;
        }

        // Each cut is clamped to the range 0 to the image side, so a cut wider than the image uses
        // the whole image side.
        int lcut = leftCut <= 0 ? 0 : leftCut < image.width ? leftCut : image.width;
        int rcut = rightCut <= 0 ? 0 : rightCut < image.width ? rightCut : image.width;
        int tcut = topCut <= 0 ? 0 : topCut < image.height ? topCut : image.height;
        int bcut = bottomCut <= 0 ? 0 : bottomCut < image.height ? bottomCut : image.height;
        int srcx2 = srcX + srcW;
        int srcy2 = srcY + srcH;
        // Screen position that target point (0,0) maps to; all parts are placed relative to it, so
        // partial draws of the target line up with full ones.
        int rootscreenx = screenX - srcX;
        int rootscreeny = screenY - srcY;
        int nextscreenx;
        int actscreenx;
        int actscreeny;
        int leftimgw = lcut;
        int topimgh = tcut;
        int innerimgx = lcut;
        int innerimgy = tcut;
        int innerimgw = image.width - lcut - rcut;
        int innerimgh = image.height - tcut - bcut;
        int innerscreenx = rootscreenx + lcut;
        int innerscreeny = rootscreeny + tcut;
        int rightimgx = image.width - rcut;
        int rightimgw = rcut;
        // The right and bottom bands sit at the far end of the target size, not of the image: with
        // imageW 20 and a right cut of 3 the right band starts at target x 17.
        int rightsrcx = imageW - rcut;
        int rightscreenx = rootscreenx + rightsrcx;
        int bottomimgy = image.height - bcut;
        int bottomimgh = bcut;
        int bottomsrcy = imageH - bcut;
        int bottomscreeny = rootscreeny + bottomsrcy;
        // The clip is the requested rectangle already clipped by draw, so parts lying partly
        // outside it are trimmed in _drawImage.
        int clipx = screenX;
        int clipy = screenY;
        int clipx2 = screenX + srcW;
        int clipy2 = screenY + srcH;
        int actimgh;
        int actimgw;

        // top pixmap
        if (topimgh > 0 && srcY < innerimgy) {
            // top left edge
            if (leftimgw > 0 && srcX < innerimgx)
                _drawImage(aScreen, 0, 0, leftimgw, topimgh, rootscreenx, rootscreeny, clipx, clipy, clipx2, clipy2);

            // top middle
            if (innerimgw > 0 && srcX < rightsrcx && srcx2 > innerimgx) {
                // Tiles the inner image width across the space between the left and right bands.
                // Image width 10 with cuts 3 and 3 gives tiles of width 4; for imageW 20 they
                // start at target x 3, 7 and 11, and the loop stops at 15 because 19 is not below
                // 17.
                actscreenx = innerscreenx;
                nextscreenx = actscreenx + innerimgw;

                while (nextscreenx < rightscreenx) {
                    _drawImage(aScreen, innerimgx, 0, innerimgw, topimgh, actscreenx, rootscreeny, clipx, clipy, clipx2, clipy2);
                    actscreenx = nextscreenx;
                    nextscreenx += innerimgw;
                }

                // The remaining gap, 2 pixels in that example, is filled with the left part of one
                // tile so the right band joins without overlap.
                actimgw = rightscreenx - actscreenx;

                if (actimgw > 0)
                    _drawImage(aScreen, innerimgx, 0, actimgw, topimgh, actscreenx, rootscreeny, clipx, clipy, clipx2, clipy2);
            }

            // top right edge
            if (rightimgw > 0 && srcx2 > rightsrcx) {
                _drawImage(aScreen, rightimgx, 0, rightimgw, topimgh, rightscreenx, rootscreeny, clipx, clipy, clipx2, clipy2);
            }
        }

        // middle pixmap
        if (innerimgh > 0 && srcY < bottomsrcy && srcy2 > innerimgy) {
            // middle rows
            actscreeny = innerscreeny;

            // Rows of inner height are stacked from below the top band down to the bottom band;
            // each row repeats the left band, the tiled center and the right band.
            while (actscreeny < bottomscreeny) {
                actimgh = bottomscreeny - actscreeny;

                // The last row is shortened to the space left above the bottom band.
                if (actimgh > innerimgh)
                    actimgh = innerimgh;

                // middle rows left edge
                if (leftimgw > 0 && srcX < innerimgx)
                    _drawImage(aScreen, 0, innerimgy, leftimgw, actimgh, rootscreenx, actscreeny, clipx, clipy, clipx2, clipy2);

                // middle center
                if (innerimgw > 0 && srcX < rightsrcx && srcx2 > innerimgx) {
                    actscreenx = innerscreenx;
                    nextscreenx = actscreenx + innerimgw;

                    while (nextscreenx < rightscreenx) {
                        _drawImage(aScreen, innerimgx, innerimgy, innerimgw, actimgh, actscreenx, actscreeny, clipx, clipy, clipx2, clipy2);
                        actscreenx = nextscreenx;
                        nextscreenx += innerimgw;
                    }

                    actimgw = rightscreenx - actscreenx;

                    if (actimgw > 0)
                        _drawImage(aScreen, innerimgx, innerimgy, actimgw, actimgh, actscreenx, actscreeny, clipx, clipy, clipx2, clipy2);
                }

                // middle rows right edge
                if (rightimgw > 0 && srcx2 > rightsrcx)
                    _drawImage(aScreen, rightimgx, innerimgy, rightimgw, actimgh, rightscreenx, actscreeny, clipx, clipy, clipx2, clipy2);

                actscreeny += innerimgh;
            }
        }

        // bottom pixmap
        if (bottomimgh > 0 && srcy2 > bottomsrcy) {
            // bottom left edge
            if (leftimgw > 0 && srcX < innerimgx)
                _drawImage(aScreen, 0, bottomimgy, leftimgw, bottomimgh, rootscreenx, bottomscreeny, clipx, clipy, clipx2, clipy2);

            // bottom middle
            if (innerimgw > 0 && srcX < rightsrcx && srcx2 > innerimgx) {
                actscreenx = innerscreenx;
                nextscreenx = actscreenx + innerimgw;

                while (nextscreenx < rightscreenx) {
                    _drawImage(aScreen, innerimgx, bottomimgy, innerimgw, bottomimgh, actscreenx, bottomscreeny, clipx, clipy, clipx2, clipy2);
                    actscreenx = nextscreenx;
                    nextscreenx += innerimgw;
                }

                actimgw = rightscreenx - actscreenx;

                if (actimgw > 0)
                    _drawImage(aScreen, innerimgx, bottomimgy, actimgw, bottomimgh, actscreenx, bottomscreeny, clipx, clipy, clipx2, clipy2);
            }

            // bottom right edge
            if (rightimgw > 0 && srcx2 > rightsrcx)
                _drawImage(aScreen, rightimgx, bottomimgy, rightimgw, bottomimgh, rightscreenx, bottomscreeny, clipx, clipy, clipx2, clipy2);
        }
    }

    /**
     * Draws one piece placed at screenX/screenY, clipped to the given rectangle: cropping on the
     * left or top moves the source origin forward, cropping on the right or bottom moves the
     * source end back.
     */
    private void _drawImage(Screen aScreen, int srcX, int srcY, int srcW, int srcH, int screenX, int screenY, int clipX, int clipY, int clipX2, int clipY2) {
        int srcx2 = srcX + srcW;
        int srcy2 = srcY + srcH;
        int screenx2 = screenX + srcW;
        int screeny2 = screenY + srcH;
        int delta = clipX - screenX;

        if (delta > 0) {
            srcX += delta;
            screenX = clipX;
        }

        delta = clipY - screenY;

        if (delta > 0) {
            srcY += delta;
            screenY = clipY;
        }

        delta = clipX2 - screenx2;

        if (delta < 0) {
            srcx2 += delta;
            screenx2 = clipX2;
        }

        delta = clipY2 - screeny2;

        if (delta < 0) {
            srcy2 += delta;
            screeny2 = clipY2;
        }

        // Pieces cropped away completely are not drawn at all.
        if (srcX < srcx2 && srcY < srcy2)
            aScreen.drawImage(image, srcX, srcY, srcx2 - srcX, srcy2 - srcY, screenX, screenY);
    }

    public int getBottomCut() {
        return bottomCut;
    }

    public int getLeftCut() {
        return leftCut;
    }

    public int getRightCut() {
        return rightCut;
    }

    public int getTopCut() {
        return topCut;
    }

    /**
     * Each cut setter needs the pixmap inactive, rejects negative values and always marks the
     * pixmap flexible, even for a cut of 0.
     */
    public void setBottomCut(int cut) {
        ensureDeactivated();

        if (cut <0)
            throw new IllegalArgumentException();

        flexible = true;
        bottomCut = cut;
    }

    public void setLeftCut(int cut) {
        ensureDeactivated();

        if (cut < 0)
            throw new IllegalArgumentException();

        flexible = true;
        leftCut = cut;
    }

    public void setRightCut(int cut) {
        ensureDeactivated();

        if (cut < 0)
            throw new IllegalArgumentException();

        flexible = true;
        rightCut = cut;
    }

    public void setTopCut(int cut) {
        ensureDeactivated();

        if (cut < 0)
            throw new IllegalArgumentException();

        flexible = true;
        topCut = cut;
    }
}
