/*
 * A decorator that prints each ImageSpi call with its arguments to standard output, then forwards
 * the call unchanged to the wrapped implementation and returns its result.
 */
package de.sytanex.ddc4000.uiclientapp;

import de.sytanex.ddc4000.uiclient.dt.ImageSpi;
import de.sytanex.ddc4000.uiclient.dt.ScreenImage;

/**
 * One way chained spi that traces the accesses to the chained object.
 *
 */
public class LoggerImageSpi implements ImageSpi {
    /**
     * The chained implementation.
     */
    private final ImageSpi chainImageSpi;

    /**
     * Constructor
     *
     * @param anImageSpi
     *            The object that is called after the trace.
     */
    LoggerImageSpi(ImageSpi anImageSpi) {
        chainImageSpi = anImageSpi;
    }

    /**
     * @see de.sytanex.ddc4000.uiclient.dt.ImageSpi#loadImage(java.lang.String, int)
     */
    @Override
    public ScreenImage loadImage(String anImageName, int aZoomFactor) {
        // Printing comes before delegation, so the trace line appears even if the chained call
        // throws.
        System.out.printf("loadImage(%s,%d)\n", anImageName, aZoomFactor);

        return chainImageSpi.loadImage(anImageName, aZoomFactor);
    }

    /**
     * @see de.sytanex.ddc4000.uiclient.dt.ImageSpi#createImage(int, int, byte[])
     */
    @Override
    public ScreenImage createImage(int width, int height, byte[] data) {
        // Only the data length is printed. A null array throws NullPointerException here, before
        // the chained object is reached.
        System.out.printf("createImage(%d, %d, %d)\n", width, height, data.length);

        return chainImageSpi.createImage(width, height, data);
    }

}
