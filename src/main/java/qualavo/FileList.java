/*
 * A JList that shows the File objects of a LinkedList shared with the caller and asks the GUI to
 * preview an item when it is double-clicked. The display is a snapshot taken by toArray, so
 * updateListData must be called after the list changes. Right-clicks select the item under the
 * pointer.
 */
package qualavo;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.LinkedList;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FileList extends JList implements ListSelectionListener, MouseListener {

	private LinkedList files;
	private QualaVoGUI gui;	
	
	/**
	 * @param files
	 */
	public FileList(LinkedList files, QualaVoGUI gui) {
		super();
		this.files = files;
		this.gui = gui;
		setListData(files.toArray());
		addMouseListener(this);
	}
	
	public void updateListData() {
		setListData(files.toArray());
	}
	

	public File getFileAtIndex(int index) {	     	     
		// The index refers to the backing list, which matches the display only as of the last
		// updateListData.
		return  (File) files.get(index);
	}


	public File getSelectedFile() {
		return (File) getSelectedValue();
	}
	
	public Object[] getSelectedFiles() {
		return getSelectedValues();
	}


	/* (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged(ListSelectionEvent e) {
		//nothing to see here folks
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {
		// The first click of a double-click has already set the selection, so the selected file is
		// previewed, and the event source is passed along.
		if (e.getClickCount() == 2){
		    gui.preview(getSelectedFile(), e.getSource());
		} else if (e.getButton() == MouseEvent.BUTTON3)
			setSelectedIndex(locationToIndex(e.getPoint()));
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent e) {
		// N/A
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e) {
		// N/A
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {
		// N/A
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {
		// mouseClicked is not delivered if the pointer moves between press and release, so the
		// release handler also selects the item under the pointer.
		if (e.getButton() == MouseEvent.BUTTON3)
			setSelectedIndex(locationToIndex(e.getPoint()));
	}

}
