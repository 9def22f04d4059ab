/*
 * The 256-colour palette of the DDC screen. Indexes 0 to 215 form a red-major 6x6x6 colour cube
 * (index = 36*r + 6*g + b, levels 00, 33, 66, 99, CC, FF), the scheme Uties.getColorIdx and the
 * DML colour names assume; 0 is black and 215 (0xD7) white. Index 255 is the transparent pixel.
 * Indexes 216 to 254 hold no colour of their own: they repeat black, so the nearest-colour search
 * of the IndexColorModel never picks them, and getDdcColorByIndex gives null for them.
 */
package de.tellara.kup.util;

import java.awt.Color;
import java.awt.image.IndexColorModel;

/**
 * Die DDC-Farbpalette.
 */
public class DdcColors {

	private static final int CUBE_SIZE = 216;

	private static final int TRANSPARENT = 255;

	private static final Color[] COLORS = new Color[CUBE_SIZE];

	/** The one colour model of all DDC images; ImageUtils compares it by reference. */
	public static final IndexColorModel DDC_COLOR_MODEL;

	static {
		byte[] r = new byte[256];
		byte[] g = new byte[256];
		byte[] b = new byte[256];
		for (int i = 0; i < CUBE_SIZE; i++) {
			r[i] = (byte) ((i / 36) * 51);
			g[i] = (byte) ((i / 6 % 6) * 51);
			b[i] = (byte) ((i % 6) * 51);
			COLORS[i] = new Color(r[i] & 0xFF, g[i] & 0xFF, b[i] & 0xFF);
		}
		DDC_COLOR_MODEL = new IndexColorModel(8, 256, r, g, b, TRANSPARENT);
	}

	private DdcColors() {
	}

	/** Maps an RGB triple onto the colour cube, in the same way as Uties.getColorIdx. */
	public static int getDdcColorIndex(int r, int g, int b) {
		r = ((r * 6) + 3) / 256;
		g = ((g * 6) + 3) / 256;
		b = ((b * 6) + 3) / 256;
		return (r * 36) + (g * 6) + b;
	}

	/** The colour of a cube index, or null for any other value (-1 and 255 mean no colour). */
	public static Color getDdcColorByIndex(int idx) {
		if (idx < 0 || idx >= CUBE_SIZE) return null;
		return COLORS[idx];
	}

	/**
	 * Meant to convert index pixels in place to an older palette; with this palette there is
	 * nothing to convert, so the pixels stay as they are and false is returned.
	 */
	public static boolean convertToOldColors(byte[] indexPixels) {
		return false;
	}
}
