/*
 * Starts the application and holds its settings. A static initializer loads six Properties stores
 * from the inihelp folder under the working directory. main then fills in defaults, moves legacy
 * registration keys, checks the serial, builds the shared QualaVoTool and restores its saved
 * track, image and other file lists. With the first argument g it runs one batch generation driven
 * by the stored properties, optionally passing results to the OZIJava native layer; with no
 * arguments it opens the splash panel. The show*Properties dialogs are bound to the static stores,
 * which storeProperties writes back, and exiting goes through a thread that saves everything
 * before calling System.exit.
 */
package qualavo;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import qualavo.nat.OZIJava;
import qualavo.util.PropertiesGUI;
import qualavo.util.PropertiesGUIField;
import qualavo.util.PropertiesTableGUI;

public class QualaVoMain implements Runnable {

    /** Holds value of property regProperties. */
    public static Properties regProperties;
    /** Holds value of property properties. */
    public static Properties properties;
    /**
     * Waypoint file layout settings, edited by showWaypointProperties and written to
     * outputproperties.ini.
     */
    public static Properties outputProperties;
    /**
     * Embedded map feature settings, edited by showMapFeatureProperties and written to
     * mapfeatureproperties.ini.
     */
    public static Properties mapFeatureProperties;
    /**
     * Watermark settings from watermarkproperties.ini; the general dialog also edits three of its
     * keys (altConvFactor, dateString, embedThumbnail).
     */
    public static Properties watermarkProperties;
    /**
     * Key/value table edited through PropertiesTableGUI; it is filled only when customstring.ini
     * exists, so it may stay empty.
     */
    public static Properties customStringProperties;
    /**
     * Streams captured at class initialization; loadConfiguration and run reinstall them, so their
     * output goes to these streams whatever System.out and System.err were set to meanwhile.
     */
    public static PrintStream out = System.out;
    public static PrintStream err = System.err;
    /**
     * Single tool instance created in main; the save, load and configuration methods read this
     * field, so they rely on main having run first.
     */
    public static QualaVoTool tool;
    /**
     * Set once in main from checkSerial using the name and code held in regProperties.
     */
    public static boolean registered;
    /**
     * Passes the status from storePropertiesAndExit to run, which hands it to System.exit after
     * saving.
     */
    private static int exitStatus;
    /**
     * True by default; batch mode clears it before generating.
     */
    public static boolean gui=true;
    static {
        // Runs before main, so every store exists (empty if its file failed to load) before
        // checkFirstRun and checkOldRegProperties read or change it.
        loadProperties();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // Only a warning: startup continues on an older runtime after the dialog is dismissed.
        if(!JavaVersionCheck.checkMin(1.4)){
            JOptionPane.showMessageDialog(
                    new JFrame(),
                    "You do not seem to have a Java version 1.4 or later\n" +
                    "Most features of QualaVoTool will probably not work\n" +
                    "Either download an updated version from http://java.sun.com\n" +
                    "or use the complete install that includes a compatible Java Virtual Machine",
                    "QualaVoTool Warning",
                    JOptionPane.ERROR_MESSAGE);
        }
        // Makes locale-sensitive formatting and parsing in the rest of the run follow US
        // conventions, such as a dot as the decimal separator, whatever the host is set to.
        Locale.setDefault(Locale.US);
        // Defaults must be in place before the tool is built and before batch mode reads keys such
        // as waypoint_file.
        checkFirstRun();
        checkOldRegProperties();
        // Reads from regProperties, so checkOldRegProperties must run first to move any legacy
        // keys there.
        registered=checkSerial(regProperties.getProperty("regname"), regProperties.getProperty("regcode"));
        tool=new QualaVoTool();
        // Each saved list holds one path per line; a list file that does not exist is skipped, and
        // that list stays empty.
        File trackOptionsFile = new File(
                    System.getProperty("user.dir")+
                    "/inihelp/"+
                    "savedTracks.opt");
        if(trackOptionsFile.exists() )loadTracksToTool(tool, trackOptionsFile);
        File imageOptionsFile = new File(
                    System.getProperty("user.dir")+
                    "/inihelp/"+
                    "savedImages.opt");
        if(imageOptionsFile.exists() )loadImagesToTool(tool, imageOptionsFile);

        File otherOptionsFile = new File(
                    System.getProperty("user.dir")+
                    "/inihelp/"+
                    "savedOther.opt");
        if(otherOptionsFile.exists() )loadOtherToTool(tool, otherOptionsFile);

        // Only the argument g does further work here; any other first argument leaves main after
        // the lists are loaded, without a splash panel.
        if (args.length>0){
            if(args[0].equals("g")){
                gui = false;
                // A return of 0 marks the native library as loaded; the flag is cleared again when
                // jreleaseOziApiDll returns 0 at the end.
                if(OZIJava.jloadOziApiDll()==0)OZIJava.oziAPILoaded=true;
                File waypointFile=null;
                File inputMapFile =null;
                File outputMapFile =null;
                // Boolean.valueOf gives true only for the text true, in any case, and false for a
                // missing key, so an absent setting disables that step.
                boolean generateWaypoint = Boolean.valueOf(properties.getProperty("generate_waypoint")).booleanValue();
                boolean generateMapFeature = Boolean.valueOf(properties.getProperty("generate_mapfeature")).booleanValue();
                // Outputs that are switched off leave their File as null, and generate receives
                // the null.
                if(generateWaypoint == true)waypointFile = new File(properties.getProperty("waypoint_file"));
                if(generateMapFeature == true){
                    inputMapFile = new File(properties.getProperty("input_map_file"));
                    outputMapFile = new File(properties.getProperty("output_map_file"));
                }
                if(Boolean.valueOf(properties.getProperty("openozi")).booleanValue()){
                    QualaVoGUI.openOzi();
                }
                boolean result = tool.generate(waypointFile, inputMapFile, outputMapFile);
                // These flags are read whether or not generation succeeds, but they only take
                // effect in the success branch below.
                boolean loadWptToOzi = Boolean.valueOf(properties.getProperty("loadwptozi"));
                boolean loadMfToOzi = Boolean.valueOf(properties.getProperty("loadmfozi"));
                boolean loadTracksToOzi = Boolean.valueOf(properties.getProperty("loadtracks"));
                // Results are handed to the native side only when generate reports success, and
                // each file must exist and end with the expected extension.
                if(result == true){
                    // The path is read from properties again rather than reusing outputMapFile, so
                    // it is checked even when generate_mapfeature was off.
                    File outMapFile = new File(properties.getProperty("output_map_file"));
                    if(loadMfToOzi && outMapFile.exists() && outMapFile.getPath().endsWith(".map")) OZIJava.joziLoadMap(outMapFile.getPath());
                    File outWptFile = new File(properties.getProperty("waypoint_file"));
                    if(loadWptToOzi == true && outWptFile.exists() && outWptFile.getPath().endsWith(".wpt")) OZIJava.joziLoadWPFile(outWptFile.getPath());
                    if(loadTracksToOzi){
                        LinkedList trData = tool.getTrackFiles();
                        // Tracks go to slots numbered from 1. When i reaches 75 the loop stops
                        // after printing a notice, so at most 75 files (slots 1 to 75) are loaded.
                        for(int i=0; i<trData.size(); i++){
                            if(i>=75){
                                System.out.println("Can only load 75 tracks files to OziExplorer");
                                break;
                            }
                            OZIJava.joziLoadTrackFile(i+1, ((File)trData.get(i)).getPath());
                        }
                    }
                }
                if(OZIJava.jreleaseOziApiDll()==0)OZIJava.oziAPILoaded=false;
            }
        }else{
            // Interactive mode: the splash panel gets the already populated tool.
            new SplashPanel(new File(
                    System.getProperty("user.dir")+
                    "/inihelp/"+
                    "splash.jpg"), tool);
        }
    }

