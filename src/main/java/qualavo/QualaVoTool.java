/*
 * Collects image, track and other files into three lists, then generate gives each image or other
 * file a position from its timestamp. It does this by linear interpolation between the two track
 * points around that time, or from GPS data embedded in the image when useEmbedGPSCoord is true.
 * Each position is pushed into a StringReplacer whose templates produce waypoint lines,
 * map-feature entries, watermark text and batch commands. processMapFile must run before map
 * features are written, since it fills the map header, footer, datum and feature count that
 * generate and closeOutputs use. Per-file fields are overwritten for every file. Cancelling uses
 * the thread's interrupt flag, and pausing uses the paused field that pauseMode polls.
 */
package qualavo;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;

import qualavo.nat.OZIJava;

public class QualaVoTool {
  /**
   * Holds the track points merged from every file in trackFiles; generate clears and refills it on
   * each run that does not use embedded GPS data.
   */
  private TrackReader reader = new TrackReader();
  /**
   * Raw lists of File objects; the add methods keep out entries equal to one already present, and
   * the getters hand out these same live lists.
   */
  private LinkedList imageFiles = new LinkedList();
  private LinkedList trackFiles = new LinkedList();
  private LinkedList otherFiles = new LinkedList();
  /**
   * Timestamp of the file being processed, already shifted by the timedelta property.
   */
  private Date date = new Date();
  /**
   * The same timestamp as milliseconds since the epoch, used to pick and weight the surrounding
   * track points.
   */
  private double time;
  /**
   * Interpolated position; photoLat and photoLong may be replaced by datum-converted values before
   * map features are written.
   */
  private double photoLat;
  private double photoLong;
  private double photoHeight;
  private File image;
  private String mapFileFooter;
  private String mapFileHeader;
  /**
   * Text before the first comma on the fifth line of the input map file, compared with the track
   * datum to decide on conversion.
   */
  private String mapFileDatum;
  /**
   * Number of existing lines starting with "MF" counted while appending features; new feature
   * numbers continue after it.
   */
  private int numMF;
  /**
   * Count of files given a position in the current loop; set back to zero before the image loop
   * and again before the other-file loop.
   */
  private int numSuccess;
  private String wmfile;
  private UTM photoUTM;
  /**
   * Set through setPaused, typically from another thread while generate runs; pauseMode waits
   * until it turns false.
   */
  private boolean paused;

  public QualaVoTool() {
    
  }
  
  /**
   * Routes a file to one of the three add methods by action name; a type matching none of the
   * three names adds nothing.
   */
  public void addFile(File newFile, String type){
    if(type == "addImageFile")
      addImageFile(newFile);
    if(type == "addTrackFile")
      addTrackFile(newFile);
    if(type == "addOtherFile")
      addOtherFile(newFile);
  }

  public void addImageFile (File newImageFile) {
    // A directory is expanded one level only: each entry, subdirectories included, goes through
    // addImage, which rejects names without a JPEG extension.
    if (newImageFile.isDirectory()) {
    	File [] files = newImageFile.listFiles();
      for (int i=0; i<files.length; i++) {
        addImage(files[i]);
      }
    }
    else {
      addImage(newImageFile);
    }
  }  //addImageFile
  
  public void addOtherFile (File newOtherFile) {
    // Unlike images and tracks, other files have no extension filter, so every directory entry is
    // added.
    if (newOtherFile.isDirectory()) {
    	File [] files = newOtherFile.listFiles();
      for (int i=0; i<files.length; i++) {
        addOther(files[i]);
      }
    }
    else {
      addOther(newOtherFile);
    }
  }
  
  /**
   * Checks for a duplicate by File.equals first, then accepts by extension; only the exact
   * suffixes .jpg, .jpeg, .JPG and .JPEG pass, so "photo.Jpg" is rejected.
   */
  private void addImage (File newImageFile) {
    String imageName = newImageFile.getPath();
    System.out.println("Trying to add image " + imageName);
    Iterator listIterator = imageFiles.iterator();
    File comparisonFile;
    while (listIterator.hasNext()) {
      comparisonFile = (File)listIterator.next();
      if (newImageFile.equals(comparisonFile)) {
        System.out.println(newImageFile.getName() + " already present");
        return;
      }
    }
    if (imageName.endsWith(".jpg") || imageName.endsWith(".jpeg")
        || imageName.endsWith(".JPG") || imageName.endsWith(".JPEG")
          && !imageFiles.contains(newImageFile)) {
      imageFiles.add(newImageFile);
      System.out.println("OK!");
    }
    else {
      System.out.println("Not an .jpeg or .jpg file!");
    }
  }
  
  /**
   * Adds any file not already present; there is no type check.
   */
  private void addOther (File newOtherFile) {
    String fileName = newOtherFile.getPath();
    System.out.println("Trying to add other file " + fileName);
    Iterator listIterator = otherFiles.iterator();
    File comparisonFile;
    while (listIterator.hasNext()) {
      comparisonFile = (File)listIterator.next();
      if (newOtherFile.equals(comparisonFile)) {
        System.out.println(newOtherFile.getName() + " already present");
        return;
      }
    }
    if (!otherFiles.contains(newOtherFile)) {
      otherFiles.add(newOtherFile);
      System.out.println("OK!");
    }
  }

  public void addTrackFile(File newTrackFile) {
    if (newTrackFile.isDirectory()) {
    	File [] files = newTrackFile.listFiles();
      for (int i=0; i<files.length; i++) {
        addTrack(files[i]);
      }
    }
    else {
      addTrack(newTrackFile);
    }
  }

