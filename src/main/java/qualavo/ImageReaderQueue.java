package qualavo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.ImageIcon;

/**
 * Handles the reading of files (images or otherwise) and draws them
 * into their ThumbnailButton objects ready for display.
 */
public class ImageReaderQueue implements Runnable {

	// The queue
	private ArrayList buttons = new ArrayList();

	// Is it running?
	private boolean running = false;

	
	/**
	 * Adds a ThumbnailButton object to the queue
	 * If there is no thread running, a new run is started.
	 * 
	 * @param tb	A ThumbnailButton
	 */
	public synchronized void addThumbnailButton(ThumbnailButton tb) {
		// The add and the running check share one lock with getThumbnailButton, so at most one
		// worker thread drains the queue at a time.
		buttons.add(tb);
		
		// running is cleared only when the worker finds the queue empty, so an add after that
		// point starts a fresh thread.
		if (!running) {
			running = true;
			Thread t = new Thread(this, "ImageReaderQueue Thread");
			t.start();
		}
	}

	
	/**
	 * Clears the queue 
	 */
	public synchronized void clear() {
		// A button the worker has already taken is still drawn. The worker then finds the queue
		// empty and ends.
		buttons.clear();
	}
	
	/** Gets the next queued ThumbnailButton, if thre is one */
	public synchronized ThumbnailButton getThumbnailButton() {
		// Any there?
		if (buttons.size() > 0) {
			// Buttons are served in the order they were added.
			return (ThumbnailButton) buttons.remove(0);
		} else {
			// Done for the moment: an add after this starts a new run
			running = false;
			return null;
		}
	}


	/**
	 * Runs the thread when it is needed
	 */
	public void run() {
		
		// set low CPU priority so that it doesn't affect the rest of the GUI.
		try {
			// Priority is only a hint. If setting it fails, the error is logged and the run
			// carries on.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		} catch (Exception e) {
			// do nothing
			e.printStackTrace();
		}
		
		// OK. We have something to do.
		ThumbnailButton tb;
		// Get the ThumbnailButton
		while ((tb = getThumbnailButton()) != null) {
			
			// Jpeg?
			boolean useImageIO = false;
			// Only these four exact endings count, so a name ending in "Jpg" is treated as a
			// non-JPEG and gets the filename tile.
			if (tb.getImageFile().getName().endsWith("jpg")
					|| tb.getImageFile().getName().endsWith("jpeg")
					|| tb.getImageFile().getName().endsWith("JPG")
					|| tb.getImageFile().getName().endsWith("JPEG"))
				useImageIO = true;
			
			if (useImageIO) {
				// OK here we use ImageIO so we have more control over the output, and can
				// fit the thumbnails in the available area.

				ImageReader reader = null;
				ImageInputStream iis = null;
				try {
					// Get a reader
					reader = ImageIO.getImageReadersBySuffix("jpg").next();
					iis = ImageIO.createImageInputStream(tb.getImageFile());
					// Forward-only seeking is enough because only image 0 and its first thumbnail
					// are read.
					reader.setInput(iis, true);
					BufferedImage bThumb = null;
					
					// An embedded thumbnail is drawn at its own size, so one larger than the
					// button gets negative offsets and is cropped.
					if (reader.getNumThumbnails(0) > 0) {
						// We have a thumbnail - Use it
						bThumb = reader.readThumbnail(0, 0);
						
					} else {
						// don't have a thumbnail - so read the image then make it into
						// one.
						BufferedImage bImage = reader.read(0);
						// Fits the image inside 100 by 100, keeping its proportions.
						bThumb = generateThumbnail(bImage,100);
					}
					iis.close();
					reader.dispose();
					
					// Make a BufferedImage the size of the button
					BufferedImage bResized = new BufferedImage(tb.getWidth(), tb.getHeight(), BufferedImage.TYPE_INT_RGB);

					// And work out where to draw it.
					int offx = (int) ((tb.getWidth() - bThumb.getWidth()) / 2d);
					// Centres the thumbnail: a 120 by 100 button and a 100 by 75 thumbnail give
					// offsets 10 and 12.
					int offy = (int) ((tb.getHeight() - bThumb.getHeight()) / 2d);

					// Draw a background
					Graphics2D g2d = (Graphics2D) bResized.getGraphics();
					g2d.setColor(Color.yellow);
					g2d.fillRect(0, 0, tb.getWidth(), tb.getHeight());

					// Draw the image
					g2d.drawImage(bThumb, offx, offy, null);

					// Now we have a icon to display.
					tb.setIcon(new ImageIcon(bResized));
					
					// try making java do some garbage collection
					System.gc();

				} catch (Exception e) {
					e.printStackTrace();
					// on failure the button is left as it is and the next one is processed.
					if (reader != null) reader.dispose();
					// On failure the button keeps its previous icon, and the stream and reader are
					// still released.
					try { if (iis != null) iis.close(); } catch (Exception e2) {}
				}
			} // end if for JPEG images
		
			if (!useImageIO) {
				// Not a JPEG - so let's do something clever with the thumbnail - 
				// Draw the filename on the button.

				// Make a BufferedImage the size of the button
				BufferedImage bResized = new BufferedImage(tb.getWidth(), tb.getHeight(), BufferedImage.TYPE_INT_RGB);
	
				
				// Draw a background
				Graphics2D g2d = (Graphics2D) bResized.getGraphics();
				g2d.setColor(Color.lightGray);
				g2d.fillRect(0, 0, tb.getWidth(), tb.getHeight());

				g2d.setColor(Color.blue);
				// The name is drawn with its baseline at 20 and is cut off at the button edge if
				// it is too long.
				g2d.drawString(tb.getImageFile().getName(),5,20);
				

				// Now we have a icon to display.
				tb.setIcon(new ImageIcon(bResized));
			}
		}
		
	}
	

	// Scales an Image to fit inside a square of the given size
	private BufferedImage generateThumbnail(BufferedImage image, int size) {
		int old_width = image.getWidth();
		int old_height = image.getHeight();
		
		// The smaller ratio is used for both axes, so the longer side becomes size: 400 by 200
		// with size 100 gives 0.25 and a 100 by 50 thumbnail.
		double ratio = size/(double)old_height;
		double ratio2 = size/(double)old_width;
		
		if (ratio < ratio2) 
			ratio2 = ratio;
		else
			ratio = ratio2;
		
		// A very thin image can round one side to 0, e.g. 1000 by 5 gives 100 by 0, and
		// BufferedImage rejects that with an exception.
		BufferedImage thumbnail = new BufferedImage((int)(old_width*ratio),(int)(old_height*ratio),BufferedImage.TYPE_INT_RGB);
		thumbnail.getGraphics()
			.drawImage(image, 0, 0, (int)(ratio*old_width), (int)(ratio*old_height), null);
		
		return thumbnail;
	}
	
	
}
