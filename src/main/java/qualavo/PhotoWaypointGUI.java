/*
 * Loads a waypoint file into a sorted set, filters its entries by a date/time window and by
 * distance from a point, and pages the ones that pass as thumbnail buttons with text labels. The
 * filter settings live in the shared QualaVoMain.properties: setTimes and setDist copy the text
 * fields into it, updateTimes and updateDist copy it back, and meetsFilterConditions reads it on
 * every call. Page changes, Apply and file changes each reset the page number where needed, clear
 * ThumbnailButton.queue and rebuild the scroll pane through initWaypointButtonPanel, which rereads
 * the file each time. The Generate button starts run on a new thread, and run calls
 * createHTMLOutput to copy photos, make thumbnails, optionally save and crop the map through
 * OZIJava, and expand the chosen template folder into HTML pages.
 */
package qualavo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;
import javax.swing.UIManager;

import qualavo.nat.OZIJava;
import qualavo.util.ProgressMonitor1;

/**
 *  GUI for displaying and scrolling filtered ozi photo waypoints
 *
 */
public class PhotoWaypointGUI
  extends JFrame
  implements ActionListener, WindowListener, Runnable
{
  /** already sorted */
  private TreeSet waypoints;
  /** such as WGS 84 or Irish 1965 */
  private String datum;
  /** buttons for the waypoint GUI */
  private JPanel waypointButtonPanel;
  /** from date */
  private JTextField fromDateField,
      /** from time */
                     fromTimeField,
      /** to date */
                     toDateField,
      /** to time */
                     toTimeField,
      /** max distance from waypoint/loc */
                     inDist,
      /** waypoint/loc */
                     fromLatDeg,
                     fromLatMin,
                     fromLatSec,
                     fromLongDeg,
                     fromLongMin,
                     fromLongSec;
  /** for holding first waypoint file */
  private FileTextBox ftb;
  /** scrollPane for the photoWaypoint buttons */
  private JScrollPane areaScrollPane;
  /** format used e.g. HH:mm:ss */
  private SimpleDateFormat timeFormat,
  /** format used e.g. dd/MM/yyyy */
                           dateFormat;
  /** current filter times */
  private Date fromDate, toDate;
  /** the number of images that pass the filter */
  private int numDisplayed,
  /** of the current browsing page */groupNum;
  /** for when there are two many images to display on one page */
  private JPanel groupButtonPanel;
  /** buttons for previous and next page */
  private JButton previous, next;
  /** components hold by JFrame */
  private JPanel filePanel;
  /**
   * Holds the names of the subdirectories of htmltemplates. run reads its current value to pick
   * the template folder and stores that value under "htmltemp".
   */
  private JSpinner htmlTemplateSpinner;

  /**
   *  Determines whether this waypoint is selected for output.
   *
   *@param  wp  waypoint
   *@return     true or false
   */
  public boolean meetsFilterConditions(OziWaypoint wp)
  {
    // Boolean.valueOf yields true only for the text "true" in any case, so a missing or other
    // value turns the date filter off. The bounds are read again on each call, so a change to the
    // properties applies to the next waypoint tested without any state kept here.
    if (Boolean.valueOf(QualaVoMain.properties.getProperty("filterbydate")).booleanValue())
    {
      // The bounds are epoch milliseconds stored as decimal strings, and a non-numeric value
      // throws NumberFormatException to the caller. The waypoint's own date goes through
      // ImageDateReader.millisSince1970 so that both sides are on the same scale.
      long from = Long.parseLong(QualaVoMain.properties.getProperty("filterdatefrom")),
          to = Long.parseLong(QualaVoMain.properties.getProperty("filterdateto")),
          wpTime = ImageDateReader.millisSince1970(wp.date).getTime();
      // Both bounds are inclusive. With from=1000 and to=2000, a waypoint at 2000 passes and one
      // at 2001 is rejected by the next test.
      if (wpTime < from)
      {
        return false;
      }
      if (wpTime > to)
      {
        return false;
      }
    }
    // The location test is independent of the date test. When both are enabled a waypoint must
    // pass both, because each failure returns at once.
    if (Boolean.valueOf(QualaVoMain.properties.getProperty("filterbyloc")).booleanValue())
    {
      double lat = Double.parseDouble(QualaVoMain.properties.getProperty("filterlat"));
      double lon = Double.parseDouble(QualaVoMain.properties.getProperty("filterlong"));
      double maxdist = Double.parseDouble(QualaVoMain.properties.getProperty("filterdist"));

      // Only a distance strictly greater than filterdist rejects the waypoint, so a waypoint
      // exactly on the limit is kept.
      if (wp.distanceFrom(lat, lon) > maxdist)
      {
        return false;
      }
    }
    // Reached when no filter is enabled or when every enabled filter passed.
    return true;
  }

  /**
   *  Gestures preformed by the user
   *
   *@param  e  ActionEvent
   */
  public void actionPerformed(ActionEvent e)
  {
    // previous page of thumbnails
    if (e.getActionCommand().equalsIgnoreCase("previous"))
    {
      // groupNum is 1-based, so page 1 has no previous page and the click is ignored.
      if (groupNum > 1)
      {
        groupNum--;
        // reset the queue and make the new waypoint buttons
        ThumbnailButton.queue.clear();
        // The shared ThumbnailButton queue is emptied before the new page is built. The same
        // clear-then-rebuild order is used for next, Apply, file changes and showGUI.
        areaScrollPane.setViewportView(initWaypointButtonPanel());
        repaint();
      }
    }
    // next page of thumbnails
    if (e.getActionCommand().equalsIgnoreCase("next"))
    {
      // The page count is a ceiling. With 23 passing waypoints and browseNumImg=10 it is
      // ceil(2.3)=3, so next works while groupNum is 1 or 2.
      int numDisplayOnPage = Integer.parseInt(QualaVoMain.properties.getProperty("browseNumImg")),
          numPages = (int) Math.ceil((double) numDisplayed / numDisplayOnPage);
      if (groupNum < numPages)
      {
        groupNum++;
        ThumbnailButton.queue.clear();
        areaScrollPane.setViewportView(initWaypointButtonPanel());
        repaint();
      }
    }
    // filter checkboxes
    if (e.getActionCommand().equalsIgnoreCase("filterbydate"))
    {
      // The source is cast to JCheckBox. The "filterbydate" command is set on the date checkbox in
      // initFilterPanel, and the four date/time fields follow its selected state.
      JCheckBox temp = (JCheckBox) e.getSource();
      fromDateField.setEnabled(temp.isSelected());
      fromTimeField.setEnabled(temp.isSelected());
      toDateField.setEnabled(temp.isSelected());
      toTimeField.setEnabled(temp.isSelected());
    }
    if (e.getActionCommand().equalsIgnoreCase("filterbyloc"))
    {
      // The same approach as the date checkbox: the distance field and all six coordinate fields
      // are enabled or disabled together.
      JCheckBox temp = (JCheckBox) e.getSource();
      inDist.setEnabled(temp.isSelected());
      fromLatDeg.setEnabled(temp.isSelected());
      fromLatMin.setEnabled(temp.isSelected());
      fromLatSec.setEnabled(temp.isSelected());
      fromLongDeg.setEnabled(temp.isSelected());
      fromLongMin.setEnabled(temp.isSelected());
      fromLongSec.setEnabled(temp.isSelected());
    }
    // waypoint file was changed
    if (e.getActionCommand().equalsIgnoreCase("filechanged"))
    {
      // Passing false rebuilds from the path already shown in ftb without calling ftb.reloadFile.
      fileChanged(false);
    }
    //apply filter button
    if (e.getActionCommand().equalsIgnoreCase("apply"))
    {
      // The order matters. setTimes and setDist write the typed values into the properties first,
      // then updateTimes and updateDist redraw the fields from them, which normalises the text (a
      // distance typed as 5 shows as 5.00). If a date fails to parse, the properties not yet
      // written keep their old values, and the redraw puts those values back into the fields.
      setTimes();
      setDist();
      updateTimes();
      updateDist();
      // The filtered count may have changed, so browsing restarts at page 1 to keep groupNum
      // inside the new page range.
      groupNum = 1;
      ThumbnailButton.queue.clear();
      areaScrollPane.setViewportView(initWaypointButtonPanel());
      repaint();
    }
    // build the index page and the thumbnail pages
    if (e.getActionCommand().equalsIgnoreCase("genhtml"))
    {
      // Generation runs on its own thread, using run() as the body, so this event handler returns
      // at once and createHTMLOutput's progress monitor can update and be cancelled while files
      // are written.
      Thread t = new Thread(this, "PhotoWaypoint GUI Thread");
      t.start();
    }
  }

  /**
   *  Constructor
   */
  public PhotoWaypointGUI()
  {
    super("Photo Waypoint Browser");

    // If the system look and feel cannot be set, the exception is ignored and Swing's default look
    // stays.
    try
    {
      // nicer look and feel.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception ex)
    {
    }

    // The icon is loaded as a class-path resource found next to this class.
    setIconImage(
        new ImageIcon(getClass().getResource("qualavo.gif")).getImage());
    // get last window properties used
    WindowProperties wp = new WindowProperties("photowpGUIloc", this);
    // WindowProperties under the key "photowpGUIloc" restores the saved window bounds when there
    // are any. Otherwise the window starts at 640x480, centred on the screen.
    if (wp.hasLoadedProperties())
    {
      wp.setWindowProperties();
    }
    else
    {
      setSize(640, 480);
      setLocationRelativeTo(null);
    }
    // setup dateformatters
    dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    // Both formatters use a zero-offset zone, so text in the fields and the stored milliseconds
    // convert without any local time offset, matching the "GMT+00:00" label on the checkbox.
    dateFormat.setTimeZone(new SimpleTimeZone(0, "utc"));

    timeFormat = new SimpleDateFormat("HH:mm:ss");
    timeFormat.setTimeZone(new SimpleTimeZone(0, "utc"));

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

    // file to select
    filePanel = initFilePanel();
    // The returned panel is kept in the filePanel field as well as being added to the layout.
    mainPanel.add(filePanel);

    // a panel for the filter settings
    mainPanel.add(initFilterPanel());

    // HTML options
    mainPanel.add(initHTMLPanel());

    // The click panel only adds checkboxes bound to properties; nothing else in this class reads
    // them.
    mainPanel.add(initClickPanel());
    // next/previous group of images.
    groupButtonPanel = new JPanel();
    // Starts empty; resetGroupButtonPanel refills it with the page label and the Previous and Next
    // buttons after each rebuild.
    groupButtonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    groupButtonPanel.setLayout(new BoxLayout(groupButtonPanel, BoxLayout.X_AXIS));
    groupButtonPanel.setMaximumSize(new Dimension(500, 50));
    groupButtonPanel.setBorder(BorderFactory.createEtchedBorder());
    mainPanel.add(groupButtonPanel);

    // waypoint button panel to scroll
    areaScrollPane = new JScrollPane();
    // The scroll pane has no view until showGUI, Apply, a page change or a file change sets one
    // from initWaypointButtonPanel.
    areaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    areaScrollPane.setAlignmentX(LEFT_ALIGNMENT);
    mainPanel.add(areaScrollPane);

    setContentPane(mainPanel);
    // Registers this class for window events; only windowClosing does anything.
    addWindowListener(this);

    // These calls fill the fields that initFilterPanel created above, so they must come after it.
    // They require filterdatefrom, filterdateto, filterlat, filterlong and filterdist to be
    // present and numeric in the properties.
    updateTimes();
    updateDist();
  }

  /**
   *  Panel for browsing for current file holder
   *
   *@return    the JPanel
   */
  public JPanel initFilePanel()
  {
    // This local variable hides the field of the same name; the constructor stores the returned
    // panel in the field.
    JPanel filePanel = new JPanel();
    filePanel.setLayout(new BoxLayout(filePanel, BoxLayout.X_AXIS));
    filePanel.setBorder(BorderFactory.createTitledBorder("Waypoint File"));

    // FileTextBox is bound to the "waypoint_file" property. Its text field is disabled, so the
    // path can change only through the chooser button. Its action events go to actionPerformed.
    ftb = new FileTextBox(QualaVoMain.properties, "waypoint_file", false);
    ftb.getButton().setToolTipText("Select Waypoint File");
    ftb.getChooser().setFileFilter(new ExtFileFilter("wpt", "OziExplorer Waypoint Files"));
    ftb.getTextField().setEnabled(false);
    ftb.addActionListener(this);
    ftb.setAlignmentX(LEFT_ALIGNMENT);
    filePanel.add(ftb);
    filePanel.setMaximumSize(new Dimension(500, 50));
    filePanel.setAlignmentX(LEFT_ALIGNMENT);
    return filePanel;
  }

  /**
   *  Generates the filter panel
   *
   *@return    the filter panel
   */
  public JPanel initFilterPanel()
  {
    // maxTxt caps the date and time fields, and maxLabel caps the row labels and the six
    // coordinate fields, so the columns line up across rows.
    Dimension maxTxt = new Dimension(100, 18),
        // consistant for all lables
        maxLabel = new Dimension(80, 18);

    JPanel filterPanel = new JPanel();
    filterPanel.setLayout(new BoxLayout(filterPanel, BoxLayout.Y_AXIS));
    filterPanel.setBorder(BorderFactory.createTitledBorder("Filter Conditions"));

    JPanel timePanel = new JPanel();
    timePanel.setAlignmentX(LEFT_ALIGNMENT);
    timePanel.setLayout(new BoxLayout(timePanel, BoxLayout.X_AXIS));
    // Bound to the same "filterbydate" key that meetsFilterConditions reads. The action command is
    // set so that actionPerformed can tell this checkbox apart from the location checkbox.
    PropertiesCheckBox filterByTime = new PropertiesCheckBox("Filter by Date/Time (GMT+00:00)", QualaVoMain.properties, "filterbydate");
    filterByTime.addActionListener(this);
    filterByTime.setActionCommand("filterbydate");
    timePanel.add(filterByTime);
    timePanel.add(Box.createHorizontalGlue());
    filterPanel.add(timePanel);

    JPanel dateTitlePanel = new JPanel();
    dateTitlePanel.setAlignmentX(LEFT_ALIGNMENT);
    dateTitlePanel.setLayout(new BoxLayout(dateTitlePanel, BoxLayout.X_AXIS));
    // The leading spaces push the two headings over the date and time columns of the rows below.
    JLabel dateTitleLabel = new JLabel("                          Date (dd/MM/yyyy)     Time (HH:mm:ss)  ");
    dateTitlePanel.add(dateTitleLabel);
    filterPanel.add(dateTitlePanel);

    JPanel datePanel = new JPanel();
    datePanel.setAlignmentX(LEFT_ALIGNMENT);
    datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.X_AXIS));
    JLabel timeTitleLabel = new JLabel("From Time");
    timeTitleLabel.setMinimumSize(maxLabel);
    timeTitleLabel.setMaximumSize(maxLabel);
    fromDateField = new JTextField(12);
    fromDateField.setMaximumSize(maxTxt);
    fromTimeField = new JTextField(12);
    fromTimeField.setMaximumSize(maxTxt);
    datePanel.add(timeTitleLabel);
    datePanel.add(fromDateField);
    datePanel.add(fromTimeField);
    filterPanel.add(datePanel);

    JPanel datePanel2 = new JPanel();
    datePanel2.setAlignmentX(LEFT_ALIGNMENT);
    datePanel2.setLayout(new BoxLayout(datePanel2, BoxLayout.X_AXIS));
    JLabel timeTitleLabel2 = new JLabel("To Time  ");
    timeTitleLabel2.setMinimumSize(maxLabel);
    timeTitleLabel2.setMaximumSize(maxLabel);
    toDateField = new JTextField(12);
    toDateField.setMaximumSize(maxTxt);
    toTimeField = new JTextField(12);
    toTimeField.setMaximumSize(maxTxt);
    datePanel2.add(timeTitleLabel2);
    datePanel2.add(toDateField);
    datePanel2.add(toTimeField);
    filterPanel.add(datePanel2);

    // The initial enabled state follows the checkbox as loaded from the properties; after this,
    // actionPerformed keeps them in step.
    fromDateField.setEnabled(filterByTime.isSelected());
    fromTimeField.setEnabled(filterByTime.isSelected());
    toDateField.setEnabled(filterByTime.isSelected());
    toTimeField.setEnabled(filterByTime.isSelected());

    JPanel locTitlePanel = new JPanel();
    locTitlePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    locTitlePanel.setLayout(new BoxLayout(locTitlePanel, BoxLayout.X_AXIS));
    // Bound to "filterbyloc", the key meetsFilterConditions reads for the distance test.
    PropertiesCheckBox filterByLoc = new PropertiesCheckBox("Filter by Location", QualaVoMain.properties, "filterbyloc");
    filterByLoc.addActionListener(this);
    filterByLoc.setActionCommand("filterbyloc");
    filterByLoc.setAlignmentX(LEFT_ALIGNMENT);
    locTitlePanel.add(filterByLoc);
    filterPanel.add(locTitlePanel);

    JPanel distFromPosPanel = new JPanel();
    distFromPosPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    distFromPosPanel.setLayout(new BoxLayout(distFromPosPanel, BoxLayout.X_AXIS));
    JLabel info = new JLabel("Include all waypoints within ");
    inDist = new JTextField(10);
    inDist.setMaximumSize(new Dimension(50, 18));
    JLabel info2 = new JLabel(" meters from");
    distFromPosPanel.add(info);
    distFromPosPanel.add(inDist);
    distFromPosPanel.add(info2);
    distFromPosPanel.add(Box.createHorizontalGlue());
    filterPanel.add(distFromPosPanel);

    JPanel coordsTitlePanel = new JPanel();
    coordsTitlePanel.setAlignmentX(LEFT_ALIGNMENT);
    coordsTitlePanel.setLayout(new BoxLayout(coordsTitlePanel, BoxLayout.X_AXIS));
    // Southern latitudes and western longitudes are typed as negative degrees, and
    // QualaVoTool.toDecimalDegrees combines the three parts in setDist.
    JLabel coordTitleLabel = new JLabel("(S Lat and W Long are -ve)     Degrees     Minutes    Seconds   ");
    coordsTitlePanel.add(coordTitleLabel);
    filterPanel.add(coordsTitlePanel);

    JPanel locFromPanel1 = new JPanel();
    locFromPanel1.setAlignmentX(LEFT_ALIGNMENT);
    locFromPanel1.setLayout(new BoxLayout(locFromPanel1, BoxLayout.X_AXIS));
    JLabel fromTitleLabel1 = new JLabel("Latitude");
    fromTitleLabel1.setMaximumSize(maxLabel);
    fromTitleLabel1.setMinimumSize(maxLabel);
    locFromPanel1.add(fromTitleLabel1);
    fromLatDeg = new JTextField(8);
    fromLatMin = new JTextField(8);
    fromLatSec = new JTextField(8);
    fromLatDeg.setMaximumSize(maxLabel);
    fromLatMin.setMaximumSize(maxLabel);
    fromLatSec.setMaximumSize(maxLabel);
    locFromPanel1.add(fromLatDeg);
    locFromPanel1.add(fromLatMin);
    locFromPanel1.add(fromLatSec);
    filterPanel.add(locFromPanel1);

    JPanel locFromPanel2 = new JPanel();
    locFromPanel2.setAlignmentX(LEFT_ALIGNMENT);
    locFromPanel2.setLayout(new BoxLayout(locFromPanel2, BoxLayout.X_AXIS));
    JLabel fromTitleLabel2 = new JLabel("Longitude");
    fromTitleLabel2.setMaximumSize(maxLabel);
    fromTitleLabel2.setMinimumSize(maxLabel);
    locFromPanel2.add(fromTitleLabel2);
    fromLongDeg = new JTextField(8);
    fromLongMin = new JTextField(8);
    fromLongSec = new JTextField(8);
    fromLongDeg.setMaximumSize(maxLabel);
    fromLongMin.setMaximumSize(maxLabel);
    fromLongSec.setMaximumSize(maxLabel);
    locFromPanel2.add(fromLongDeg);
    locFromPanel2.add(fromLongMin);
    locFromPanel2.add(fromLongSec);
    filterPanel.add(locFromPanel2);

    // As with the date fields, the seven location fields start enabled only if the location
    // checkbox was loaded as selected.
    inDist.setEnabled(filterByLoc.isSelected());
    fromLatDeg.setEnabled(filterByLoc.isSelected());
    fromLatMin.setEnabled(filterByLoc.isSelected());
    fromLatSec.setEnabled(filterByLoc.isSelected());
    fromLongDeg.setEnabled(filterByLoc.isSelected());
    fromLongMin.setEnabled(filterByLoc.isSelected());
    fromLongSec.setEnabled(filterByLoc.isSelected());

    // The Apply button goes into timePanel, the first row, so it sits to the right of the date
    // checkbox after that row's glue.
    JButton apply = new JButton("Apply");
    apply.setActionCommand("apply");
    apply.addActionListener(this);
    timePanel.add(apply);

    // The cap of 500x250 keeps the BoxLayout from stretching the filter section when the window
    // grows, leaving the extra height to the scroll pane.
    filterPanel.setMaximumSize(new Dimension(500, 250));
    filterPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    return filterPanel;
  }

  /**
   * Builds a row of four checkboxes, each bound by PropertiesCheckBox to its own key. This class
   * only lays them out and never reads those keys itself.
   */
  public JPanel initClickPanel()
  {
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
    mainPanel.setBorder(BorderFactory.createTitledBorder("Actions On Clicking a PhotoWaypoint"));

    PropertiesCheckBox oiCb = new PropertiesCheckBox("Open File", QualaVoMain.properties, "browserOpenImage");
    PropertiesCheckBox ftfCb = new PropertiesCheckBox("Set Filter Time From", QualaVoMain.properties, "browserfiltertimefrom");
    PropertiesCheckBox fttCb = new PropertiesCheckBox("Set Filter Time To", QualaVoMain.properties, "browserfiltertimeto");
    PropertiesCheckBox fl = new PropertiesCheckBox("Set Filter Location", QualaVoMain.properties, "browserfilterloc");

    oiCb.setAlignmentX(LEFT_ALIGNMENT);
    ftfCb.setAlignmentX(LEFT_ALIGNMENT);
    fttCb.setAlignmentX(LEFT_ALIGNMENT);
    fl.setAlignmentX(LEFT_ALIGNMENT);

    // panel on left-hand side
    JPanel leftPanel = new JPanel();
    leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
    leftPanel.setAlignmentX(LEFT_ALIGNMENT);
    JPanel rightPanel = new JPanel();
    rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
    rightPanel.setAlignmentX(LEFT_ALIGNMENT);

    // "Open File" and "Set Filter Location" go in the left column, and the two time options go in
    // the right column.
    leftPanel.add(oiCb);
    rightPanel.add(ftfCb);
    rightPanel.add(fttCb);
    leftPanel.add(fl);

    mainPanel.add(leftPanel);
    mainPanel.add(rightPanel);

    mainPanel.setAlignmentX(LEFT_ALIGNMENT);
    mainPanel.setMaximumSize(new Dimension(500, 100));
    return mainPanel;
  }

  /**
   * Builds the HTML row: an output directory chooser bound to "htmloutputdir", a spinner of
   * template folder names, and the Generate button.
   */
  public JPanel initHTMLPanel()
  {
    JPanel HTMLPanel = new JPanel();
    HTMLPanel.setMaximumSize(new Dimension(500, 50));
    HTMLPanel.setBorder(BorderFactory.createTitledBorder("HTML Generation"));
    HTMLPanel.setLayout(new BoxLayout(HTMLPanel, BoxLayout.X_AXIS));

    // Templates are looked up under htmltemplates in the current working directory, the same base
    // path run uses.
    File templateDir = new File(System.getProperty("user.dir") + "/htmltemplates/");
    // output directory
    DirTextBox outputDirBox = new DirTextBox(QualaVoMain.properties, "htmloutputdir");
    outputDirBox.getButton().setToolTipText("HTML Output Directory");
    HTMLPanel.add(outputDirBox);
    // template
    String htmlTemp = QualaVoMain.properties.getProperty("htmltemp");
    boolean inTemps = false;
    File[] list = templateDir.listFiles();
    /* only display directories */
    ArrayList dListStr = new ArrayList();
    // Plain files in htmltemplates are skipped; only subdirectories become choices, in the order
    // listFiles returns them.
    for (int i = 0; i < list.length; i++)
    {
      if (list[i].isDirectory())
      {
        if (htmlTemp.equals(list[i].getName()))
        {
          inTemps = true;
        }
        dListStr.add(list[i].getName());
      }
    }
    // SpinnerListModel wraps the list of names, so the spinner's values are directory names as
    // strings.
    htmlTemplateSpinner = new JSpinner(new SpinnerListModel(dListStr));
    if (inTemps)
    {
      htmlTemplateSpinner.setValue(htmlTemp);
    }
    HTMLPanel.add(htmlTemplateSpinner);
    HTMLPanel.add(Box.createHorizontalGlue());

    // The "genhtml" command makes actionPerformed start a thread that runs run().
    JButton generateButton = new JButton("Generate");
    generateButton.setActionCommand("genhtml");
    generateButton.addActionListener(this);
    HTMLPanel.add(generateButton);

    HTMLPanel.setAlignmentX(LEFT_ALIGNMENT);
    return HTMLPanel;
  }

  /**
   *  sets the time text fields to the current times
   */
  public void updateTimes()
  {
    // to and from times in UTC milli secs
    long lf = Long.parseLong(QualaVoMain.properties.getProperty("filterdatefrom"));
    // The properties hold epoch milliseconds. For example, "0" shows as 01/01/1970 and 00:00:00,
    // because the formatters are set to UTC.
    fromDate = new Date(lf);
    long lt = Long.parseLong(QualaVoMain.properties.getProperty("filterdateto"));
    toDate = new Date(lt);

    fromDateField.setText(dateFormat.format(fromDate));
    fromTimeField.setText(timeFormat.format(fromDate));
    toDateField.setText(dateFormat.format(toDate));
    toTimeField.setText(timeFormat.format(toDate));
  }

  /**
   *  sets the distance text fields to the current dist
   */
  public void updateDist()
  {
    // Latitude and longitude are stored as decimal degrees and split by QualaVoTool into degrees,
    // minutes and seconds for the six fields.
    double lat = Double.parseDouble(QualaVoMain.properties.getProperty("filterlat")),
        lon = Double.parseDouble(QualaVoMain.properties.getProperty("filterlong")),
        dist = Double.parseDouble(QualaVoMain.properties.getProperty("filterdist"));

    DecimalFormat df = new DecimalFormat("0.00"),
        latLongFormat = new DecimalFormat("0.00");

    // The distance and the seconds are shown with exactly two decimals, so 1000 shows as 1000.00.
    // Degrees and minutes are shown with plain string concatenation.
    inDist.setText(df.format(dist));
    fromLatDeg.setText("" + QualaVoTool.getDeg(lat));
    fromLatMin.setText("" + QualaVoTool.getMin(lat));
    fromLatSec.setText(latLongFormat.format(QualaVoTool.getSec(lat)));
    fromLongDeg.setText("" + QualaVoTool.getDeg(lon));
    fromLongMin.setText("" + QualaVoTool.getMin(lon));
    fromLongSec.setText(latLongFormat.format(QualaVoTool.getSec(lon)));
  }

  /**
   *  Updates the filter times
   */
  public void setTimes()
  {
    try
    {
      // The date parses to midnight UTC, and the time alone parses to an offset from the start of
      // 01/01/1970 UTC, so adding the two gives the full moment. For example, 02/01/1970 gives
      // 86400000 and 01:00:00 gives 3600000, for a total of 90000000.
      Date f = dateFormat.parse(fromDateField.getText()),
          t = timeFormat.parse(fromTimeField.getText()),
          filterfrom = new Date(f.getTime() + t.getTime());

      // The from value is written before the to fields are parsed, so a bad to value leaves the
      // new from value stored and the old to value in place.
      QualaVoMain.properties.setProperty("filterdatefrom", "" + filterfrom.getTime());

      Date u = dateFormat.parse(toDateField.getText()),
          s = timeFormat.parse(toTimeField.getText()),
          filterTo = new Date(u.getTime() + s.getTime());

      QualaVoMain.properties.setProperty("filterdateto", "" + filterTo.getTime());
    }
    catch (Exception ex)
    {
      // Any parse failure ends up here; the dialog is the only feedback, and no exception reaches
      // the caller.
      JOptionPane.showMessageDialog(this,
          "You must use the date format dd/MM:/yyyy\nand time format HH:mm:ss (24 hour clock)",
          "Date/Time Format Error",
          JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   *  Updates the distance
   */
  public void setDist()
  {
    // The three text parts of each coordinate are combined into decimal degrees before they are
    // stored. newDist starts at 1000 as the value to use when the distance field does not parse.
    double newFromLat = QualaVoTool.toDecimalDegrees(fromLatDeg.getText(),
        fromLatMin.getText(), fromLatSec.getText()),
        newFromLong = QualaVoTool.toDecimalDegrees(fromLongDeg.getText(),
        fromLongMin.getText(), fromLongSec.getText()),
        newDist = 1000;

    try
    {
      // A distance that is not a number is ignored here, so 1000 is stored instead.
      newDist = Double.parseDouble(inDist.getText());
    }
    catch (Exception e)
    {}
    // Values are stored as the default string form of double, which updateDist and
    // meetsFilterConditions parse back with Double.parseDouble.
    QualaVoMain.properties.setProperty("filterlat", "" + newFromLat);
    QualaVoMain.properties.setProperty("filterlong", "" + newFromLong);
    QualaVoMain.properties.setProperty("filterdist", "" + newDist);
  }

  /**
   *  Initalisation of waypoint buttons <br>
   *  generates waypointButtonPanel
   *
   *@return    waypoint buttons
   */
  public JPanel initWaypointButtonPanel()
  {
    // A new panel is made on each call and also kept in the waypointButtonPanel field.
    waypointButtonPanel = new JPanel();
    waypointButtonPanel.setLayout(new BoxLayout(waypointButtonPanel, BoxLayout.Y_AXIS));

    // The path comes from ftb's text field. If the file does not exist, the set is emptied and the
    // count is zeroed, so the page bar shows its "no waypoints" message.
    File f = new File(ftb.getTextField().getText());
    if (!f.exists())
    {
      waypoints = new TreeSet();
      numDisplayed = 0;
      resetGroupButtonPanel(groupButtonPanel);
      return waypointButtonPanel;
    }
    // The file is read again on every rebuild, which also refreshes the datum that the
    // StringReplacer below receives.
    readWaypointFile(f);
    // replaces the templates with waypoint info
    StringReplacer sr = new StringReplacer(QualaVoMain.properties.getProperty("wptStringRepChar"));
    sr.setDatum(datum);
    Iterator it = waypoints.iterator();
    numDisplayed = 0;
    // The page shows passing waypoints numbered from maxOnPage-n+1 to maxOnPage. With n=10 and
    // groupNum=3, that is waypoints 21 to 30. numDisplayed still counts every waypoint that
    // passes, so the totals are right on any page.
    int numDisplayOnPage = Integer.parseInt(QualaVoMain.properties.getProperty("browseNumImg")),
        maxOnPage = groupNum * numDisplayOnPage;

    OziWaypoint oz;
    while (it.hasNext())
    {
      oz = (OziWaypoint) it.next();
      // check the filter conditions
      if (meetsFilterConditions(oz))
      {
        numDisplayed++;
        // only add if in the current grouping
        if (numDisplayed <= maxOnPage && numDisplayed >=
            ( (maxOnPage - numDisplayOnPage) + 1))
        {
          JPanel thumb = new JPanel();
          thumb.setLayout(new BoxLayout(thumb, BoxLayout.X_AXIS));
          thumb.setBorder(BorderFactory.createLineBorder(Color.darkGray));
          thumb.setAlignmentX(LEFT_ALIGNMENT);
          // Each row pairs a ThumbnailButton, which is given this window, with a scrollable column
          // of text labels.
          thumb.add(new ThumbnailButton(oz, this));
          /* create the JLabels */
          JPanel labelPanel = new JPanel();
          labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.Y_AXIS));
          labelPanel.setFont(new Font("serif", Font.PLAIN, 10));

          sr.setOziWaypoint(oz);
          /* split the lines up on the special separator chars */
          StringTokenizer tk = new StringTokenizer(sr.processString("browserString", true), "\u00d5\u00d2");
          while (tk.hasMoreTokens())
          {
            labelPanel.add(new JLabel(tk.nextToken()));
          }
          // The size is set before layout so that the scroll pane's preferred size is fixed at
          // 300x120, whatever the number of lines.
          labelPanel.setSize(new Dimension(300, 120));
          JScrollPane sp = new JScrollPane(labelPanel);
          sp.setPreferredSize(labelPanel.getSize());

          thumb.add(sp);
          waypointButtonPanel.add(thumb);
        }
      }
    }
    // The page bar is rebuilt only after the loop, because it needs the final numDisplayed.
    resetGroupButtonPanel(groupButtonPanel);

    return waypointButtonPanel;
  }

  /**
   * The parameter hides the field of the same name; every caller here passes that field. All old
   * contents are removed first, so buttons from earlier rebuilds are discarded.
   */
  public JPanel resetGroupButtonPanel(JPanel groupButtonPanel)
  {
    groupButtonPanel.removeAll();
    // waypoints.size() is the unfiltered count and only decides whether to show the paging
    // controls. The label shows numDisplayed as the filtered total.
    if (waypoints.size() > 0)
    {
      int numDisplayOnPage = Integer.parseInt(QualaVoMain.properties.getProperty("browseNumImg")),
          maxOnPage = groupNum * numDisplayOnPage,
          maxText = maxOnPage;
      // On the last page, maxOnPage can pass the total. With 23 passing waypoints, n=10 and page
      // 3, maxOnPage is 30 but the label reads "Displaying 21 to 23 of 23".
      if (maxText > numDisplayed)
      {
        // dont display numbers out of range
        maxText = numDisplayed;
      }
      JLabel number = new JLabel("Displaying " + ((maxOnPage - numDisplayOnPage)
          + 1) +
          " to " +
          maxText +
          " of " +
          numDisplayed + " images (" + waypoints.size() + " unfilterd)");
      groupButtonPanel.add(number);

      groupButtonPanel.add(Box.createHorizontalGlue());

      // prev and next butons
      previous = new JButton("Previous");
      previous.addActionListener(this);
      previous.setActionCommand("previous");
      groupButtonPanel.add(previous);

      next = new JButton("Next");
      next.addActionListener(this);
      next.setActionCommand("next");
      groupButtonPanel.add(next);

      // disable on min/max page number;
      if (groupNum == 1)
      {
        previous.setEnabled(false);
      }
      // Next is disabled on or after the last page. With no passing waypoints, pages is 0 and Next
      // is disabled as well.
      int pages = (int) Math.ceil((double) numDisplayed / numDisplayOnPage);
      if (groupNum >= pages)
      {
        next.setEnabled(false);
      }
    }
    else
    {
      groupButtonPanel.add(new JLabel("File does not exist or contains no waypoints"));
    }
    // validate lays the bar out again after removeAll and the new adds, so the new label and
    // buttons appear.
    groupButtonPanel.validate();
    return groupButtonPanel;
  }

  /**
   *  Shows the GUI window
   */
  public void showGUI()
  {
    // Each time the window is shown, browsing starts again at page 1 with a freshly read file.
    groupNum = 1;
    // remove all previous buttons etc from the current queue
    ThumbnailButton.queue.clear();
    areaScrollPane.setViewportView(initWaypointButtonPanel());
    setVisible(true);
  }

  /**
   *  Invoked when the waypoint file has changed
   *
   * @param  changeFileChooser true if the waypoint file selection should change
   */
  public void fileChanged(boolean changeFileChooser)
  {
    // When asked, ftb.reloadFile runs before the rebuild, and the rebuild then reads the path from
    // ftb's text field.
    if (changeFileChooser)
    {
      ftb.reloadFile();
    }
    groupNum = 1;
    ThumbnailButton.queue.clear();
    areaScrollPane.setViewportView(initWaypointButtonPanel());
    repaint();
  }

  /**
   *  Generates the HTML output from the current filtered photoWaypoints <br>
   *  Uses templates in directory denoted by templates
   *
   *@param  dir         the template directory to use: templates/tempname
   *@param  outputFile  the base dir for all the photos (an images directory will be created)
   *@return             returns false if the generation failed or the user cancelled progress dialogue
   */
  public boolean createHTMLOutput(File dir, File outputFile)
  {
    // create a progress monitor in case this takes a while and allow it to be canceled
    ProgressMonitor1 pm = new ProgressMonitor1(this, "Generating HTML Output", "Starting...", 0, numDisplayed + 15);
    /* progress count */
    int count = 0;

    // The progress maximum is numDisplayed plus 15, and 15 covers the three map stages that each
    // advance the count by 5.
    System.out.println("");
    System.out.println("Starting HTML generation ...");

    /* check the template directory */
    if (dir.exists() && dir.isDirectory())
    {
      System.out.println("Using template " + dir.getName());
      // If the template folder has a "tobecopied" subfolder, FileCopy.copy copies it to the output
      // directory. A copy failure is only printed, and generation goes on.
      File toBeCopied = new File(dir.getPath() + "/tobecopied");
      if (toBeCopied.exists())
      {
        System.out.println("Copying files from the \"tobecopied\" directory");
        try
        {
          /* copy all files in the toBeCopied dir to the output dir - subords ok */
          FileCopy.copy(toBeCopied, outputFile);
        }
        catch (java.io.IOException ex)
        {
          ex.printStackTrace();
        }
      }
      try
      {
        // This replacer uses the "htmlStringRepChar" property. The datum from the last file read
        // is passed in next, and the line after that sets a static flag, which therefore applies
        // to every StringReplacer.
        StringReplacer sr = new StringReplacer(QualaVoMain.properties.getProperty("htmlStringRepChar"));

        sr.setDatum(datum);
        /* escape quotes */
        StringReplacer.escapeQuote = true;
        outputFile.mkdirs();

        /* the images directory into which all the copied images go */
        File imagesDirectory = new File(outputFile + "/images/");
        // Copied photos, thumbnails and the per-photo pages all go into this images folder under
        // the output directory.
        imagesDirectory.mkdirs();

        /* add the small preview image in the splash dir */
        FileCopy.copy(System.getProperty("user.dir") + "/inihelp/splash_small.jpg", imagesDirectory.getPath() + "/splash_small.jpg");

        // Cropping happens only if the map was saved in this run; this flag is set only when
        // joziSaveMapImage returns 0.
        boolean savedMapOK = false;
        // list of points for cropping purposes
        ArrayList al = new ArrayList();
        /* if user-option, save and crop the ozi map */
        if (Boolean.valueOf(QualaVoMain.properties.getProperty("save_html_map")).booleanValue())
        {
          // OZIJava calls are treated as successful when they return 0. oziAPILoaded follows the
          // library's load state so that getPointXY can tell whether it should release the library
          // itself.
          if (OZIJava.jloadOziApiDll() == 0)
          {
            OZIJava.oziAPILoaded = true;
            if (OZIJava.joziFindOZI() == 0)
            {
              // save the current OziExplorer as a map image
              File oziMapImg = new File(outputFile + "/" + QualaVoMain.properties.getProperty("html_map_name"));
              System.out.println("Saving Current OziExplorer Map...");
              pm.setProgress(count += 5, "Saving map");
              if (OZIJava.joziSaveMapImage(oziMapImg.getPath()) == 0)
              {
                savedMapOK = true;
                System.out.println("Map Saved!");
              }
            }
            else
            {
              System.out.println("Cannot save OziExplorer map to png file - OziExplorer must be running for this to work!");
            }
          }
          // The library is released after any successful load attempt, whether or not the map
          // program was found.
          if (OZIJava.jreleaseOziApiDll() == 0)
          {
            OZIJava.oziAPILoaded = false;
          }
        }

        try
        {
          // The library is loaded again because it was released after the save step. While
          // oziAPILoaded is true, getPointXY leaves it loaded.
          if (Boolean.valueOf(QualaVoMain.properties.getProperty("crop_html_map")).booleanValue() && savedMapOK)
          {
            if (OZIJava.jloadOziApiDll() == 0)
            {
              OZIJava.oziAPILoaded = true;
              if (OZIJava.joziFindOZI() == 0)
              {
                /* iterate through the waypoints and get the top-left/bottom-right crop values */
                pm.setProgress(count += 5, "Cropping map");
                System.out.println("Cropping map from OziExplorer..");
                Iterator it = waypoints.iterator();
                System.out.println("Iterating Waypoints");
                OziWaypoint oz;
                while (it.hasNext())
                {
                  oz = (OziWaypoint) it.next();
                  // check the filter conditions
                  if (meetsFilterConditions(oz))
                  {
                    // add this point into the array list
                    System.out.println("Added Waypoint " + oz.name);
                    // getPointXY returns (-1,-1) when no pixel position can be found; the bounds
                    // loop below ignores such points.
                    al.add(getPointXY(oz.latitude, oz.longitude));
                  }
                }
                // crop the saved map image to the area around the waypoints
                ImageReader reader = ImageIO.getImageReadersByFormatName("png").next();
                System.out.println("Reader " + reader.getFormatName());
                File mapFileName = new File(outputFile + "/" + QualaVoMain.properties.getProperty("html_map_name"));
                System.out.println("Outputing to " + mapFileName.getPath());

                // The saved PNG is read through an image stream so that only a region can be
                // decoded later.
                ImageInputStream iis = ImageIO.createImageInputStream(mapFileName);
                reader.setInput(iis, true);
                System.out.println("Saved file read OK");
                int width = reader.getWidth(0),
                    height = reader.getHeight(0);
                System.out.println("Width" + width + " height " + height);
                // The bounds start inverted (left=width, right=0, top=height, bottom=0) so that
                // the first point in range tightens them. A point with x or y at or below 0, or at
                // or beyond the image edge, does not move that side.
                int cropLeft = width,
                    cropRight = 0,
                    cropTop = height,
                    cropBottom = 0;
                Point p;
                Iterator it2 = al.iterator();
                while (it2.hasNext())
                {
                  p = (Point) it2.next();
                  if (p.x > 0 && p.x < cropLeft)
                  {
                    cropLeft = p.x;
                  }
                  if (p.x < width && p.x > cropRight)
                  {
                    cropRight = p.x;
                  }
                  if (p.y > 0 && p.y < cropTop)
                  {
                    cropTop = p.y;
                  }
                  if (p.y < height && p.y > cropBottom)
                  {
                    cropBottom = p.y;
                  }
                }

                // no waypoint on the map: keep the whole map
                if (cropRight < cropLeft || cropBottom < cropTop)
                {
                  // If no point moved the bounds, left is still greater than right and the whole
                  // map is kept.
                  cropLeft = 0;
                  cropRight = width;
                  cropTop = 0;
                  cropBottom = height;
                }
                // The margins widen the box and are clamped to the image. For example, with width
                // 1000, points from x=200 to x=600 and marginX=50, the box runs from 150 to 650.
                int marginX = Integer.parseInt(QualaVoMain.properties.getProperty("crop_html_map_X")),
                    marginY = Integer.parseInt(QualaVoMain.properties.getProperty("crop_html_map_Y"));

                int _x, _y, _w, _h;
                _x = cropLeft - marginX;
                // check we are still in the map
                if (_x < 0)
                {
                  _x = 0;
                }
                _y = cropTop - marginY;
                if (_y < 0)
                {
                  _y = 0;
                }
                _w = cropRight + marginX;
                if (_w > width)
                {
                  _w = width;
                }
                _h = cropBottom + marginY;
                if (_h > height)
                {
                  _h = height;
                }
                // The right and bottom edges become a width and height. Continuing the example,
                // 650-150 gives _w=500.
                _w = _w - _x;
                _h = _h - _y;

                System.out.println("Crop Points (" + _x + ", " + _y + ")  width"
                                   + _w + " height " + _h);
                Rectangle rect = new Rectangle(_x, _y, _w, _h);
                ImageReadParam param = reader.getDefaultReadParam();
                param.setSourceRegion(rect);
                // Only the chosen rectangle is decoded from the PNG, not the whole map.
                BufferedImage bi = reader.read(0, param);

                // now scale based on the map zoom factor
                double scale = Double.valueOf(QualaVoMain.properties.getProperty("mapZoomFactor")).doubleValue();
                // mapZoomFactor scales the crop, so a 500-pixel-wide crop at 0.5 becomes 250
                // pixels wide. The result is drawn into a new ARGB image.
                BufferedImage biScaled = new BufferedImage( (int) (_w * scale),
                    (int) (_h * scale), BufferedImage.TYPE_INT_ARGB);
                biScaled.getGraphics().drawImage(bi.getScaledInstance( (int) (_w * scale),
                    (int) (_h * scale), Image.SCALE_SMOOTH), 0, 0, null);

                // close the input stream and delete the origional map and write new cropped map
                iis.close();
                // The input stream is closed on the line before, then the original file is deleted
                // and the scaled crop is written under the same name.
                mapFileName.delete();
                ImageIO.write(biScaled, "png", mapFileName);
                System.out.println("Cropped image saved");
                pm.setProgress(count += 5, "Map cropped");
                // need the offsets for processing of wpt strings
                sr.setPointXOffset(_x);
                // The crop origin is passed to the replacer together with the x offset on the line
                // before, so later template expansion can work relative to the cropped image's
                // top-left corner.
                sr.setPointYOffset(_y);
              }
              else
              {
                System.out.println("Cannot crop OziExplorermap to png file - OziExplorer must be running for this to work!");
              }
            }
            // The library loaded for cropping is released in the same way as after the save step.
            if (OZIJava.jreleaseOziApiDll() == 0)
            {
              OZIJava.oziAPILoaded = false;
            }
          }
        }
        catch (IOException ex)
        {
          // Image and number errors in the crop stage are only printed. Generation goes on with
          // the map as it stands.
          System.out.println(ex.toString());
          ex.printStackTrace();
        }
        catch (NumberFormatException ex)
        {
          System.out.println(ex.toString());
          ex.printStackTrace();
        }
        /*
         *  Step 1 generate small thumbnail images and copy big images to go with the full.html
         */
        Iterator it = waypoints.iterator();
        OziWaypoint oz;

        /* only increment numSuccess for the filtered waypoints - this var is used in
         processString */
        sr.setNumSuccess(0);
        // Cancelling stops this loop before the next waypoint. The filter is tested again here, so
        // the waypoints handled are the same ones the browser counts.
        while (it.hasNext() && !pm.isCanceled())
        {
          oz = (OziWaypoint) it.next();
          // check the filter conditions
          if (meetsFilterConditions(oz))
          {
            /* check whether the waypoint holds a jpeg file */
            File jpg = new File(oz.fileAttachmentName);
            boolean jpeg = false;
            // The extension test accepts only the lowercase and all-uppercase forms, so a name
            // ending in a mixed-case form such as "Jpg" is handled as a non-JPEG.
            if (jpg.getName().endsWith("jpg") || jpg.getName().endsWith("jpeg") || jpg.getName().endsWith("JPG") || jpg.getName().endsWith("JPEG"))
            {
              jpeg = true;
            }

            // set the progress note of the progress-bar
            pm.setProgress(count, "Processing " + jpg.getName());

            /* set the waypoint info */
            sr.setOziWaypoint(oz);

            // only change numSuccess for each passed waypoint
            sr.incrementNumSuccess();

            File imageDest;
            if (jpeg)
            {
              // The destination name comes from a replacer template for the current waypoint, so
              // it must follow setOziWaypoint and incrementNumSuccess. JPEG and non-JPEG files use
              // different name templates.
              imageDest = new File(outputFile.getPath() + sr.processString("/images/@@fnmx.jpg", false));
            }
            else
            {
              imageDest = new File(outputFile.getPath() + sr.processString("/images/@@fnme", false));
            }
            /* copy the origional photo to images dir */
            if (jpg.exists())
            {
              // The original is copied only if it exists; the thumbnail step below runs either
              // way.
              FileCopy.copy(jpg, imageDest);
            }

            BufferedImage thumb;
            /* create the thumbnail from the origional */
            File thumbNail = new File(outputFile.getPath() + sr.processString("/images/@@fnmx_small.jpg", false));

            // "thumbSize" is passed to the thumbnail generator and is also the side of the
            // placeholder square.
            int size = Integer.parseInt(QualaVoMain.properties.getProperty("thumbSize"));
            if (jpeg)
            {
              thumb = ThumbnailGenerator.generateThumbnail(jpg, thumbNail, size);
            }
            else
            {
              // Files that are not JPEG get a light grey square with the file name drawn in blue
              // at (5,20). It is saved as JPEG under the same thumbnail name, so the index step
              // can read it like any other thumbnail.
              thumb = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
              Graphics2D g2 = (Graphics2D) thumb.getGraphics();
              g2.setColor(Color.lightGray);
              g2.fillRect(0, 0, size, size);
              g2.setColor(Color.blue);
              g2.drawString(jpg.getName(), 5, 20);
              ImageIO.write(thumb, "jpg", thumbNail);
            }

            // The actual thumbnail size goes into the replacer before full.html is expanded, so
            // the page can use it.
            sr.setThumbHeight(thumb.getHeight());
            sr.setThumbWidth(thumb.getWidth());

            /* create the full.html page */
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(new File(dir.getPath() + "/full.html"))));
            // The whole output path goes through processString here, and each line of the
            // template's full.html is expanded for this waypoint into that page.
            File fullPage = new File(sr.processString(outputFile.getPath() + "/images/@@fnmx.html", false));
            PrintStream out = new PrintStream(new FileOutputStream(fullPage));
            String str = null;
            while ( (str = in.readLine()) != null)
            {
              out.println(sr.processString(str, false));
            }
            in.close();
            out.close();
          }
          // The count goes up once for every waypoint in the set, whether or not it passed the
          // filter.
          count += 1;
        }
        /* build the index.html */
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(new File(dir.getPath() + "/index.html"))));
        // Lines of index.html without "@@thumb" are copied with replacement applied. A line that
        // contains it is written once for each passing waypoint.
        PrintStream out = new PrintStream(new FileOutputStream(new File(outputFile.getPath() + "/index.html")));

        pm.setNote("Processing index.html");
        String str = null;
        while ( (str = in.readLine()) != null && !pm.isCanceled())
        {
          /* check for thumbs */
          if (str.indexOf("@@thumb") == -1)
          {
            out.println(sr.processString(str, false));
          }
          else
          {
            // numSuccess is reset to 0 and advanced only for passing waypoints, so each waypoint
            // gets the same number here as in the first pass, and the thumbnail names it builds
            // match the files already written.
            it = waypoints.iterator();
            oz = null;
            sr.setNumSuccess(0);
            while (it.hasNext() && !pm.isCanceled())
            {
              /* need to reset numSucess after each waypoint */
              /* so that the image links stay the same */
              oz = (OziWaypoint) it.next();
              if (meetsFilterConditions(oz))
              {
                sr.setOziWaypoint(oz);
                // only increment numSuccess for each passed waypoint
                sr.incrementNumSuccess();

                /* need to get the small jpg size which differs between the small images */
                BufferedImage small = ImageIO.read(new File(outputFile.getPath() + sr.processString("/images/@@fnmx_small.jpg", false)));
                // The thumbnail file is read back to get its real size, because thumbnails differ
                // in size from one photo to the next.
                sr.setThumbHeight(small.getHeight());
                sr.setThumbWidth(small.getWidth());

                /* do this one first */
                if (str.indexOf("@@thumbs") >= 0)
                {
                  // "@@thumbs" is replaced by this waypoint's expansion of thumb.html, with one
                  // output line per waypoint.
                  String tmp = "";
                  BufferedReader in2 = new BufferedReader(new InputStreamReader(new FileInputStream(new File(dir.getPath() + "/thumb.html"))));
                  String str2 = null;
                  while ( (str2 = in2.readLine()) != null)
                  {
                    tmp += sr.processString(str2, false) + "\n";
                  }
                  in2.close();
                  out.println(str.replace("@@thumbs", tmp));
                }
                // Each marker "@@thumb0" to "@@thumb99" found in the line is replaced using the
                // matching thumbN.html template, and each match writes its own output line.
                for (int i = 0; i < 100 && !pm.isCanceled(); i++)
                {
                  if (str.indexOf("@@thumb" + i) >= 0)
                  {
                    String tmp = "";
                    BufferedReader in2 = new BufferedReader(new InputStreamReader(new FileInputStream(new File(dir.getPath() + "/thumb" + i + ".html"))));
                    String str2 = null;
                    while ( (str2 = in2.readLine()) != null)
                    {
                      tmp += sr.processString(str2, false) + "\n";
                    }
                    in2.close();
                    out.println(str.replace("@@thumb" + i, tmp));
                  }
                }
              }
            }
          }
        }
        in.close();
        out.close();
        /* process any nth index page the template defines */
        for (int n = 0; n < 100; n++)
        {
          // The optional pages index0.html to index99.html are expanded in the same way as
          // index.html. This loop does not check for cancellation.
          File nthIndex = new File(dir.getPath() + "/index" + n + ".html");
          if (nthIndex.exists())
          {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(nthIndex)));
            out = new PrintStream(new FileOutputStream(new File(outputFile.getPath() + "/index" + n + ".html")));
            str = null;

            while ( (str = in.readLine()) != null)
            {
              /* check for thumbs */
              if (str.indexOf("@@thumb") == -1)
              {
                out.println(sr.processString(str, false));
              }
              else
              {
                it = waypoints.iterator();
                oz = null;
                sr.setNumSuccess(0);
                while (it.hasNext())
                {
                  oz = (OziWaypoint) it.next();
                  if (meetsFilterConditions(oz))
                  {
                    sr.setOziWaypoint(oz);
                    sr.incrementNumSuccess();

                    BufferedImage small = ImageIO.read(new File(outputFile.getPath() + sr.processString("/images/@@fnmx_small.jpg", false)));
                    sr.setThumbHeight(small.getHeight());
                    sr.setThumbWidth(small.getWidth());

                    /* do this one first */
                    if (str.indexOf("@@thumbs") >= 0)
                    {
                      String tmp = "";
                      BufferedReader in2 = new BufferedReader(new InputStreamReader(new FileInputStream(new File(dir.getPath() + "/thumb.html"))));
                      String str2 = null;
                      while ( (str2 = in2.readLine()) != null)
                      {
                        tmp += sr.processString(str2, false) + "\n";
                      }
                      in2.close();
                      out.println(str.replace("@@thumbs", tmp));
                    }
                    for (int i = 0; i < 100; i++)
                    {
                      if (str.indexOf("@@thumb" + i) >= 0)
                      {
                        String tmp = "";
                        BufferedReader in2 = new BufferedReader(new InputStreamReader(new FileInputStream(new File(dir.getPath() + "/thumb" + i + ".html"))));
                        String str2 = null;
                        while ( (str2 = in2.readLine()) != null)
                        {
                          tmp += sr.processString(str2, false) + "\n";
                        }
                        in2.close();
                        out.println(str.replace("@@thumb" + i, tmp));
                      }
                    }
                  }
                }
              }
            }
            in.close();
            out.close();
          }
        }
      }
      catch (
          Exception ex)
      {
        // Any other exception stops generation: it is printed, the monitor is closed and false is
        // returned. Files already written stay in place.
        ex.printStackTrace();
        System.out.println("Something wrong generating html");
        pm.close();
        return false;
      }
      // Cancelling also returns false, after the index step has stopped early.
      if (pm.isCanceled())
      {
        System.out.println("HTML Generation Cancelled!");
        pm.close();
        return false;
      }
      pm.close();
      return true;
    }

    // Reached only when the template path does not exist or is not a directory.
    System.out.println("Bad template file! Quitting");
    pm.close();
    return false;
  }

  /**
   *  Determines the Point x and y pixel poition on the current OZI map
   *  returns (-1,-1) if it fails.
   *  NB - WGS 84 datum is assumed (default value returned form OZIJava)
   *
   *@param  lat             latitude
   *@param  lon             longitude
   *@return                 a Point holding x,y pixel value
   */
  public Point getPointXY(double lat, double lon)
  {
    // load the Ozi Dll if not already loaded
    boolean initiallyLoaded = false;
    // The function remembers whether the library was already loaded, so it releases only a load
    // that it made itself.
    if (OZIJava.oziAPILoaded)
    {
      initiallyLoaded = true;
    }
    else
    {
      if (OZIJava.jloadOziApiDll() == 0)
      {
        OZIJava.oziAPILoaded = true;
      }
    }
    // determine whether the sys datum is equal to WGS 84
    // as this is required for OziGetPixelXY
    if (!datum.equalsIgnoreCase("WGS 84"))
    {
      // datums and positions - do conversion from file datum to WGS 84
      JDouble jlatDatum = new JDouble(lat),
          jlongDatum = new JDouble(lon);

      // JDouble holds values that joziConvertDatum updates in place. If the map program is not
      // found, they keep the original coordinates.
      if (OZIJava.joziFindOZI() == 0)
      {
        double ierror = 0;
        ierror = OZIJava.joziConvertDatum(datum, "WGS 84", jlatDatum, jlongDatum);

        // A result of -1 counts as a failed conversion; only a warning is printed, and the values
        // are used as they are.
        if (ierror == -1)
        {
          System.out.println("!!WARNING!! - Problem converting wpt datum to WGS84 datum - OziExplorer must be running!");
        }
      }
      else
      {
        System.out.println("Datum was not converted to WGS 84 for pixel positions - OziExplorer must be running!");
      }
      // Whether the conversion ran or not, the holders' values replace lat and lon.
      lat = jlatDatum.doubleValue();
      lon = jlongDatum.doubleValue();
    }

    // (-1,-1) is returned whenever the map program cannot be found.
    Point p = new Point(-1, -1);
    if (OZIJava.joziFindOZI() == 0)
    {
      p = OZIJava.joziGetPixelXY(lat, lon);
    }
    else
    {
      System.out.println("The point x,y position on the map was not determined - OziExplorer must be running!");
    }

    // if origionally loaded, leave loaded, other wise
    // finished with the ozi dll
    if (initiallyLoaded == false)
    {
      // The release happens only if the library was not loaded on entry, which keeps it loaded for
      // callers such as the crop loop.
      if (OZIJava.jreleaseOziApiDll() == 0)
      {
        OZIJava.oziAPILoaded = false;
      }
    }
    return p;
  }

  /**
   *  Reads in the oziWaypoints out of the inputFile
   *  Note this replaces any previously read waypoints
   *
   * @param  inputFile the waypoint file
   */
  public void readWaypointFile(File inputFile)
  {
    // The old set is replaced at the start, so on a read error the new set holds only the lines
    // read before the error. TreeSet ordering comes from OziWaypoint, and two waypoints that
    // compare equal are kept only once.
    waypoints = new TreeSet();

    /* reads in the file into the waypoints TreeSet */
    String str = null;
    try
    {
      boolean notEnd = true;
      int lineNum = 0;
      /* loop through the file and grab the waypoints */
      BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile)));
      while (notEnd)
      {
        /* count lines */
        lineNum++;
        str = "";
        if ( (str = in.readLine()) == null)
        {
          notEnd = false;
        }
        else
        {
          /* read the datum */
          if (lineNum == 2)
          {
            // If the file has fewer than two lines, the datum keeps the value from the last file
            // read.
            datum = str;
          }
          /* ignore lineNum 3 and 4 when reading a waypoint file */
          if (lineNum >= 5)
          {
            try
            {
              // A line that fails to parse is reported and skipped, and reading goes on with the
              // next line.
              waypoints.add(new OziWaypoint(str));
            }
            catch (Exception e)
            {
              System.out.println("Something wrong with waypoint in file " + inputFile.getPath());
              e.printStackTrace();
            }
          }
        }
      }
      in.close();
    }
    catch (
        Exception ex)
    {
      // A failure to open or read the file is only printed; callers get the partly filled set and
      // no exception.
      System.out.println("Something wrong with waypoint file " + inputFile.getPath());
      ex.printStackTrace();
    }
  }

  /**
   *  nothing to do really
   *
   *@param  arg0  WindowEvent
   */
  public void windowActivated(java.awt.event.WindowEvent arg0)
  {
  }

  public void windowClosed(java.awt.event.WindowEvent arg0)
  {
  }

  /**
   *  hide the window if closing
   *
   *@param  arg0  WindowEvent
   */
  public void windowClosing(java.awt.event.WindowEvent arg0)
  {
    // Closing only hides the window, so the loaded waypoints and the settings remain for the next
    // showGUI.
    this.setVisible(false);
  }

  /**
   *  nothing to do really
   *
   *@param  arg0  WindowEvent
   */
  public void windowDeactivated(java.awt.event.WindowEvent arg0)
  {
  }

  /**
   *  nothing to do really
   *
   *@param  arg0  WindowEvent
   */
  public void windowDeiconified(java.awt.event.WindowEvent arg0)
  {
  }

  /**
   *  nothing to do really
   *
   *@param  arg0  WindowEvent
   */
  public void windowIconified(java.awt.event.WindowEvent arg0)
  {
  }

  /**
   *  nothing to do really
   *
   *@param  arg0  WindowEvent
   */
  public void windowOpened(java.awt.event.WindowEvent arg0)
  {
  }

  /**
   *  launch the HTML generation
   */
  public void run()
  {
    /* file with templates in */
    File templateDir = new File(System.getProperty("user.dir") + "/htmltemplates/" + htmlTemplateSpinner.getValue());

    // set the template name in properties
    QualaVoMain.properties.setProperty("htmltemp", htmlTemplateSpinner.getValue().toString());

    /* a folder with all the bells and whistles in it */
    File outputFile = new File(QualaVoMain.properties.getProperty("htmloutputdir"));

    // The template folder comes from the spinner's value, and the output folder comes from the
    // "htmloutputdir" property.
    if (createHTMLOutput(templateDir, outputFile))
    {
      System.out.println("Success creating HTML");
      if (JOptionPane.showConfirmDialog(this,
          "Success Creating HTML - Do you want to view the output?",
          "View Output", JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
      {
        File tmp = new File(outputFile.getPath() + "/index.html");
        BrowserControl.displayURL("file://" + tmp.getPath());
      }
    }
    else
    {
      System.out.println("Failure creating HTML");
    }
  }

  /**
   *  Test
   *
   *@param  args  String[]
   */
  public static void main(String[] args)
  {
    // Builds the window without showing it and reads a fixed sample path into the waypoint set.
    PhotoWaypointGUI t = new PhotoWaypointGUI();
    t.readWaypointFile(new File("C:\\Documents and Settings\\user\\Desktop\\test.wpt"));
  }
}
