package qualavo;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;

import javax.swing.JCheckBox;

/**
 * Checkbox Object that maintins itself against a Properties supplied at creation
 * time.
 *
 */
public class PropertiesCheckBox extends JCheckBox	implements ItemListener  {
	
	private Properties m_properties;
	private String m_property;
	
	
	/**
	 * Constructor
	 * 
	 * @param labelText	Label text
	 * @param properties Properties object that we're using to store this data
	 * @param property the property we are concerned with.  It should be in the properties object.
	 */
	public PropertiesCheckBox(String labelText, Properties properties,String property) {
		// Make the box, add the label
		super(labelText);
		
		// Completes the provided interface
		m_properties=properties;
		m_property=property;
		
		// The listener is added before the initial setSelected. A stored "true" therefore fires a
		// change that writes "true" back, while false causes no event.
		addItemListener(this);
		
		// Set the property to the initial value of this setting
		this.setSelected(new Boolean(properties.getProperty(property)).booleanValue());
	}
	
	
	/**
	 *  Item listener - Receives events from the box
	 *  
	 *  Stores the selected state in the property.
	 *  
	 */
	public void itemStateChanged(ItemEvent ie) {
		// Stored as the text "true" or "false".
		m_properties.setProperty(m_property, "" + this.isSelected());
	}
	



}
