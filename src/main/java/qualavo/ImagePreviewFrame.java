package qualavo;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.SimpleTimeZone;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * Shows the preview of a selected image.
 * Enables the user to check the date the image was taken looks correct. 
 *
 */
public class ImagePreviewFrame extends JFrame implements ActionListener, MouseWheelListener, MouseMotionListener, MouseListener{
  
  private JPanel buttonPanel;
  private double scale;
  private JLabel scaleLab;
  private Date date;
  private String sdate;
  private ImagePreviewPanel contents;
  private JScrollPane scroll;
  private JPanel contentPane;
  private JTextArea top;
  
  /**
   * Set on mouse press and cleared on release; mouseDragged measures movement from it.
   */
  private Point down;
  private Point oldPos;
  
  
  
  // Constructor
  public ImagePreviewFrame(File imageFile){
    setImageFile(imageFile);
    setVisible(true);
    
  }

  /**
   * Create top section of panel containing meta data
   * @param imageFile
   * @return
   */
  public JTextArea createTopData(File imageFile){
    top = new JTextArea();
    top.setEditable(false);
    top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
    
    // get list of all metadata within photo
    ArrayList metadata = GenericImageMetadataReader.getImageMetadata(imageFile);
    
    // list metadata as "<directory>.<tag>     (<value>)", without the "Directory" and "TAG_" parts
    Iterator it = metadata.iterator();
    while (it.hasNext()){
      String[] data = (String[])it.next();
      // Drops the 9-character "Directory" suffix and the 4-character "TAG_" prefix, so
      // "ExifDirectory", "TAG_MAKE" becomes "Exif.MAKE".
      top.append(data[0].substring(0,data[0].length()-9)+"."+data[1].substring(4)+"     ("+data[2]+")\n");
    }
    
    return top;
  }
  
  /**
   * Sets the file to preview.
   * @param file
   */
  public void setImageFile(File file){
    // Get date image taken
    
  	int utcOffset = 0; // offset for gtm 
  	try{
  	  // Offset in milliseconds, as SimpleTimeZone expects; a missing or non-integer value leaves
  	  // 0.
  	  utcOffset = Integer.parseInt(QualaVoMain.properties.getProperty("camera_utc_offset"));
  	} catch (Exception e) { e.printStackTrace(); }
    date = ImageDateReader.getImageDate(file, utcOffset, false);
    
    DateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
  	// Formatting with the same offset used for parsing shows the camera's own clock reading,
  	// matching the Raw EXIF Date label.
  	format.setTimeZone(new SimpleTimeZone(utcOffset,"Camera"));
  	sdate = format.format(date);
    
  	sdate += " GMT"+QualaVoTool.timeZoneOffset(utcOffset);
    
   
    // Restores saved bounds stored under "imageprevloc"; otherwise uses 640 by 640, centred on
    // screen.
    WindowProperties wp = new WindowProperties("imageprevloc", this);
    if (wp.hasLoadedProperties())
    	wp.setWindowProperties();
    else {
    	this.setSize(640,640);
        this.setLocationRelativeTo(null);
    }
    
    contentPane= new JPanel();
    contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
    
    // setup button panel
    // buttons to zoom etc
    contentPane.add(createButtonPanel());
    
    ///// image
  	JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
  	// information area
  	JScrollPane infoScroll = new JScrollPane(createTopData(file));
  	
  	contents = new ImagePreviewPanel(file);
  	scroll = new JScrollPane(contents);
  	// Listeners sit on the panel, not the scroll pane, so event points are in panel coordinates,
  	// as zoomed expects.
  	contents.addMouseWheelListener(this);
  	contents.addMouseMotionListener(this);
  	contents.addMouseListener(this);
  	
  	split.add(infoScroll);
  	split.add(scroll);
  	split.setAlignmentX(0);
  	contentPane.add(split);
  	split.setDividerLocation(100);
  	
    
    
    
    this.setContentPane(contentPane);
    
  }
  
