/*
 * Converts AWT images into BufferedImages, into byte-indexed images using
 * DdcColors.DDC_COLOR_MODEL and into raw pixel arrays, and doubles images in size by pixel
 * replication. Most conversions first go through ensureBufferedImage, which needs an image whose
 * size is already known, so images loaded through the Toolkit should pass through prepareAndWait
 * before being converted. ensureBufferedImage and ensureDdcImage return their argument when it
 * already has the target form and build a new image otherwise. On errors the converters print the
 * stack trace and return null.
 */
package de.tellara.kup.util;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Arrays;



public class ImageUtils {

  private static final String HEX_CHARS = "0123456789ABCDEF";

  /**
   * Records the outcome of an asynchronous image load in status: 0 while loading, 1 once all bits
   * or a full frame have arrived, and -1 on abort or error. Each final state wakes the threads
   * that wait on this observer's monitor.
   */
  private static class MyImageObserver implements ImageObserver {

    int status = 0;

    @Override
    public synchronized boolean imageUpdate(Image aImg, int aInfoflags, int aX, int aY, int aWidth, int aHeight) {
      if ((aInfoflags & (ImageObserver.ABORT | ImageObserver.ERROR)) != 0) {
        status = -1;
        notifyAll();
        // Returning false tells the image producer that no further updates are wanted.
        return false;
      }
      if ((aInfoflags & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS)) != 0) {
        status = 1;
        notifyAll();
        return false;
      }
      return true;
    }
  }

  /**
   * Blocks until the image is fully prepared and returns true. Returns false if loading aborts,
   * fails or the waiting thread is interrupted. prepareImage returns true when the image is
   * already complete, and then no waiting takes place.
   */
  public static boolean prepareAndWait(Image anImage) {
    MyImageObserver io = new MyImageObserver();
    if (!Toolkit.getDefaultToolkit().prepareImage(anImage, -1, -1, io)) {
      synchronized (io) {
        // status is checked and waited on under the observer's monitor, which the synchronized
        // imageUpdate also holds, so an update cannot slip in between the check and the wait. The
        // 100 ms timeout makes the loop recheck anyway.
        while (io.status <= 0) {
          if (io.status < 0)
            return false;

          try {
            io.wait(100);
          } catch (InterruptedException e) {
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Repaints the image into a new byte-indexed image with DDC_COLOR_MODEL. setRGB maps each ARGB
   * value to an index of that model, so a new image is built even for input that already has this
   * palette. Null input or any exception yields null.
   */
  public static BufferedImage createDdcImage(Image anImage) {
    try {
      if (anImage == null)
        return null;
      BufferedImage origbi = ImageUtils.ensureBufferedImage(anImage);
      int w = origbi.getWidth();
      int h = origbi.getHeight();

      BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, DdcColors.DDC_COLOR_MODEL);
      // getRGB zeroes fully transparent pixels first, so all of them map to whatever index the
      // model picks for the value 0, whatever colour bits they carried.
      int[] srcRgbs = getRGB(origbi);
      bi.setRGB(0, 0, w, h, srcRgbs, 0, w);
      return bi;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Returns all pixels as default-model ARGB ints, row by row with the scan width equal to the
   * image width, so pixel (x, y) sits at y * width + x. A pixel with alpha 0 becomes 0, e.g.
   * 0x00FF8040 turns into 0x00000000, while partly transparent pixels keep their value.
   */
  public static int[] getRGB(BufferedImage aBufferedImage) {
    int[] srcRgbs = aBufferedImage.getRGB(0, 0, aBufferedImage.getWidth(), aBufferedImage.getHeight(), null, 0,
        aBufferedImage.getWidth());
    for (int cnt = srcRgbs.length, i = 0; i < cnt; i++) {
      int a = (srcRgbs[i] >>> 24) & 0xFF;
      if (a == 0) {
        srcRgbs[i] = 0;
      }
    }
    return srcRgbs;
  }

  /**
   * Uses the same pixel order and transparency rule as getRGB but splits each pixel into four
   * bytes in A, R, G, B order, so the buffer holds width * height * 4 bytes. For example,
   * 0x80FF8040 yields 80 FF 80 40.
   */
  public static byte[] getRGBBytes(BufferedImage aBufferedImage) {
    int[] srcRgbs = aBufferedImage.getRGB(0, 0, aBufferedImage.getWidth(), aBufferedImage.getHeight(), null, 0,
        aBufferedImage.getWidth());
    int cnt = srcRgbs.length;
    byte[] buf = new byte[cnt * 4];

    int destidx = 0;
    for (int i = 0; i < cnt; i++) {
      int pix = srcRgbs[i];
      byte a = (byte) ((pix >>> 24) & 0xFF);
      if (a == 0) {
        buf[destidx++] = 0;
        buf[destidx++] = 0;
        buf[destidx++] = 0;
        buf[destidx++] = 0;
      } else {
        buf[destidx++] = (byte) ((pix >>> 24) & 0xFF);
        buf[destidx++] = (byte) ((pix >>> 16) & 0xFF);
        buf[destidx++] = (byte) ((pix >>> 8) & 0xFF);
        buf[destidx++] = (byte) (pix & 0xFF);
      }
    }
    return buf;
  }

  /**
   * The colour model is compared by reference, so only images whose model is the DDC_COLOR_MODEL
   * instance itself count, not an equal copy.
   */
  public static boolean isDdcImage(Image anImage) {
    if (anImage instanceof BufferedImage && ((BufferedImage) anImage).getType() == BufferedImage.TYPE_BYTE_INDEXED
        && ((BufferedImage) anImage).getColorModel() == DdcColors.DDC_COLOR_MODEL)
      return true;
    return false;
  }

  /**
   * Null stays null, and a failed conversion in createDdcImage also comes back as null.
   */
  public static BufferedImage ensureDdcImage(Image anImage) {
    if (anImage == null)
      return null;
    if (ImageUtils.isDdcImage(anImage))
      return (BufferedImage) anImage;
    return ImageUtils.createDdcImage(anImage);
  }

  /**
   * Converts to the DDC model, then hands the raw index bytes to DdcColors.convertToOldColors.
   * When that call returns true, the same byte array is written into a fresh DDC image, so any
   * changes it made take effect; otherwise the DDC image is returned as is.
   */
  public static BufferedImage ensureOldDdcImage(Image anImage) {
    if (anImage == null)
      return null;
    BufferedImage bi = ImageUtils.ensureDdcImage(anImage);
    if (bi == null)
      return null;
    int w = bi.getWidth();
    int h = bi.getHeight();
    Object ret = bi.getRaster().getDataElements(0, 0, w, h, null);
    // Raster data that is not a byte array is returned without the colour conversion.
    if (!(ret instanceof byte[]))
      return bi;

    byte[] imgdata = (byte[]) ret;
    if (DdcColors.convertToOldColors(imgdata)) {
      try {
        bi = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, DdcColors.DDC_COLOR_MODEL);
        bi.getRaster().setDataElements(0, 0, w, h, imgdata);
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
    }
    return bi;
  }

  /**
   * Returns the raw raster data of the DDC form of the image, row by row as the raster returns it.
   * Null input, a failed conversion or non-byte data give null.
   */
  public static byte[] getDdcImageData(Image anImage) {
    if (anImage == null)
      return null;
    BufferedImage ddcimg = ensureDdcImage(anImage);
    if (ddcimg == null)
      return null;

    Object ret = ddcimg.getRaster().getDataElements(0, 0, ddcimg.getWidth(), ddcimg.getHeight(),
        null);
    if (!(ret instanceof byte[]))
      return null;
    return (byte[]) ret;
  }

  /**
   * A non-buffered image is drawn into a new TYPE_INT_ARGB image of the same size. The image must
   * already be loaded, since getWidth and getHeight return -1 while the size is unknown. A
   * throwaway Frame serves as the ImageObserver for both the size queries and the draw.
   */
  public static BufferedImage ensureBufferedImage(Image anImage) {
    if (anImage == null || anImage instanceof BufferedImage)
      return (BufferedImage) anImage;

    Frame io = new Frame();
    BufferedImage bi = new BufferedImage(anImage.getWidth(io), anImage.getHeight(io), BufferedImage.TYPE_INT_ARGB);
    bi.getGraphics().drawImage(anImage, 0, 0, io);
    return bi;
  }

  /**
   * Only a factor of 2 is handled; other factors and null return the input unchanged. The target
   * height is exactly twice the source height, so the four-argument overload adds no padding rows:
   * a 10x4 image becomes 20x8.
   */
  public static Image zoomImage(Image anImage, int aZoomFactor) {
    if (anImage == null || aZoomFactor != 2)
      return anImage;
    BufferedImage bi = ensureBufferedImage(anImage);
    if (bi == null)
      return null;

    return zoomImage(bi.getHeight() * 2, 0, bi, aZoomFactor);
  }

  /**
   * Doubles width and height by copying each source pixel into a 2x2 block of a new byte-indexed
   * DDC image, so colours are mapped to that palette on the way. Images with zero width or height
   * come back unchanged, and any exception yields null.
   */
  public static BufferedImage createZoom2Image(Image anImage) {
    BufferedImage bi = ImageUtils.ensureBufferedImage(anImage);
    if (bi == null)
      return null;

    int srcW = bi.getWidth();
    int srcH = bi.getHeight();
    if (srcW <= 0 || srcH <= 0)
      return bi;

    try {
      int destW = 2 * srcW;
      int destH = 2 * srcH;

      BufferedImage zoom2Image = new BufferedImage(destW, destH, BufferedImage.TYPE_BYTE_INDEXED,
          DdcColors.DDC_COLOR_MODEL);
      for (int srcY = 0; srcY < srcH; srcY++) {

        int destY0 = 2 * srcY;
        int destY1 = 2 * srcY + 1;
        // destX advances twice per source pixel, covering columns 2x and 2x+1 in both destination
        // rows destY0 and destY1.
        for (int srcX = 0, destX = 0; srcX < srcW; srcX++) {
          int actRgb = bi.getRGB(srcX, srcY);

          zoom2Image.setRGB(destX, destY0, actRgb);
          zoom2Image.setRGB(destX++, destY1, actRgb);
          zoom2Image.setRGB(destX, destY0, actRgb);
          zoom2Image.setRGB(destX++, destY1, actRgb);
        }
      }
      return zoom2Image;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Doubles the image into a TYPE_INT_ARGB image of width 2w and height aHeight, placing the
   * doubled picture aTopOffset rows down and filling the rows above and below with one colour
   * each. aHeight below 2h or a negative offset throws IllegalArgumentException, and an offset
   * larger than the free rows is clamped. Example: 3x2 source, aHeight 7, offset 5 gives destw 6,
   * diffh 3, offset 3, so 3 top rows, 0 bottom rows and 42 pixels.
   */
  public static BufferedImage zoomImage(int aHeight, int aTopOffset, BufferedImage aBufferedImage, int aZoomFactor) {
    if (aBufferedImage == null || aZoomFactor != 2)
      return aBufferedImage;
    if (aTopOffset < 0)
      throw new IllegalArgumentException();

    int srcw = aBufferedImage.getWidth();
    int srch = aBufferedImage.getHeight();
    int destw = srcw * 2;
    int desth = srch * 2;
    int diffh = aHeight - desth;
    if (diffh < 0) {
      throw new IllegalArgumentException();
    }
    if (diffh < aTopOffset) {
      aTopOffset = diffh;
    }
    int topAddLines = aTopOffset;
    int topAddPixels = topAddLines * destw;
    int bottomAddLines = diffh - aTopOffset;
    int bottomAddPixels = bottomAddLines * destw;
    int[] srcRgbs = aBufferedImage.getRGB(0, 0, aBufferedImage.getWidth(), aBufferedImage.getHeight(), null, 0,
        aBufferedImage.getWidth());
    int[] destRgbs = new int[topAddPixels + 4 * srcRgbs.length + bottomAddPixels];

    // The top band takes the colour that getMostUsedRGB reports after counting the first source
    // row.
    if (topAddPixels > 0) {
      ColorCounter colorCounter = new ColorCounter(srcw);
      for (int i = 0; i < srcw; i++) {
        colorCounter.addColor(srcRgbs[i]);
      }
      int rgb = colorCounter.getMostUsedRGB();
      Arrays.fill(destRgbs, 0, topAddPixels, rgb);
    }
    // The bottom band takes the colour that getMostUsedRGB reports after counting the last source
    // row.
    if (bottomAddPixels > 0) {
      ColorCounter colorCounter = new ColorCounter(srcw);
      int start = srcRgbs.length - srcw;
      for (int i = 0; i < srcw; i++) {
        colorCounter.addColor(srcRgbs[start + i]);
      }
      int rgb = colorCounter.getMostUsedRGB();
      Arrays.fill(destRgbs, destRgbs.length - bottomAddPixels, destRgbs.length, rgb);
    }

    // destidx1 fills destination row 2y and destidx2 fills row 2y+1. After each source row both
    // skip destw pixels, which is the row the other index has just filled.
    int destidx1 = topAddPixels;
    int destidx2 = topAddPixels + destw;
    for (int srcy = 0; srcy < srch; srcy++) {
      int srcoff = srcy * srcw;
      for (int srcx = 0; srcx < srcw; srcx++) {
        int c = srcRgbs[srcoff + srcx];
        destRgbs[destidx1++] = c;
        destRgbs[destidx1++] = c;
        destRgbs[destidx2++] = c;
        destRgbs[destidx2++] = c;
      }
      destidx1 += destw;
      destidx2 += destw;
    }
    // destRgbs holds exactly destw * aHeight values: the top band, 4 * w * h doubled pixels, then
    // the bottom band.
    BufferedImage bi = new BufferedImage(destw, aHeight, BufferedImage.TYPE_INT_ARGB);
    bi.setRGB(0, 0, destw, aHeight, destRgbs, 0, destw);
    return bi;
  }

  /**
   * Appends a value as two uppercase hex digits, clamping to 00 below 1 and to FF above 254; 171
   * gives AB.
   */
  private static StringBuilder appendAsTwoHexDigits(StringBuilder aStringBuilder, int aValue) {
    if (aValue <= 0)
      return aStringBuilder.append("00");
    if (aValue >= 255)
      return aStringBuilder.append("FF");
    aStringBuilder.append(HEX_CHARS.charAt(aValue >> 4));
    aStringBuilder.append(HEX_CHARS.charAt(aValue & 0xF));
    return aStringBuilder;
  }
}
