/*
 * Tests StringReplacer, which turns text holding codes that begin with a chosen start string into
 * text with a photo's file name, position, UTM, time, speed and course, its metadata tags, custom
 * codes and stored settings. setUp gives one replacer with start "&", a photo file, a fixed
 * position, height and UTM; each test adds what its codes need. Settings and custom codes come
 * from QualaVoMain's static fields, reset before each test.
 */
package qualavo;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

/**
 * The replacement codes that every generated text rests on.
 */
public class StringReplacerTest {
	private StringReplacer sr;
	private File dir;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSettings();
		dir = TestSupport.newDir("codes");
		sr = new StringReplacer("&");
		sr.setImageFile(new File(dir, "IMG_1.jpg"));
		sr.setPhotoLat(-33.905);
		sr.setPhotoLong(151.205);
		sr.setPhotoHeight(100);
		sr.setPhotoUTM(new UTM(334900.57, 6252288.75, 56));
	}

	@Test
	public void codesAreReplacedLongestFirst() {
		// The expected values follow from these settings: &num is 2 plus offsetNum 10 = 12, &spd
		// is speed 10 times speedFactor 3.6 = 36.0, and &crs is course 350 plus bearingOffset 20 =
		// 370, wrapped to 10.
		QualaVoMain.properties.setProperty("offsetNum", "10");
		// 36000000 ms is a camera offset of ten hours, so &date shows the time shifted ten hours
		// from UTC.
		QualaVoMain.properties.setProperty("camera_utc_offset", "36000000");
		QualaVoMain.properties.setProperty("speedFactor", "3.6");
		QualaVoMain.properties.setProperty("bearingOffset", "20");
		sr.setNumSuccess(2);
		sr.setDatum("WGS 84");
		sr.setDate(new Date(GenerateTest.P1_TIME));
		sr.setTime(GenerateTest.P1_TIME);
		sr.setSpeed(10);
		sr.setCourse(350);
		sr.setForeFile(new File("a/day1.plt"));
		// UTM easting and northing are rounded to whole metres: 334900.57 gives 334901 and
		// 6252288.75 gives 6252289.
		assertEquals("12 IMG_1 IMG_1.jpg 30.5 100 -33.905000 151.205000 334901 6252289 56",
				sr.processString("&num &fnmx &fnme &altc &alt &lat &lon &utme &utmn &utmz", false));
		// &odat gives the same instant as a day count with a fraction, and an unknown code such as
		// &nope is left as it is.
		assertEquals("WGS 84|01/05/2024 20:05:00|36.0|10|45413.4201389|day1.plt|&nope",
				sr.processString("&datum|&date|&spd|&crs|&odat|&trkb|&nope", false));
	}

	@Test
	public void htmlCodesUseTheirOwnStartCharacters() {
		// With "@@" as the start, only @@ codes are replaced and &fnmx stays as plain text.
		StringReplacer html = new StringReplacer("@@");
		html.setImageFile(new File("IMG_1.jpg"));
		html.setThumbWidth(150);
		assertEquals("IMG_1 &fnmx 150", html.processString("@@fnmx &fnmx @@thw", false));
	}

	@Test
	public void customCodesAreExpandedAndTheirValuesProcessed() {
		Properties custom = new Properties();
		// The values hold codes of their own, which are replaced too; &wherez must match before
		// &where, or the result would be the where value followed by z.
		custom.setProperty("where", "&lat,&lon");
		custom.setProperty("wherez", "zone &utmz");
		QualaVoMain.customStringProperties = custom;
		assertEquals("zone 56 / -33.905000,151.205000", sr.processString("&wherez / &where", false));
	}

	@Test
	public void metadataCodesReadTheImagesTags() throws Exception {
		sr.setImageFile(TestSupport.resource("p1.jpg", dir));
		assertEquals("Model TestCam.", sr.processString("Model &{Exif.MODEL}.", false));
		// A missing file yields an empty value.
		sr.setImageFile(new File(dir, "missing.jpg"));
		assertEquals("Model .", sr.processString("Model &{Exif.MODEL}.", false));
		sr.setImageFile(olympusJpeg(new File(dir, "olympus.jpg")));
		assertEquals("HQ", sr.processString("&{OlympusMakernote.OLYMPUS_JPEG_QUALITY}", false));
	}

	/** a JPEG whose Exif maker note is Olympus's, with JPEG quality 2 (HQ) */
	private static File olympusJpeg(File f) throws Exception {
		// Big-endian TIFF data: byte order MM, the number 42 and the first IFD at offset 8, laid
		// out as the comment below gives.
		ByteBuffer tiff = ByteBuffer.allocate(100);
		tiff.put("MM".getBytes()).putShort((short) 42).putInt(8);
		// IFD0: the make at 38, the Exif IFD at 46; Exif IFD: the maker note at 64; maker note: its IFD after 8 bytes;
		// the reader wants some bytes after the last IFD
		tiff.putShort((short) 2).putShort((short) 0x010f).putShort((short) 2).putInt(8).putInt(38);
		tiff.putShort((short) 0x8769).putShort((short) 4).putInt(1).putInt(46).putInt(0).put("OLYMPUS\0".getBytes());
		tiff.putShort((short) 1).putShort((short) 0x927c).putShort((short) 7).putInt(26).putInt(64).putInt(0);
		tiff.put("OLYMP\0\1\0".getBytes()).putShort((short) 1);
		tiff.putShort((short) 0x0201).putShort((short) 3).putInt(1).putShort((short) 2).putShort((short) 0).putInt(0);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		byte[] image = jpeg.toByteArray();
		FileOutputStream out = new FileOutputStream(f);
		// The APP1 segment goes right after the two-byte start-of-image marker; its length 2 + 6 +
		// 100 = 108 counts the two length bytes, Exif\0\0 and the TIFF block.
		out.write(image, 0, 2);
		out.write(new byte[] {(byte) 0xff, (byte) 0xe1, 0, 2 + 6 + 100});
		out.write("Exif\0\0".getBytes());
		out.write(tiff.array());
		// The rest of the encoded image follows the inserted segment unchanged.
		out.write(image, 2, image.length - 2);
		out.close();
		return f;
	}

	@Test
	public void escapeQuoteEscapesQuotesInTheValuesOnly() {
		sr.setImageFile(new File(dir, "a\"b.jpg"));
		assertEquals("\"a\"b.jpg\"", sr.processString("\"&fnme\"", false));
		// escapeQuote is static; with it set, a quote inside a substituted value gets a backslash
		// while the template's own quotes stay as they are.
		StringReplacer.escapeQuote = true;
		assertEquals("\"a\\\"b.jpg\"", sr.processString("\"&fnme\"", false));
	}

	@Test
	public void settingsAreProcessedByNameAndType() {
		QualaVoMain.properties.setProperty("browserString", "&fnme\u00d5&lat");
		assertEquals("IMG_1.jpg\u00d5-33.905000", sr.processString("browserString", true));
		assertEquals("IMG_1", sr.processString("Name", 1));
		assertEquals("IMG_1", sr.processString("MapFeatureName", 2));
		// An unknown setting name gives an empty string.
		assertEquals("", sr.processString("noSuchKey", 3));
	}

	@Test
	public void distanceAndCourseOnTheSphere() {
		// One degree along the equator on a sphere of radius 6371000 m is 6371000 × π / 180 ≈
		// 111195 m.
		assertEquals(6371000 * Math.PI / 180, StringReplacer.distanceBetween(0, 0, 0, 1), 0.01);
		// The LatLong overload, given the points in reverse order, returns the same distance.
		assertEquals(StringReplacer.distanceBetween(-33.9, 151.2, -33.91, 151.21),
				StringReplacer.distanceBetween(new LatLong(-33.91, 151.21), new LatLong(-33.9, 151.2)), 1e-6);
		// Course is in degrees clockwise from north: north is 0, east 90, and west 270 rather than
		// -90.
		assertEquals(0, StringReplacer.course(new LatLong(0, 0), new LatLong(1, 0)), 1e-9);
		assertEquals(90, StringReplacer.course(new LatLong(0, 0), new LatLong(0, 1)), 1e-9);
		assertEquals(270, StringReplacer.course(new LatLong(0, 0), new LatLong(0, -1)), 1e-9);
	}
}
