/*
 * Registry of named pixmaps for one Center, built on NamedObjectHome, which can chain to a parent
 * home. find resolves a name in a fixed order: this home, the center's pixmap home, a color-index
 * spec, the center's pixmap cache, the dialogs, and last an image loaded by name. Each pixmap it
 * hands out has its usage count raised and is registered here, and disposeObject undoes this later
 * by counting down and caching or disposing the pixmap once it has no users left. It also builds
 * cut, raw and rotated pixmaps and switches activation for all registered pixmaps together.
 */
package de.sytanex.ddc4000.uiclient.dt.image;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.ScreenImage;
import de.sytanex.ddc4000.uiclient.util.Logger;
import de.sytanex.ddc4000.uiclient.util.NamedObject;
import de.sytanex.ddc4000.uiclient.util.NamedObjectHome;
import de.sytanex.ddc4000.uiclient.util.Uties;

import java.util.Enumeration;

public final class PixmapHome extends NamedObjectHome {

	private Center center;
	
	public PixmapHome(Center center, int maxVariables) {
		super(null, maxVariables);
		this.center = center;
	}

	private PixmapHome(Center center, PixmapHome parent, int maxVariables) {
		super(parent, maxVariables);
		this.center = center;
	}

	/**
	 * The child home gets its parent's capacity and may serve a different Center.
	 */
	public PixmapHome createHome(Center aCenter) {
		return new PixmapHome(aCenter, this, super.getCapacity());
	}

	/**
	 * Registers a nine-slice variant that shares the given pixmap's image under the packed name.
	 * Returns null when addObject refuses the object.
	 */
	public synchronized Pixmap add(String name, Pixmap pixmap, int aLeftCut, int aRightCut, int aTopCut, int aBottomCut) {
		if (name == null) {
			throw new IllegalArgumentException("name not set");
		}
		if (pixmap == null) {
			throw new IllegalArgumentException("pixmap is null");
		}
		if (pixmap instanceof CharPixmap) {
			throw new IllegalArgumentException("wrong pixmap type");
		}
		// Color pseudo pixmaps have no image to share, so they are returned unchanged and are not
		// registered.
		if (pixmap instanceof PseudoPixmap) {
			return pixmap;
		}

		Pixmap newpm = new Pixmap(this.center, this.center.namePacker.pack(name), pixmap, aLeftCut, aRightCut, aTopCut, aBottomCut);

		newpm.setInUse(true);

		if (super.addObject(newpm)) {
			return newpm;
		}
		return null;
	}

	/**
	 * Looks the name up as given in this home's own list, without packing it and without raising
	 * its usage count.
	 */
	public Pixmap getPixmap(String name) {
		int idx = objects.indexOf(name);
		if (idx >= 0) {
			return (Pixmap) objects.elementAt(idx);
		}
		return null;
	}

	public synchronized Pixmap find(String name) {
		if (name == null || name.length() <= 0) {
			return null;
		}

		String pname = this.center.namePacker.pack(name);
		Pixmap pixmap = getPixmap(pname);
		if (pixmap != null) {
			return pixmap;
		}

		// A pixmap taken from the center's home counts one more user and is also registered here.
		pixmap = this.center.pixmapHome.getPixmap(pname);
		if (pixmap != null) {
			pixmap.setInUse(true);
			super.addObject(pixmap);
			return pixmap;
		}

		// A packed name that parses as a color index from 0 to 255 gives a solid-color pseudo
		// pixmap; it keeps the unpacked name.
		int coli = Uties.parseColor(pname, -1);
		if (coli >= 0 && coli <= 255) {
			pixmap = new PseudoPixmap(this.center, name, coli);
			pixmap.setInUse(true);
			super.addObject(pixmap);
			return pixmap;
		}

		// Taking a pixmap out of the cache revives one that disposeObject stored there once its
		// last user had gone.
		pixmap = (Pixmap) center.pixmapCache.remove(pname);
		if (pixmap != null) {
			pixmap.setInUse(true);
			super.addObject(pixmap);
			return pixmap;
		}	

		pixmap = center.findPixmapInDialogs(pname, this);
		if (pixmap != null) {
			pixmap.setInUse(true);
			super.addObject(pixmap);
			return pixmap;
		}

		// The image is loaded by the original name, but the new pixmap is registered under the
		// packed one.
		ScreenImage image = center.loadImage(name);
		if (image == null) {
			Logger.info("pixmap '" + name + "' not found");
			return null;
		}

		pixmap = new Pixmap(center, pname, image);

		pixmap.setInUse(true);
		super.addObject(pixmap);

		return pixmap;
	}

	public CharPixmap createCharPixmap(String name) {
		CharPixmap cpm = new CharPixmap(this.center, name);

		cpm.setInUse(true);

		if (!super.addObject(cpm)) {
			throw new IllegalStateException("pixmap '" + name + "' already defined");
		}

		return cpm;
	}

