/*
 * Writes a BufferedImage as GIF, JPEG or PNG to a stream or a file and reports the outcome as a
 * String. The result is null on success; otherwise it is a fixed message, or the localized message
 * of a caught exception after its stack trace is printed. Only the GIF writers change the pixels,
 * first converting them to the DDC palette through ImageUtils.createDdcImage. JPEG is written at
 * compression quality 1.0, and PNG is written as given.
 */
package de.tellara.kup.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;

public final class ImageWriterUtils {

  public static String writeDdcImage(BufferedImage aBufferedImage, OutputStream anOutputStream) {
    if (aBufferedImage == null)
      return "writeDdcImage(): Image ist null";
    if (anOutputStream == null)
      return "writeDdcImage(): OutputStream ist null";

    try {
      BufferedImage bi = ImageUtils.createDdcImage(aBufferedImage);
      // If createDdcImage returned null, ImageIO.write throws IllegalArgumentException and the
      // catch returns its message. A false result means no GIF writer was found.
      if (ImageIO.write(bi, "gif", anOutputStream))
        return null;
      return "Kein Writer fuer GIF gefunden";
    } catch (Exception e) {
      e.printStackTrace();
      return e.getLocalizedMessage();
    }
  }

  /**
   * A null file is not checked here; ImageIO.write rejects it with an exception that ends up in
   * the catch.
   */
  public static String writeDdcImage(BufferedImage aBufferedImage, File aFile) {
    if (aBufferedImage == null)
      return "writeDdcImage(): Image ist null";

    try {
      BufferedImage bi = ImageUtils.createDdcImage(aBufferedImage);
      if (ImageIO.write(bi, "gif", aFile))
        return null;
      return "Kein Writer fuer GIF gefunden";
    } catch (Exception e) {
      e.printStackTrace();
      return e.getLocalizedMessage();
    }
  }

  public static String writeJpgImage(BufferedImage aBufferedImage, OutputStream anOutputStream) {
    if (aBufferedImage == null)
      return "writeJpgImage(): Image ist null";

    try {
      // Explicit mode must be set first, or setCompressionQuality throws IllegalStateException. A
      // quality of 1.0 requests the least lossy compression.
      JPEGImageWriteParam jpegParams = new JPEGImageWriteParam(null);
      jpegParams.setCompressionMode(JPEGImageWriteParam.MODE_EXPLICIT);
      jpegParams.setCompressionQuality(1.0f);

      // next() throws NoSuchElementException when no JPEG writer is registered, and the catch
      // reports that as the message.
      ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
      // the JPEG writer only accepts an ImageOutputStream as output
      ImageOutputStream ios = ImageIO.createImageOutputStream(anOutputStream);
      try {
        writer.setOutput(ios);
        writer.write(null, new IIOImage(aBufferedImage, null, null), jpegParams);
      } finally {
        writer.dispose();
        // Closing the ImageOutputStream flushes any cached bytes through to anOutputStream.
        if (ios != null)
          ios.close();
      }
      return null;

    } catch (Exception e) {
      e.printStackTrace();
      return e.getLocalizedMessage();
    }
  }

  public static String writeJpgImage(BufferedImage aBufferedImage, File aFile) {
    if (aBufferedImage == null)
      return "writeJpgImage(): Image ist null";

    try {
      JPEGImageWriteParam jpegParams = new JPEGImageWriteParam(null);
      jpegParams.setCompressionMode(JPEGImageWriteParam.MODE_EXPLICIT);
      jpegParams.setCompressionQuality(1.0f);

      ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
      FileImageOutputStream fios = new FileImageOutputStream(aFile);
      try {
        writer.setOutput(fios);
        writer.write(null, new IIOImage(aBufferedImage, null, null), jpegParams);
      } finally {
        writer.dispose();
        fios.close();
      }
      return null;
    } catch (Exception e) {
      e.printStackTrace();
      return e.getLocalizedMessage();
    }
  }

  /**
   * PNG output keeps the image's own pixels and colour model, with no palette conversion.
   */
  public static String writePngImage(BufferedImage aBufferedImage, OutputStream anOutputStream) {
    if (aBufferedImage == null)
      return "writePngImage(): Image ist null";

    try {
      if (ImageIO.write(aBufferedImage, "png", anOutputStream))
        return null;
      return "Kein Writer fuer PNG gefunden";
    } catch (Exception e) {
      e.printStackTrace();
      return e.getLocalizedMessage();
    }
  }

  public static String writePngImage(BufferedImage aBufferedImage, File aFile) {
    if (aBufferedImage == null)
      return "writePngImage(): Image ist null";

    try {
      if (ImageIO.write(aBufferedImage, "png", aFile))
        return null;
      return "Kein Writer fuer PNG gefunden";
    } catch (Exception e) {
      e.printStackTrace();
      return e.getLocalizedMessage();
    }
  }
}
