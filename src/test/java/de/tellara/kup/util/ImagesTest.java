/*
 * Tests how images are converted to and from the 256-entry DDC indexed palette, the image files
 * written from them, image identities, and some colour helpers. A 2×2 ARGB sample with red,
 * transparent, white and #FF9933 pixels is encoded as PNG and loaded through the AWT toolkit. It
 * is then mapped to palette indexes, doubled in size, written as GIF and read back. Other cases
 * cover the 216 palette colours, which images are kept or converted, zooming with filled bands,
 * and the text and file-bound map of image identities.
 */
package de.tellara.kup.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.sytanex.ddc4000.uiclient.util.Uties;

/** Images to the DDC palette, image files and identities, colour helpers. */
class ImagesTest {

	/** red, fully transparent; white, orange #FF9933 */
	private static BufferedImage sample() {
		// The transparent pixel has alpha 0, so its colour bits must not matter: it maps to the
		// transparent index 255 all the same.
		BufferedImage bi = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
		bi.setRGB(0, 0, 0xFFFF0000);
		bi.setRGB(1, 0, 0x00123456);
		bi.setRGB(0, 1, 0xFFFFFFFF);
		bi.setRGB(1, 1, 0xFFFF9933);
		return bi;
	}

	/**
	 * In row order: red is 180, transparent is 255, white is 215 and #FF9933 is 199. These fit
	 * index = 36·r + 6·g + b over six steps per channel, for example 5·36 + 3·6 + 1 = 199.
	 */
	private static final byte[] SAMPLE_INDEXES = { (byte) 180, (byte) 255, (byte) 215, (byte) 199 };

	@Test
	void loadedImageBecomesDdcImage() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A null result from the writer means it succeeded.
		assertNull(ImageWriterUtils.writePngImage(sample(), png));
		Image loaded = Toolkit.getDefaultToolkit().createImage(png.toByteArray());
		// The toolkit loads the image asynchronously, so this waits until the pixels are there
		// before converting.
		assertTrue(ImageUtils.prepareAndWait(loaded));
		BufferedImage ddc = ImageUtils.ensureDdcImage(loaded);
		assertTrue(ImageUtils.isDdcImage(ddc));
		assertArrayEquals(SAMPLE_INDEXES, ImageUtils.getDdcImageData(ddc));

