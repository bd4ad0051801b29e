/*
 * A horizontal panel pairing a text field with a folder button, for editing one directory path
 * kept in a Properties entry. The path is written to the property when Enter is pressed, when the
 * field loses focus, or when a directory is approved in the chooser. In each case a path that is
 * not an existing directory is first created with mkdirs. The one-argument constructor builds the
 * widgets from a path string, and the two-argument one also records the Properties object and key
 * that these steps write to.
 */
package qualavo;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class DirTextBox extends JPanel implements ActionListener, FocusListener {
	private File file;    
	private JTextField field;    
    private ActiveButton button;

	/**
	 * Allows only single directory selections, and opens at the parent of the starting path when
	 * it has one.
	 */
	private JFileChooser chooser;   
	private Properties properties;
	private String property;
    
    public DirTextBox(String directory){
    	setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
		field = new JTextField(20);
		field.setActionCommand("enter");
		field.addActionListener(this); 
		field.addFocusListener(this);
		this.file= new File(directory);		
		field.setText(file.getPath());    
		field.setMaximumSize(new Dimension(500, 25) );
		ImageIcon icon = new ImageIcon(getClass().getResource("folder.gif"));
		button=new ActiveButton(icon);
        button.addActionListener(this);    
        button.setActionCommand("file");
        button.setToolTipText("Select File");
        
		File f = null;
		if (this.file != null){			
			// For example, "/data/maps" opens the chooser in "/data", while a bare name has no
			// parent and falls back to the chooser's default directory.
			f = this.file.getParentFile();
			if (f != null)
				chooser  = new JFileChooser(f);						
			else
				chooser  = new JFileChooser();			
		} else {
			chooser  = new JFileChooser();	
		}
		chooser.setMultiSelectionEnabled(false);
		chooser.setApproveButtonText("Set");
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);		
		
		add(field);
		add(button);    
    }
    
    
    public DirTextBox(Properties properties, String property) {
    	// this() must come first, so the path is read before the properties and property fields
    	// are set.
    	this(properties.getProperty(property));
    	this.properties = properties;
    	this.property = property;    	
    }

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// "file" comes from the folder button and "enter" from pressing Enter in the text field.
		if (e.getActionCommand() == "file"){
			if (file != null && file.getParentFile() != null)
				chooser.setCurrentDirectory(file.getParentFile());
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
				this.file = chooser.getSelectedFile();
				if (file.isDirectory()) {
					field.setText(file.getPath());
					properties.setProperty(property, field.getText());
				} else {
					// A name typed into the chooser that is not yet a directory is created, with
					// any missing parents.
					file.mkdirs();
					field.setText(file.getPath());
					properties.setProperty(property, field.getText());
				}
			}
		}
		if (e.getActionCommand() == "enter"){
			setPropertiesText();    		
		}
	}


	
	/**
	 * @return Returns the button.
	 */
	public JButton getButton() {
		return button;
	}

	/**
	 * @return Returns the field.
	 */
	public JTextField getTextField() {
		return field;
	}
	
	public JFileChooser getChooser() {
		return chooser;
	}

	/**
	 * Enables or disables only the field and the button, and does not call the superclass method.
	 */
	public void setEnabled(boolean enabled) {
		button.setEnabled(enabled);
		field.setEnabled(enabled);		
	}


	/* (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	public void focusGained(FocusEvent e) {
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	public void focusLost(FocusEvent e) {		
	    setPropertiesText();
	}
    
	/**
	 * new File normalises the typed text, for example by dropping a trailing separator, and that
	 * form is shown back in the field and stored.
	 */
	private void setPropertiesText() {
		// This local shadows the field, so this.file keeps the last chooser selection or the
		// starting path and still decides where the chooser opens.
		File file = new File(field.getText());
		if (file.isDirectory()) {
			field.setText(file.getPath());
			properties.setProperty(property, field.getText());
		} else {
			file.mkdirs();
			field.setText(file.getPath());
			properties.setProperty(property, field.getText());
		}
	}

	public static void main(String[] args) {
		// system look and feel for Java Swing
		try {
            // If the system look and feel cannot be set, the exception is ignored and the default
            // stays in use.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	    } 
	    catch (Exception e) { }
	    
		JFrame frame = new JFrame();		
		FileTextBox dirBox = new FileTextBox(QualaVoMain.properties, "waypoint_file");
		frame.getContentPane().add(dirBox);
		
		frame.setSize(300, 300);  
		frame.setVisible( true );
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

}
