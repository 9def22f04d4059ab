/*
 * Describes a fixed-size image that can be converted to one byte per pixel in the display's 8-bit
 * colour-index format. The AWT-backed variant converts java.awt.Image data through PixelGrabber
 * and DdcColors. Screen.drawImage uses width and height to clamp the source area.
 */
package de.sytanex.ddc4000.uiclient.dt;

import de.tellara.kup.util.DdcColors;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;

public abstract class ScreenImage {

	public final int 	width;
	public final int 	height;

	protected ScreenImage( int aWidth, int aHeight)
	{
		width = aWidth;
		height = aHeight;
	}

	/**
	 * Liefert das Image im internen 8bit Format des Systems.
	 */
	public abstract byte[] getPixelBytes();

	/** 
	 * Eine AWT-Bild-Deskriptor. Kann z.B. als Unterlage für Bild-Operationen 
	 * benutzt werden.
	 */
	public static final class AwtScreenImage extends ScreenImage {

		public final Image 			image;
		public 		   Object 		zoom2Image;
		
		public AwtScreenImage( Image anImage)
		{
			// getWidth(null) and getHeight(null) return -1 while an AWT image is still loading,
			// and that value then becomes the fixed width and height.
			super( anImage.getWidth(null),anImage.getHeight(null));
			image = anImage;
		}

		/**
		 * Liefert das Image-Bild im internen Format, welches 
		 * für die Bildschirmausgabe benutzt wird.
		 */
		public byte[] getPixelBytes()
		{
			return getPixelBytes( image);
		}

		/**
		 * Hilfsmethode.
		 * Liefert das Image-Bild im internen Format, welches 
		 * für die Bildschirmausgabe benutzt wird.
		 */
		public static byte[] getPixelBytes( Image anImage)
		{
			if(anImage == null)	return null;
			
			// With forceRGB false the image keeps its own colour model, so an indexed image yields
			// a byte[] that is returned unconverted below; an int[] result is converted pixel by
			// pixel.
			PixelGrabber pg = new PixelGrabber(anImage, 0,0, anImage.getWidth(null), anImage.getHeight(null), false);
			try {
				pg.grabPixels();
			} catch (InterruptedException e) {
				System.err.println("interrupted waiting for pixels!");
				return null;
			}
			if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
				System.err.println("image fetch aborted or errored");
				return null;
			}

			Object ret = pg.getPixels();

			if(ret instanceof byte[]) return (byte[])ret; 
			
			if(ret instanceof int[]){
				int[] 	spixels = (int[])ret; 
				int cnt = spixels.length;
				ColorModel cm = pg.getColorModel();
				byte[] dpixels = new byte[cnt];
				for(int i=0; i < cnt; i++){
					int spixel = spixels[i];
					// Each output byte is an index from 0 to 254; 0xFF (-1) marks pixels that are
					// not fully opaque or whose colour DdcColors maps outside that range.
					if( cm.getAlpha(spixel) < 255){
						dpixels[i] = -1; 
					} else {
						int idx = DdcColors.getDdcColorIndex(
										cm.getRed(spixel),
										cm.getGreen(spixel),
										cm.getBlue(spixel));
						if( idx<0 || idx >=0xff){
							dpixels[i]=-1;
						} else {
							dpixels[i] = (byte)idx;
						}
					}
				}
				return dpixels;
			}
			return null;
		}
	}
}
