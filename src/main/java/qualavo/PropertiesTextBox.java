package qualavo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * PropertiesTextBox is a single line box For Strings.
 * It will store and maintain itself against a Properties Object
 * for the property given
 *
 */
public class PropertiesTextBox 
	extends JPanel
	implements ActionListener,FocusListener {
	
	private File m_file;
	
	private JTextField m_field=new JTextField(20);

	private Properties m_properties;
	private String m_property;
	
	
	/**
	 * Constructor
	 * 
	 * @param labelText	Label text
	 */
	public PropertiesTextBox(String labelText) {
		// Make the box, add the label
		super();
		m_field.setActionCommand("enter");
		m_field.addActionListener(this);
		m_field.addFocusListener(this);
		add(new JLabel(labelText));
		add(m_field);
	}
	
	
	/**
	 * Constructor for setting the property values/ set calls
	 * with the property name as the label
	 * 
	 * @param properties
	 * @param property
	 */
	public PropertiesTextBox(Properties properties, String property) {
		// The property name doubles as the label.
		this(property);
		m_properties=properties;
		m_property=property;
		// Now set the text box to the property.
		m_field.setText(properties.getProperty(property));
	}

	/**
	 * Constructor for setting the property values/ set calls
	 * with label text to the left
	 * 
	 * @param properties
	 * @param property
	 * @param labelText
	 */
	public PropertiesTextBox(Properties properties, String property,String labelText) {
		this(labelText);
		m_properties=properties;
		m_property=property;
		// Now set the text box to the property.
		m_field.setText(properties.getProperty(property));
	}	

	/**
	 *  Action listener - Receives events from the box
	 *  
	 *  If the enter key is pressed, then sets the property value.
	 *  
	 */
	public void actionPerformed(ActionEvent e) {
		// The identity check works because the command is the same literal that the constructor
		// set.
		if (e.getActionCommand()=="enter") {
			setPropertiesText();
		}
	}

	/**
	 * This provides access to the text field should anything else be
	 * trying to get or set data in it.
	 * 
	 * @return The text field
	 */
	public JTextField getTextField() {
		return m_field;
	}
	
	/**
	 * Enables the JTextField
	 * 
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		// Only the text field is switched; the label and the panel stay as they are.
		m_field.setEnabled(enabled);
	}
	
	//  Nothing to do on gaining focus
	public void focusGained(FocusEvent e) {
	}
	
	//  Ensures that the property is set on losing focus
	public void focusLost(FocusEvent e) {
		// Leaving the field also stores its value, so edits are kept without pressing enter.
		setPropertiesText();
	}
	
	// Stores the properties and resets the box.
	private void setPropertiesText() {
		String newProperty=m_field.getText();
		// a box made with a label only has no properties to store into
		if (m_properties == null) return;

		// Let's simply store it
		m_properties.setProperty(m_property,newProperty);
		
		// And resetting the box to what it should now be set to.
		m_field.setText(m_properties.getProperty(m_property));
	}
	
	/**
	 * Test main
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		//Create and set up the window.
		
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch(Exception e) {}
		
		JFrame frame = new JFrame();
		FileTextBox textbox = new FileTextBox(QualaVoMain.properties,"waypoint_file");
		
		frame.getContentPane().add(textbox);

		//Display the window.
		frame.setSize(300, 300);
		frame.setVisible(true);
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	}



}
