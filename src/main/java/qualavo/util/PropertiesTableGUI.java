package qualavo.util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import qualavo.QualaVoMain;
import qualavo.WindowProperties;

/**
 * Class to display a JTable of all the values 
 * within a Properties object. Rows can be added,
 * edited and deleted; OK stores the table back into
 * a Properties object in QualaVoMain.customStringProperties.
 * 
 * The GUI can be closed by the Cancel button,
 * the Ok button or the X button.
 */
public class PropertiesTableGUI extends JDialog implements ActionListener {

	/**
	 * Read once by createTable; OK builds a fresh Properties for QualaVoMain instead of writing
	 * back into this one.
	 */
	public Properties properties;
	public JTable table;
	public JScrollPane scroll;
	
	private WindowProperties locs;
	
	/**
	 * A location saved under "propTableGUIloc" is restored if present; otherwise the dialog opens
	 * at 200x400, centred on screen.
	 */
	public PropertiesTableGUI(Frame parent, String title, boolean modal, Properties p) {
		super(parent,title,modal);
		
		properties = p;
		
		// Must follow assigning properties, which it reads, and come before the scroll pane, which
		// wraps the table it creates.
		createTable();
		
		scroll = new JScrollPane(table);
		getContentPane().add(scroll, BorderLayout.CENTER);
		
		// add buttons
		JPanel buttonPane = new JPanel();
		// set box layout
		buttonPane.setLayout(new BoxLayout(buttonPane,BoxLayout.X_AXIS));
		
		// add button
		JButton addButton = new JButton("Add Row");
		addButton.setActionCommand("row");
		addButton.addActionListener(this);
		buttonPane.add(addButton);
		
		// del button
		JButton delButton = new JButton("Delete");
		delButton.setActionCommand("del");
		delButton.addActionListener(this);
		buttonPane.add(delButton);
		
		// Glue pushes OK and Cancel to the right edge, apart from the row buttons.
		buttonPane.add(Box.createHorizontalGlue());
		
		// ok button
		JButton okButton = new JButton("OK");
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);
		buttonPane.add(okButton);

		// cancel button
		JButton cancelButton = new JButton("Cancel");
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(this);
		buttonPane.add(cancelButton);
		
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		// get window location
		locs = new WindowProperties("propTableGUIloc", this);
		
		// is there a object?
		if (locs.hasLoadedProperties()) {
			// set this form in the loc saved
			locs.setWindowProperties();
		} else {
			// set the windiws size
			setSize(200,400);
			
			// centre the window on the screen
			setLocationRelativeTo(null);
		}
		
	}

	public void createTable() {
		table = new JTable();
		// This cast holds because a JTable made with no arguments uses a DefaultTableModel; row
		// order follows the key set, so rows are unsorted.
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		
		String [] headings = {"String Code", "Value"};
		model.setColumnIdentifiers(headings);
		
		// add properties to table
		for (Iterator iterator = properties.keySet().iterator(); iterator.hasNext();) {
			// get the name
			String name = (String) iterator.next();
			// get the details
			String desc = properties.getProperty(name);
			// add a row to the table values
			model.addRow(new Object[] {name, desc});
		}
	}
	
	/**
	 * Each command matches exactly one branch. On OK a repeated name keeps the value of its last
	 * row, and an empty table stores empty properties.
	 */
	public void actionPerformed(ActionEvent e) {
		
		// cancel saving and return
		if (e.getActionCommand().equals("cancel")) {
			// set form not visible
			setVisible(false);
			// free memory
			dispose();
		}
		
		// adds a row in the table
		if (e.getActionCommand().equals("row")) {
			DefaultTableModel model = (DefaultTableModel) table.getModel();
			// Placeholder rows left unedited are stored under the name "edit name", so several of
			// them collapse into one entry.
			String [] newRow = {"edit name", "edit value"};
			model.addRow(newRow);
		}
		
		// delete selected rows
		if (e.getActionCommand().equals("del")) {
			DefaultTableModel model = (DefaultTableModel) table.getModel();
			// remember the selected rows to delete
			ArrayList delList = new ArrayList();
			// look at all the rows and see if they are selected or not
			int max = table.getRowCount();
			// The descending scan puts higher indices first in delList, so each removeRow leaves
			// rows still to delete at their recorded index.
			for (int i=max; i>= 0; i--) {
				// if row is selected then record it for deleteing
				if (table.isRowSelected(i)) {
					// add to arraylist
					delList.add(new Integer(i));
				}
			}
			
			// delete records
			for (int i = 0; i < delList.size(); i++) {
				// get the row number to delete
				int r = ((Integer) delList.get(i)).intValue();
				// try and remove this row
				model.removeRow(r);
			}
		}
		
		// OK the properties in the dialog back into the object
		if (e.getActionCommand().equals("ok")) {
			// keep a cell that is still being edited
			if (table.isEditing()) table.getCellEditor().stopCellEditing();
			// create a properties object
			Properties prop = new Properties();
			// get the table model
			DefaultTableModel model = (DefaultTableModel) table.getModel();
			
			// run through all rows and put in the properties object
			for (int i=0; i < model.getRowCount(); i++) {
				// set value
				prop.setProperty((String)model.getValueAt(i,0), (String)model.getValueAt(i,1));

			}

			// put in global variable
			QualaVoMain.customStringProperties = prop;
			// hide the form
			setVisible(false);
			// free up memory
			dispose();
		}
		
	}
		
		

}