    static public void showWaypointProperties(Frame parent, boolean modal){
        // Each field pairs a store with a key and an integer kind understood by
        // PropertiesGUIField. Fields are added in display order, and buildGUI runs only after all
        // of them are added, before the dialog is shown.
        PropertiesGUI propGUI = new PropertiesGUI(parent, "Waypoint File Properties", modal);
        propGUI.addPropertiesGUIField(new PropertiesGUIField(outputProperties, "Header1", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(outputProperties, "Header2", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(outputProperties, "Header3", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(outputProperties, "Header4", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(outputProperties, "Number", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(outputProperties, "Name", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(outputProperties, "Latitude", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(outputProperties, "Longitude", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(outputProperties, "Date", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(outputProperties, "Symbol", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(outputProperties, "Status", 0 ));
        // Keep the labels in this order, because the trailing comments tie each label to its
        // index.
        String mapDispForms[] = {
                "Number Only",      // 0
                "Name Only",        // 1
                "Number with Name", // 2
                "Name with Dot",    // 3
                "Name with Symbol", // 4
                "Symbol Only",      // 5
                "Comment with Symbol", //6
                "Man Overboard",    // 7
                "Marker"};          // 8
        propGUI.addPropertiesGUIField(new PropertiesGUIField(outputProperties, "MapDisplayFormat", 4, mapDispForms ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(outputProperties, "ForegroundColor", 3 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(outputProperties, "BackgroundColor", 3 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(outputProperties, "Description", 0 ));
        String dirs[] = {
                "Bottom",
                "Top",
                "Left",
                "Right"
        };
        propGUI.addPropertiesGUIField(new PropertiesGUIField(outputProperties, "PointerDirection", 4, dirs ));
        String garminDispForms[] = {
                "Name with Symbol",
                "Symbol Only",
                "Comment with Symbol"};
        // Offers three labels, the same ones that sit at positions 4 to 6 of mapDispForms.
        propGUI.addPropertiesGUIField(new PropertiesGUIField(outputProperties, "GarminDisplayFormat", 4, garminDispForms ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(outputProperties, "ProximityDistance", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(outputProperties, "Altitude", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(outputProperties, "FontSize", 0 ));
        String fontStyles[] = {"Normal","Bold"};
        propGUI.addPropertiesGUIField(new PropertiesGUIField(outputProperties, "FontStyle", 4, fontStyles));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(outputProperties, "SymbolSize", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(outputProperties, "ProximitySymbolPosition", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(outputProperties, "ProximityTime", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(outputProperties, "Proximity", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(outputProperties, "FileAttachmentName", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(outputProperties, "ProximityFileAttachmentName", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(outputProperties, "ProximitySymbolName", 0 ));
        propGUI.buildGUI();
        propGUI.setVisible(true);
    }

    static public void showMapFeatureProperties(Frame parent, boolean modal){
        PropertiesGUI propGUI = new PropertiesGUI(parent, "Embedded Map Feature Properties", modal);
        propGUI.addPropertiesGUIField(new PropertiesGUIField(mapFeatureProperties, "MapFeatureName", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(mapFeatureProperties, "Latitude", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(mapFeatureProperties, "Longitude", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(mapFeatureProperties, "CreateWayPoint", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(mapFeatureProperties, "Symbol", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(mapFeatureProperties, "ForeColor", 3 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(mapFeatureProperties, "BackColor", 3 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(mapFeatureProperties, "Comment", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(mapFeatureProperties, "FileAttachment", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(mapFeatureProperties, "WayPointName", 0 ));
        propGUI.buildGUI();
        propGUI.setVisible(true);
    }

    static public void showGeneralProperties(Frame parent, boolean modal){
        PropertiesGUI propGUI = new PropertiesGUI(parent, "General Properties", modal);
        // Most keys come from the general store, but a few in the middle of the list belong to
        // watermarkProperties, so this one dialog edits two stores.
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "open_delay", 1 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "timedelta", 1 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "imageexifdate", 12 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "internal_preview", 12 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "sMajorAxis", 1 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "invFlat", 1 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "falseEast", 1 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "falseNorth", 1 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "centScaleFact", 1 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "zoneWidth", 1 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "zoneOneMeridian", 1 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "browserString", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "earthRadius", 1 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "bearingOffset", 1 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "speedFactor", 1 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "thumbSize", 2 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "save_html_map", 12 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "crop_html_map", 12 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "crop_html_map_X", 2 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "crop_html_map_Y", 2 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "html_map_name", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "browseNumImg", 2 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(watermarkProperties, "altConvFactor", 1 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(watermarkProperties, "dateString", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(watermarkProperties, "embedThumbnail", 12 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "wptStringRepChar", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "htmlStringRepChar", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "useEmbedGPSCoord", 12 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "EmbedGPSDatum", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "resizeImageSize", 2 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "mapZoomFactor", 1 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "batchExecWaitMillis", 2 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "offsetNum", 2 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(properties, "resetOffsetNum", 12 ));


        propGUI.buildGUI();
        propGUI.setVisible(true);
    }

    static public void showWatermarkProperties(Frame parent, boolean modal){
        PropertiesGUI propGUI = new PropertiesGUI(parent, "Watermark Properties", modal);
        propGUI.addPropertiesGUIField(new PropertiesGUIField(watermarkProperties, "locy", 2 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(watermarkProperties, "locx", 2 ));
        String vAligns[] = {"Top","Bottom","Center"};
        propGUI.addPropertiesGUIField(new PropertiesGUIField(watermarkProperties, "verticalAlign", 4, vAligns ));
        String hAligns[] = {"Left","Right","Center"};
        propGUI.addPropertiesGUIField(new PropertiesGUIField(watermarkProperties, "horizontalAlign", 4, hAligns ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(watermarkProperties, "drawBackground", 12 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(watermarkProperties, "backsizex", 2 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(watermarkProperties, "backsizey", 2 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(watermarkProperties, "backColor", 13 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(watermarkProperties, "backAlpha", 1 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(watermarkProperties, "arc", 2 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(watermarkProperties, "text", 0 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(watermarkProperties, "drawText", 12 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(watermarkProperties, "textx", 2 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(watermarkProperties, "texty", 2 ));
        // The font choices come from the fonts installed on the running machine, so the list
        // differs between hosts.
        String fontFamilies[] = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        propGUI.addPropertiesGUIField(new PropertiesGUIField(watermarkProperties, "textFontName", 7, fontFamilies ));
        String styles[] = {"Plain","Bold","Italic","Bold/Italic"};
        propGUI.addPropertiesGUIField(new PropertiesGUIField(watermarkProperties, "textFontStyle", 4, styles ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(watermarkProperties, "textFontSize", 2 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(watermarkProperties, "textColor", 13 ));
        propGUI.addPropertiesGUIField(new PropertiesGUIField(watermarkProperties, "textAlpha", 1 ));
        propGUI.buildGUI();
        propGUI.setVisible(true);
    }

    static public void showCustomStringProperties(Frame parent, boolean modal){
        // The table editor receives the whole custom string store, not single keys.
        PropertiesTableGUI propGUI = new PropertiesTableGUI(parent, "Custom String Replacement Codes", modal, customStringProperties);
        propGUI.setVisible(true);
    }

    public static void checkFirstRun(){
        // On a first run, every path default is built from the current working directory, so the
        // values depend on where the program was started.
        if(Boolean.valueOf(properties.getProperty("firstrun")).booleanValue()){
            properties.setProperty("outputdir",System.getProperty("user.dir")+"/output");
            properties.setProperty("trackdir", System.getProperty("user.dir")+"/testdata");
            properties.setProperty("imagedir", System.getProperty("user.dir")+"/testdata");
            properties.setProperty("otherdir", System.getProperty("user.dir")+"/testdata");
            properties.setProperty("htmloutputdir", System.getProperty("user.dir")+"/output/html");
            properties.setProperty("waypoint_file", System.getProperty("user.dir")+"/output/out.wpt");
            properties.setProperty("watermarkpath", System.getProperty("user.dir")+"/output");
            properties.setProperty("batch_exec_path",System.getProperty("user.dir")+"/util/exifeditbatch.txt");
            java.util.Calendar currCal;
            currCal = java.util.Calendar.getInstance();
            // The offset is in milliseconds and includes daylight saving: a zone one hour ahead of
            // UTC with DST active gives 3600000 + 3600000 = 7200000.
            int currUTCOffset = currCal.get(java.util.Calendar.ZONE_OFFSET) + currCal.get(java.util.Calendar.DST_OFFSET);
            properties.setProperty("camera_utc_offset", ""+currUTCOffset);
            // Clearing the flag makes later starts skip this block once storeProperties has
            // written the file.
            properties.setProperty("firstrun","false");
        };
        // Keys missing from an older or hand-edited file get defaults, and existing values are
        // left alone. This runs on every start and again after loadConfiguration.
        if(!properties.containsKey("crop_html_map")) properties.setProperty("crop_html_map", "true");
        if(!properties.containsKey("crop_html_map_X")) properties.setProperty("crop_html_map_X", "100");
        if(!properties.containsKey("crop_html_map_Y")) properties.setProperty("crop_html_map_Y", "100");
        if(!properties.containsKey("otherdir")) properties.setProperty("otherdir", System.getProperty("user.dir")+"/testdata");
        if(!properties.containsKey("wptStringRepChar")) properties.setProperty("wptStringRepChar", "&");
        if(!properties.containsKey("htmlStringRepChar")) properties.setProperty("htmlStringRepChar", "@@");
        if(!properties.containsKey("useEmbedGPSCoord")) properties.setProperty("useEmbedGPSCoord", "false");
        if(!properties.containsKey("EmbedGPSDatum")) properties.setProperty("EmbedGPSDatum", "WGS 84");
        if(!properties.containsKey("resizeImage")) properties.setProperty("resizeImage", "false");
        if(!properties.containsKey("resizeImageSize")) properties.setProperty("resizeImageSize", "640");
        if(!properties.containsKey("propTableGUIloc")) properties.setProperty("propTableGUIloc", "320 512 535 236");
        if(!properties.containsKey("mapZoomFactor")) properties.setProperty("mapZoomFactor", "1.0");
        if(!properties.containsKey("batchExecWaitMillis")) properties.setProperty("batchExecWaitMillis", "8000");
        if(!properties.containsKey("offsetNum")) properties.setProperty("offsetNum", "0");
        if(!properties.containsKey("resetOffsetNum")) properties.setProperty("resetOffsetNum", "true");
    }

    /**
     * Blanks the machine-specific paths and sets firstrun, so the next checkFirstRun on whichever
     * machine loads the stored file rebuilds them from its own working directory. It changes the
     * live store, so the blanks also apply for the rest of this session.
     */
    public static void resetFirstRun(){
        properties.setProperty("outputdir", "");
        properties.setProperty("trackdir", "");
        properties.setProperty("imagedir", "");
        properties.setProperty("otherdir", "");
        properties.setProperty("htmloutputdir", "");
        properties.setProperty("waypoint_file", "");
        properties.setProperty("watermarkpath", "");
        properties.setProperty("batch_exec_path","");
        properties.setProperty("camera_utc_offset", "");
        properties.setProperty("firstrun","true");
    }

    /**
     * Moves regname and regcode from the general store into regProperties only when the
     * registration store holds an empty string for that key. The key is then removed from the
     * general store, so it is written only to reg.ini from then on.
     */
    public static void checkOldRegProperties(){
        if(properties.containsKey("regname"))
            if(regProperties.getProperty("regname").equals("") ){
                regProperties.setProperty("regname", properties.getProperty("regname"));
                properties.remove("regname");
            }
        if(properties.containsKey("regcode"))
            if(regProperties.getProperty("regcode").equals("") ){
                regProperties.setProperty("regcode", properties.getProperty("regcode"));
                properties.remove("regcode");
            }
    }

    /**
     * Each store is written to its own file on its own; a failure prints a trace, and the next
     * store is still attempted. Properties.store also writes the header text and a timestamp line.
     */
    public static void storeProperties(){
        try{
            properties.store(new FileOutputStream(
                    new File(
                    System.getProperty("user.dir")+
                    "/inihelp/"+
                    "properties.ini")), "Ozi Photo Properties");
        }catch(IOException e){
            e.printStackTrace() ;
        }
        try{
            outputProperties.store(new FileOutputStream(
                    new File(
                    System.getProperty("user.dir")+
                    "/inihelp/"+
                    "outputproperties.ini")), "Ozi Photo Output Properties");
        }catch(IOException e){
            e.printStackTrace() ;
        }
        try{
            mapFeatureProperties.store(new FileOutputStream(
                    new File(
                    System.getProperty("user.dir")+
                    "/inihelp/"+
                    "mapfeatureproperties.ini")), "Ozi Photo MapFeature Properties");
        }catch(IOException e){
            e.printStackTrace() ;
        }
        try{
            watermarkProperties.store(new FileOutputStream(
                    new File(
                    System.getProperty("user.dir")+
                    "/inihelp/"+
                    "watermarkproperties.ini")), "Ozi Photo WaterMark Properties");
        }catch(IOException e){
            e.printStackTrace() ;
        }
        try{
            regProperties.store(new FileOutputStream(
                    new File(
                    System.getProperty("user.dir")+
                    "/inihelp/"+
                    "reg.ini")), "Ozi Photo Registration Properties");
        }catch(IOException e){
            e.printStackTrace() ;
        }
        try{
            customStringProperties.store(new FileOutputStream(
                    new File(
                    System.getProperty("user.dir")+
                    "/inihelp/"+
                    "customstring.ini")), "Custom String Properties");
        }catch(IOException e){
            e.printStackTrace() ;
        }
    }

    /**
     * Returns at once: the new thread's run method saves all settings and file lists and then
     * calls System.exit with the status.
     */
    public static void storePropertiesAndExit(int status){
        exitStatus = status;
        new Thread(new QualaVoMain(), "QualaVoMain Thread").start();
    }

    /**
     * Each line becomes a File, whether or not that path exists. Any exception ends the read
     * silently and keeps the entries already added.
     */
    public static void loadTracksToTool(QualaVoTool tool, File file){
        String line;
        BufferedReader reader;
        try {
            reader = new BufferedReader(new FileReader(file));
            while ((line = reader.readLine()) != null ){
                tool.addTrackFile(new File(line));
            }
            reader.close();
        }catch(Exception e){}
    }

    /**
     * Writes one getPath value per line, the format loadTracksToTool reads back.
     */
    public static void saveTracksToFile(QualaVoTool tool, File file){
        Iterator trit = tool.getTrackFiles().iterator();
        PrintStream myOut;
        try{
            myOut = new PrintStream(new FileOutputStream(file));
            while(trit.hasNext() == true){
                myOut.println(((File)trit.next()).getPath());
            }
            myOut.close();
            // PrintStream does not throw on write errors, so checkError after close is the only
            // way a failed write is noticed here.
            if(myOut.checkError()) System.out.println("Something wrong writing " + file.getPath());
        }catch(Exception e){ e.printStackTrace(); }
    }

    /**
     * Same line format and silent failure as loadTracksToTool, feeding the image list.
     */
    public static void loadImagesToTool(QualaVoTool tool, File file){
        String line;
        BufferedReader reader;
        try {
            reader = new BufferedReader(new FileReader(file));
            while ((line = reader.readLine()) != null ){
                tool.addImageFile(new File(line));
            }
            reader.close();
        }catch(Exception e){}
    }

     /**
      * Same line format and silent failure as loadTracksToTool, feeding the other-files list.
      */
     public static void loadOtherToTool(QualaVoTool tool, File file){
        String line;
        BufferedReader reader;
        try {
            reader = new BufferedReader(new FileReader(file));
            while ((line = reader.readLine()) != null ){
                tool.addOtherFile(new File(line));
            }
            reader.close();
        }catch(Exception e){}
    }

    /**
     * Mirror of saveTracksToFile for the image list, read back by loadImagesToTool.
     */
    public static void saveImagesToFile(QualaVoTool tool, File file){
        Iterator imit = tool.getImageFiles().iterator();
        PrintStream myOut;
        try{
            myOut = new PrintStream(new FileOutputStream(file));
            while(imit.hasNext() == true){
                myOut.println(((File)imit.next()).getPath());
            }
            myOut.close();
            if(myOut.checkError()) System.out.println("Something wrong writing " + file.getPath());
        }catch(Exception e){ e.printStackTrace(); }
    }

    /**
     * Mirror of saveTracksToFile for the other-files list, read back by loadOtherToTool.
     */
    public static void saveOtherToFile(QualaVoTool tool, File file){
        Iterator otit = tool.getOtherFiles().iterator();
        PrintStream myOut;
        try{
            myOut = new PrintStream(new FileOutputStream(file));
            while(otit.hasNext() == true){
                myOut.println(((File)otit.next()).getPath());
            }
            myOut.close();
            if(myOut.checkError()) System.out.println("Something wrong writing " + file.getPath());
        }catch(Exception e){ e.printStackTrace(); }
    }

    /**
     * Replaces every store with a fresh Properties before loading, so calling it again discards
     * unsaved in-memory edits. A missing or unreadable file leaves that store empty after printing
     * a trace.
     */
    public static void loadProperties(){
        properties = new Properties();
        try{
            properties.load(new FileInputStream(
                    new File(
                    System.getProperty("user.dir")+
                    "/inihelp/"+
                    "properties.ini")));
        }catch(IOException e){
            e.printStackTrace() ;
        }
        outputProperties = new Properties();
        try{
            outputProperties.load(new FileInputStream(
                    new File(
                    System.getProperty("user.dir")+
                    "/inihelp/"+
                    "outputproperties.ini")));
        }catch(IOException e){
            e.printStackTrace() ;
        }

        mapFeatureProperties = new Properties();
        try{
            mapFeatureProperties.load(new FileInputStream(
                    new File(
                    System.getProperty("user.dir")+
                    "/inihelp/"+
                    "mapfeatureproperties.ini")));
        }catch(IOException e){
            e.printStackTrace() ;
        }

        watermarkProperties = new Properties();
        try{
            watermarkProperties.load(new FileInputStream(
                    new File(
                    System.getProperty("user.dir")+
                    "/inihelp/"+
                    "watermarkproperties.ini")));
        }catch(IOException e){
            e.printStackTrace() ;
        }
        regProperties = new Properties();
        try{
            regProperties.load(new FileInputStream(
                    new File(
                    System.getProperty("user.dir")+
                    "/inihelp/"+
                    "reg.ini")));
        }catch(IOException e){
            e.printStackTrace() ;
        }
        customStringProperties = new Properties();
        File customStringFile = new File(
                    System.getProperty("user.dir")+
                    "/inihelp/"+
                    "customstring.ini");
        // customstring.ini is checked for existence first, so its absence is silent, unlike the
        // other files.
        if(customStringFile.exists()){
            try{
                customStringProperties.load(new FileInputStream(
                        customStringFile));
            }catch(IOException e){
                e.printStackTrace() ;
            }
        }
    }

    /**
     * Accepts a code only if it parses as an int, is exactly 12 characters long and equals the
     * absolute value of a hash built from the first 24 characters of the padded name.
     */
    public static boolean checkSerial(String regName, String regCode){
        int ar;
        try{
            // Integer.valueOf throws NumberFormatException for a null code as well, so a missing
            // regcode returns false here.
            ar= Integer.valueOf(regCode).intValue();
        }catch(java.lang.NumberFormatException e){
            return false;
        }
        // Twelve characters that still fit an int means the code carries leading zeros; for
        // example, a hash of 1944 is accepted as 000000001944.
        if(regCode.length()!=12){
            return false;
        }
        // Appending the 26-letter alphabet gives at least 24 characters for names shorter than 24;
        // a null name is concatenated as the text null.
        String partreg =
                regName +
                "abcdefghijklmnopqrstuvwxyz";
        int reg=0;
        // For each character the sum is shifted left by two. For a name starting ab: (0+97)<<2 =
        // 388, then (388+98)<<2 = 1944, and so on. Later shifts wrap around in 32-bit int
        // arithmetic, which is why Math.abs is applied before the comparison.
        for (int i=0; i<24; ++i){
            reg=(reg + partreg.charAt(i))<<2;
        }
        if(Math.abs(reg)==ar){
            return true;
        }
        return false;
    }

    /**
     * Builds a zip of the stored settings. The stores are written first, so the zip holds the
     * current in-memory values, not older files on disk.
     */
    public static void saveConfiguration(File zipFileName, boolean forPublish){
        // Publishing resets the path keys and firstrun before storing, so whoever loads the zip
        // gets defaults rebuilt for their own directory.
        if(forPublish) resetFirstRun();
        storeProperties();
        // File lists are refreshed on disk only for a personal backup; a published zip does not
        // include them.
        if(!forPublish){
            File trackOptionsFile = new File(
                    System.getProperty("user.dir")+
                    "/inihelp/"+
                    "savedTracks.opt");
            saveTracksToFile(tool, trackOptionsFile);
            File imageOptionsFile = new File(
                    System.getProperty("user.dir")+
                    "/inihelp/"+
                    "savedImages.opt");
            saveImagesToFile(tool, imageOptionsFile);
            File otherOptionsFile = new File(
                    System.getProperty("user.dir")+
                    "/inihelp/"+
                    "savedOther.opt");
            saveOtherToFile(tool, otherOptionsFile);
        }
        String[] files;
        // The published set leaves out reg.ini and the three file lists; the backup set adds the
        // lists but also leaves out reg.ini.
        if(forPublish){
            files = new String [] {
                "properties.ini",
                "outputproperties.ini",
                "mapfeatureproperties.ini",
                "watermarkproperties.ini",
                "customstring.ini"
            };
        }else{
            files = new String [] {
                "properties.ini",
                "outputproperties.ini",
                "mapfeatureproperties.ini",
                "watermarkproperties.ini",
                "customstring.ini",
                "savedTracks.opt",
                "savedImages.opt",
                "savedOther.opt"
            };
        }
        // Each file is copied in chunks of up to this many bytes, using only the count returned by
        // each read.
        byte[] buf = new byte[18024];
        int len;
        ZipOutputStream zos;
        FileInputStream in;
        try{
            // Entries are named by bare file name, so loadConfiguration writes them straight back
            // into inihelp.
            zos = new ZipOutputStream(new FileOutputStream(zipFileName));
            zos.setLevel(Deflater.DEFAULT_COMPRESSION);
            for(int i = 0; i < files.length; i++){
                System.out.println("Saving "+files[i]);
                in = new FileInputStream(
                        new File(System.getProperty("user.dir")+
                        "/inihelp/"+
                        files[i]));
                zos.putNextEntry(new ZipEntry(files[i]));
                while ((len = in.read(buf)) > 0) {
                    zos.write(buf, 0, len);
                }
                zos.closeEntry();
                in.close();
            }
            zos.close();
        }catch(IllegalArgumentException iae){
            iae.printStackTrace();
        }catch(FileNotFoundException fnfe){
            fnfe.printStackTrace();
        }catch(IOException ioe){
            ioe.printStackTrace();
        }
        System.out.println("Configuration saved to "+ zipFileName.getPath());
    }

    /**
     * Extracts a zip made by saveConfiguration into inihelp, then reloads all stores and file
     * lists from the extracted files and reopens the splash panel.
     */
    public static void loadConfiguration(File zipFileName){
        System.setOut(out);
        System.setErr(err);
        ZipFile zipFile;
        Enumeration entries;
        ZipEntry entry;
        File entryFile;
        try{
            File dir = new File(System.getProperty("user.dir")+"/inihelp/");
            zipFile = new ZipFile(zipFileName, ZipFile.OPEN_READ);
            entries = zipFile.entries();

            while(entries.hasMoreElements()){
                entry = (ZipEntry)entries.nextElement();
                String entryName = entry.getName();
                System.out.println("Extracting "+entry);
                // The check that follows appends File.separator to the folder path, so a name
                // resolving to a sibling such as inihelpX fails the prefix test.
                entryFile = new File(dir,entryName);
                // skip entries that would be written outside the configuration directory
                if(!entryFile.getCanonicalPath().startsWith(dir.getCanonicalPath()+File.separator)) continue;
                // Parent folders are created for nested entries; an entry that is itself a
                // directory only causes this creation and writes no file.
                entryFile.getParentFile().mkdirs();
                if (!entry.isDirectory()){
                    BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
                    int currentByte;
                    // establish buffer for writing file
                    byte data[] = new byte[2048];
                    // write the current file to disk
                    FileOutputStream fos = new FileOutputStream(entryFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fos, 2048);
                    // read and write until last byte is encountered
                    while((currentByte = is.read(data, 0, 2048)) != -1) {
                        dest.write(data, 0, currentByte);
                    }
                    // Flushing before close makes sure the buffered tail of each file reaches
                    // disk.
                    dest.flush();
                    dest.close();
                    is.close();
                }
            }
            zipFile.close();
        }catch(IOException ioe){
            ioe.printStackTrace();
        }
        // The order matters: stores are reloaded, defaults are filled, and only then are the tool
        // lists rebuilt.
        loadProperties();
        checkFirstRun();
        System.out.println("Configuration loaded from "+ zipFileName.getPath());
        // The lists are cleared so only the loaded configuration's entries remain. A published zip
        // has no .opt files, so any .opt files already in inihelp are read instead.
        tool.clearImageFiles();
        tool.clearTrackFiles();
        tool.clearOtherFiles();
        File trackOptionsFile = new File(
                System.getProperty("user.dir")+
                "/inihelp/"+
                "savedTracks.opt");
        if(trackOptionsFile.exists() )loadTracksToTool(tool, trackOptionsFile);
        File imageOptionsFile = new File(
                System.getProperty("user.dir")+
                "/inihelp/"+
                "savedImages.opt");
        if(imageOptionsFile.exists() )loadImagesToTool(tool, imageOptionsFile);
        File otherOptionsFile = new File(
                System.getProperty("user.dir")+
                "/inihelp/"+
                "savedOther.opt");
        if(otherOptionsFile.exists() )loadOtherToTool(tool, otherOptionsFile);
        // A new splash panel is opened with the refreshed tool.
        new SplashPanel(new File(
               System.getProperty("user.dir")+
               "/inihelp/"+
               "splash.jpg"), tool);
    }

    /**
     * Runs on the thread started by storePropertiesAndExit and saves the same files a non-publish
     * saveConfiguration writes, without building a zip.
     */
    public void run() {
        System.setOut(out);
        System.setErr(err);
        storeProperties();
        File trackOptionsFile = new File(
                System.getProperty("user.dir")+
                "/inihelp/"+
                "savedTracks.opt");
        saveTracksToFile(tool, trackOptionsFile);
        File imageOptionsFile = new File(
                System.getProperty("user.dir")+
                "/inihelp/"+
                "savedImages.opt");
        saveImagesToFile(tool, imageOptionsFile);
        File otherOptionsFile = new File(
                System.getProperty("user.dir")+
                "/inihelp/"+
                "savedOther.opt");
        saveOtherToFile(tool, otherOptionsFile);

        // Exit happens only after all writes have been attempted; failures along the way print
        // traces but do not stop the exit.
        System.exit(exitStatus);
    }

    

}
