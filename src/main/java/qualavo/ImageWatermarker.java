package qualavo;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Draws an optional background and text onto an image,
 * then saves it.
 *
 */
public class ImageWatermarker {
	
	/**
	 * The horizontal and vertical constants share values: LEFT and TOP are 0, RIGHT and BOTTOM are
	 * 1, and CENTER is 2 for both.
	 */
	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int CENTER = 2;

	private File input;
	private File output;
	private BufferedImage img;
	private IIOImage iioImage;
	private int locy;
	private int locx;
	private int verticalAlign;
	private int horizontalAlign;
	private boolean drawBackground;
	private int backsizex=0;
	private int backsizey=0;
	private Color backColor;
	private float backAlpha;
	private int arc;
	private String text;
	private boolean drawText;
	private int textx;
	private int texty;
	private Font textFont;
	private Color textColor;
	private float textAlpha;
	private int Xloc;
	private int Yloc;
	private int resizeDim;
	private boolean resize=false;
	

	/**
	 * Constructor for this watermarker
	 *
	 */
	public ImageWatermarker(File input, File output) {
		// Load up the image
		setInput(input);
		this.output = output;
	}

	/**
	 * Sets the image to suply the stamp on
	 * @param input
	 */
	public void setInput(File input) {
		this.input = input;
		
		// next() throws if no JPEG reader is installed, and it does so before the try block.
		ImageReader reader = ImageIO.getImageReadersByFormatName("jpg").next();  
		ImageInputStream iis = null;
		try {
			iis = ImageIO.createImageInputStream(input);
			// Forward-only seeking suffices because only image 0, its metadata and its first
			// thumbnail are read.
			reader.setInput(iis, true);
			BufferedImage image = reader.read(0);

			IIOMetadata imageMetadata = reader.getImageMetadata(0);
			List thumbnails = null;
			
			if (reader.hasThumbnails(0)) {
				thumbnails = new ArrayList();
				// Only the first embedded thumbnail is kept for writing back.
				thumbnails.add(reader.readThumbnail(0, 0));
				iioImage = new IIOImage(image, thumbnails, imageMetadata);
			} else {
				iioImage = new IIOImage(image, null, imageMetadata);
			}
			// img is the same object that iioImage holds, so drawing on img changes what is saved.
			img = (BufferedImage) iioImage.getRenderedImage();
			iis.close();
			reader.dispose();
	
		} catch (Exception e) {
			// On failure img and iioImage keep what they held before. On a new instance they stay
			// null, which watermark and saveImage check for.
			System.out.println(e.getMessage());
			e.printStackTrace();
			reader.dispose();
			try { if (iis != null) iis.close(); } catch (Exception e2) {}
		}
 
	}
	
	/**
	 * Copies one image to another.
	 * 
	 * @param input
	 * @return
	 */
	public BufferedImage copyImage(BufferedImage input) {
		// Returns a new ARGB copy. The field img is not changed, because the local of the same
		// name shadows it.
		BufferedImage img = new BufferedImage(input.getWidth(), input.getHeight(), BufferedImage.TYPE_INT_ARGB);
        img.getGraphics().drawImage(input, 0, 0, null);
        return img;
	}
	/**
	 * Sets the output file
	 * 
	 * @param output
	 */
	public void setOutput(File output) {
		this.output=output;
	}
	
	/**
	 * Sets the basic position and alignment of the text element.
	 * 
	 * @param locx
	 * @param locy
	 * @param verticalAlign	ImageWatermarker.TOP, BOTTOM or CENTER Align the text element to the top, bottom or centre of the canvas
	 * @param horizontalAlign ImageWatermarker.LEFT, RIGHT or CENTER Align the text element to the left, right or centre of the canvas
	 */
	public void setAlignment(int locx,int locy,int verticalAlign, int horizontalAlign) {
		this.locx=locx;
		this.locy=locy;
		this.verticalAlign=verticalAlign;
		this.horizontalAlign=horizontalAlign;
	}
	
