/*
 * Opens the time delta dialog with settings reset to the shipped ones and a camera offset of ten
 * hours, then fills in the GPS date and time and checks what Calculate and OK leave in the
 * settings. A GPS time that parses gives a delta in seconds, which OK stores. A time that does not
 * parse brings up an error dialog, and the stored delta stays at zero.
 */
package qualavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Time Delta Manager: the delta between camera and GPS from a photo of the GPS screen.
 */
public class TimeDeltaGUITest {
	private TimeDeltaGUI gui;
	private File photo;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSettings();
		// the camera is set to UTC+10: p1.jpg's EXIF time 10:05:00 is 00:05:00 UTC
		QualaVoMain.properties.setProperty("camera_utc_offset", "36000000");
		photo = TestSupport.resource("p1.jpg", TestSupport.newDir("tdm"));
		gui = new TimeDeltaGUI(null);
		// The dialog call is posted with invokeLater and the dialog is then polled for, so the
		// set-up thread never waits on the call itself.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				gui.showTimeDeltaDialog();
			}
		});
		TestSupport.waitForDialog("Time Delta Manager");
	}

	@After
	public void tearDown() {
		gui.dispose();
	}

	private void enter(final String date, final String time) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				gui.setPhoto(photo);
				gui.gpsDateField.setText(date);
				gui.gpsTimeField.setText(time);
			}
		});
	}

	@Test
	public void deltaFromAPhotoOfTheGpsIsStoredOnOk() throws Exception {
		// 00:06:30 minus the photo's 00:05:00 UTC gives 90 seconds, shown as 90.0.
		enter("01/05/2024", "00:06:30");
		TestSupport.click(gui, "Calculate");
		assertEquals("90.0", gui.deltaField.getText());
		TestSupport.click(gui, "OK");
		assertEquals("90.0", QualaVoMain.properties.getProperty("timedelta"));
		assertEquals("36000000", QualaVoMain.properties.getProperty("camera_utc_offset"));
		assertFalse(gui.isShowing());
	}

	@Test
	public void gpsTimeThatDoesNotParseLeavesTheSettings() throws Exception {
		enter("01/05/2024", "6:30pm");
		// Calculate opens a modal error dialog, so it is clicked without waiting, and the error is
		// closed before OK.
		TestSupport.clickLater(gui, "Calculate");
		TestSupport.click(TestSupport.waitForDialog("Time Delta Error"), "OK");
		TestSupport.click(gui, "OK");
		// Dropping ".0" lets the check accept either "0" or "0.0".
		assertEquals("0", QualaVoMain.properties.getProperty("timedelta").replace(".0", ""));
		assertEquals("36000000", QualaVoMain.properties.getProperty("camera_utc_offset"));
	}
}
