/*
 * Shows a modal dialog where the user enters a name and a code, pre-filled from the shared
 * QualaVoMain.regProperties. Pressing OK writes both values back to those properties, asks
 * QualaVoMain.checkSerial to validate them and stores the answer in QualaVoMain.registered. The
 * dialog closes only when the code is accepted or on Cancel. Each text field has a right-click
 * Paste item that fills it from the system clipboard.
 */
package qualavo;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * This class launches a dialog box to enter a serial code.
 */
public class RegisterGUI extends JDialog implements ActionListener{
	private JTextField userText;
	private JTextField codeText;
	private JLabel regLabel;
	
	public RegisterGUI(JFrame parent){
		super(parent,"Enter Registration Code",true);
		// A failure to set the system look and feel is ignored, leaving the default one in place.
		try {
	        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	    } catch (Exception e) {

	    }
	    ImageIcon icon = new ImageIcon(getClass().getResource("qualavo.gif")); 
		
		this.setSize(250,150);
		this.setLocationRelativeTo(null);
		this.setDefaultCloseOperation(this.DISPOSE_ON_CLOSE);
		
		getContentPane().setLayout(new BoxLayout(getContentPane(),BoxLayout.Y_AXIS));
		regLabel = new JLabel("");
		regLabel.setFont(new Font("serif",Font.BOLD,20));
		// The heading reflects the registration state at the moment the dialog opens.
		if(QualaVoMain.registered){
			regLabel.setText("Registered");
			regLabel.setForeground(Color.blue);
		} else {
			regLabel.setText("Unregistered");
			regLabel.setForeground(Color.red);			
		}
		JPanel regLabelPanel = new JPanel();
		regLabelPanel.setAlignmentX(0);
		regLabelPanel.add(regLabel);
		getContentPane().add(regLabelPanel);
		
		JMenuItem pasteName = new JMenuItem("Paste");
		pasteName.setActionCommand("pastename");
		pasteName.addActionListener(this);
		JPopupMenu pMenu = new JPopupMenu();
		pMenu.add(pasteName);
		// Each field gets its own popup, so the Paste item's action command tells actionPerformed
		// which field to fill.
		PopupListener pnameListener = new PopupListener(pMenu);
		
		JMenuItem pasteCode = new JMenuItem("Paste");
		pasteCode.setActionCommand("pastecode");
		pasteCode.addActionListener(this);
		JPopupMenu pMenu2 = new JPopupMenu();
		pMenu2.add(pasteCode);
		PopupListener pcodeListener = new PopupListener(pMenu2);
		
		String regName = QualaVoMain.regProperties.getProperty("regname");
		String regCode = QualaVoMain.regProperties.getProperty("regcode");
		
		
		JLabel userLabel = new JLabel("Username");
		JLabel codeLabel = new JLabel("Registration Code");
		// Fields start with any stored name and code; absent properties leave them blank.
		userText = new JTextField(regName,20);
		userText.addMouseListener(pnameListener);
		codeText = new JTextField(regCode,20);
		codeText.addMouseListener(pcodeListener);
		
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new GridLayout(0,1));
		labelPanel.add(userLabel);
		labelPanel.add(codeLabel);
		
		JPanel fieldPanel = new JPanel();
		fieldPanel.setLayout(new GridLayout(0,1));
		fieldPanel.add(userText);
		fieldPanel.add(codeText);
		
		JPanel regPanel = new JPanel();
		regPanel.setLayout(new BoxLayout(regPanel,BoxLayout.X_AXIS));
		regPanel.add(labelPanel);
		regPanel.add(fieldPanel);
		regPanel.setAlignmentX(0);
		getContentPane().add(regPanel);

		JButton okButton = new JButton("OK");
		okButton.setActionCommand("OK");
		okButton.addActionListener(this);
		
		JButton cancelButton = new JButton("Cancel");
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(this);
		
		JPanel okButtonPanel = new JPanel();
		okButtonPanel.add(okButton);
		okButtonPanel.add(cancelButton);
		okButtonPanel.setAlignmentX(0);
		getContentPane().add(okButtonPanel);
		
		// The dialog is modal, so this call blocks and the constructor returns only after the
		// dialog is disposed.
		this.setVisible(true);
	}
	
    public void actionPerformed(ActionEvent e) {
        // Both values are saved to regProperties before the check, so a rejected entry still
        // replaces the stored one.
        if("OK" == e.getActionCommand()){
        	String sName = userText.getText();
			QualaVoMain.regProperties.setProperty("regname",sName);
			String sCode = codeText.getText();
			QualaVoMain.regProperties.setProperty("regcode",sCode);
			boolean registered = QualaVoMain.checkSerial(sName, sCode);
			QualaVoMain.registered = registered;
			// On rejection the dialog stays open and the heading is reset to red Unregistered,
			// even if it read Registered before.
			if(registered){
				JOptionPane.showMessageDialog(this,"Registration Accepted","",JOptionPane.INFORMATION_MESSAGE);
				this.dispose();
				
			} else {
				JOptionPane.showMessageDialog(this,"Registration Details Incorrect","",JOptionPane.ERROR_MESSAGE);
				regLabel.setText("Unregistered");
				regLabel.setForeground(Color.red);
				regLabel.repaint();
				this.repaint();
			}
        }  
        if("cancel" == e.getActionCommand()){
			this.dispose();
        }
        if("pastename" == e.getActionCommand()){
            String clipText = getClipboardText();
        	userText.setText(clipText);
        }    
        if("pastecode" == e.getActionCommand()){
            String clipText = getClipboardText();
        	codeText.setText(clipText);
        } 
    }	
    
    /**
     * Returns the clipboard's text, or an empty string when the clipboard is empty or holds no
     * text, so a failed paste clears the field.
     */
    public static String getClipboardText(){
    	String clipText ="";
    	try{
    		Transferable clipTran = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
    		clipText = (String)(clipTran.getTransferData(DataFlavor.stringFlavor));
    	} catch (Exception e){
        	clipText="";
    	}
        return clipText;		
	}
}
