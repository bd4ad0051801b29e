package qualavo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Shared set-up of the tests. They run in target/test-run (see pom.xml), where the
 * build copies the shipped inihelp/ and htmltemplates/.
 */
public class TestSupport {

	/** puts back the shipped settings, in memory and in inihelp/ */
	public static void resetSettings() throws IOException {
		// The shipped folder lies two levels above the run folder. If it is missing, listFiles
		// gives null and the loop throws.
		File shipped = new File(System.getProperty("user.dir"), "../../inihelp");
		File[] files = shipped.listFiles();
		for (int i = 0; i < files.length; i++) {
			// Only .ini files are copied; saved lists and other files in inihelp/ are left as they
			// are.
			if (files[i].getName().endsWith(".ini"))
				Files.copy(files[i].toPath(), new File("inihelp", files[i].getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Reloaded after the copy, so the settings in memory match the files.
		QualaVoMain.loadProperties();
		// This is set in memory only; the copied files keep the shipped value.
		QualaVoMain.properties.setProperty("firstrun", "false");
		QualaVoMain.registered = false;
		// It is static, so a test that sets it would otherwise carry it into the next test.
		StringReplacer.escapeQuote = false;
		// The standard streams are put back to the program's own, which the output pane relies on.
		System.setOut(QualaVoMain.out);
		System.setErr(QualaVoMain.err);
	}

	/** a new empty folder under target/ */
	public static File newDir(String name) throws IOException {
		// Each call gets a new folder with a random suffix under the working folder; nothing
		// deletes it.
		return Files.createTempDirectory(new File(System.getProperty("user.dir")).toPath(), name).toFile();
	}

	/** copies a test resource (p1.jpg, p2.jpg, gps.jpg, day1.plt, test.map) into dir */
	public static File resource(String name, File dir) throws IOException {
		File f = new File(dir, name);
		// Resolved relative to the qualavo package. A missing resource gives null, and the copy
		// then throws.
		InputStream in = TestSupport.class.getResourceAsStream(name);
		Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		in.close();
		return f;
	}

	public static File write(File f, String text) throws IOException {
		// Overwrites f.
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}

	public static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** waits for a visible dialog with the given title */
	public static JDialog waitForDialog(String title) throws InterruptedException {
		// Polls every 100 ms for about ten seconds. The title must match exactly, so "" finds
		// untitled dialogs.
		for (int t = 0; t < 100; t++) {
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++) {
				if (windows[i] instanceof JDialog && windows[i].isShowing()
						&& title.equals(((JDialog) windows[i]).getTitle()))
					return (JDialog) windows[i];
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}

	/** the first component of the given class, with the given text for buttons and labels */
	public static Component find(Container c, Class type, String text) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			// Searches depth-first, checking a component before its children. With text given,
			// only buttons and labels can match.
			if (type.isInstance(children[i]) && (text == null
					|| (children[i] instanceof AbstractButton && text.equals(((AbstractButton) children[i]).getText()))
					|| (children[i] instanceof JLabel && text.equals(((JLabel) children[i]).getText()))))
				return children[i];
			if (children[i] instanceof Container) {
				Component found = find((Container) children[i], type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** every component of the given class, in the order of the tree */
	public static List findAll(Container c, Class type) {
		List found = new ArrayList();
		for (int i = 0; i < c.getComponentCount(); i++) {
			// A matching component is not searched further, so matches nested inside it are left
			// out.
			if (type.isInstance(c.getComponent(i))) found.add(c.getComponent(i));
			else if (c.getComponent(i) instanceof Container) found.addAll(findAll((Container) c.getComponent(i), type));
		}
		return found;
	}

	/** whether the thread that builds the main window behind the splash is still running */
	public static boolean splashRunning() {
		// The dump's keys are the threads, and their string form holds their names.
		return Thread.getAllStackTraces().toString().indexOf("Splash Panel Thread") >= 0;
	}

	/** disposes the showing windows on the event thread */
	public static void disposeShowingWindows() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++)
					if (windows[i].isShowing()) windows[i].dispose();
			}
		});
	}

	/** clicks a button of a dialog on the event thread */
	public static void click(Container c, String text) throws Exception {
		// invokeAndWait returns only once the click's handlers finish, so a button that opens a
		// modal dialog blocks here; clickLater is for those. If no button matches, the click
		// throws.
		final AbstractButton b = (AbstractButton) find(c, AbstractButton.class, text);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	/** clicks a button that opens a modal dialog, without waiting for it to close */
	public static void clickLater(Container c, String text) {
		final AbstractButton b = (AbstractButton) find(c, AbstractButton.class, text);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}
}