  /**
   * Accepts files ending in ".plt" or ".PLT" after the same duplicate scan used for images.
   */
  private void addTrack(File newTrackFile) {
    String trackName = newTrackFile.getPath();
    System.out.println("Trying to add track " + trackName);
    Iterator listIterator = trackFiles.iterator();
    File comparisonFile;
    while (listIterator.hasNext()) {
      comparisonFile = (File)listIterator.next();
      if (newTrackFile.equals(comparisonFile)) {
        System.out.println(newTrackFile.getName() + " already present");
        return;
      }
    }
    if (trackName.endsWith(".plt") || trackName.endsWith(".PLT")
        && !trackFiles.contains(newTrackFile)) {
      trackFiles.add(newTrackFile);
      System.out.println("OK!");
    }
    else {
      System.out.println("Not a .plt file!");
    }
  }

  /**
   * Returns the internal list itself, so a caller's changes alter what generate will process.
   */
  public LinkedList getImageFiles() {
    return imageFiles;
  } //getImageFiles


  public LinkedList getTrackFiles() {
    return trackFiles;
  } //getTrackFiles
  
  public LinkedList getOtherFiles() {
    return otherFiles;
  } //getOtherFiles
  

  public void clearImageFiles() {
    imageFiles.clear();
  } //clearImageFiles
  
  public void clearOtherFiles() {
    otherFiles.clear();
  } //clearOtherFiles

  /**
   * Returns true only when the file was in the list and was removed; matching uses File.equals on
   * the path.
   */
  public boolean removeImageFile(File imageFile) {
    if (imageFiles.contains(imageFile)) {
      return imageFiles.remove(imageFile);
    }
    else {
      return false;
    }
  } //removeImageFile

  public boolean removeTrackFile(File trackFile) {
    if (trackFiles.contains(trackFile)) {
      return trackFiles.remove(trackFile);
    }
    else {
      return false;
    }
  } //removeTrackFile
  
  public boolean removeOtherFile(File otherFile) {
    if (otherFiles.contains(otherFile)) {
      return otherFiles.remove(otherFile);
    }
    else {
      return false;
    }
  } //removeOtherFile
  

  public void clearTrackFiles() {
    trackFiles.clear();
  } //clearTrackFiles

  /**
   * Splits the input map file into a header, copied into the output before new features, and a
   * footer, written when the output closes. Lines up to and including the first one starting "Map
   * Feature" go to the header. When append_mapfeature is true, the following lines up to a line
   * starting "MC" or "Track File" also go to the header. That stopping line and everything after
   * it form the footer. Returns false if the file is missing or unreadable.
   */
  public boolean processMapFile(File mapFile) {
    // A missing property or any text other than "true", ignoring case, gives false.
    boolean appendMF = (new Boolean(QualaVoMain.properties.getProperty("append_mapfeature"))).booleanValue();
    // Header and footer are reset before the existence check, so a failed call leaves them empty
    // rather than holding a previous map.
    mapFileHeader = "";
    mapFileFooter = "";
    if (!mapFile.exists()) {
      return false;
    }
    BufferedReader mapFileBufferedReader;
    boolean nextLine = true;
    int lineCount = 0;
    try {
      mapFileBufferedReader = new BufferedReader(
                              new InputStreamReader(
                              new FileInputStream(mapFile)));
    }
    catch (Exception e) {
      System.out.println("Something wrong with input map file");
      e.printStackTrace();
      return false;
    }
    while (nextLine) {
      lineCount++;
      String line = "";
      try {
        line = mapFileBufferedReader.readLine();
      }
      catch (Exception e) {
        System.out.println("Something wrong with map file");
        e.printStackTrace();
        try { mapFileBufferedReader.close(); } catch (IOException e2) {}
        return false;
      }
      // Datum is taken from line five; for example a fifth line "ABC,1,2" gives "ABC".
      if (lineCount == 5) {
        mapFileDatum = line.substring(0, line.indexOf(","));
      }
      if (line != null) {
        if (line.startsWith("Map Feature")) {
          // The "Map Feature" line itself stays in the header and ends the first phase.
          mapFileHeader = mapFileHeader + line + "\r\n";
          nextLine = false;
        }
        else {
          mapFileHeader = mapFileHeader + line + "\r\n";
        }
      }
      else {
        // End of file before any "Map Feature" line also ends the phase; the later loops then read
        // null at once.
        nextLine = false;
      }
    }
    // Existing feature lines are kept in the header, so new features are written after them and
    // numbered after numMF.
    if (appendMF) {    
      boolean readFile = true;
      numMF = 0;
      while (readFile) {
        String line = "";
        try {
          line = mapFileBufferedReader.readLine();
        }
        catch (Exception e) {
          System.out.println("Something wrong with map file");
          e.printStackTrace();
          try { mapFileBufferedReader.close(); } catch (IOException e2) {}
          return false;
        }
        if (line == null) {
          readFile = false;
        }
        else {
          if (line.startsWith("MF")) {
            numMF++;
          }
          // The line that ends the feature block opens the footer rather than the header.
          if (line.startsWith("MC") || line.startsWith("Track File")) {
            readFile = false;
            mapFileFooter = mapFileFooter + line + "\r\n";
          }
          else {
            mapFileHeader = mapFileHeader + line + "\r\n";
          }
        }
      }
    }
    // Everything left in the file is copied to the footer, each line followed by CRLF.
    boolean readLower = true;
    while (readLower) {
      String line = "";
      try {
        line = mapFileBufferedReader.readLine();
      }
      catch (Exception e) {
        System.out.println("Something wrong with map file");
        e.printStackTrace();
        try { mapFileBufferedReader.close(); } catch (IOException e2) {}
        return false;
    }
    if (line == null) {
      readLower = false;
      // Removes the final character, the newline of the last CRLF, so the footer ends with a
      // carriage return.
      mapFileFooter = mapFileFooter.substring(0, mapFileFooter.length() - 1);
    }
    else {
      mapFileFooter = mapFileFooter + line + "\r\n";
    }
  }
  try {
    mapFileBufferedReader.close();
  }
  catch (IOException e) {
    e.printStackTrace();
  }
  return true;
  }

