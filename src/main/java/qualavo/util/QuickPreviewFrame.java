package qualavo.util;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Constructing one opens and shows its own frame.
 */
public class QuickPreviewFrame extends JPanel {

	private BufferedImage img;
	
	public QuickPreviewFrame(BufferedImage image) {
		img = image;
		
		JFrame frame = new JFrame();
		
		frame.getContentPane().add(this);
		
		// set the initial size of component
		setPreferredSize(new Dimension(img.getWidth(), img.getHeight()));
		
		// Comes after setPreferredSize so the frame fits the image exactly.
		frame.pack();
		
		// dispose the frame when it is closed
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		// location in centre
		frame.setLocationRelativeTo(null);
		
		// set visible
		frame.setVisible(true);
		
	}
	
	public void paintComponent(Graphics g) {
		// Drawn unscaled at the top-left corner.
		g.drawImage(img,0,0,null);
	}
	
}
