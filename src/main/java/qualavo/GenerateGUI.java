/*
 * Builds a modal "Generation Settings" dialog whose panels cover waypoints, map features,
 * OziExplorer, copied images and external commands. Each control is created against a key of
 * QualaVoMain.properties, and one key lives in watermarkProperties. The path boxes write chosen
 * paths straight into those properties, so Cancel does not undo them. showGenerateDialog clears
 * buttonNum and then blocks on the modal setVisible; actionPerformed sets buttonNum and hides the
 * dialog, and that value is returned. The dialog's size and place are stored under "genGUIloc",
 * but only when OK is pressed.
 */
package qualavo;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class GenerateGUI extends JDialog implements ActionListener{
    /**
     * Result of the last showing: 0 if closed through the window frame, 1 for OK, 2 for Cancel.
     */
    private   int buttonNum;
    private JFrame owner;
    private WindowProperties locs;
    public GenerateGUI(JFrame owner) {
        super(owner,"Generation Settings", true);
        this.owner = owner;
        try{
            // The look and feel is set before any child is built so the new components use it; if
            // that fails, the default stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }catch(Exception e){}
        locs = new WindowProperties("genGUIloc",this);
        // Saved size and place are used when they loaded; otherwise the dialog is 480x560 and
        // centred on the screen.
        if(locs.hasLoadedProperties()){
            locs.setWindowProperties();
        }else{
            this.setSize(480,560);
            this.setLocationRelativeTo(null);
        }
        // Closing only hides the dialog so it can be shown again, and buttonNum then stays 0.
        this.setDefaultCloseOperation(this.HIDE_ON_CLOSE);
        JPanel fullPanel = new JPanel();
        // The sections are stacked top to bottom in the order added below, inside a scroll pane so
        // a short window can still reach the buttons.
        fullPanel.setLayout(new BoxLayout(fullPanel,BoxLayout.Y_AXIS));
        fullPanel.add(initWaypointPanel());
        fullPanel.add(initMapFeaturePanel());
        fullPanel.add(initOziPathPanel());
        fullPanel.add(initWatermarkPanel());
        fullPanel.add(initExecutePanel());
        fullPanel.add(initButtonPanel());
        this.getContentPane().add(new JScrollPane(fullPanel));
    }
    public JPanel initWaypointPanel(){
        JPanel waypointPanel = new JPanel();
        waypointPanel.setAlignmentX(waypointPanel.LEFT_ALIGNMENT);
        waypointPanel.setLayout(new BoxLayout(waypointPanel,BoxLayout.X_AXIS));
        waypointPanel.setBorder(BorderFactory.createTitledBorder("Waypoint Generation"));
        
        //Options for waypoint
        JPanel options = new JPanel();
        options.setAlignmentY(options.TOP_ALIGNMENT);
        options.setLayout(new BoxLayout(options,BoxLayout.Y_AXIS));
        
        PropertiesCheckBox enableCheck = new PropertiesCheckBox("Enable", QualaVoMain.properties,"generate_waypoint");
        options.add(enableCheck);
        PropertiesCheckBox appendCheck = new PropertiesCheckBox("Append to existing", QualaVoMain.properties,"append_waypoint");
        options.add(appendCheck);
        
        PropertiesCheckBox loadOziCheck = new PropertiesCheckBox("Load to OziExplorer", QualaVoMain.properties,"loadwptozi");
        options.add(loadOziCheck);
        
        // Each property button sends its own command string, which actionPerformed matches to the
        // dialog it opens.
        ImageIcon pro = new ImageIcon(this.getClass().getResource("prop.gif"));
        ActiveButton propButton = new ActiveButton(pro);
        propButton.setActionCommand("wptprop");
        propButton.addActionListener(this);
        propButton.setText("WayPoint file properties");
        options.add(propButton);
        
        waypointPanel.add(options);
        
        FileTextBox wayFile = new FileTextBox(QualaVoMain.properties,"waypoint_file");
        wayFile.setAlignmentY(wayFile.TOP_ALIGNMENT);
        wayFile.getButton().setToolTipText("Select Waypoint File");
        // This filter is set on the box's own chooser, so a new name typed here is stored as
        // name.wpt by FileTextBox.
        wayFile.getChooser().setFileFilter(new ExtFileFilter("wpt","OziExplorer Waypoint Files"));
        wayFile.setBorder(BorderFactory.createTitledBorder("Waypoint File"));
        waypointPanel.add(wayFile);
        return waypointPanel;
    }
    public JPanel initMapFeaturePanel(){
        JPanel mapFeaturePanel = new JPanel();
        mapFeaturePanel.setAlignmentX(mapFeaturePanel.LEFT_ALIGNMENT);
        mapFeaturePanel.setLayout(new BoxLayout(mapFeaturePanel,BoxLayout.X_AXIS));
        mapFeaturePanel.setBorder(BorderFactory.createTitledBorder("Map Feature Generation"));
        // Options for mapfeature
        JPanel options = new JPanel();
        options.setAlignmentY(options.TOP_ALIGNMENT);
        options.setLayout(new BoxLayout(options,BoxLayout.Y_AXIS));
        
        PropertiesCheckBox enableCheck= new PropertiesCheckBox("Enable", QualaVoMain.properties,"generate_mapfeature");
        options.add(enableCheck);
        
        PropertiesCheckBox appendCheck = new PropertiesCheckBox("Append to existing", QualaVoMain.properties,"append_mapfeature");
        options.add(appendCheck);
        
        PropertiesCheckBox loadOziCheck = new PropertiesCheckBox("Load to OziExplorer", QualaVoMain.properties,"loadmfozi");
        options.add(loadOziCheck);
        
        ImageIcon pro = new ImageIcon(this.getClass().getResource("prop.gif"));
        ActiveButton propButton = new ActiveButton(pro);
        propButton.setActionCommand("mfprop");
        propButton.addActionListener(this);
        propButton.setText("MapFeature file properties");
        options.add(propButton);
        
        mapFeaturePanel.add(options);
        
        JPanel fileoptions = new JPanel();
        fileoptions.setAlignmentY(fileoptions.TOP_ALIGNMENT);
        fileoptions.setLayout(new BoxLayout(fileoptions,BoxLayout.Y_AXIS));
        
        // Input and output map boxes both use the "map" filter; the output file may not exist yet,
        // so the added extension matters most there.
        FileTextBox mapFile = new FileTextBox(QualaVoMain.properties,"input_map_file");
        mapFile.getButton().setToolTipText("Select Input Map File");
        mapFile.getChooser().setFileFilter(new ExtFileFilter("map","OziExplorer Map Files"));
        mapFile.setBorder(BorderFactory.createTitledBorder("Input Map File"));
        fileoptions.add(mapFile);
        
        FileTextBox outputFile = new FileTextBox(QualaVoMain.properties,"output_map_file");
        outputFile.getButton().setToolTipText("Select Output Map File");
        outputFile.getChooser().setFileFilter(new ExtFileFilter("map","OziExplorer Map Files"));
        outputFile.setBorder(BorderFactory.createTitledBorder("Output Map File"));
        fileoptions.add(outputFile);
        
        mapFeaturePanel.add(fileoptions);
        return mapFeaturePanel;
    }
    public JPanel initOziPathPanel(){
        JPanel oziPathPanel = new JPanel();
        oziPathPanel.setAlignmentX(oziPathPanel.LEFT_ALIGNMENT);
        oziPathPanel.setLayout(new BoxLayout(oziPathPanel,BoxLayout.X_AXIS));
        oziPathPanel.setBorder(BorderFactory.createTitledBorder("OziExplorer Interface"));
        
        JPanel options = new JPanel();
        options.setAlignmentY(options.TOP_ALIGNMENT);
        options.setLayout(new BoxLayout(options,BoxLayout.Y_AXIS));
        PropertiesCheckBox openChk = new PropertiesCheckBox("Open OziExplorer if not open", QualaVoMain.properties,"openozi");
        options.add(openChk);
        PropertiesCheckBox loadTrackChk = new PropertiesCheckBox("Load track files to OziExplorer", QualaVoMain.properties,"loadtracks");
        options.add(loadTrackChk);
        oziPathPanel.add(options);
        
        FileTextBox path = new FileTextBox(QualaVoMain.properties,"ozipath");
        path.setAlignmentY(path.TOP_ALIGNMENT);
        path.getButton().setToolTipText("Path to OziExplorer");
        // The same extension rule applies here, so a typed path to a missing program is stored
        // with ".exe" added.
        path.getChooser().setFileFilter(new ExtFileFilter("exe","Executable files"));
        path.setBorder(BorderFactory.createTitledBorder("Path to OziExplorer"));
        oziPathPanel.add(path);
        return oziPathPanel;
    }
    public JPanel initWatermarkPanel(){
        JPanel panel = new JPanel();
        panel.setAlignmentX(panel.LEFT_ALIGNMENT);
        panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
        panel.setBorder(BorderFactory.createTitledBorder("Copied Image"));
        
        //Options for watermarks
        JPanel options = new JPanel();
        options.setLayout(new BoxLayout(options,BoxLayout.Y_AXIS));
        
        PropertiesCheckBox makeWatermarks = new PropertiesCheckBox("Create Copied Image", QualaVoMain.properties,"watermark");
        options.add(makeWatermarks);
        
        // Unlike the other options in this panel, embedThumbnail is read from and written to
        // watermarkProperties.
        PropertiesCheckBox makeThumbnails = new PropertiesCheckBox("Embed Thumbnail ", QualaVoMain.watermarkProperties,"embedThumbnail");
        options.add(makeThumbnails);
        
        PropertiesCheckBox makeResized = new PropertiesCheckBox("Resize Image ", QualaVoMain.properties,"resizeImage");
        options.add(makeResized);
        
        ImageIcon pro = new ImageIcon(this.getClass().getResource("prop.gif"));
        ActiveButton propButton = new ActiveButton(pro);
        propButton.setActionCommand("wmprop");
        propButton.addActionListener(this);
        propButton.setText("Watermark properties");
        options.add(propButton);
        options.setAlignmentY(options.TOP_ALIGNMENT);
        
        panel.add(options);
        
        JPanel watermark = new JPanel();
        watermark.setAlignmentY(watermark.TOP_ALIGNMENT);
        watermark.setLayout(new BoxLayout(watermark,BoxLayout.Y_AXIS));
        
        // A DirTextBox for the output folder, with the copied-image file name entered separately
        // below it.
        DirTextBox watermarkDir = new DirTextBox(QualaVoMain.properties,"watermarkpath");
        watermarkDir.setAlignmentX(watermarkDir.LEFT_ALIGNMENT);
        watermarkDir.getButton().setToolTipText("Copied Image Directory");
        watermarkDir.setBorder(BorderFactory.createTitledBorder("Copied Image Ouput Directory"));
        PropertiesTextBox txtBox = new PropertiesTextBox(QualaVoMain.properties,"watermarkfile","FileName");
        txtBox.setBorder(BorderFactory.createTitledBorder("Copied Image File Name"));
        txtBox.setLayout(new BoxLayout(txtBox,BoxLayout.X_AXIS));
        // The width is capped at 200 so the name field does not stretch across the BoxLayout row.
        txtBox.getTextField().setMaximumSize(new Dimension(200,25));
        txtBox.setAlignmentX(txtBox.LEFT_ALIGNMENT);
        watermark.add(watermarkDir);
        watermark.add(txtBox);
        panel.add(watermark);
        
        return panel;
    }
    public JPanel initExecutePanel(){
        JPanel execPanel = new JPanel();
        execPanel.setAlignmentX(execPanel.LEFT_ALIGNMENT);
        execPanel.setLayout(new BoxLayout(execPanel,BoxLayout.X_AXIS));
        execPanel.setBorder(BorderFactory.createTitledBorder("External Execution"));
        
        JPanel optionsPanel = new JPanel();
        optionsPanel.setAlignmentY(optionsPanel.TOP_ALIGNMENT);
        optionsPanel.setLayout(new BoxLayout(optionsPanel,BoxLayout.Y_AXIS));
        PropertiesCheckBox run = new PropertiesCheckBox("Run External Execution",
            QualaVoMain.properties,"run_exec");
        optionsPanel.add(run);
        
        ImageIcon txt = new ImageIcon(this.getClass().getResource("text.png"));
        ActiveButton txtButton = new ActiveButton(txt);
        txtButton.setActionCommand("text");
        txtButton.addActionListener(this);
        txtButton.setText("Open Command File");
        optionsPanel.add(txtButton);
        
        execPanel.add(optionsPanel);
        
        JPanel fieldPanel = new JPanel();
        fieldPanel.setAlignmentY(fieldPanel.TOP_ALIGNMENT);
        fieldPanel.setLayout(new BoxLayout(fieldPanel,BoxLayout.Y_AXIS));
        
        // No ExtFileFilter is set here, so a command file name that does not exist stays in the
        // field but is never stored.
        FileTextBox execFile = new FileTextBox(QualaVoMain.properties,
            "batch_exec_path");
        execFile.getButton().setToolTipText("Text file containing commands to execute");
        execFile.setBorder(BorderFactory.createTitledBorder("Command File"));
        fieldPanel.add(execFile);
        execPanel.add(fieldPanel);
        return execPanel;
    }
    public JPanel initButtonPanel(){
        JPanel buttonPanel = new JPanel();
        buttonPanel.setAlignmentX(buttonPanel.LEFT_ALIGNMENT);
        JButton okButton = new JButton("OK");
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);
        buttonPanel.add(okButton);
        
        JButton cancelButton = new JButton("Cancel");
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        // The dialog itself is bound to showgeneratepanel, so the choice to show it again is made
        // inside it.
        PropertiesCheckBox check = new PropertiesCheckBox("Show this panel on Generation", QualaVoMain.properties,"showgeneratepanel");
        buttonPanel.add(check);
        PropertiesCheckBox loadCheck = new PropertiesCheckBox("Load waypoint browser", QualaVoMain.properties,"loadbrowser");
        buttonPanel.add(loadCheck);
        return buttonPanel;
    }
    public void actionPerformed(ActionEvent evt){
        // Only OK saves the window size and place; Cancel hides the dialog and keeps the last
        // saved ones.
        if(evt.getActionCommand()=="OK"){
            locs.storeProperties();
            buttonNum=1;
            setVisible(false);
        }
        if(evt.getActionCommand()=="cancel"){
            buttonNum=2;
            setVisible(false);
        }
        if(evt.getActionCommand()=="wptprop"){
            // Each property dialog is given the owner frame, not this dialog, as its parent.
            QualaVoMain.showWaypointProperties(owner,true);
        }
        if(evt.getActionCommand()=="mfprop"){
            QualaVoMain.showMapFeatureProperties(owner,true);
        }
        if(evt.getActionCommand()=="wmprop"){
            QualaVoMain.showWatermarkProperties(owner,true);
        }
        if(evt.getActionCommand()=="text"){
            // The command file path is read from properties when clicked, so it follows the latest
            // pick in the Command File box.
            BrowserControl.displayURL(QualaVoMain.properties.getProperty("batch_exec_path"));
        }
    }
    /**
     * Because the dialog is modal, setVisible(true) returns only after OK, Cancel or a close hides
     * it. buttonNum is cleared first so a close through the window frame gives 0 and not the
     * result of a previous showing.
     */
    public int showGenerateDialog(){
        buttonNum=0;
        this.setVisible(true);
        return buttonNum;
    }
}
