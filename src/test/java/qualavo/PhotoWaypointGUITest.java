/*
 * Tests the waypoint browser on a two-waypoint file written in setUp, whose entries point at
 * copies of p1.jpg and p2.jpg placed one degree of latitude and one day apart. It checks the date
 * and distance filters through meetsFilterConditions, the thumbnails and label lines, paging, and
 * HTML output. Filters come from QualaVoMain.properties and are changed between calls on one
 * browser, each change altering the next result.
 */
package qualavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Properties;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Photo Waypoint Browser: reading a waypoint file, its filters, labels and HTML generation.
 */
public class PhotoWaypointGUITest {
	private File dir;
	private File wpt;
	private PhotoWaypointGUI gui;
	private Properties p;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSettings();
		p = QualaVoMain.properties;
		dir = TestSupport.newDir("browser");
		File p1 = TestSupport.resource("p1.jpg", dir);
		File p2 = TestSupport.resource("p2.jpg", dir);
		// Four header lines, then one line per waypoint carrying the photo's file name and, near
		// the end, its full path.
		wpt = TestSupport.write(new File(dir, "photos.wpt"), "OziExplorer Waypoint File Version 1.1\nWGS 84\nReserved 2\nReserved 3\n"
				+ "1,p1,-33.905000,151.205000,45413.4201389,0,1,4,0,65535,p1.jpg,0,0,0,150,6,0,17,0,10.0,2," + p1.getPath() + ",,\n"
				+ "2,p2,-34.905000,151.205000,45414.4201389,0,1,4,0,65535,p2.jpg,0,0,0,150,6,0,17,0,10.0,2," + p2.getPath() + ",,\n");
		p.setProperty("waypoint_file", wpt.getPath());
		gui = new PhotoWaypointGUI();
	}

	@After
	public void tearDown() {
		gui.dispose();
	}

	/** the waypoint of line n of the file, as the browser reads it */
	private OziWaypoint waypoint(int n) throws Exception {
		return new OziWaypoint((String) java.nio.file.Files.readAllLines(wpt.toPath()).get(3 + n));
	}

	@Test
	public void waypointsAreFilteredByDateAndByDistance() throws Exception {
		OziWaypoint wp1 = waypoint(1);
		OziWaypoint wp2 = waypoint(2);
		// With no filter on, both waypoints pass.
		assertTrue(gui.meetsFilterConditions(wp1) && gui.meetsFilterConditions(wp2));
		p.setProperty("filterbydate", "true");
		// A window of one minute either side of p1's time takes wp1 but not wp2, whose date is one
		// day later.
		p.setProperty("filterdatefrom", "" + (GenerateTest.P1_TIME - 60000));
		p.setProperty("filterdateto", "" + (GenerateTest.P1_TIME + 60000));
		assertTrue(gui.meetsFilterConditions(wp1));
		assertFalse(gui.meetsFilterConditions(wp2));
		p.setProperty("filterbydate", "false");
		p.setProperty("filterbyloc", "true");
		// The centre is 0.005 degrees from wp2 in each axis but a whole degree of latitude, over
		// 100 km, from wp1, so only wp2 lies within the distance of 1000.
		p.setProperty("filterlat", "-34.9");
		p.setProperty("filterlong", "151.2");
		p.setProperty("filterdist", "1000");
		assertFalse(gui.meetsFilterConditions(wp1));
		assertTrue(gui.meetsFilterConditions(wp2));
	}

	@Test
	public void browserShowsAThumbnailAndTheLabelLinesPerWaypoint() throws Exception {
		gui.showGUI();
		// One ThumbnailButton is shown per waypoint.
		assertEquals(2, TestSupport.findAll(gui.getContentPane(), ThumbnailButton.class).size());
		assertNotNull(TestSupport.find(gui, JLabel.class, "p1.jpg"));
		assertNotNull(TestSupport.find(gui, JLabel.class, "Lat -33.905000  Lon 151.205000"));
		assertNotNull(TestSupport.find(gui, JLabel.class, "Alt 150 ft"));
	}

	@Test
	public void nextStopsOnTheLastFullPageAndANewFileStartsOnPageOne() throws Exception {
		// One image per page, so the two waypoints fill two pages.
		p.setProperty("browseNumImg", "1");
		gui.showGUI();
		TestSupport.click(gui, "Next");
		assertNotNull(TestSupport.find(gui, JLabel.class, "Displaying 2 to 2 of 2 images (2 unfilterd)"));
		// Next is disabled once the last page is shown.
		assertFalse(TestSupport.find(gui, javax.swing.JButton.class, "Next").isEnabled());
		// Reloading the file starts again at the first page.
		gui.fileChanged(false);
		assertNotNull(TestSupport.find(gui, JLabel.class, "Displaying 1 to 1 of 2 images (2 unfilterd)"));
	}

	@Test
	public void htmlGenerationWritesAnIndexAndAPagePerFilteredPhoto() throws Exception {
		File html = new File(dir, "html");
		p.setProperty("htmloutputdir", html.getPath());
		// The date filter keeps only p1, so the output has no link or page for p2.
		p.setProperty("filterbydate", "true");
		p.setProperty("filterdatefrom", "" + (GenerateTest.P1_TIME - 60000));
		p.setProperty("filterdateto", "" + (GenerateTest.P1_TIME + 60000));
		gui.showGUI();
		TestSupport.click(gui, "Generate");
		TestSupport.click(TestSupport.waitForDialog("View Output"), "No");
		String index = TestSupport.read(new File(html, "index.html"));
		assertTrue(index, index.contains("<a href=\"images/p1.html\"><img src=\"images/p1_small.jpg\" width=\"150\" height=\"112\""));
		assertFalse(index.contains("p2"));
		assertTrue(TestSupport.read(new File(html, "images/p1.html")).contains("<img src=\"p1.jpg\""));
		assertTrue(new File(html, "images/p1.jpg").exists());
		assertTrue(new File(html, "images/p1_small.jpg").exists());
		// Besides each photo, its page and its thumbnail, the images folder also receives a small
		// splash image.
		assertTrue(new File(html, "images/splash_small.jpg").exists());
		assertFalse(new File(html, "images/p2.html").exists());
	}
}
