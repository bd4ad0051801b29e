/*
 * Drives QualaVoGUI through its action commands, key presses, clipboard and dialogs, checking the
 * file lists, generation, the settings dialog, the output pane, preview, the about splash and
 * registration. Commands run on the event thread; those that open a modal dialog are queued
 * without waiting, so the test thread stays free to find that dialog and click it through
 * TestSupport. Each test gets a new tool, set as QualaVoMain.tool, and a new window, and tearDown
 * closes every window still showing and resets the settings.
 */
package qualavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import qualavo.nat.OZIJava;

/**
 * The main window and what it starts.
 */
public class MainWindowTest {
	private File dir;
	private QualaVoTool tool;
	private QualaVoGUI gui;
	private Properties p;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSettings();
		p = QualaVoMain.properties;
		p.setProperty("camera_utc_offset", "0");
		dir = TestSupport.newDir("main");
		tool = new QualaVoTool();
		QualaVoMain.tool = tool;
		gui = new QualaVoGUI(tool);
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.disposeShowingWindows();
		TestSupport.resetSettings();
	}

	/**
	 * Runs the command on the event thread and waits for it, so its effects are visible on the
	 * next line.
	 */
	private void action(final String command) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				gui.actionPerformed(new ActionEvent(gui, ActionEvent.ACTION_PERFORMED, command));
			}
		});
	}

	/**
	 * Queues the command without waiting, for commands that open a modal dialog and would
	 * otherwise hold the test thread until the dialog closed.
	 */
	private void actionLater(final String command) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				gui.actionPerformed(new ActionEvent(gui, ActionEvent.ACTION_PERFORMED, command));
			}
		});
	}

	/**
	 * Puts the files on the system clipboard as a Java file list, the flavour the paste commands
	 * read.
	 */
	private void copyFiles(final File[] files) {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] {DataFlavor.javaFileListFlavor};
			}
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return flavor.equals(DataFlavor.javaFileListFlavor);
			}
			public Object getTransferData(DataFlavor flavor) {
				return Arrays.asList(files);
			}
		}, null);
	}

	@Test
	public void guiStartsWithTheSplashThenTheMainWindow() throws Exception {
		// The window made in setUp is disposed, so only the one that main creates can be counted.
		gui.dispose();
		QualaVoMain.main(new String[0]);
		// Polls every 100 ms, for up to 10 seconds, until a QualaVoGUI is showing and the splash
		// has finished.
		for (int t = 0; t < 100 && !(mainWindowShowing() && !TestSupport.splashRunning()); t++)
			Thread.sleep(100);
		assertTrue(mainWindowShowing());
	}

	private boolean mainWindowShowing() {
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
			if (frames[i] instanceof QualaVoGUI && frames[i].isShowing()) return true;
		return false;
	}

	@Test
	public void filesArePastedIntoTheListsAndRemoved() throws Exception {
		File track = TestSupport.resource("day1.plt", dir);
		File photo = TestSupport.resource("p1.jpg", dir);
		File other = TestSupport.resource("test.map", dir);
		copyFiles(new File[] {track});
		action("trackPaste");
		copyFiles(new File[] {photo});
		action("imagePaste");
		copyFiles(new File[] {other, photo});
		action("otherPaste");
		assertEquals(Arrays.asList(track), tool.getTrackFiles());
		assertEquals(Arrays.asList(photo), tool.getImageFiles());
		assertEquals(Arrays.asList(other, photo), tool.getOtherFiles());
		// The third FileList found in the window is the one for other files, the same order as the
		// three paste targets.
		FileList others = (FileList) TestSupport.findAll(gui.getContentPane(), FileList.class).get(2);
		assertEquals(2, others.getModel().getSize());
		others.setSelectedIndex(0);
		// A Delete key press on the list with row 0 selected removes that entry, leaving only the
		// photo.
		gui.keyPressed(new KeyEvent(others, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
		assertEquals(Arrays.asList(photo), tool.getOtherFiles());
		action("clearfile");
		assertEquals(0, tool.getImageFiles().size());
	}

	@Test
	public void generateShowsTheSettingsUntilTheInputMapIsSetThenWritesTheOutputs() throws Exception {
		File wpt = new File(dir, "out.wpt");
		File outMap = new File(dir, "out.map");
		p.setProperty("waypoint_file", wpt.getPath());
		p.setProperty("generate_mapfeature", "true");
		p.setProperty("input_map_file", "");
		p.setProperty("output_map_file", outMap.getPath());
		tool.addTrackFile(TestSupport.resource("day1.plt", dir));
		tool.addImageFile(TestSupport.resource("p1.jpg", dir));
		// input_map_file is empty while map features are on, so the first OK is refused with a
		// Message dialog and the settings dialog shows again.
		gui.generate();
		// OK is clicked later because it leads to the modal Message dialog, which this thread must
		// be free to dismiss.
		TestSupport.clickLater(TestSupport.waitForDialog("Generation Settings"), "OK");
		TestSupport.click(TestSupport.waitForDialog("Message"), "OK");
		JDialog settings = TestSupport.waitForDialog("Generation Settings");
		// Setting the input map while the dialog is open makes the options acceptable, so the
		// second OK starts generation.
		p.setProperty("input_map_file", TestSupport.resource("test.map", dir).getPath());
		assertTrue(gui.generateOptionsOK());
		TestSupport.clickLater(settings, "OK");
		// Polls for up to 10 seconds until both outputs exist and the map holds MM0, so the files
		// are read only once generation has written them.
		for (int t = 0; t < 100 && !(wpt.exists() && outMap.exists() && TestSupport.read(outMap).contains("MM0")); t++)
			Thread.sleep(100);
		assertTrue(TestSupport.read(wpt).contains("\n1,p1,-33.905000,151.205000,"));
		assertTrue(TestSupport.read(outMap).contains("MF, 1,p1,-33.905000,151.205000,"));
	}

	@Test
	public void generationSettingsDialogSetsItsOptions() throws Exception {
		actionLater("genset");
		JDialog settings = TestSupport.waitForDialog("Generation Settings");
		// Clicking this check box and then OK stores watermark as true and closes the dialog.
		TestSupport.click(settings, "Create Copied Image");
		TestSupport.click(settings, "OK");
		assertEquals("true", p.getProperty("watermark"));
		assertFalse(settings.isShowing());
	}

	@Test
	public void outputPaneIsCopiedToTheClipboardAndCleared() throws Exception {
		// Text printed to System.out shows in the window's output pane, which copy puts on the
		// clipboard and clear empties.
		System.out.println("hello output");
		action("copy");
		assertTrue(clipboard().contains("hello output"));
		action("clear");
		action("copy");
		assertEquals("", clipboard());
	}

	private String clipboard() throws Exception {
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	@Test
	public void oziExplorersTrackIsSavedIntoTempAndAdded() throws Exception {
		File track = TestSupport.resource("day1.plt", dir);
		// The temp folder must exist under the working directory before the fetched track can be
		// saved there.
		new File("temp").mkdirs();
		// Loads the test track through OZIJava so that getozitrack has a track to fetch.
		OZIJava.joziLoadTrackFile(1, track.getPath());
		action("getozitrack");
		File saved = new File(System.getProperty("user.dir"), "temp/ozitemptrack.plt");
		// The fetched track becomes the only track in the list, saved with the same content as the
		// source file.
		assertEquals(Arrays.asList(saved), tool.getTrackFiles());
		assertEquals(TestSupport.read(track), TestSupport.read(saved));
	}

	@Test
	public void previewShowsThePhotosTagsAndZooms() throws Exception {
		File photo = TestSupport.resource("p1.jpg", dir);
		gui.preview(photo, null);
		ImagePreviewFrame frame = null;
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
			if (frames[i] instanceof ImagePreviewFrame && frames[i].isShowing()) frame = (ImagePreviewFrame) frames[i];
		assertNotNull(frame);
		// The text area lists the photo's tags, here the camera model.
		assertTrue(((JTextArea) TestSupport.find(frame, JTextArea.class, null)).getText().contains("Exif.MODEL     (TestCam)"));
		frame.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "zoomin"));
		// One zoom-in step raises the scale label to 120%.
		assertNotNull(TestSupport.find(frame, javax.swing.JLabel.class, "Scale: 120%"));
		// a JPEG of a process that ImageIO can't decode (SOF3) still shows its tags
		byte[] bytes = java.nio.file.Files.readAllBytes(photo.toPath());
		// Every 0xFF 0xC0 pair, the baseline start-of-frame marker, becomes 0xC3, so the copy
		// claims the lossless process; previewing and zooming it must not fail, and the tags must
		// still show.
		for (int i = 0; i < bytes.length - 1; i++)
			if (bytes[i] == (byte) 0xff && bytes[i + 1] == (byte) 0xc0) bytes[i + 1] = (byte) 0xc3;
		File lossless = new File(dir, "lossless.jpg");
		java.nio.file.Files.write(lossless.toPath(), bytes);
		gui.preview(lossless, null);
		frame.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "zoomin"));
		assertTrue(((JTextArea) TestSupport.find(frame, JTextArea.class, null)).getText().contains("Exif.MODEL     (TestCam)"));
	}

	@Test
	public void aboutShowsTheSplashUntilOk() throws Exception {
		action("about");
		JWindow splash = null;
		Window[] windows = Window.getWindows();
		// Keeps the last showing JWindow found, which holds the splash that about opened.
		for (int i = 0; i < windows.length; i++)
			if (windows[i] instanceof JWindow && windows[i].isShowing()) splash = (JWindow) windows[i];
		assertNotNull(TestSupport.find(splash, SplashPanel.class, null));
		TestSupport.click(splash, "OK");
		// OK disposes the splash, so it is no longer displayable.
		assertFalse(splash.isDisplayable());
	}

	@Test
	public void registrationWithAWrongCodeStaysUnregistered() throws Exception {
		// Queued without waiting, since the registration dialog is modal.
		actionLater("register");
		final JDialog dialog = TestSupport.waitForDialog("Enter Registration Code");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((JTextField) TestSupport.find(dialog, JTextField.class, null)).setText("Sam Sample");
			}
		});
		TestSupport.clickLater(dialog, "OK");
		// The refusal shows as a dialog with an empty title, dismissed before the state is
		// checked.
		TestSupport.click(TestSupport.waitForDialog(""), "OK");
		assertFalse(QualaVoMain.registered);
		// The name is stored in regProperties even though the code is refused.
		assertEquals("Sam Sample", QualaVoMain.regProperties.getProperty("regname"));
		assertFalse(QualaVoMain.checkSerial("Sam Sample", "123456789012"));
		// The registration dialog stays open after a refused code and is closed with Cancel.
		TestSupport.click(dialog, "Cancel");
	}
}
