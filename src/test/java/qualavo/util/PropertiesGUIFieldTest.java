/*
 * Builds single property editors on a fresh Properties and checks four things: each editor writes
 * its value as soon as it changes, number fields keep the old value for text that is not a number,
 * and picked colours are stored as numbers in two byte orders. Other tests drive the General
 * Properties dialog, whose OK stores an edited setting in the program's settings, and the custom
 * strings table, where Cancel drops a new row and OK keeps it, including a cell still being
 * edited.
 */
package qualavo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import qualavo.QualaVoMain;
import qualavo.StringReplacer;
import qualavo.TestSupport;

/**
 * The settings dialogs' editors and the custom strings table.
 */
public class PropertiesGUIFieldTest {
	private Properties p;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSettings();
		p = new Properties();
	}

	/**
	 * Returns the editor, which is the first component on the field's line, after checking that
	 * the field's label shows the property name; the type argument selects the kind of editor.
	 */
	private Component editor(String property, int type, String[] options) {
		PropertiesGUIField field = new PropertiesGUIField(p, property, type, options);
		assertEquals(property, field.getLabel().getText());
		return field.getLine().getComponent(0);
	}

	@Test
	public void generalPropertiesDialogStoresAChangedSetting() throws Exception {
		// with no saved place the dialog takes a share of the screen
		QualaVoMain.properties.remove("propGUIloc");
		QualaVoMain.showGeneralProperties(null, false);
		JDialog dialog = TestSupport.waitForDialog("General Properties");
		assertTrue(dialog.getWidth() > 200 && dialog.getHeight() > 200);
		Component label = TestSupport.find(dialog, JLabel.class, "timedelta");
		// Searching from the label's parent finds the text field on the timedelta row rather than
		// the first text field in the dialog.
		final JTextField field = (JTextField) TestSupport.find(label.getParent(), JTextField.class, null);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				field.setText("90");
			}
		});
		TestSupport.click(dialog, "OK");
		assertEquals("90", QualaVoMain.properties.getProperty("timedelta"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void eachEditorStoresItsChangeAtOnce() {
		p.setProperty("text", "a");
		p.setProperty("choice", "1");
		p.setProperty("font", "Serif");
		JTextField text = (JTextField) editor("text", 0, null);
		assertEquals("a", text.getText());
		text.setText("&fnme x");
		assertEquals("&fnme x", p.getProperty("text"));
		((JTextField) editor("dec", 1, null)).setText("2.25");
		assertEquals("2.25", p.getProperty("dec"));
		((JTextField) editor("int", 2, null)).setText("42");
		assertEquals("42", p.getProperty("int"));
		// Here the stored value is the index of the selected option: "1" opens on b, and picking c
		// stores "2".
		JComboBox choice = (JComboBox) editor("choice", 4, new String[] {"a", "b", "c"});
		assertEquals(1, choice.getSelectedIndex());
		choice.setSelectedIndex(2);
		assertEquals("2", p.getProperty("choice"));
		JComboBox font = (JComboBox) editor("font", 7, new String[] {"Serif", "SansSerif"});
		font.setSelectedItem("SansSerif");
		assertEquals("SansSerif", p.getProperty("font"));
		((JCheckBox) editor("flag", 12, null)).doClick();
		assertEquals("true", p.getProperty("flag"));
	}

	@Test
	public void numberFieldsKeepTheOldValueForTextThatIsNotANumber() {
		p.setProperty("dec", "1.5");
		p.setProperty("int", "3");
		((JTextField) editor("dec", 1, null)).setText("abc");
		assertEquals("1.5", p.getProperty("dec"));
		((JTextField) editor("int", 2, null)).setText("2.5");
		assertEquals("3", p.getProperty("int"));
	}

	@Test
	public void colourButtonsStoreOziExplorerAndJavaColourNumbers() throws Exception {
		p.setProperty("ozi", "255");
		JButton ozi = (JButton) editor("ozi", 3, null);
		// 255 shows as pure red, so for this type red sits in the lowest byte.
		assertEquals(Color.red, ozi.getBackground());
		chooseColour(ozi, "ozi", new Color(1, 2, 3));
		// 1 + 512 + 196608 = 197121 puts red in the low byte, while the Java colour below stores
		// 0x010203 = 66051 with red in the high byte.
		assertEquals("" + (1 + 2 * 256 + 3 * 65536), p.getProperty("ozi"));
		chooseColour((JButton) editor("java", 13, null), "java", new Color(1, 2, 3));
		assertEquals("" + 0x010203, p.getProperty("java"));
	}

	/**
	 * Clicks without waiting because the button opens a modal chooser titled with the property
	 * name, then sets the colour and presses OK, then polls up to 50 times at 100 ms until the
	 * property is no longer the same string object as before.
	 */
	private void chooseColour(final JButton button, String property, final Color colour) throws Exception {
		String old = p.getProperty(property);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
		JDialog dialog = TestSupport.waitForDialog(property);
		final JColorChooser chooser = (JColorChooser) TestSupport.find(dialog, JColorChooser.class, null);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				chooser.setColor(colour);
			}
		});
		TestSupport.click(dialog, "OK");
		for (int t = 0; t < 50 && p.getProperty(property) == old; t++) Thread.sleep(100);
	}

	@Test
	public void customStringsTableReplacesTheCodesOnOk() throws Exception {
		PropertiesTableGUI table = new PropertiesTableGUI(null, "Custom Strings", false, QualaVoMain.customStringProperties);
		// After Add Row the test writes the name and text straight into row 0 of the table.
		TestSupport.click(table, "Add Row");
		JTable t = (JTable) TestSupport.find(table, JTable.class, null);
		t.setValueAt("where", 0, 0);
		t.setValueAt("&lat,&lon", 0, 1);
		TestSupport.click(table, "Cancel");
		assertNull(QualaVoMain.customStringProperties.getProperty("where"));
		// a cell still being edited is kept by OK
		t.editCellAt(0, 1);
		((JTextField) t.getEditorComponent()).setText("&lat;&lon");
		TestSupport.click(table, "OK");
		assertEquals("&lat;&lon", QualaVoMain.customStringProperties.getProperty("where"));
		// The &where code is replaced by its stored text, and the &lat and &lon codes in that text
		// then come out as 0.000000 here.
		assertEquals("0.000000;0.000000", new StringReplacer("&").processString("&where", false));
	}
}
