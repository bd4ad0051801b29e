/*
 * Checks that a configuration saved to an .opc zip carries the settings files and the three file
 * lists, that loading it restores them over changed state, that an export leaves fewer entries,
 * and that exit stores settings and lists. The tests share QualaVoMain's static settings and the
 * working directory's inihelp folder, so settings are reset before and after each test and the
 * saved list files are deleted afterwards.
 */
package qualavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Saving, exporting and loading a configuration, and storing everything on exit.
 */
public class ConfigurationTest {
	private File dir;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSettings();
		dir = TestSupport.newDir("config");
	}

	@After
	public void tearDown() throws Exception {
		String[] lists = {"savedTracks.opt", "savedImages.opt", "savedOther.opt"};
		// The three list files are removed from inihelp so that lists saved by one test can't be
		// picked up by a later one.
		for (int i = 0; i < lists.length; i++) new File("inihelp", lists[i]).delete();
		TestSupport.resetSettings();
	}

	/**
	 * Sorting the entry names makes the comparison independent of the order in which the entries
	 * were written into the zip.
	 */
	private static List entries(File zip) throws Exception {
		ZipFile z = new ZipFile(zip);
		List names = new ArrayList();
		for (java.util.Enumeration e = z.entries(); e.hasMoreElements();) names.add(((java.util.zip.ZipEntry) e.nextElement()).getName());
		z.close();
		Collections.sort(names);
		return names;
	}

	@Test
	public void savedConfigurationIsLoadedBackWithItsLists() throws Exception {
		QualaVoTool tool = new QualaVoTool();
		QualaVoMain.tool = tool;
		File track = TestSupport.resource("day1.plt", dir);
		File photo = TestSupport.resource("p1.jpg", dir);
		File other = TestSupport.resource("test.map", dir);
		tool.addTrackFile(track);
		tool.addImageFile(photo);
		tool.addOtherFile(other);
		// 42 marks the saved value: it is overwritten with 7 before loading, so reading 42 back
		// shows the load replaced the setting.
		QualaVoMain.properties.setProperty("timedelta", "42");
		File opc = new File(dir, "mine.opc");
		QualaVoMain.saveConfiguration(opc, false);
		assertEquals(Arrays.asList("customstring.ini", "mapfeatureproperties.ini", "outputproperties.ini", "properties.ini",
				"savedImages.opt", "savedOther.opt", "savedTracks.opt", "watermarkproperties.ini"), entries(opc));

		// The setting, the tracks and the images are all changed here, so each assertion after the
		// load shows the saved state replaced the current one; the extra image p2 must be gone.
		QualaVoMain.properties.setProperty("timedelta", "7");
		tool.clearTrackFiles();
		tool.addImageFile(TestSupport.resource("p2.jpg", dir));
		QualaVoMain.loadConfiguration(opc);
		assertEquals("42", QualaVoMain.properties.getProperty("timedelta"));
		assertEquals(Arrays.asList(track), tool.getTrackFiles());
		assertEquals(Arrays.asList(photo), tool.getImageFiles());
		assertEquals(Arrays.asList(other), tool.getOtherFiles());
		// the window is rebuilt: wait for it, then close it
		while (TestSupport.splashRunning()) Thread.sleep(100);
		TestSupport.disposeShowingWindows();

		File export = new File(dir, "export.opc");
		QualaVoMain.saveConfiguration(export, true);
		// An export holds five entries, three fewer than the eight of the full save above.
		assertEquals(5, entries(export).size());
		Properties exported = new Properties();
		// After the export, the properties.ini in the working directory's inihelp folder has
		// firstrun set to true and an empty waypoint_file.
		exported.load(new FileInputStream("inihelp/properties.ini"));
		assertEquals("true", exported.getProperty("firstrun"));
		assertEquals("", exported.getProperty("waypoint_file"));
	}

	/** run in its own JVM by the test below: what the main window's Exit does */
	public static class Exit {
		public static void main(String[] args) {
			QualaVoMain.tool = new QualaVoTool();
			QualaVoMain.tool.addTrackFile(new File(args[0]));
			QualaVoMain.properties.setProperty("timedelta", "5");
			QualaVoMain.storePropertiesAndExit(0);
		}
	}

	@Test
	public void exitStoresTheSettingsAndTheFileLists() throws Exception {
		// The .ini files are copied into a new inihelp under the test folder, and the child is
		// started with that folder as its working directory, so it reads and writes these copies
		// and not the project's own.
		File ini = new File(dir, "inihelp");
		ini.mkdirs();
		File[] files = new File("inihelp").listFiles();
		for (int i = 0; i < files.length; i++)
			if (files[i].getName().endsWith(".ini")) Files.copy(files[i].toPath(), new File(ini, files[i].getName()).toPath());
		File track = TestSupport.resource("day1.plt", dir);
		// The child runs Exit with this JVM's java binary and class path and the track path as its
		// only argument, and shares this process's console through inheritIO.
		Process exit = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				Exit.class.getName(), track.getPath()).directory(dir).inheritIO().start();
		assertEquals(0, exit.waitFor());
		// The saved track list holds one path per line, here the single track followed by a
		// newline.
		assertEquals(track.getPath() + "\n", TestSupport.read(new File(ini, "savedTracks.opt")));
		assertTrue(TestSupport.read(new File(ini, "properties.ini")).contains("timedelta=5"));
	}
}