  public boolean isPaused() {
    return paused;
  } //isPaused


  public void setPaused(boolean b) {
    paused = b;
  } //setPaused


  /**
   * Runs the whole generation and returns false on any abort or cancel, true otherwise. It reads
   * track points or switches to embedded GPS mode, then opens the optional waypoint and map
   * outputs. It then processes images, advances offsetNum, processes other files and closes both
   * outputs. A null wptFile skips waypoint output, and a null mapFileIn or mapFileOut skips map
   * output.
   */
  public boolean generate(File wptFile, File mapFileIn, File mapFileOut) {
    final String version = "2.6";
    final String verDate = "22 Mar 04";

    System.gc();
    System.out.println("");
    System.out.println("QualaVoTool processing beginning");
    System.out.println("Version " + version + "  - " + verDate);

    // One StringReplacer carries every value set below. The second argument of processString
    // selects the template group, as the calls below use it: 1 for waypoint fields, 2 for map
    // features, 3 for watermark text, 0 for the watermark file name.
    StringReplacer SR = new StringReplacer(QualaVoMain.properties.getProperty("wptStringRepChar"));
    boolean geotagged = (new Boolean(QualaVoMain.properties.getProperty("useEmbedGPSCoord"))).booleanValue();

    if (!geotagged) {
      System.out.println("Reading track points from " + trackFiles.size() + " track files");
      // Points from earlier runs are cleared so tracks never pile up across calls; all listed
      // track files are merged into one set.
      reader.clearPoints();
      for (int i=0; i<trackFiles.size(); i++) {
        File nextTrackFile = (File)trackFiles.get(i);
        System.out.println("Processing file " + nextTrackFile.getPath());
        boolean read = reader.readPointsFromFile(nextTrackFile);
        if (read) {
          System.out.println("OK!");
        }
        else {
          System.out.println("Something wrong with file "
                              + nextTrackFile.getPath());
        }
      }
      System.out.println("Total track points read from all files: "
                        + reader.getNumPoints());
      // Interpolation needs a point before and a point after each timestamp, so fewer than two
      // points ends the run.
      if (reader.getNumPoints() < 2) {
        System.out.println("Need at least two points. Aborting!");
        return false;
      }
      System.out.println("Earliest point: " + reader.getFirst());
      System.out.println("Latest point  : " + reader.getLast());
      // In track mode the output datum comes from the tracks; in embedded mode it comes from the
      // EmbedGPSDatum property.
      SR.setDatum(reader.getDatum());
    }
    else {
      System.out.println("Reading location information from embedded GPS data. Track files are ignored");
      SR.setDatum(QualaVoMain.properties.getProperty("EmbedGPSDatum"));
    }

    System.out.println("\nProcessing " +  imageFiles.size() + " JPG files");
    // Only aborts when both lists are empty; one other file with no images is enough to continue.
    if (imageFiles.size() < 1 && otherFiles.size() < 1) {
      System.out.println("Need at least one jpeg image or other file. Aborting!");
      return false;
    }
    PrintStream stream = null;
    PrintStream mfStream = null;

    if (wptFile != null && !Thread.currentThread().isInterrupted()) {
      boolean append = (new Boolean(QualaVoMain.properties.getProperty("append_waypoint"))).booleanValue();
      System.out.println("\nGenerating photo way point file: " + wptFile.getPath());
      // With append off, an existing file is deleted and recreated with headers; with append on
      // and an existing file, new lines are added without headers.
      if (wptFile.exists() && !append) {
        System.out.println("Deleting old photo way point file...");
        wptFile.delete();
      }
      boolean done = (wptFile.exists() && append);
      try {
        stream = new PrintStream(new FileOutputStream(wptFile, append));
      }
      catch (IOException e) {
        System.out.println("Something wrong with output file name. Aborting!");
        e.printStackTrace();
        return false;
      }

      if (done) {
        System.out.println("Appending new waypoints... ");
      }
      else {
        System.out.println("Creating header info...");
        // Four header lines are written only for a new or replaced file.
        stream.println(SR.processString("Header1",1));
        stream.println(SR.processString("Header2",1));
        stream.println(SR.processString("Header3",1));
        stream.println(SR.processString("Header4",1));
      }
    }

    if (mapFileIn != null && mapFileOut != null && !Thread.currentThread().isInterrupted()) {
      // On failure the waypoint stream is closed with a null map stream, so no footer is written
      // anywhere.
      if (!processMapFile(mapFileIn)) {
        System.out.println("Something wrong with input map file. Aborting!");
        closeOutputs(stream, null);
        return false;
      }
      try {
        mfStream = new PrintStream(new FileOutputStream(mapFileOut));
      }
      catch (IOException e) {
        System.out.println("Something wrong with map file name. Aborting!");
        e.printStackTrace();
        closeOutputs(stream, null);
        return false;
      }
      // The header goes out now and the footer only in closeOutputs, so new features land between
      // them.
      mfStream.print(mapFileHeader);
    }

    // The offset is in milliseconds, as SimpleTimeZone and timeZoneOffset treat it; 36000000
    // prints as GMT+10:00. An unparsable value keeps 0, meaning UTC.
    int timeOffset = 0;

    try {
      timeOffset = Integer.parseInt(QualaVoMain.properties.getProperty("camera_utc_offset"));
    }
    catch (NumberFormatException e) {
      e.printStackTrace();
    }

    numSuccess = 0;
    boolean cancelled = false;
    // The interrupt check in the condition stops the loop before the next file once a cancel is
    // raised.
    for (int i=0; i<imageFiles.size() && !Thread.currentThread().isInterrupted(); i++) {
      image = (File)imageFiles.get(i);
      SR.setImageFile(image);
      System.out.println("");
      System.out.println("Processing image file " + image.getPath() + " ("
                         + (i+1) + " of " + imageFiles.size() + ")");
      // The false flag marks an image, while the other-file loop passes true; a null result means
      // no usable date.
      date = ImageDateReader.getImageDate(image, timeOffset, false);
      if (date == null && !Thread.currentThread().isInterrupted()) {
        System.out.println("Can't read image date format. Skipping this image");
        continue;
      }

      SimpleDateFormat dFormat = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss");
      dFormat.setTimeZone(new SimpleTimeZone(timeOffset, "CameraTime"));
      System.out.println("Image time in the camera's time zone is: "
                         + dFormat.format(date) + " GMT" + timeZoneOffset(timeOffset));

      dFormat.setTimeZone(new SimpleTimeZone(0, "UTC"));
      System.out.println("Image time in UTC is: "
                         + dFormat.format(date) + " GMT+00:00");
      // timedelta is in seconds and may be fractional; 30.5 adds 30500 ms to the image time.
      double timeDelta = Double.parseDouble(QualaVoMain.properties.getProperty("timedelta"));
      if (timeDelta != 0 && !Thread.currentThread().isInterrupted()) {
        date = new Date(date.getTime() + (long)(timeDelta * 1000.0));
        System.out.println("Image time adjusted by timedelta of " + timeDelta + " seconds");
        System.out.println("Adjusted image date in UTC is: "
                         + dFormat.format(date) + " GMT+00:00");
      }
      time = date.getTime();
      SR.setTime(time);
      SR.setDate(date);
      if (!geotagged) {
        // Times outside the span of the track are skipped rather than extrapolated.
        if (reader.getEarliestTime() > time && !Thread.currentThread().isInterrupted()) {
          System.out.println("Image time earlier than first track point. Skipping!");
          continue;
        }
        if (reader.getLatestTime() < time && !Thread.currentThread().isInterrupted()) {
          System.out.println("Image time later than last track point. Skipping!");
          continue;
        }
        TrackPoint pair[] = reader.getPointBeforeAfter(time);
        if (pair == null && !Thread.currentThread().isInterrupted()) {
          System.out.println("Something wrong with image time. Skipping!");
          continue;
        }
        TrackPoint p1 = pair[0];
        TrackPoint p2 = pair[1];
        if (p1 == null && !Thread.currentThread().isInterrupted()) {
          System.out.println("Something wrong with point1. Skipping!");
          continue;
        }
        if (p2 == null && !Thread.currentThread().isInterrupted()) {
          System.out.println("Something wrong with point2. Skipping!");
          continue;
        }

        // The counter rises before any output, so templates that use it see 1 for the first file
        // placed.
        numSuccess++;
        SR.setNumSuccess(numSuccess);
        // Backslashes in the configured path become forward slashes before the templated file name
        // is appended.
        wmfile = QualaVoMain.properties.getProperty("watermarkpath").replace('\\', '/') + "/" + SR.processString("watermarkfile",0);
        SR.setWMFileName(wmfile);

        SR.setForeFile(p1.getFile());
        SR.setAftFile(p2.getFile());

        // Share of the way from p1 to p2; with p1 at 1000 ms, p2 at 5000 ms and the image at 2000
        // ms it is 0.25. A latitude going from 10.0 to 10.4 then gives 10.1.
        double fraction = (time - p1.getTime()) /
                          (p2.getTime() - p1.getTime());
        photoLat =  p1.getLatLong().getLat() + (fraction * (p2.getLatLong().getLat()
                    - p1.getLatLong().getLat()));
        photoLong = p1.getLatLong().getLong() + (fraction
                    * (p2.getLatLong().getLong() - p1.getLatLong().getLong()));
        photoHeight = p1.getHeight() + (fraction
                      * (p2.getHeight() - p1.getHeight()));
        // UTM is computed from the interpolated latitude and longitude with a Redfearn converter
        // configured from the same properties.
        photoUTM = (new Redfearn(QualaVoMain.properties)).getUTMFromLatLong(new LatLong(photoLat, photoLong));
        // Average speed over the whole track segment: the distance between the two points divided
        // by their time gap in seconds, not a value at the image time.
        double speed = StringReplacer.distanceBetween(p1.getLatLong(), p2.getLatLong())
                       / ((p2.getTime() - p1.getTime()) / 1000);

        // Course runs from the interpolated position toward the later point.
        double course = StringReplacer.course(new LatLong(photoLat, photoLong), p2.getLatLong());
        SR.setPhotoLat(photoLat);
        SR.setPhotoLong(photoLong);
        SR.setPhotoHeight(photoHeight);
        SR.setPhotoUTM(photoUTM);
        SR.setSpeed(speed);
        SR.setCourse(course);
      }
      else {
        // In embedded mode the reader fills SR's location values directly from the image.
        boolean embedRead = ImageDateReader.useEmbedGPSInfo(image, SR);
        if (!embedRead) {
          System.out.println("Failure reading Embeded GPS Information");
          continue;
        }
        else {
          numSuccess++;
          SR.setNumSuccess(numSuccess);
          wmfile=QualaVoMain.properties.getProperty("watermarkpath").replace('\\', '/') + "/" + SR.processString("watermarkfile",0);
          SR.setWMFileName(wmfile);
          System.out.println("Success reading Embeded GPS Information");
        }
      }
      // Writes one waypoint line of 24 comma-separated fields in fixed order, each expanded from
      // its own template; the last field ends the line.
      if (stream != null && !Thread.currentThread().isInterrupted()) {
        System.out.println("Outputing PhotoWaypoint to OziExplorer Waypoint File");
        stream.print(SR.processString("Number", 1) + ",");
        stream.print(SR.processString("Name", 1) + ",");
        stream.print(SR.processString("Latitude", 1) + ",");
        stream.print(SR.processString("Longitude", 1) + ",");
        stream.print(SR.processString("Date", 1) + ",");
        stream.print(SR.processString("Symbol",  1) + ",");
        stream.print(SR.processString("Status", 1) + ",");
        stream.print(SR.processString("MapDisplayFormat",  1) + ",");
        stream.print(SR.processString("ForegroundColor", 1) + ",");
        stream.print(SR.processString("BackgroundColor", 1) + ",");
        stream.print(SR.processString("Description", 1) + ",");
        stream.print(SR.processString("PointerDirection", 1) + ",");
        stream.print(SR.processString("GarminDisplayFormat", 1) + ",");
        stream.print(SR.processString("ProximityDistance", 1) + ",");
        stream.print(SR.processString("Altitude", 1) + ",");
        stream.print(SR.processString("FontSize", 1) + ",");
        stream.print(SR.processString("FontStyle", 1) + ",");
        stream.print(SR.processString("SymbolSize", 1) + ",");
        stream.print(SR.processString("ProximitySymbolPosition", 1) + ",");
        stream.print(SR.processString("ProximityTime",1) + ",");
        stream.print(SR.processString("Proximity", 1) + ",");
        stream.print(SR.processString("FileAttachmentName", 1) + ",");
        stream.print(SR.processString("ProximityFileAttachmentName", 1) + ",");
        stream.println(SR.processString("ProximitySymbolName", 1));
      }
      if (mfStream != null && !Thread.currentThread().isInterrupted()) {
        // Conversion happens only when the map datum differs from the track datum. The waypoint
        // line above has already been written with unconverted values, while later steps see the
        // converted ones.
        if (!mapFileDatum.equals(reader.getDatum()) && !Thread.currentThread().isInterrupted()) {
          System.out.println("Converting datum of photo location from track file ("
                             + reader.getDatum() + ") to match map file ("
                              + mapFileDatum + ")");
          JDouble latVal = new JDouble(photoLat);
          JDouble longVal = new JDouble(photoLong);
          // A result of 0 from joziFindOZI lets conversion run. A -1 from joziConvertDatum
          // restores the original values, and if no conversion runs the holders still carry the
          // original position.
          if (OZIJava.joziFindOZI() == 0) {
            if (OZIJava.joziConvertDatum(reader.getDatum(),
                                      mapFileDatum, latVal, longVal) == -1) {
              System.out.println("!!WARNING!! - Problem converting track datum to map file datum");
              latVal.setValue(photoLat);
              longVal.setValue(photoLong);
            }
          }
          else {
            System.out.println("!!WARNING!! - Datum was not converted for the specified Map Feature OziExplorer must be running");
          }

          photoLat = latVal.doubleValue();
          SR.setPhotoLat(photoLat);
          photoLong = longVal.doubleValue();
          SR.setPhotoLong(photoLong);
        }

        // Caps features at 250 per map file. Numbering continues after the existing ones: with
        // numMF 3, the third image placed becomes "MF, 6,". Each feature takes three lines.
        if (numMF + numSuccess <= 250 && !Thread.currentThread().isInterrupted()) {
          System.out.println("Outputing MapFeature to Map File");
          mfStream.print("MF, " + (numMF + numSuccess) + ",");
          mfStream.print(SR.processString("MapFeatureName",2) + ",");
          mfStream.print(SR.processString("Latitude",2) + ",");
          mfStream.print(SR.processString("Longitude",2) + ",0,");
          mfStream.print(SR.processString("ForeColor", 2) + ",");
          mfStream.print(SR.processString("BackColor", 2) + ",");
          mfStream.print(SR.processString("Symbol", 2) + ",");
          mfStream.print(SR.processString("CreateWayPoint", 2) + ",");
          mfStream.println(SR.processString("WayPointName", 2));
          mfStream.println(SR.processString("FileAttachment", 2));
          mfStream.println(SR.processString("Comment", 2));
        }
        else {
          System.out.println("!!WARNING!! - MapFeature was not saved as you can only have 250 per file");
        }
      }
      // Builds a watermarked copy of the image. Each option group is parsed inside its own try, so
      // a bad number only drops that group. The steps run in order: resize, watermark, save.
      if ((new Boolean(QualaVoMain.properties.getProperty("watermark"))).booleanValue() && !Thread.currentThread().isInterrupted()) {
        System.out.println("Creating Watermarked Image");
        File source = image;
        File overlay = new File(QualaVoMain.properties.getProperty("watermarkpath") + "/" + SR.processString("watermarkfile",0));
        ImageWatermarker mark = new ImageWatermarker(source, overlay);
        Properties p = QualaVoMain.watermarkProperties;
        if ((new Boolean(QualaVoMain.properties.getProperty("resizeImage"))).booleanValue()) {
          mark.setResize(Integer.parseInt(QualaVoMain.properties.getProperty("resizeImageSize")));
        }
        try {
          // Position and alignment values come from the separate watermark property set, not the
          // main one.
          int loc_x = Integer.valueOf(p.getProperty("locx")).intValue();
          int loc_y = Integer.valueOf(p.getProperty("locy")).intValue();
          int vAlign = Integer.valueOf(p.getProperty("verticalAlign")).intValue();
          int hAlign = Integer.valueOf(p.getProperty("horizontalAlign")).intValue();
          mark.setAlignment(loc_x, loc_y, vAlign, hAlign);
        }
        catch (NumberFormatException e) {
          e.printStackTrace();
        }
        if ((new Boolean(p.getProperty("drawBackground"))).booleanValue() && !Thread.currentThread().isInterrupted()) {
          try {
            int backsizex = Integer.valueOf(p.getProperty("backsizex")).intValue();
            int backsizey = Integer.valueOf(p.getProperty("backsizey")).intValue();
            int backColorInt = Integer.valueOf(p.getProperty("backColor")).intValue();
            // Color(int) reads the value as packed RGB and ignores alpha bits; 16711680 (0xFF0000)
            // is red.
            Color backColor = new Color(backColorInt);
            float backAlpha = Float.valueOf(p.getProperty("backAlpha")).floatValue();
            int arc = Integer.valueOf(p.getProperty("arc")).intValue();
            mark.setBackground(backsizex, backsizey, backColor, backAlpha, arc);
          }
          catch (NumberFormatException e) {
            e.printStackTrace();
          }
        }
        if ((new Boolean(p.getProperty("drawText"))).booleanValue() && !Thread.currentThread().isInterrupted()) {
          try {
            int x = Integer.valueOf(p.getProperty("textx")).intValue();
            int y = Integer.valueOf(p.getProperty("texty")).intValue();
            int fontcolorInt = Integer.valueOf(p.getProperty("textColor")).intValue();
            Color fontcolor = new Color(fontcolorInt);
            float textAlpha = Float.valueOf(p.getProperty("textAlpha")).floatValue();
            String fontName = p.getProperty("textFontName");
            // Style uses the Font constants: 0 plain, 1 bold, 2 italic, 3 bold italic.
            int fontStyle = Integer.valueOf(p.getProperty("textFontStyle")).intValue();
            int fontSize = Integer.valueOf(p.getProperty("textFontSize")).intValue();
            Font font = new Font(fontName, fontStyle, fontSize);
            String text = SR.processString("text",3);
            System.out.println("Watermaking image with text \"" + text + "\"");
            mark.setText(text, x, y, font, fontcolor, textAlpha);
          }
          catch (NumberFormatException e) {
            e.printStackTrace();
          }
        }
        if ((new Boolean(p.getProperty("embedThumbnail"))).booleanValue() && !Thread.currentThread().isInterrupted()) {
          mark.embedThumbnail(100);
          System.out.println("Embedding a thumbnail in the APP0 area of the output image");
        }
        mark.resize();
        mark.watermark();
        mark.saveImage();
      }

      // Runs the configured batch file once per placed image, with the same StringReplacer values
      // available to it.
      if ((new Boolean(QualaVoMain.properties.getProperty("run_exec"))).booleanValue() && !Thread.currentThread().isInterrupted()) {
        File command = new File(QualaVoMain.properties.getProperty("batch_exec_path"));
        System.out.println("Attempting to execute commands in file "   + command.getPath());
        BatchExec.execFile(command, SR);
      }

      System.out.println("Finished image: " + image.getPath());
      // Thread.interrupted() also clears the flag. A cancel here closes both outputs, writing the
      // footer, and returns false without changing offsetNum.
      if (Thread.interrupted()) {
        System.out.println("\n!!!Generation Canceled!!!\n");
        closeOutputs(stream, mfStream);
        return false;
      }
      // Without registration the loop stops after index 4, the fifth image, but the later steps
      // still run.
      if (!QualaVoMain.registered && i >= 4) {
        System.out.println("");
        System.out.println("The unregistered version is limited to generation with five images");
        System.out.println("Visit http://photo-register.example to register");
        break;
      }
      // Pausing only happens between files, never inside one.
      if (paused && !Thread.currentThread().isInterrupted()) {
        pauseMode();
      }
      // Catches an interrupt re-raised inside pauseMode; cancelled then keeps offsetNum from
      // moving.
      if (Thread.currentThread().isInterrupted()) {
        cancelled = true;
        break;
      }
    }
    System.out.println("");
    System.gc();
    System.out.println("Success with " + numSuccess + " of " + imageFiles.size() + " image files");
    // Unless resetOffsetNum is true or the run was cancelled, offsetNum moves on by the number of
    // images placed: offsetNum 10 with 4 successes becomes 14.
    if (!(new Boolean(QualaVoMain.properties.getProperty("resetOffsetNum"))).booleanValue() && cancelled == false) {
      int newOffsetNum = Integer.parseInt(QualaVoMain.properties.getProperty("offsetNum")) + numSuccess;
      QualaVoMain.properties.setProperty("offsetNum",  "" + newOffsetNum);
    }
    // Counting starts over for other files, so their feature numbers begin again at numMF + 1.
    numSuccess = 0;
    for (int i=0; i<otherFiles.size() && !Thread.currentThread().isInterrupted(); i++) {
      // In embedded mode other files are skipped; the check sits inside the loop, so nothing
      // prints when the list is empty.
      if (geotagged) {
        System.out.println("Using Embedded GPS information in images - other files ignored");
        break;
      }
      File oFile = (File)otherFiles.get(i);
      SR.setImageFile(oFile);
      System.out.println("");
      System.out.println("Processing other file " + oFile.getPath() + " ("
                         + (i+1) + " of " + otherFiles.size() + ")");
      // The true flag asks for the date of a non-image file.
      date = ImageDateReader.getImageDate(oFile, timeOffset, true);
      SimpleDateFormat dFormat = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss");
      dFormat.setTimeZone(new SimpleTimeZone(0, "UTC"));

      System.out.println("File time in UTC is: "
                         + dFormat.format(date) + " GMT+00:00");
      double timeDelta = Double.parseDouble(QualaVoMain.properties.getProperty("timedelta"));
      if (timeDelta != 0 && !Thread.currentThread().isInterrupted()) {
        date = new Date(date.getTime() + (long)(timeDelta * 1000.0));
        System.out.println("File time adjusted by timedelta of " + timeDelta + " seconds");
        System.out.println("Adjusted file date in UTC is: "
                         + dFormat.format(date) + " GMT+00:00");
      }
      time = date.getTime();
      SR.setTime(time);
      SR.setDate(date);
      // The same range checks and interpolation as for images are used, since other files always
      // need track points.
      if (reader.getEarliestTime() > time && !Thread.currentThread().isInterrupted()) {
        System.out.println("File time earlier than first track point. Skipping!");
        continue;
      }
      if (reader.getLatestTime() < time && !Thread.currentThread().isInterrupted()) {
        System.out.println("File time later than last track point. Skipping!");
        continue;
      }
      TrackPoint pair[] = reader.getPointBeforeAfter(time);
      if (pair == null && !Thread.currentThread().isInterrupted()) {
        System.out.println("Something wrong with image time. Skipping!");
        continue;
      }
      TrackPoint p1 = pair[0];
      TrackPoint p2 = pair[1];
      if (p1 == null && !Thread.currentThread().isInterrupted()) {
        System.out.println("Something wrong with point1. Skipping!");
        continue;
      }
      if (p2 == null && !Thread.currentThread().isInterrupted()) {
        System.out.println("Something wrong with point2. Skipping!");
        continue;
      }
      // Count, template values and interpolation follow the same steps as for images.
      numSuccess++;
      SR.setNumSuccess(numSuccess);
      wmfile = QualaVoMain.properties.getProperty("watermarkpath").replace('\\', '/') + "/" + SR.processString("watermarkfile",0);
      SR.setWMFileName(wmfile);
      double fraction = (time - p1.getTime()) /
                        (p2.getTime() - p1.getTime());
      photoLat =  p1.getLatLong().getLat() + (fraction * (p2.getLatLong().getLat()
                  - p1.getLatLong().getLat()));
      photoLong = p1.getLatLong().getLong() + (fraction
                  * (p2.getLatLong().getLong() - p1.getLatLong().getLong()));
      photoHeight = p1.getHeight() + (fraction
                    * (p2.getHeight() - p1.getHeight()));
      photoUTM = (new Redfearn(QualaVoMain.properties)).getUTMFromLatLong(new LatLong(photoLat, photoLong));
      double speed = StringReplacer.distanceBetween(p1.getLatLong(), p2.getLatLong())
                     / ((p2.getTime() - p1.getTime()) / 1000);

      double course = StringReplacer.course(new LatLong(photoLat, photoLong), p2.getLatLong());
      SR.setPhotoLat(photoLat);
      SR.setPhotoLong(photoLong);
      SR.setPhotoHeight(photoHeight);
      SR.setPhotoUTM(photoUTM);
      SR.setSpeed(speed);
      SR.setCourse(course);
      if (stream != null && !Thread.currentThread().isInterrupted()) {
        System.out.println("Outputing Waypoint to OziExplorer Waypoint File");
        stream.print(SR.processString("Number", 1) + ",");
        stream.print(SR.processString("Name", 1) + ",");
        stream.print(SR.processString("Latitude", 1) + ",");
        stream.print(SR.processString("Longitude", 1) + ",");
        stream.print(SR.processString("Date", 1) + ",");
        stream.print(SR.processString("Symbol",  1) + ",");
        stream.print(SR.processString("Status", 1) + ",");
        stream.print(SR.processString("MapDisplayFormat",  1) + ",");
        stream.print(SR.processString("ForegroundColor", 1) + ",");
        stream.print(SR.processString("BackgroundColor", 1) + ",");
        stream.print(SR.processString("Description", 1) + ",");
        stream.print(SR.processString("PointerDirection", 1) + ",");
        stream.print(SR.processString("GarminDisplayFormat", 1) + ",");
        stream.print(SR.processString("ProximityDistance", 1) + ",");
        stream.print(SR.processString("Altitude", 1) + ",");
        stream.print(SR.processString("FontSize", 1) + ",");
        stream.print(SR.processString("FontStyle", 1) + ",");
        stream.print(SR.processString("SymbolSize", 1) + ",");
        stream.print(SR.processString("ProximitySymbolPosition", 1) + ",");
        stream.print(SR.processString("ProximityTime",1) + ",");
        stream.print(SR.processString("Proximity", 1) + ",");
        stream.print(SR.processString("FileAttachmentName", 1) + ",");
        stream.print(SR.processString("ProximityFileAttachmentName", 1) + ",");
        stream.println(SR.processString("ProximitySymbolName", 1));
      }

      if (mfStream != null && !Thread.currentThread().isInterrupted()) {
        // Convert Lats & Longs

        if (!mapFileDatum.equals(reader.getDatum()) && !Thread.currentThread().isInterrupted()) {
          System.out.println("Converting datum of other file location from track file ("
                             + reader.getDatum() + ") to match map file ("
                             + mapFileDatum + ")");
          JDouble latVal = new JDouble(photoLat);
          JDouble longVal = new JDouble(photoLong);
          if (OZIJava.joziFindOZI() == 0) {
            if (OZIJava.joziConvertDatum(reader.getDatum(),
                                      mapFileDatum, latVal, longVal) == -1) {
              System.out.println("!!WARNING!! - Problem converting track datum to map file datum");
              latVal.setValue(photoLat);
              longVal.setValue(photoLong);
            }
          }
          else {
            System.out.println("!!WARNING!! - Datum was not converted for the specified Map Feature OziExplorer must be running");
          }

          photoLat = latVal.doubleValue();
          SR.setPhotoLat(photoLat);
          photoLong = longVal.doubleValue();
          SR.setPhotoLong(photoLong);
        }

        if (numMF + numSuccess <= 250 && !Thread.currentThread().isInterrupted()) {
          System.out.println("Outputing MapFeature to Map File");
          mfStream.print("MF, " + (numMF + numSuccess) + ",");
          mfStream.print(SR.processString("MapFeatureName",2) + ",");
          mfStream.print(SR.processString("Latitude",2) + ",");
          mfStream.print(SR.processString("Longitude",2) + ",0,");
          mfStream.print(SR.processString("ForeColor", 2) + ",");
          mfStream.print(SR.processString("BackColor", 2) + ",");
          mfStream.print(SR.processString("Symbol", 2) + ",");
          mfStream.print(SR.processString("CreateWayPoint", 2) + ",");
          mfStream.println(SR.processString("WayPointName", 2));
          mfStream.println(SR.processString("FileAttachment", 2));
          mfStream.println(SR.processString("Comment", 2));
        }
        else {
          System.out.println("!!WARNING!! - MapFeature was not saved as you can only have 250 per file");
        }
      }
      // For other files the watermark step only copies the original to the templated target name.
      // A copy failure is printed and processing continues.
      if ((new Boolean(QualaVoMain.properties.getProperty("watermark"))).booleanValue() && !Thread.currentThread().isInterrupted()) {
        File target = new File(QualaVoMain.properties.getProperty("watermarkpath") + "/" + SR.processString("watermarkfile",0));
        try {
          FileCopy.copy(oFile, target);
          System.out.println("Copying other file");
        }
        catch (IOException e) {
          e.printStackTrace();
        }
      }
      // A cancel raised while paused is left for the loop condition to catch, because this loop
      // has no cancelled flag.
      if (paused && !Thread.currentThread().isInterrupted()) {
        pauseMode();
      }
    }
  System.out.println("");
  System.gc();
  System.out.println("Success with " + numSuccess + " of " + otherFiles.size() + " other files");
  System.out.println("Waypoint file generation complete");
  // Closing writes the map footer, so the finished file is header, new features, footer.
  closeOutputs(stream, mfStream);

  System.gc();
  // Returns true even when a cancel stopped the other-file loop early.
  return true;
  }  //generate

