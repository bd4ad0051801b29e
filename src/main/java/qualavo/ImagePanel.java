package qualavo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Just a panel which can contain and show an image
 *
 */
public class ImagePanel extends JPanel{
	
	private BufferedImage img;
	private AffineTransform trans;

	public ImagePanel(BufferedImage img, AffineTransform trans){
		this.img = img;
		// The transform is stored as given, so later changes to that same object show on the next
		// paint.
		this.trans = trans;
	}

	public void paintComponent(Graphics  g)
	{
			Graphics2D g2 = (Graphics2D) g;
			// draw white background over whole panel
			Dimension dim = this.getSize();
			g2.setColor(Color.white);
			// Clearing the whole panel first stops old pixels showing where the image does not
			// reach.
			g2.fillRect(0, 0, 
							(int)dim.getWidth(), (int)dim.getHeight() );
			
			if (img == null){
				g2.setColor(Color.red);
				g2.drawString("Select a photo of your GPS that shows the time on the GPS", 20, 30);
        g2.drawString("If you do not select a photo make sure the time offset of your camera is correct", 20, 50);
			} else {
			  // Draw image onto data panel
			  g2.drawRenderedImage(img,trans);	
			}
		
	}
	
	
	/**
	 * Sets the image intended to be used with the photo time preview 
	 */
	public void setImage(BufferedImage image){
		// No repaint is triggered here; the caller must repaint to show the new image.
		this.img = image;
	}
	
	/**
	 * Returns the image intended to be used with this preview
	 */
	public BufferedImage getImage(){
		return img;
	}
	
	public boolean hasImage(){
	  return img != null;
	}
	
	

}
