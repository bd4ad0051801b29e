package qualavo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCopy {

  /**
   * copy a single file
   * @param f1
   * @param f2
   * @throws IOException
   */
  public static void copyFile (File f1, File f2) throws IOException {
    // The input is opened outside the try. If the output then fails to open, the finally still
    // closes the input.
    FileInputStream in = new FileInputStream (f1);
    FileOutputStream out = null;
    try {
      out = new FileOutputStream (f2);
      byte[] buf = new byte [2048];
      int len;
      while ((len = in.read (buf)) != -1)  out.write (buf, 0, len);
    } finally {
      // The nested finally closes the output even when closing the input throws.
      try {
        in.close();
      } finally {
        if (out != null) out.close();
      }
    }
  }
   
  /**
   * copy a directory or file, ensuring all directories to copy file to are 
   * created
   * @param src
   * @param dest
   * @throws IOException
   */
  public static void copy (File src, File dest) throws IOException {
    // Directory targets are created before their contents are copied into them. Existing files at
    // the destination are overwritten.
    if (src.isDirectory()){
      dest.mkdirs();
      String list[] = src.list();
      for (int i=0; i<list.length; i++)
        copy (new File (src, list[i]), new File (dest, list[i]));
    }
    else copyFile (src, dest);
  }
  
  public static void copy (String dir1, String dir2) throws IOException {
    copy(new File(dir1), new File(dir2));    
  }

  public static void main(String[] args) {
    try {
      FileCopy.copy("c:/ivv","c:/ivv_copy");
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