  /** closes the waypoint file and the map file, which gets its footer first */
  private void closeOutputs(PrintStream stream, PrintStream mfStream) {
    // Either stream may be null when that output was not requested or failed to open.
    if (stream != null)
      stream.close();
    if (mfStream != null) {
      mfStream.print(mapFileFooter);
      mfStream.close();
    }
  } //closeOutputs

  /**
   * Blocks the calling thread, polling every 100 ms until paused becomes false.
   */
  public void pauseMode() {
    System.out.println("Entering Pause Mode...");
    int originalPriority = Thread.currentThread().getPriority();
    // Runs at minimum priority while waiting and restores the saved priority afterwards.
    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
    while (paused) {
      try {
        Thread.sleep(100);
      }
      catch (InterruptedException e) {
        // a cancel while paused ends the pause and keeps the cancel
        Thread.currentThread().interrupt();
        break;
      }
    }
    Thread.currentThread().setPriority(originalPriority);
    System.out.println("Exiting Pause Mode");
  } //pauseMode


  /**
   * Truncates toward zero because % keeps the sign of the dividend: 12.75 gives 12 and -12.75
   * gives -12.
   */
  public static int getDeg(double d) {
    return (int)(d - (d % 1));
  } //getDeg


  /**
   * The fraction times 60 gives minutes, and the absolute value drops the sign: 12.755 gives 45,
   * and -0.5 gives 30.
   */
  public static int getMin(double d) {
    d = (d % 1) * 60;
    int min = (int)(d - (d % 1));
    return Math.abs(min);
  } //getMin


