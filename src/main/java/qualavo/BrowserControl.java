package qualavo;

import java.io.IOException;

/**
 * Opens a URL, a file:// URL or a plain file path in the system's browser or viewer.
 *
 */
public class BrowserControl {

	public static void displayURL(String url) {
		String[] cmd;
		if (System.getProperty("os.name").startsWith("Windows")) {
			cmd = new String[] {"rundll32", "url.dll,FileProtocolHandler", url};
		} else {
			cmd = new String[] {"xdg-open", url};
		}
		try {
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			System.out.println("Could not open " + url + " - " + e.getMessage());
		}
	}
}
