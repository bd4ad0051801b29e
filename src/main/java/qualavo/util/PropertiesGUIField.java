package qualavo.util;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import qualavo.PropertiesCheckBox;

/**
 * One line of a PropertiesGUI: the name of a property and an editor for its value.
 * Every change made in the editor is stored in the Properties object at once.
 *
 * Types:
 *  0 text, 1 decimal number, 2 whole number,
 *  3 colour stored as OziExplorer's colour number (red + green*256 + blue*65536),
 *  4 choice of the options stored as its index, 7 choice of the options stored as its text,
 *  12 true/false, 13 colour stored as Java's RGB number
 */
public class PropertiesGUIField implements ActionListener, DocumentListener {

	private Properties properties;
	private String property;
	private int type;
	private JComponent editor;

	public PropertiesGUIField(Properties properties, String property, int type) {
		this(properties, property, type, null);
	}

	public PropertiesGUIField(Properties properties, String property, int type, String[] options) {
		this.properties = properties;
		this.property = property;
		this.type = type;
		String value = properties.getProperty(property);
		if (type == 3 || type == 13) {
			JButton button = new JButton("Colour");
			button.setBackground(getColour());
			button.addActionListener(this);
			editor = button;
		} else if (type == 4 || type == 7) {
			JComboBox combo = new JComboBox(options);
			if (type == 7) {
				combo.setSelectedItem(value);
			} else {
				try {
					combo.setSelectedIndex(Integer.parseInt(value));
				} catch (RuntimeException e) {
					// not a valid index: the first option is shown
				}
			}
			combo.addActionListener(this);
			editor = combo;
		} else if (type == 12) {
			editor = new PropertiesCheckBox("", properties, property);
		} else {
			JTextField field = new JTextField(value, 15);
			field.getDocument().addDocumentListener(this);
			editor = field;
		}
	}

	public JLabel getLabel() {
		return new JLabel(property);
	}

	public JPanel getLine() {
		JPanel line = new JPanel();
		line.setLayout(new BoxLayout(line, BoxLayout.X_AXIS));
		line.add(editor);
		return line;
	}

	/** the colour held in the property, in the encoding of this field's type */
	private Color getColour() {
		int value = 0;
		try {
			value = Integer.parseInt(properties.getProperty(property));
		} catch (NumberFormatException e) {
			// no colour yet: black
		}
		if (type == 3) {
			return new Color(value & 0xff, (value >> 8) & 0xff, (value >> 16) & 0xff);
		}
		return new Color(value);
	}

	public void actionPerformed(ActionEvent e) {
		if (editor instanceof JButton) {
			Color colour = JColorChooser.showDialog(editor, property, getColour());
			if (colour == null) return;
			if (type == 3) {
				properties.setProperty(property, "" + (colour.getRed() + colour.getGreen() * 256 + colour.getBlue() * 65536));
			} else {
				properties.setProperty(property, "" + (colour.getRGB() & 0xffffff));
			}
			editor.setBackground(colour);
		} else {
			JComboBox combo = (JComboBox) editor;
			if (type == 4) {
				properties.setProperty(property, "" + combo.getSelectedIndex());
			} else {
				properties.setProperty(property, (String) combo.getSelectedItem());
			}
		}
	}

	/** stores the text of a text field; a number field keeps the old value until its text is a number */
	private void textChanged() {
		String text = ((JTextField) editor).getText();
		try {
			if (type == 1) {
				Double.parseDouble(text);
			} else if (type == 2) {
				Integer.parseInt(text);
			}
		} catch (NumberFormatException e) {
			return;
		}
		properties.setProperty(property, text);
	}

	public void insertUpdate(DocumentEvent e) {
		textChanged();
	}

	public void removeUpdate(DocumentEvent e) {
		textChanged();
	}

	public void changedUpdate(DocumentEvent e) {
		textChanged();
	}
}
