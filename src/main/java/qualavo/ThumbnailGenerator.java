/*
 * Scales an image to fit within a square of the given size while keeping its aspect ratio, and can
 * save the result as JPEG. The File overloads read the file and pass the image to the
 * BufferedImage overload.
 */
package qualavo;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class ThumbnailGenerator {
   
   
   public static BufferedImage generateThumbnail(File f, int size) throws Exception{
      // ImageIO.read returns null when no installed reader accepts the file, so such input ends in
      // an exception at getWidth.
      BufferedImage image = ImageIO.read(f);
      return generateThumbnail(image, size);
   }
   
   public static BufferedImage generateThumbnail(BufferedImage image, int size){
      int width = image.getWidth();
      int height = image.getHeight();
      // Scale so that the longer side fits into size
      double percentHeight = (double)size/(double)height;
      double percentWidth = (double)size/(double)width;
      double percent;
      // Taking the smaller ratio makes both sides fit: a 400 by 200 image at size 100 gives ratios
      // 0.5 and 0.25, so percent is 0.25 and the thumbnail is 100 by 50.
      if (percentHeight<percentWidth){
         percent = percentHeight;
      }else{
         percent = percentWidth;
      }
      java.awt.Image thumbnail = image.getScaledInstance(
      (int)(width*percent),(int)(height*percent), Image.SCALE_SMOOTH);
      BufferedImage background = new BufferedImage(
      (int)(width*percent),(int)(height*percent), 
      image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_RGB : image.getType());
      
      Graphics2D g = (Graphics2D) background.getGraphics();
      g.drawImage(thumbnail,0,0,null);
      return background;
   }
   
   public static BufferedImage generateThumbnail(File f1, File f2, int size) throws Exception{
      BufferedImage image = generateThumbnail(f1, size);
      // The output is always encoded as JPEG, whatever the extension of f2.
      ImageIO.write(image, "jpg", f2);
      return image;
   }
   
   
   
   public static void main(String args[]){
      File f = new File("e:/photos/test.jpg");
      File f2 = new File("e:/photos/test_small1.jpg");
      try{
         generateThumbnail(f, f2,300);
      }catch(Exception e){
         e.printStackTrace();
      }
   }
}