	/**
	 * Sets a rounded rectangle of a given width and height to be drawn
	 * 
	 * @param backsizex
	 * @param backsizey
	 * @param backColor	The background color
	 * @param backAlpha	The alpha for the background
	 * @param arc
	 */
	public void setBackground(int backsizex,int backsizey, Color backColor, float backAlpha,int arc) {
		this.drawBackground=true;
		this.backsizex=backsizex;
		this.backsizey=backsizey;
		this.backColor=backColor;
		this.backAlpha=backAlpha;
		this.arc=arc;
	}
	
	/**
	 * Sets some text to be drawn.  Text can be split into lines by puting a Õ or Ò at the appropriate points.
	 * 
	 * @param text
	 * @param textx	ImageWatermarker.LEFT, RIGHT or CENTER. How the text is aligned on the X axis within the textbox
	 * @param texty	ImageWatermarker.TOP, BOTTOM or CENTER. How the text is aligned on the Y axis within the textbox
	 * @param textFont
	 * @param textColor
	 * @param textAlpha
	 */
	public void setText(String text, int textx,int texty,Font textFont, Color textColor,float textAlpha) {
		this.drawText=true;
		
		this.text=text;
		this.textx=textx;
		this.texty=texty;
		this.textFont=textFont;
		this.textColor=textColor;
		this.textAlpha=textAlpha;
		
	}
	
	/**
	 * Sets the image to be resized so that neither the width or height
	 * are more than the given figure.  The other direction will be scaled proportionately.
	 * 
	 * 
	 * @param resizeDim
	 */
	public void setResize(int resizeDim) { 
		this.resizeDim=resizeDim;
		this.resize=true;
	}
	
	/**
	 * Resizes the image if a resize has been set;
	 *
	 */
	public void resize() {
		// Replaces img only. iioImage keeps the old image until watermark pushes img into it.
		if (resize && img != null) img=ThumbnailGenerator.generateThumbnail(img,resizeDim);
	}
	
	/**
	 * This convenience function allows other classes to utilise a pre-made watermarker.
	 * 
	 * @param inputFile
	 * @param outputFile
	 */
	public void doWatermark(File inputFile, File outputFile) {
		setInput(inputFile);
		this.output=outputFile;
		// Resize must come before watermark so that positions use the resized size and the result
		// reaches iioImage before saving.
		resize();
		watermark();
		saveImage();
		
	}

