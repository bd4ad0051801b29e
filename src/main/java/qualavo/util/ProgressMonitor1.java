package qualavo.util;

import java.awt.Component;

import javax.swing.ProgressMonitor;

/**
 * ProgressMonitor that can set the progress and the note in one call.
 *
 */
public class ProgressMonitor1 extends ProgressMonitor {

	public ProgressMonitor1(Component parent, Object message, String note, int min, int max) {
		super(parent, message, note, min, max);
	}

	public void setProgress(int nv, String note) {
		setNote(note);
		setProgress(nv);
	}
}
