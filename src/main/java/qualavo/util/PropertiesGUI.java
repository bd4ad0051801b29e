/*
 * Dialog that shows each registered field as a label beside its input panel in a scrolling column,
 * with an OK button below. Fields must be added before buildGUI, which lays them out and restores
 * the dialog's saved size and position. OK saves the geometry and disposes the dialog.
 */
package qualavo.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import qualavo.WindowProperties;

public class PropertiesGUI extends JDialog implements ActionListener {
	/**
	 * PropertiesGUIField rows, shown in the order they were added.
	 */
	private ArrayList fields;
	private WindowProperties locs;
	private boolean addDelete;
	
	public PropertiesGUI(Frame frame, String title, boolean modal)
		throws HeadlessException {
		super(frame,title,modal);
		fields = new ArrayList();
		addDelete = false;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

	}

	public PropertiesGUI(Frame frame, String title, boolean modal, boolean addDelete)
		throws HeadlessException {
		super(frame,title,modal);
		this.addDelete = addDelete;
		fields = new ArrayList();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

	}
	
	public void addPropertiesGUIField(PropertiesGUIField field) {
		fields.add(field);
	}
	
	/**
	 * locs is set only by buildGUI, which also creates the OK button, so this cannot run before
	 * it.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals("ok")) {	
			locs.storeProperties(); dispose(); return;
		}
	}
	
	public void buildGUI() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		
		JPanel propPanel = new JPanel();
		propPanel.setLayout(new BoxLayout(propPanel,BoxLayout.Y_AXIS));
		JPanel propLinePanel;
		for (int f = 0; f < fields.size(); f++) {
			propLinePanel = new JPanel();
			propLinePanel.setLayout(new BoxLayout(propLinePanel,BoxLayout.X_AXIS));
			PropertiesGUIField field = (PropertiesGUIField)fields.get(f);
			JLabel label = field.getLabel();
			// Maximum sizes cap each row at a 150-pixel label and a 200-pixel input, both 40
			// pixels high, so BoxLayout does not stretch them across the dialog.
			label.setMaximumSize(new Dimension(150,40));
			JPanel line = field.getLine();
			line.setMaximumSize(new Dimension(200,40));
			propLinePanel.add(label);
			propLinePanel.add(line);
			propLinePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			propPanel.add(propLinePanel);
		}
		panel.add(new JScrollPane(propPanel),BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.Y_AXIS));

		JButton closeButton = new JButton("OK");
		closeButton.setActionCommand("ok");
		closeButton.addActionListener(this);
		closeButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		closeButton.setAlignmentY(Component.CENTER_ALIGNMENT);
		buttonPanel.add(closeButton);
		
		panel.add(buttonPanel,BorderLayout.SOUTH);
			
		setContentPane(panel);
		// Every PropertiesGUI shares the key propGUIloc, so all of them reuse one saved geometry.
		// Creating this also hooks window closing to save it.
		locs = new WindowProperties("propGUIloc",this);
		if (locs.hasLoadedProperties()) {
			locs.setWindowProperties();
		} else {
			Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
			// Without saved geometry, the size is 60% by 40% of the screen, e.g. 1920x1080 gives
			// 1152x432, then the dialog is centred.
			this.setSize(screensize.width*60/100,screensize.height*40/100);
			setLocationRelativeTo(null);
		}
	}
}