	/**
	 * Add a thumbnail to the image if it has none
	 * @param resizeDim	The size of the thumbnail window in pixels
	 */
	public void embedThumbnail(int resizeDim) {

		// Uses the current img, so calling this after resize or watermark changes what the
		// thumbnail shows.
		if (iioImage != null && iioImage.getNumThumbnails()<=0) {
			BufferedImage thumbnail=ThumbnailGenerator.generateThumbnail(img,resizeDim);
			List thumbnails = new ArrayList();
			thumbnails.add(thumbnail);
			iioImage.setThumbnails(thumbnails);
		}
	}
	
	
	/**
	 * Main execution task
	 * 
	 * @return
	 */
	public BufferedImage watermark() {
		// no image when the input could not be read
		if (input==null || output==null || img==null) return null;
		
		// Draws straight onto the loaded image; no copy is made.
		Graphics2D g = (Graphics2D) img.getGraphics();
		
		Xloc=0;Yloc=0;
		
		// Now that we have the final background width and height, we can 
		// set the upper left hand starting point
		if (horizontalAlign==LEFT) {
			Xloc=locx;
		} else if (horizontalAlign==RIGHT) {
			// RIGHT puts the box's left edge locx in from the right edge. Width 800, locx 150 and
			// a 100 wide box span 650 to 750, so locx should be at least the box width.
			Xloc=img.getWidth()-locx;
		} else if (horizontalAlign==CENTER) {
			// Centre the background, text or both
			Xloc=img.getWidth()/2-backsizex/2;
		}

		if (verticalAlign==TOP) {
			Yloc=locy;
		} else if (verticalAlign==BOTTOM) {
			// BOTTOM likewise measures locy up from the bottom edge to the top of the box.
			Yloc=img.getHeight()-locy;
		} else if (verticalAlign==CENTER) {
			// Centre the background, text or both
			Yloc=img.getHeight()/2-backsizey/2;
		}

		
		// Draw a background first
		if (drawBackground) {
			g.setColor(backColor);
			// The composite stays set on g, so the text gets textAlpha only because it is set
			// again below.
			g.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER,backAlpha));
			g.fillRoundRect(Xloc,Yloc,backsizex,backsizey,arc,arc);
		}
	
		// Text next
		if (drawText) {
			g.setColor(textColor);
			g.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER,textAlpha));
			g.setFont(textFont);

			// Multiline text: lines are split on Õ or Ò.
			String newline = "Õ";
			// The line height is measured on the whole text, separators included. An empty text
			// makes TextLayout throw.
			int lineHeight = (int) new TextLayout(text,g.getFont(), g.getFontRenderContext())
			.getBounds().getHeight();
			// The separators act as delimiters, so runs of them give no blank lines, and leading
			// or trailing ones are dropped.
			StringTokenizer st = new StringTokenizer(text,newline+"Ò");
			int drawLine=1;
			int numLines=st.countTokens();
			while (st.hasMoreTokens()) {
				drawText(g,st.nextToken(),drawLine,numLines,lineHeight);
				drawLine++;
			}

		}	
		
		// Needed after a resize, when img is a new image that iioImage does not hold yet.
		iioImage.setRenderedImage(img);
		return img;
	}
	
	/** Draws the text in the appropriate line */
	public void drawText(Graphics2D g,String text,int line, int numLines, int lineHeight) {
		// What's the size of the text
		int Width = (int) new TextLayout(text,g.getFont(), g.getFontRenderContext())
			.getBounds().getWidth();
		
		// Work out x and y locations for the text relative to the background at 
		// L, R or C
		int textX=0;
		int textY=0;							
		if (textx ==LEFT ) textX=Xloc;							
		else if (textx ==RIGHT) textX=Xloc+backsizex-Width;	
		else if (textx ==CENTER) textX=Xloc+(backsizex/2-Width/2);

		// Work out y axis relative to the background at
		// top, bottom or centre.
		if (texty ==TOP) textY=Yloc+(lineHeight*line);								
		else if (texty ==BOTTOM)
			// as the text is at the bottom we can work out the bottom line first,
			// then go backwards up the page.
			textY=Yloc+backsizey-(lineHeight*(numLines-line));
		else if (texty ==CENTER) 
			// similar to the alignment bottom except we start from the top.
			textY=Yloc+(backsizey/2)-(numLines*lineHeight)/2+(lineHeight*line);
		
		
		// Draw the text
		g.drawString(text,textX,textY);	    	
	}
	
	
	/**
	 * Saves the image out to the specified point.  Does not overwrite itself.
	 * 
	 * @return
	 */
	public boolean saveImage() {
		// The writer is taken before the checks, so both exits dispose of it.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();  

		// We won't overwrite itself.  Fail safe.  Nor save an image that could not be read.
		if (input.equals(output) || iioImage == null) {
			writer.dispose();
			return false;
		}
		
		ImageOutputStream ios = null;
		try {
			// write the new file
			ios = ImageIO.createImageOutputStream(output);
			writer.setOutput(ios);
			// tables made for this image: the input's own may not cover it
			JPEGImageWriteParam param = new JPEGImageWriteParam(null);
			param.setOptimizeHuffmanTables(true);
			writer.write(null, iioImage, param);

			ios.close();
			writer.dispose();
			return true;
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			writer.dispose();
			try { if (ios != null) ios.close(); } catch (Exception e2) {}
			return false;
		}
	}
	
	
	
	/**
	 * Test Method
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		
		ImageWatermarker watermarker = new ImageWatermarker(new File("i:\\code\\oziphototool\\testdata\\CRW_0129.jpg"),
				new File("i:\\code\\oziphototool\\testdata\\out.jpg"));

		watermarker.setAlignment(20,20,ImageWatermarker.CENTER,ImageWatermarker.CENTER);

		watermarker.setText("Test",ImageWatermarker.CENTER,ImageWatermarker.CENTER,
				new Font("Serif",Font.BOLD,24),Color.black,1f);
		
		watermarker.embedThumbnail(100);
		watermarker.watermark();
		
		watermarker.saveImage();
	}
}
