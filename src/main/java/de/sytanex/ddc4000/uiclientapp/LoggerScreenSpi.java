/*
 * A decorator for ScreenSpi that writes one line per call to standard output, naming the method
 * and all its arguments, then forwards the same arguments to the wrapped implementation. Each
 * trace line is printed before the delegation, so the output shows the order of drawing, redraw
 * and cursor calls as the caller issued them, even when a chained call fails.
 */
package de.sytanex.ddc4000.uiclientapp;

import de.sytanex.ddc4000.uiclient.dt.ScreenImage;
import de.sytanex.ddc4000.uiclient.dt.ScreenSpi;

/**
 * One way chained spi that traces the accesses to the chained object.
 *
 */
public class LoggerScreenSpi implements ScreenSpi {
    /**
     * The chained implementation.
     */
    private final ScreenSpi chainScreenSpi;

    /**
     * Constructor
     *
     * @param aChainScreenSpi
     *            The object that is called after the trace.
     */
    LoggerScreenSpi(ScreenSpi aChainScreenSpi) {
        // The chained object is fixed at construction and never replaced.
        chainScreenSpi = aChainScreenSpi;
    }

    /**
     * @see de.sytanex.ddc4000.uiclient.dt.ScreenSpi#drawImage(int, de.sytanex.ddc4000.uiclient.dt.ScreenImage, int, int, int, int, int, int,
     *      int)
     */
    @Override
    public void drawImage(int aZoomFactor, ScreenImage img, int srcX, int srcY, int srcW, int srcH, int screenX, int screenY, int colorIndex) {
        // The image is formatted with %s, so its toString appears, or null for a null image.
        System.out.printf("drawImage(%d, %s, %d, %d, %d, %d, %d, %d, %d)\n", aZoomFactor, img, srcX, srcY, srcW, srcH, screenX, screenY, colorIndex);
        chainScreenSpi.drawImage(aZoomFactor, img, srcX, srcY, srcW, srcH, screenX, screenY, colorIndex);

    }

    /**
     * @see de.sytanex.ddc4000.uiclient.dt.ScreenSpi#fillRect(int, int, int, int, int)
     */
    @Override
    public void fillRect(int x, int y, int width, int height, int colorIndex) {
        // Integer arguments are printed in decimal, in the same order as the method parameters.
        System.out.printf("fillRect(%d, %d, %d, %d, %d)\n", x, y, width, height, colorIndex);
        chainScreenSpi.fillRect(x, y, width, height, colorIndex);

    }

    /**
     * @see de.sytanex.ddc4000.uiclient.dt.ScreenSpi#changeRect(int, int, int, int, int, int)
     */
    @Override
    public void changeRect(int x, int y, int width, int height, int color1Index, int color2Index) {
        System.out.printf("changeRect(%d, %d, %d, %d, %d, %d)\n", x, y, width, height, color1Index, color2Index);
        chainScreenSpi.changeRect(x, y, width, height, color1Index, color2Index);

    }

    /**
     * @see de.sytanex.ddc4000.uiclient.dt.ScreenSpi#doRedraw(int, int, int, int)
     */
    @Override
    public void doRedraw(int x, int y, int width, int height) {
        System.out.printf("doRedraw(%d, %d, %d, %d)\n", x, y, width, height);
        chainScreenSpi.doRedraw(x, y, width, height);

    }

    /**
     * @see de.sytanex.ddc4000.uiclient.dt.ScreenSpi#showBusyCursor()
     */
    @Override
    public void showBusyCursor() {
        // The cursor calls carry no arguments and are logged by name only.
        System.out.printf("showBusyCursor()\n");
        chainScreenSpi.showBusyCursor();

    }

    /**
     * @see de.sytanex.ddc4000.uiclient.dt.ScreenSpi#showNormalCursor()
     */
    @Override
    public void showNormalCursor() {
        System.out.printf("showNormalCursor()\n");
        chainScreenSpi.showNormalCursor();

    }

}
