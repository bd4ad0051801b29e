/*
 * Saves and restores a window's size and screen position under a named key in the shared
 * application properties, as the string "width height x y". The constructor loads any stored value
 * and registers itself as a window listener, so closing the window writes the current geometry
 * back.
 */
package qualavo;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;

// Maintains 'saved' properties of chooser dialogs
// as they are move about the screen
// The properties are stored as ints in the properties object of the
// class qualavo.QualaVoMain
//
public class WindowProperties implements WindowListener {
	private Window window;
	private String propName;
	private Dimension dim;
	private int xLoc;
	private int yLoc;
	private boolean loadedProperties;
	
	public WindowProperties(String propName, Window window) {
		this.window = window;
		this.propName = propName;
		window.addWindowListener(this);
		
		String val = QualaVoMain.properties.getProperty(propName);
		// With no stored value, loadedProperties stays false and dim stays null, so callers check
		// hasLoadedProperties before setWindowProperties.
		if (val == null || val.length() == 0) return;
		StringTokenizer token = new StringTokenizer(val," ");
		try {
			int width = Integer.parseInt(token.nextToken());
			int height = Integer.parseInt(token.nextToken());
			dim = new Dimension(width, height);
			xLoc = Integer.parseInt(token.nextToken());
			yLoc = Integer.parseInt(token.nextToken());
		} catch (Exception e) {
			// A malformed value, e.g. fewer than four numbers, falls back to 640x480 at 0,0 but
			// still reports not loaded.
			loadedProperties = false;
			e.printStackTrace();
			dim = new Dimension(640,480);
			xLoc = 0;
			yLoc = 0;
			return;
		}
		loadedProperties = true;
	}
	
	public boolean hasLoadedProperties() {
		return loadedProperties;
	}
	
	// call once dialog is built
	public void setWindowProperties() {
		window.setLocation(xLoc,yLoc);
		window.setSize(dim);
	}
	
	// call just before dispose
	public void storeProperties() {
		xLoc =window.getX();
		yLoc =window.getY();
		dim = window.getSize();
		// An 800x600 window at 10,20 is stored as "800 600 10 20", the format the constructor
		// parses.
		QualaVoMain.properties.setProperty(propName,""+
			(int)(dim.getWidth())+" "+(int)(dim.getHeight())+" "+xLoc+" "+yLoc);
	}

	public void windowOpened(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
		storeProperties();
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}
	
	
}