  /**
   * Creates the button panel. i.e. buttons to preform various actions.
   * @return
   */
  public JPanel createButtonPanel(){
    buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT) );
    buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    
    ImageIcon zoomInIcon = new ImageIcon(this.getClass().getResource("zoomin.gif"));
    ImageIcon zoomOutIcon = new ImageIcon(this.getClass().getResource("zoomout.gif"));
    
	// Zoom out button
    JButton zoomOutBut = new ActiveButton(zoomOutIcon);
	zoomOutBut.setToolTipText("Zoom Out");
	zoomOutBut.setActionCommand("zoomout");
	zoomOutBut.addActionListener(this);	
	
	buttonPanel.add(zoomOutBut);
	
	// Zoom in button
    JButton zoomInBut = new ActiveButton(zoomInIcon);
    zoomInBut.setToolTipText("Zoom In");
	zoomInBut.setActionCommand("zoomin");
	zoomInBut.addActionListener(this);	
	buttonPanel.add(zoomInBut);
	// Each new file starts at 100%, matching the identity transform of the new ImagePreviewPanel.
	scale = 1;
	// zoom amount
	scaleLab = new JLabel("Scale: "+(int)(scale*100)+"%");
	buttonPanel.add(scaleLab);
	
	
	// add date
	JLabel dateLabel = new JLabel("Raw EXIF Date ("+sdate+")");	
	buttonPanel.add(dateLabel);
	
	// Caps the height so BoxLayout gives the remaining height to the split pane.
	buttonPanel.setMaximumSize(new Dimension(480,50));
	
	return buttonPanel;
	
  }
  
	public void actionPerformed(ActionEvent arg0) {
	  if (arg0.getActionCommand() == "zoomin"){
		// Starting from 1 with steps of 1.2, the largest scale reached is 1.2^12, about 8.92;
		// zooming out stops at 1.2^-13, about 0.093.
		if (scale > 8)
		  return;
		scale *= 1.2;
		zoomed(null);
	  }
	  
	  if (arg0.getActionCommand() == "zoomout"){
		if (scale < 0.1)
		  return;
		scale /= 1.2;
		zoomed(null);
	  }
	  
	}
	
	/**
	 * If a position is given then it will zoom around that point,
	 * otherwise the center is used.
	 * @param p
	 */
	public void zoomed(Point p){
		System.out.println(p);
	   // p is in panel coordinates; without one, the centre of the visible area is used.
	   if (p == null){
		  // find center of viewport
		  Dimension viewExtent = scroll.getViewport().getExtentSize();
		  Point viewPosition = scroll.getViewport().getViewPosition();
		  p = new Point(viewPosition.x + (int)(viewExtent.getWidth()/2.0), viewPosition.y + (int)(viewExtent.getHeight()/2.0));
	  }
	  
	  // get offset of cursor from left of viewport
	  Point viewportOffset = scroll.getViewport().getViewPosition();
	  Point cursorViewportOffset = new Point((p.x - viewportOffset.x),
		  (p.y - viewportOffset.y));
	  
	  // zoom image preview panel
	  Dimension oldPanelSize = contents.getPreferredSize();
	  scaleLab.setText("Scale: "+(int)(scale*100)+"%");
	  contents.setScale(scale);
	  
	  Dimension newPanelSize = contents.getPreferredSize();
	  // Lets the scroll pane pick up the panel's new preferred size.
	  scroll.revalidate();
	  
	  // set position of viewport
	  // get new position of selected point within the panel
	  double changeScale = newPanelSize.getWidth()/oldPanelSize.getWidth();
	  Point zoomedPoint = new Point((int)(p.x*changeScale),
			  (int)(p.y*changeScale));
	  System.out.println(zoomedPoint);
	  // calculate new position of viewport
	  int movex = zoomedPoint.x - cursorViewportOffset.x;
	  if (movex < 0)
		movex = 0;
	  int movey = zoomedPoint.y - cursorViewportOffset.y;
	  if (movey < 0)
		movey = 0;
	  Point pos = new Point(movex, movey);
	  System.out.println(pos);
	  scroll.getViewport().setViewPosition(pos);
	  
	  // redraw component
	  repaint();
	}
	
	
	
	public static void main(String[] args) {
	  File image = new File("i:/code/oziphototool/distr/testdata/parkphoto1.jpg");
	  ImagePreviewFrame pwp = new ImagePreviewFrame(image);
	  pwp.setDefaultCloseOperation(pwp.EXIT_ON_CLOSE);
	}

	public void mouseWheelMoved(MouseWheelEvent we) {
		if (we.getWheelRotation() < 0){
	  		if (scale > 8)
	  		  return;
	  		scale *= 1.2;
	  		zoomed(we.getPoint());
	  	  } else {
	  		if (scale < 0.1)
	  		  return;
	  		scale /= 1.2;	  		
	  		zoomed(we.getPoint());
	  	  }		
	}

	public void mouseDragged(MouseEvent arg0) {
		// Dragging right moves the view left; the new position is clamped between 0 and content
		// size minus viewport size.
		int dx = arg0.getX() - down.x;
		int dy = arg0.getY() - down.y;
		oldPos = scroll.getViewport().getViewPosition();
		
		// check bounds of view
		int nx = oldPos.x - dx;
		int ny = oldPos.y - dy;
		int maxx = Math.max(0, contents.getWidth()-scroll.getViewport().getWidth());
		int maxy = Math.max(0, contents.getHeight()-scroll.getViewport().getHeight());
		if (nx < 0)
			nx = 0;
		if (nx > maxx)
			nx = maxx; 	
		if (ny < 0)
			ny = 0;
		if (ny > maxy)
			ny = maxy; 

		scroll.getViewport().setViewPosition(new Point(nx,ny));
		
	}

	public void mouseMoved(MouseEvent arg0) {
		
	}
	// Ignore for these.
	public void mouseClicked(MouseEvent e) {
	}
	
	// Remember where mouse was pressed on component.
	public void mousePressed(MouseEvent e) {
		down = new Point(e.getPoint());
		contents.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	// Stop dragging.
	public void mouseReleased(MouseEvent e) {
		down = null;
		contents.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	// Ignore for these.
	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}
	
}
