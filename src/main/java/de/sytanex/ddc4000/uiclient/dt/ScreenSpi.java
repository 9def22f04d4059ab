/*
 * Backend that Screen draws through, receiving colour indices rather than RGB values and
 * coordinates already mapped to screen pixels.
 */
package de.sytanex.ddc4000.uiclient.dt;

public interface ScreenSpi {

	/** Interne Bild zeichnen */
	void drawImage(int azf,
				ScreenImage aImage, int aSrcX, int aSrcY,
				int aWidth, int aHeight, int aScreenX, int aScreenY, int aFromColorIndex);

	/** Rechteck mit einer Farbe=aColorIndex ausgefüllen */
	void fillRect(int aX, int aY, int aWidth, int aHeight, int aColorIndex); 

	/** Farben tauschen */
	void changeRect(int aX, int aY, int aWidth, int aHeight, int fromClrIdx, int toClrIdx);

	/**
	 * Überträgt den neu gezeichneten Bereich auf die Anzeige.
	 */
	public void doRedraw(int rx, int ry, int rw, int rh);

	/**
	 * lockDialogInput shows the busy cursor; dialog changes and expired input locks restore the
	 * normal one.
	 */
	public void showBusyCursor();

	public void showNormalCursor();

}
