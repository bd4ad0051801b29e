/*
 * Runs QualaVoTool.generate on copies of test resources, with the track day1.plt in every test,
 * and checks the waypoint file, the map copy with its map features, the watermarked image copy and
 * the external commands it produces. It also covers the five-photo limit when unregistered and
 * command-line generation from saved lists. Settings live in the static QualaVoMain.properties,
 * reset before each test, with the camera offset set to zero so photo times compare directly with
 * P1_TIME.
 */
package qualavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

/**
 * Generation through QualaVoTool.generate, as the main window and the command line run it.
 */
public class GenerateTest {
	/** 2024-05-01 10:05:00 UTC, the EXIF time of p1.jpg */
	static final long P1_TIME = 1714557900000L;
	private File dir;
	private File wpt;
	private QualaVoTool tool;
	private Properties p;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSettings();
		dir = TestSupport.newDir("generate");
		wpt = new File(dir, "out.wpt");
		p = QualaVoMain.properties;
		p.setProperty("camera_utc_offset", "0");
		tool = new QualaVoTool();
		tool.addTrackFile(TestSupport.resource("day1.plt", dir));
	}

	@Test
	public void photoOnTheTrackGetsAnInterpolatedWaypointAndOneOffTheTrackIsSkipped() throws Exception {
		File p1 = TestSupport.resource("p1.jpg", dir);
		tool.addImageFile(p1);
		tool.addImageFile(TestSupport.resource("p2.jpg", dir));
		assertTrue(tool.generate(wpt, null, null));
		List lines = Files.readAllLines(wpt.toPath());
		assertEquals("WGS 84", lines.get(1));
		// Four header lines plus one waypoint: p1 falls within the track's time and gets a
		// position between track points, while p2 gets no position and is left out.
		assertEquals(5, lines.size());
		assertTrue((String) lines.get(4), ((String) lines.get(4)).startsWith("1,p1,-33.905000,151.205000,"));
		// the browser reads the line back
		OziWaypoint wp = new OziWaypoint((String) lines.get(4));
		assertEquals(150, wp.altitude);
		assertEquals(p1.getPath(), wp.fileAttachmentName);
		// The time is stored as a fraction of a day, so a tolerance of one second is allowed.
		assertEquals(P1_TIME, wp.getJavaDate(), 1000);
	}

	@Test
	public void mapFeaturesAreWrittenIntoACopyOfTheMap() throws Exception {
		File p1 = TestSupport.resource("p1.jpg", dir);
		tool.addImageFile(p1);
		File out = new File(dir, "out.map");
		assertTrue(tool.generate(null, TestSupport.resource("test.map", dir), out));
		String text = TestSupport.read(out);
		int header = text.indexOf("Map Feature = MF");
		int feature = text.indexOf("MF, 1,p1,-33.905000,151.205000,0,0,65535,0,0,p1\n" + p1.getPath() + "\np1.jpg\n");
		int footer = text.indexOf("Track File = TF");
		// The feature must sit after the map-feature header and before the track-file section,
		// followed by the photo's path and its file name on lines of their own.
		assertTrue(text, header > 0 && feature > header && footer > feature);
		// The copy keeps the input map's first line with its CRLF ending.
		assertTrue(text.startsWith("OziExplorer Map Data File Version 2.2\r\n"));
	}

	@Test
	public void appendedMapFeaturesStopAt250() throws Exception {
		p.setProperty("append_mapfeature", "true");
		// Features 1 to 249 are spliced in just before the Track File section, leaving room for
		// one more.
		StringBuffer old = new StringBuffer();
		for (int i = 1; i <= 249; i++)
			old.append("MF, " + i + ",old\r\n");
		String map = TestSupport.read(TestSupport.resource("test.map", dir));
		int at = map.indexOf("Track File");
		File in = TestSupport.write(new File(dir, "full.map"), map.substring(0, at) + old + map.substring(at));
		File p1 = TestSupport.resource("p1.jpg", dir);
		for (int i = 0; i < 2; i++) {
			File copy = new File(dir, "photo" + i + ".jpg");
			Files.copy(p1.toPath(), copy.toPath());
			tool.addImageFile(copy);
		}
		File out = new File(dir, "out.map");
		assertTrue(tool.generate(null, in, out));
		String text = TestSupport.read(out);
		// With append on, the first photo becomes feature 250, and the second, which would be 251,
		// is not written.
		assertTrue(text, text.contains("MF, 250,photo0,"));
		assertFalse(text, text.contains("MF, 251,"));
	}

	@Test
	public void embeddedGpsModeTakesThePhotosOwnPosition() throws Exception {
		p.setProperty("useEmbedGPSCoord", "true");
		tool.addImageFile(TestSupport.resource("gps.jpg", dir));
		assertTrue(tool.generate(wpt, null, null));
		List lines = Files.readAllLines(wpt.toPath());
		assertEquals(5, lines.size());
		OziWaypoint wp = new OziWaypoint((String) lines.get(4));
		assertEquals(-33.5, wp.latitude, 1e-6);
		assertEquals(151.1, wp.longitude, 1e-6);
		assertEquals(98, wp.altitude);
	}

	@Test
	public void copiedImageIsWatermarkedUnderTheTemplatesName() throws Exception {
		p.setProperty("watermark", "true");
		p.setProperty("watermarkpath", dir.getPath());
		// a one-line mark over the top 16 rows; p1.jpg has optimized Huffman tables
		Properties w = QualaVoMain.watermarkProperties;
		w.setProperty("locx", "0");
		w.setProperty("locy", "0");
		w.setProperty("backsizey", "16");
		w.setProperty("text", "&fnmx");
		w.setProperty("textFontSize", "8");
		File p1 = TestSupport.resource("p1.jpg", dir);
		tool.addImageFile(p1);
		assertTrue(tool.generate(null, null, null));
		File copy = new File(dir, "p1_copy.jpg");
		// The top 16 rows, under the mark's background, differ strongly from the source, while
		// rows 32 to 47 stay close, so the rest of the image is left nearly unchanged.
		assertTrue(difference(copy, p1, 0, 16) > 20);
		assertTrue(difference(copy, p1, 32, 48) < 5);
	}

	/** mean difference of the two images' colour values in rows from to to */
	private static double difference(File a, File b, int from, int to) throws Exception {
		BufferedImage imgA = ImageIO.read(a);
		BufferedImage imgB = ImageIO.read(b);
		double sum = 0;
		for (int x = 0; x < imgA.getWidth(); x++)
			for (int y = from; y < to; y++)
				for (int shift = 0; shift < 24; shift += 8)
					sum += Math.abs(((imgA.getRGB(x, y) >> shift) & 0xff) - ((imgB.getRGB(x, y) >> shift) & 0xff));
		// Sums the absolute differences of the red, green and blue values of each pixel in the
		// rows, then divides by the number of values; for an image 100 pixels wide and rows 0 to
		// 15 that is 3 × 100 × 16 = 4800. The second image must be at least as wide as the first
		// and reach row to - 1.
		return sum / (3 * imgA.getWidth() * (to - from));
	}

	@Test
	public void externalCommandRunsOncePerPhotoWithItsCodesReplaced() throws Exception {
		// The first command line starts with # and is skipped; each other line has &fnmx and &num
		// replaced and is run for each photo that gets a position.
		File commands = TestSupport.write(new File(dir, "commands.txt"),
				"# a comment line is not run\ntouch " + dir.getPath() + "/&fnmx_&num.done\n"
				+ "touch " + dir.getPath() + "/&fnmx_&num.second.done\n");
		p.setProperty("run_exec", "true");
		p.setProperty("batch_exec_path", commands.getPath());
		tool.addImageFile(TestSupport.resource("p1.jpg", dir));
		tool.addImageFile(TestSupport.resource("p2.jpg", dir));
		assertTrue(tool.generate(null, null, null));
		assertTrue(new File(dir, "p1_1.done").exists());
		assertTrue(new File(dir, "p1_1.second.done").exists());
		// Only p1 gets a position, so exactly the two files for it exist and no command runs for
		// p2.
		assertEquals(2, dir.list((d, name) -> name.endsWith(".done")).length);
		// Thread.interrupted also clears the flag; here it checks that generation leaves the
		// calling thread uninterrupted.
		assertFalse(Thread.interrupted());
	}

	@Test
	public void unregisteredGenerationStopsAfterFivePhotos() throws Exception {
		File p1 = TestSupport.resource("p1.jpg", dir);
		for (int i = 0; i < 6; i++) {
			File copy = new File(dir, "photo" + i + ".jpg");
			Files.copy(p1.toPath(), copy.toPath());
			tool.addImageFile(copy);
		}
		assertTrue(tool.generate(wpt, null, null));
		// Six photos are added, but only five waypoints follow the four header lines.
		assertEquals(4 + 5, Files.readAllLines(wpt.toPath()).size());
	}

	@Test
	public void commandLineGeneratesFromTheSavedLists() throws Exception {
		p.setProperty("waypoint_file", wpt.getPath());
		// The lists go into the working directory's inihelp folder, where main with "g" reads
		// them; the track path points at the day1.plt copied by setUp, and the finally block
		// deletes the lists even if main fails.
		File tracks = TestSupport.write(new File("inihelp/savedTracks.opt"), new File(dir, "day1.plt").getPath() + "\n");
		File images = TestSupport.write(new File("inihelp/savedImages.opt"), TestSupport.resource("p1.jpg", dir).getPath() + "\n");
		File others = TestSupport.write(new File("inihelp/savedOther.opt"), "");
		try {
			QualaVoMain.main(new String[] {"g"});
		} finally {
			tracks.delete();
			images.delete();
			others.delete();
		}
		assertTrue(TestSupport.read(wpt).contains("\n1,p1,-33.905000,151.205000,"));
	}
}