  /**
   * The fractional minutes times 60 give seconds: 12.755 gives about 18.0 after floating-point
   * rounding.
   */
  public static double getSec(double d) {
    d = (d % 1) * 60;
    return Math.abs((d % 1) * 60);
  } //getSec


  /**
   * Expects three space-separated parts, so "12 45 18" gives 12.755. Fewer parts throw, which is
   * reported as -1000.0, and extra parts are ignored.
   */
  public static double toDecimalDegrees (String minandsec) {
    try {
      StringTokenizer st = new StringTokenizer (minandsec, " ");
      return toDecimalDegrees(st.nextToken(), st.nextToken(),
                              st.nextToken());
    }
    catch (Exception e) {
      return -1000.0;
    }
  }


  /**
   * Each part is stripped of symbols and parsed; any parse or null failure returns -1000.0.
   */
  public static double toDecimalDegrees (String deg, String min, String sec) {
    try {
      double degree = Double.parseDouble(strip(deg));
      double minute = Double.parseDouble(strip(min));
      double second = Double.parseDouble(strip(sec));
      return toDecimalDegrees(degree, minute, second);
    }
    catch (Exception e) {
      return -1000.0;
    }
  }


  /**
   * Removes spaces, single quotes, double quotes and the degree sign, so "12°" becomes "12".
   */
  public static String strip (String numberGiven) {
    return numberGiven.replaceAll (" ", "").replaceAll ("'", "")
           .replaceAll ("\"", "").replaceAll("\u00b0", "");
  }


  /**
   * For a negative degree the minutes and seconds are subtracted, so -12, 45, 18 gives -12.755.
   */
  public static double toDecimalDegrees (double deg, double min, double sec) {
    // first determine the sign of the number
    if (deg >= 0.0)
      return deg + (min / 60) + (sec / 3600);
    else
      return deg - (min / 60) - (sec / 3600);
  }


  /**
   * Formats a millisecond offset as sign, hours and minutes. For -19800000, 19800000/3600000 = 5.5
   * truncates to 5 hours, and 330 minutes minus 300 leaves 30, giving "-05:30".
   */
  public static String timeZoneOffset(int millis) {
    String sign;
    if (millis < 0) sign = "-";
    else sign = "+";
    int hours = (int)(Math.abs(millis) / 3600000.0);
    int minutes = (int)((Math.abs(millis) / 60000.0) - (60 * hours));
    DecimalFormat format = new DecimalFormat("00");
    return sign + format.format(hours) + ":" + format.format(minutes);
  }
  
  public static void main(String args[]) {

  }

}