		BufferedImage zoomed = ImageUtils.createZoom2Image(loaded);
		assertEquals(4, zoomed.getWidth());
		// Row 3 is the last row of the 4×4 doubled image, so it repeats the bottom sample row:
		// white twice, then orange twice.
		assertArrayEquals(new byte[] { (byte) 215, (byte) 215, (byte) 199, (byte) 199 },
				(byte[]) zoomed.getRaster().getDataElements(0, 3, 4, 1, null));

		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		assertNull(ImageWriterUtils.writeDdcImage(sample(), gif));
		BufferedImage back = ImageIO.read(new ByteArrayInputStream(gif.toByteArray()));
		// only the first row: the JDK's interlaced GIF writer drops rows of images under 8 rows
		assertEquals(0xFFFF0000, back.getRGB(0, 0));
		// The second pixel of the first row comes back with alpha 0, meaning it stayed transparent
		// through the GIF.
		assertEquals(0, back.getRGB(1, 0) >>> 24);
		// The PNG that went through the toolkit and the sample built in memory give equal
		// identities.
		assertEquals(new ImageIdentity(ImageUtils.ensureBufferedImage(loaded)), new ImageIdentity(sample()));
	}

	@Test
	void paletteIsTheRedMajorCubeOfDmlColours() {
		assertEquals(256, DdcColors.DDC_COLOR_MODEL.getMapSize());
		// Index 255 is the transparent entry. Indexes 0 to 215 hold the colours, and both lookup
		// directions and the "#rrggbb" text parser must agree on each one.
		assertEquals(255, DdcColors.DDC_COLOR_MODEL.getTransparentPixel());
		for (int i = 0; i < 216; i++) {
			Color c = DdcColors.getDdcColorByIndex(i);
			assertEquals(c.getRGB(), DdcColors.DDC_COLOR_MODEL.getRGB(i));
			assertEquals(i, DdcColors.getDdcColorIndex(c.getRed(), c.getGreen(), c.getBlue()));
			assertEquals(i, Uties.parseColor(String.format("#%06x", c.getRGB() & 0xFFFFFF)));
		}
		assertEquals(Color.BLACK, DdcColors.getDdcColorByIndex(0x00));
		assertEquals(Color.WHITE, DdcColors.getDdcColorByIndex(0xD7));
		assertEquals(new Color(0xFF9933), DdcColors.getDdcColorByIndex(0xC7));
	}

	@Test
	void noColourGivesNull() {
		// Anything outside 0 to 215 has no colour, including 216 to 254, the transparent 255 and
		// negative values.
		for (int idx : new int[] { -1, 216, 254, 255, 300, Integer.MIN_VALUE })
			assertNull(DdcColors.getDdcColorByIndex(idx), String.valueOf(idx));
	}

	@Test
	void ddcImageIsKeptAndOthersConverted() {
		BufferedImage ddc = ImageUtils.createDdcImage(sample());
		assertSame(ddc, ImageUtils.ensureDdcImage(ddc));
		BufferedImage copy = new BufferedImage(DdcColors.DDC_COLOR_MODEL, ddc.copyData(null), false, null);
		// Any image that uses DDC_COLOR_MODEL is returned as it is, even one built separately from
		// copied data. Any other image is converted into a new one.
		assertSame(copy, ImageUtils.ensureDdcImage(copy));
		assertNotSame(sample(), ImageUtils.ensureDdcImage(sample()));
	}

	@Test
	void zoomFillsBandsWithMostUsedColourOfEdgeRow() {
		BufferedImage bi = new BufferedImage(3, 1, BufferedImage.TYPE_INT_ARGB);
		bi.setRGB(0, 0, 0xFF0000FF);
		bi.setRGB(1, 0, 0xFF00FF00);
		bi.setRGB(2, 0, 0xFF00FF00);
		// Green fills two of the three pixels in the row, so it is the most used colour. The 3×1
		// image doubles to 6×2 and sits in rows 2 and 3 of 5: rows 0–1 above it and row 4 below it
		// are green, and pixel (1,3) is the doubled blue.
		BufferedImage z = ImageUtils.zoomImage(5, 2, bi, 2);
		assertEquals(6, z.getWidth());
		assertEquals(5, z.getHeight());
		assertEquals(0xFF00FF00, z.getRGB(0, 0));
		assertEquals(0xFF0000FF, z.getRGB(1, 3));
		assertEquals(0xFF00FF00, z.getRGB(0, 4));
		// A height of 1 cannot hold the two rows of a doubled one-row image, so the call throws.
		assertThrows(IllegalArgumentException.class, () -> ImageUtils.zoomImage(1, 0, bi, 2));
		BufferedImage twoRows = new BufferedImage(1, 2, BufferedImage.TYPE_INT_ARGB);
		twoRows.setRGB(0, 1, 0xFFFF0000);
		// The doubled image fills rows 0 to 3. Rows 4 to 9 take the most used colour of the bottom
		// edge row, which is red.
		assertEquals(0xFFFF0000, ImageUtils.zoomImage(10, 0, twoRows, 2).getRGB(0, 9));
	}

	@Test
	void identityTextAndMapDropChangedFiles(@TempDir Path dir) throws Exception {
		ImageIdentity id = new ImageIdentity(640, 480, -1, 123);
		// The -1 field prints as its unsigned 32-bit value. The "#IID:" prefix is required when
		// the text is parsed back.
		assertEquals("#IID:640:480:4294967295:123", id.toString());
		assertEquals(id, new ImageIdentity(id.toString()));
		assertThrows(IllegalArgumentException.class, () -> new ImageIdentity("640:480:1:2"));

		File img = dir.resolve("a.png").toFile();
		Files.write(img.toPath(), new byte[] { 1, 2, 3 });
		ImageIdentity.Map map = new ImageIdentity.Map();
		// Giving the same identity twice returns a single entry after save and load.
		map.setIdentities(img, id, id);
		File saved = dir.resolve("iid.txt").toFile();
		map.save(saved, false);
		ImageIdentity.Map loaded = new ImageIdentity.Map(saved);
		assertArrayEquals(new ImageIdentity[] { id }, loaded.getIdentities(img));
		// The stored entry is bound to the file as it was. Once the file changes from 3 bytes to
		// 4, the map returns null for it.
		Files.write(img.toPath(), new byte[] { 1, 2, 3, 4 });
		assertNull(loaded.getIdentities(img));
	}

	@Test
	void colourHelpers() {
		// In the six colours added, 2 occurs three times, more than 1 or 3.
		ColorCounter cc = new ColorCounter(4);
		for (int rgb : new int[] { 1, 2, 2, 3, 2, 1 })
			cc.addColor(rgb);
		assertEquals(2, cc.getMostUsedRGB());
		assertEquals(new Color(0, 0, 128), WebColors.getColorByName("navy"));
		assertEquals("red", WebColors.getNameByColor(new Color(255, 0, 0)));
		// A web colour name parses to the same palette index as its red pixel, 180.
		assertEquals(180, Uties.parseColor("red"));
	}
}
