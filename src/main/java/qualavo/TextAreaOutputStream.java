/*
 * Sends println(String) and println() into a Swing text area and keeps the caret at the end so the
 * area scrolls; other print calls go to the base NullOutputStream.
 */
package qualavo;

import java.io.PrintStream;

import javax.swing.JTextArea;

public class TextAreaOutputStream extends PrintStream {
    private JTextArea textArea;
    	
	public TextAreaOutputStream(JTextArea textArea) {
		super(new NullOutputStream());
		this.textArea = textArea;
	}
	
	public void println(String x){
	    textArea.append(x+"\n");
	    textArea.setCaretPosition(textArea.getDocument().getLength());
	}
	
	public void println(){
	    textArea.append("\n");
	    textArea.setCaretPosition(textArea.getDocument().getLength());
	}
}