	/**
	 * The result is neither registered nor marked in use.
	 */
	public Pixmap createPixmap(String name, int width, int height, byte[] imageData) {
		return new Pixmap(this.center, name, this.center.createImage(width, height, imageData));
	}

	/**
	 * Rotates clockwise by 90, 180 or 270 degrees into an unregistered pixmap named with a suffix
	 * such as "#90". Rotation 0 and pseudo pixmaps return the argument itself. Invalid size or
	 * data gives null, and an unsupported angle throws only after those checks.
	 */
	public Pixmap rotatePixmap(Pixmap aPixmap, int aRotation) {
		String name;
		int srcWidth;
		int srcHeight;
		int destWidth;
		int destHeight;
		int imageDataSize;
		byte[] srcImageData;
		byte[] destImageData;
		int srcX,srcY;
		int destX,destY;

		if (aPixmap == null)
			return null;

		if (aPixmap instanceof PseudoPixmap)
			return aPixmap;

		if (aRotation == 0)
			return aPixmap;

		srcWidth = aPixmap.getWidth();
		srcHeight = aPixmap.getHeight();
		imageDataSize = srcWidth * srcHeight;
		srcImageData = aPixmap.getPixmapBytes();

		// The data must hold exactly one byte per pixel, for example 6 bytes for a 3 x 2 image.
		if (srcWidth <= 0 || srcHeight <= 0 || srcImageData == null || srcImageData.length != imageDataSize)
			return null;

		destImageData = new byte[imageDataSize];

		switch (aRotation) {
			case 90:
				name = aPixmap.getName() + "#90";
				destWidth = srcHeight;
				destHeight = srcWidth;

				for (srcY = 0; srcY < srcHeight; srcY++) {
					// For 90 degrees source (x, y) goes to (srcHeight - 1 - y, x): in a 3 x 2
					// image pixel (2, 0) lands at (1, 2), index 1 + 2 * 2 = 5.
					destX = destWidth - srcY - 1;

					for (srcX = 0; srcX < srcWidth; srcX++) {
						destY = srcX;
						destImageData[destX + destY * destWidth] = srcImageData[srcX + srcY * srcWidth];
					}
				}

				break;

			case 180:
				name = aPixmap.getName() + "#180";
				destWidth = srcWidth;
				destHeight = srcHeight;

				for (srcY = 0; srcY < srcHeight; srcY++) {
					destY = destHeight - srcY - 1;

					for (srcX = 0; srcX < srcWidth; srcX++) {
						destX = destWidth - srcX - 1;
						destImageData[destX + destY * destWidth] = srcImageData[srcX + srcY * srcWidth];
					}
				}

				break;

			case 270:
				name = aPixmap.getName() + "#270";
				destWidth = srcHeight;
				destHeight = srcWidth;

				for (srcY = 0; srcY < srcHeight; srcY++) {
					destX = srcY;

					for (srcX = 0; srcX < srcWidth; srcX++) {
						destY = destHeight - srcX - 1;
						destImageData[destX + destY * destWidth] = srcImageData[srcX + srcY * srcWidth];
					}
				}

				break;

			default:
				throw new IllegalArgumentException("bad rotation");
		}

		return new Pixmap(this.center, name, this.center.createImage(destWidth, destHeight, destImageData));
	}

	/**
	 * Activation stops at the first failure; every registered pixmap is then deactivated once and
	 * the exception is rethrown. Pixmaps that were never activated ignore the deactivation.
	 */
	public synchronized void setActivated(boolean activated) {
		Pixmap pixmap;
		Enumeration en;

		RuntimeException re = null;

		if (activated) {
			try {
				en = super.elements();
				while (en.hasMoreElements()) {
					pixmap = (Pixmap) en.nextElement();
					pixmap.setActivated(true);
				}
				return;
			} catch (RuntimeException e) {
				re = e;
			}
		}

		// deactivate all, also when activation failed
		en = super.elements();
		while (en.hasMoreElements()) {
			pixmap = (Pixmap) en.nextElement();
			pixmap.setActivated(false);
		}

		if (re != null)
			throw re;
	}

	/**
	 * Runs for each pixmap removed from the home; it counts one user less and, when no users
	 * remain, resets activation and either moves the pixmap into the center's cache for reuse or
	 * disposes it.
	 */
	@Override
	protected void disposeObject(NamedObject no) {
		if (no == null)
			return;

		Pixmap pixmap = (Pixmap)no;
		pixmap.setInUse(false);
		if (!pixmap.isInUse()) {
			pixmap.deactivate();
			if (pixmap.isCacheable())
				this.center.pixmapCache.append(pixmap);
			else
				pixmap.dispose();
		}
	}
}
