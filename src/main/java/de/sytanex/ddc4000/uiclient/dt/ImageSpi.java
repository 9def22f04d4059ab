/*
 * Backend that Center loads and builds images through; the sibling of ScreenSpi and CommSpi.
 * Images come back as ScreenImage objects holding one colour index per pixel.
 */
package de.sytanex.ddc4000.uiclient.dt;

public interface ImageSpi {

	/**
	 * Loads the named image at the given zoom factor (1 or 2); returns null when it is not found.
	 */
	ScreenImage loadImage(String anImageName, int aZoomFactor);

	/**
	 * Builds an image from width*height colour indices, one byte per pixel, row by row.
	 */
	ScreenImage createImage(int width, int height, byte[] data);

}
