/*
 * Shows a waypoint's attached image file as a clickable thumbnail button, and applies the shared
 * application settings when it is clicked. The constructor sets a placeholder icon through
 * generateThumbnail. If the file exists, it also hands the button to a queue shared by every
 * button; a missing file gets a fixed notice icon and the button is disabled. A click copies the
 * waypoint's position and date into filter properties, as flags in the same properties direct, and
 * asks the owning GUI to refresh. It may also open the image in one shared preview window or
 * through BrowserControl.
 */
package qualavo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.WindowConstants;

public class ThumbnailButton extends ActiveButton implements ActionListener {
   /**
    * Static, so one preview window serves every thumbnail; it is created on the first internal
    * preview and reused afterwards.
    */
   public static ImagePreviewFrame imageFrame;
   private int height;
   private int width;
   private File imageFile;
   private OziWaypoint waypoint;
   private PhotoWaypointGUI observer;
   
   /**
    * Static queue shared by all buttons; a button whose file exists is added on each
    * generateThumbnail call.
    */
   public static ImageReaderQueue queue = new ImageReaderQueue();
   
   public ThumbnailButton(OziWaypoint waypoint, PhotoWaypointGUI observer){
      super(null);
      this.waypoint = waypoint;
      imageFile = new File(waypoint.fileAttachmentName);
      this.observer = observer;
      this.addActionListener(this);
      // Runs last so that waypoint, file and observer are all set before the button can be queued.
      this.generateThumbnail(100,100);
   }
   public void paintObserver(){
      observer.repaint();
   }
   /**
    * Returns the size last passed to generateThumbnail (100 by 100 after construction), not a
    * laid-out component size.
    */
   public int getHeight(){
      return height;
   }
   public int getWidth(){
      return width;
   }
   public File getImageFile(){
      return imageFile;
   }
   /**
    * The requested size is stored first so the getters report it even when the file is missing.
    */
   public void generateThumbnail(int height, int width){
      this.height = height;
      this.width = width;
      if (imageFile.exists()){         
         try{
            // Placeholder icon until the queue has loaded the real thumbnail
            BufferedImage background = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
            Graphics2D g =(Graphics2D) background.getGraphics();
            g.setColor(Color.lightGray);
            g.fillRect(0,0,width,height);
            g.setColor(Color.black);
            g.drawString("Reading Image",5,20);
            this.setIcon(new ImageIcon(background));
            queue.addThumbnailButton(this);
         }catch(Exception ioe){
            ioe.printStackTrace();
         }
      }else{
         BufferedImage background = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
         Graphics2D g =(Graphics2D) background.getGraphics();
         g.setColor(Color.lightGray);
         g.fillRect(0,0,width,height);
         g.setColor(Color.red);
         g.drawString("Image does",5,20);
         g.drawString("not exist ",5,40);
         this.setIcon(new ImageIcon(background));
         // Disabled so that clicks on a button for an absent file do not reach actionPerformed.
         this.setEnabled(false);
      }
   }
   
   
   public void actionPerformed(ActionEvent ae) {
      if(ae.getSource()==this){
         //Sets the Lat / Long of the filter to the waypoint
         if (Boolean.valueOf(QualaVoMain.properties.getProperty("browserfilterloc")).booleanValue()){
            QualaVoMain.properties.setProperty("filterlat",""+waypoint.latitude);
            QualaVoMain.properties.setProperty("filterlong",""+waypoint.longitude);
            observer.updateDist();
         }
         // If both time flags are on, the from and to dates become the same waypoint date and
         // updateTimes runs twice.
         if (Boolean.valueOf(QualaVoMain.properties.getProperty("browserfiltertimefrom")).booleanValue()){
            QualaVoMain.properties.setProperty("filterdatefrom",""+waypoint.getJavaDate());
            observer.updateTimes();
         }
         if (Boolean.valueOf(QualaVoMain.properties.getProperty("browserfiltertimeto")).booleanValue()){
            QualaVoMain.properties.setProperty("filterdateto",""+waypoint.getJavaDate());
            observer.updateTimes();
         }
         if (Boolean.valueOf(QualaVoMain.properties.getProperty("browserOpenImage")).booleanValue()){
            if (imageFile == null) return;
            // The suffix test matches only all-lowercase or all-uppercase endings, so a name such
            // as photo.Jpg goes to the browser branch.
            if (imageFile.getPath().endsWith(".jpg")||imageFile.getPath().endsWith(".JPG")||imageFile.getPath().endsWith(".jpeg")||imageFile.getPath().endsWith(".JPEG") ){               
               if (Boolean.valueOf(QualaVoMain.properties.getProperty("internal_preview")).booleanValue()){
                  if (imageFrame == null){
                     imageFrame = new ImagePreviewFrame(imageFile);
                     imageFrame.setIconImage(qualavo.QualaVoGUI.icon.getImage());
                     // Hiding instead of disposing keeps the frame usable for the reuse branch
                     // below.
                     imageFrame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
                  }else{
                     imageFrame.setImageFile(imageFile);
                     imageFrame.setVisible(true);
                     imageFrame.repaint();
                  }		  
               }else{
                  BrowserControl.displayURL(imageFile.getPath());
               }				
            }else BrowserControl.displayURL(imageFile.getPath());   
         }
      }
   }
   
}
