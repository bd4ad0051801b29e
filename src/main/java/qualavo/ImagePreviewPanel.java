package qualavo;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * Just a panel which can contain and show an image
 *
 */
public class ImagePreviewPanel extends JPanel{
	
	private BufferedImage img;
	private AffineTransform trans;

	public ImagePreviewPanel(File imageFile){
	  setImageFile(imageFile);
	}

	public void paintComponent(Graphics  g)
	{
			Graphics2D g2 = (Graphics2D) g;
			
			if (img == null){
				g2.drawString("No Image Selected",5,30);
				
			} else{
			  // Draw image onto data panel
			  g2.drawRenderedImage(img,trans);	
			}
		
	}
	
	
	/**
	 * Scale image by scale
	 */
	public void setScale(double scale){	  
	  // setToScale replaces the whole transform, so scales are absolute, not cumulative; the
	  // preferred size follows so the scroll extent matches.
	  trans.setToScale(scale,scale);	 
	  if (img != null)
	  this.setPreferredSize(new Dimension((int)(img.getWidth()*scale),(int)(img.getHeight()*scale)));
	}
	
	/**
	 * Loads the image to preview from the given file
	 */
	public void setImageFile(File file){
		// set image to image file given
	  try {
		// ImageIO.read returns null when no reader fits; an exception leaves img as it was.
		img = ImageIO.read(file);
	  } catch (Exception e){
		e.printStackTrace();
	  }
	  // A new file resets to the identity transform, i.e. 100%.
	  trans = new AffineTransform();
	  // an image that can't be read shows "No Image Selected"
	  if (img != null)
	  this.setPreferredSize(new Dimension(img.getWidth(),img.getHeight()));
	}

}
