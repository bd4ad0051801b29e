/*
 * A file chooser filter that accepts directories and any file whose path ends with a dot and the
 * given extension. The match is case-sensitive, so "route.PLT" fails for "plt".
 */
package qualavo;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtFileFilter extends FileFilter {

	private String ext;
	private String description;
	
	public ExtFileFilter(String ext, String description){
		this.ext = ext;
		this.description = description; 
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
	 */
	public boolean accept(File f) {
		// Directories must pass so the chooser can still browse into folders.
		if (f.getPath().endsWith("."+ ext) || f.isDirectory()) return true;
		return false;
	}

	/**
	 * @return Returns the ext.
	 */
	public String getExt() {
		return ext;
	}
	/* (non-Javadoc)
	 * @see javax.swing.filechooser.FileFilter#getDescription()
	 */
	public String getDescription() {
		return description;
	}

}
