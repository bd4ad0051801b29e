/*
 * Builds the application's main window: three file lists (track, image and other files) that
 * display lists owned by the tool object, an output area that receives System.out and System.err,
 * a toolbar, menus and popups, all of which send command strings to actionPerformed. Generation
 * runs on its own thread through run(), which may show the settings dialog and check the settings,
 * disables the controls, calls tool.generate, then hands the results to OZIJava and re-enables the
 * controls. QualaVoMain.properties is shared state: it supplies chooser start directories and
 * generation options, and add commands write the last used directories back. The constructor must
 * build the panels, which create the three FileLists, before initPopups and initDDsupport attach
 * listeners to those lists.
 */
package qualavo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import qualavo.nat.OZIJava;

/**
 * Main GUI for QualaVo.
 */


public class QualaVoGUI extends JFrame implements ActionListener, WindowListener, Runnable, KeyListener
{
	/**
	 * One chooser per file list, created in that list's panel builder and kept so each add command
	 * reopens the same chooser.
	 */
	private JFileChooser imageChooser, trackChooser, otherChooser;
	private JTextArea textArea;
	private JPanel textPanel;
	private JPanel topPane;
	/**
	 * Each FileList is built over a list obtained from tool; after any change to the tool's files,
	 * the matching updateListData call is what refreshes the view.
	 */
	private FileList imageFileList, trackFileList, otherFileList;

	/**
	 * Created on the first internal preview, then reused; it is set to hide rather than dispose on
	 * close so it can be shown again.
	 */
	private ImagePreviewFrame imageFrame;

	private QualaVoTool tool;
	private WindowProperties locs;
	private GenerateGUI genGUI;
	private PhotoWaypointGUI waypointBrowser;
		
	/**
	 * Holds the thread started by the most recent generate(); the cancel command interrupts this
	 * thread.
	 */
	private Thread generateThread;
	private boolean cancelled;

	/**
	 * pause and cancel are enabled only while generation runs; while paused, generate serves as
	 * the resume button.
	 */
	private JButton generate, cancel, time, pw, pause;
	/**
	 * Controls collected by the toolbar and panel builders; run() disables every entry for the
	 * length of a generation and enables them again afterwards. pause and cancel are kept out of
	 * this list because they follow the opposite pattern.
	 */
	private ArrayList buttons;

	private TimeDeltaGUI tdGUI;
	
	/**
	 * Reassigned by each constructor call and used for this frame's icon and the preview frame's
	 * icon.
	 */
	public static ImageIcon icon;

	public QualaVoGUI(QualaVoTool tool)
	{
		super("QualaVoTool");
		this.tool = tool;
				
		// If the system look and feel cannot be set, the exception is ignored and Swing's default
		// look stays.
		try 
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} 
		catch (Exception ex) 
		{
		};
		
		icon = new ImageIcon(getClass().getResource("qualavo.gif"));
		setIconImage(icon.getImage());
		
		// Restores the saved window bounds when a previous run stored them; otherwise the window
		// opens at 640 by 480, centred on screen.
		locs = new WindowProperties("mainGUIloc", this);
		
		if(locs.hasLoadedProperties())
			locs.setWindowProperties();
		else
		{		
			setSize(640, 480);
			setLocationRelativeTo(null);
		}		
		
		// Must exist before initToolBar and the panel builders run, since each of them adds its
		// buttons to this list.
		buttons = new ArrayList();
		initMenus();

		textArea = new JTextArea();
		textArea.setEditable(false);		
		JScrollPane textScroll = new JScrollPane(textArea);		
		textScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);		
		textPanel = new JPanel();
		textPanel.setBorder(new TitledBorder("Output"));
		textPanel.add(textScroll);
		textPanel.setLayout(new GridLayout(1,1));
		
		// Once both streams are redirected, every print, including the stack traces printed by the
		// handlers below and the messages printed during generation, appears in the output area.
		TextAreaOutputStream taos = new TextAreaOutputStream(textArea);
		
		System.setOut(taos);
		System.setErr(taos);
		
		topPane = new JPanel();		
		topPane.setLayout(new GridLayout(1,3));
		
		// Builds the three panels in the order track, image, other; this also creates the three
		// FileLists and choosers that later steps use.
		topPane.add(initTrackFilePanel());
		topPane.add(initImageFilePanel());
		topPane.add(initOtherFilePanel());		

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);		
		
		splitPane.add(topPane);
		// The scroll pane was first placed in textPanel, but a Swing component can have only one
		// parent, so this call moves it into the lower half of the split pane.
		splitPane.add(textScroll);
		
		// Left alignment matches the toolbar's alignment of 0, so BoxLayout lines the two children
		// up along the same edge.
		splitPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		JPanel mainPane = new JPanel();
		mainPane.setLayout(new BoxLayout(mainPane, BoxLayout.Y_AXIS));
		setContentPane(mainPane);		
		getContentPane().add(initToolBar());		
		getContentPane().add(splitPane);

		// Both calls attach to the FileLists, so they must come after the panel builders have
		// created them.
		initPopups();
		initDDsupport();	
		
		// Registers the window events handled below; closing the window saves properties and
		// exits.
		this.addWindowListener(this);
	}
	
	/**
	 * Initialise the toolbar options
	 */
	public JToolBar initToolBar()
	{
		// Adds generate, time and pw to the buttons list so run() disables them during generation;
		// pause and cancel start disabled and are switched by run() and the generate and pause
		// commands.
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		
		ImageIcon goIcon = new ImageIcon(getClass().getResource("go.gif"));
		ImageIcon cancelIcon = new ImageIcon(getClass().getResource("cancel.gif"));
		ImageIcon timeIcon = new ImageIcon(getClass().getResource("time.gif"));
		ImageIcon pwIcon = new ImageIcon(getClass().getResource("pw.gif"));
		ImageIcon pauseIcon = new ImageIcon(getClass().getResource("pause.gif"));
		
		generate = new JButton(goIcon);
		generate.setActionCommand("generate");
		generate.setToolTipText("Generate Output");
		generate.addActionListener(this);		
		buttons.add(generate);
		toolBar.add(generate);
		
		pause = new JButton(pauseIcon);
		pause.setActionCommand("pause");
		pause.addActionListener(this);
		pause.setToolTipText("Pause Generation");
		toolBar.add(pause);
		pause.setEnabled(false);
		
		cancel = new JButton(cancelIcon);
		cancel.setActionCommand("cancel");
		cancel.addActionListener(this);
		cancel.setToolTipText("Cancel Generation");
		toolBar.add(cancel);
		cancel.setEnabled(false);
		
		toolBar.addSeparator();
		
		time = new JButton(timeIcon);
		time.setActionCommand("tdm");
		time.setToolTipText("Time Delta Manager");
		time.addActionListener(this);
		toolBar.add(time);
		buttons.add(time);
		
		pw = new JButton(pwIcon);
		pw.setActionCommand("waypointbrowser");
		pw.setToolTipText("Photo Waypoint Browser");
		pw.addActionListener(this);
		toolBar.add(pw);		
		buttons.add(pw);
		
		// An X alignment of 0 lines the toolbar up with the split pane inside the vertical
		// BoxLayout.
		toolBar.setAlignmentX(0.0f);
	
		return toolBar;	
	}
	
	/**
	 * Initialise the image file panel
	 */
	public JPanel initImageFilePanel()
	{
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder("JPEG Image Files"));
		panel.setLayout(new BorderLayout());
		
		JToolBar toolBar = new JToolBar();
		toolBar.setBorderPainted(true);		
		toolBar.setFloatable(false);		
		toolBar.setLayout(new BoxLayout(toolBar, BoxLayout.X_AXIS));
		
		ImageIcon fileIcon = new ImageIcon(getClass().getResource("folder.gif"));
		ImageIcon delIcon = new ImageIcon(getClass().getResource("del.gif"));
		ImageIcon clearIcon = new ImageIcon(getClass().getResource("delall.gif"));
		ImageIcon previewIcon = new ImageIcon(getClass().getResource("image.gif"));
		
		JButton addButton = new JButton(fileIcon);
		addButton.setToolTipText("Add Image Files");
		addButton.setActionCommand("addfile");
		addButton.addActionListener(this);		
		toolBar.add(addButton);

		JButton clearSelButton = new JButton(delIcon);
		clearSelButton.setToolTipText("Remove Selected Image Files");
		clearSelButton.setActionCommand("clearselfile");
		clearSelButton.addActionListener(this);		
		toolBar.add(clearSelButton);
		
		JButton clearAllButton = new JButton(clearIcon);
		clearAllButton.setToolTipText("Remove All Image Files");
		clearAllButton.setActionCommand("clearfile");
		clearAllButton.addActionListener(this);		
		toolBar.add(clearAllButton);
		
		JButton previewButton = new JButton(previewIcon);
		previewButton.setToolTipText("Preview Selected Image");
		previewButton.setActionCommand("preview");
		previewButton.addActionListener(this);		
		toolBar.add(previewButton);
		
		buttons.add(addButton);
		buttons.add(clearSelButton);
		buttons.add(clearAllButton);
		buttons.add(previewButton);
		
		// This key listener lets keyPressed remove the selected images when Delete is pressed in
		// this list.
		imageFileList = new FileList(tool.getImageFiles(), this);
		imageFileList.addKeyListener(this);
						
		JScrollPane listScroll = new JScrollPane(imageFileList);
		
		panel.add(toolBar, BorderLayout.NORTH);
		panel.add(listScroll, BorderLayout.CENTER);
		
		// The chooser starts in the stored "imagedir" folder when that path names an existing
		// directory; otherwise it starts in JFileChooser's default directory.
		String imageDir = QualaVoMain.properties.getProperty("imagedir");
		
		if(imageDir != "null")
		{
			File imageDirFile = new File(imageDir);
		
			if(imageDirFile.exists() && imageDirFile.isDirectory())
				imageChooser = new JFileChooser(imageDirFile);
			else
				imageChooser = new JFileChooser();
		}
		else
			imageChooser = new JFileChooser();
		
		// Several files can be picked at once and folders can be chosen too; whatever is selected
		// is passed to tool.addImageFile as it is.
		imageChooser.setMultiSelectionEnabled(true);
		imageChooser.setApproveButtonText("Add");
		imageChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		return panel;
	}

	/**
	 * Builds the "Other Files" panel the same way as the image panel, but with no preview button;
	 * its buttons send the *other commands and its chooser starts in the stored "otherdir" folder.
	 */
	public JPanel initOtherFilePanel()
	{
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder("Other Files"));
		panel.setLayout(new BorderLayout());
		
		JToolBar toolBar = new JToolBar();
		toolBar.setBorderPainted(true);		
		toolBar.setFloatable(false);		
		toolBar.setLayout(new BoxLayout(toolBar, BoxLayout.X_AXIS));
		
		ImageIcon fileIcon = new ImageIcon(getClass().getResource("folder.gif"));
		ImageIcon delIcon = new ImageIcon(getClass().getResource("del.gif"));
		ImageIcon clearIcon = new ImageIcon(getClass().getResource("delall.gif"));
		
		
		JButton addButton = new JButton(fileIcon);
		addButton.setToolTipText("Add Other Files");
		addButton.setActionCommand("addfileother");
		addButton.addActionListener(this);		
		toolBar.add(addButton);

		JButton clearSelButton = new JButton(delIcon);
		clearSelButton.setToolTipText("Remove Selected Files");
		clearSelButton.setActionCommand("clearselfileother");
		clearSelButton.addActionListener(this);		
		toolBar.add(clearSelButton);
		
		JButton clearAllButton = new JButton(clearIcon);
		clearAllButton.setToolTipText("Remove All Files");
		clearAllButton.setActionCommand("clearfileother");
		clearAllButton.addActionListener(this);		
		toolBar.add(clearAllButton);		
		
		buttons.add(addButton);
		buttons.add(clearSelButton);
		buttons.add(clearAllButton);
		
		// Shows the tool's other-file list, and Delete in it is handled by keyPressed.
		otherFileList = new FileList(tool.getOtherFiles(), this);
		otherFileList.addKeyListener(this);
						
		JScrollPane listScroll = new JScrollPane(otherFileList);
		
		panel.add(toolBar, BorderLayout.NORTH);
		panel.add(listScroll, BorderLayout.CENTER);
		
		// Falls back to the default chooser directory unless "otherdir" names an existing
		// directory.
		String otherDir = QualaVoMain.properties.getProperty("otherdir");
		
		if(otherDir != "null")
		{
			File otherDirFile = new File(otherDir);
		
			if(otherDirFile.exists() && otherDirFile.isDirectory())
				otherChooser = new JFileChooser(otherDirFile);
			else
				otherChooser = new JFileChooser();
		}
		else
			otherChooser = new JFileChooser();
		
		otherChooser.setMultiSelectionEnabled(true);
		otherChooser.setApproveButtonText("Add");
		otherChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		return panel;
	}
	
	/**
	 * Initialise the track file panel
	 */
	public JPanel initTrackFilePanel()
	{
		// Builds the track panel: add, remove selected, remove all, and a button that fetches the
		// active track through OZIJava.
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder("Track Files"));
		panel.setLayout(new BorderLayout());
		
		JToolBar toolBar = new JToolBar();
		toolBar.setBorderPainted(true);
		toolBar.setFloatable(false);		
		toolBar.setLayout(new BoxLayout(toolBar, BoxLayout.X_AXIS));
		
		ImageIcon folderIcon = new ImageIcon(getClass().getResource("folder.gif"));
		ImageIcon delIcon = new ImageIcon(getClass().getResource("del.gif"));
		ImageIcon delallIcon = new ImageIcon(getClass().getResource("delall.gif"));
		ImageIcon trackIcon = new ImageIcon(getClass().getResource("track.gif"));
		
		JButton addButton = new JButton(folderIcon);
		addButton.setToolTipText("Add Track Files");
		addButton.setActionCommand("addtrackfile");
		addButton.addActionListener(this);
		toolBar.add(addButton);

		JButton clearSelButton = new JButton(delIcon);
		clearSelButton.setToolTipText("Remove Selected Track Files");
		clearSelButton.setActionCommand("clearseltrackfile");
		clearSelButton.addActionListener(this);
		toolBar.add(clearSelButton);
		
		JButton clearAllButton = new JButton(delallIcon);
		clearAllButton.setToolTipText("Remove All Track Files");
		clearAllButton.setActionCommand("cleartrackfile");
		clearAllButton.addActionListener(this);
		toolBar.add(clearAllButton);
		
		JButton oziTrackButton = new JButton(trackIcon);
		oziTrackButton.setToolTipText("Get active track file from OziExplorer");
		oziTrackButton.setActionCommand("getozitrack");
		oziTrackButton.addActionListener(this);
		toolBar.add(oziTrackButton);
		
		buttons.add(addButton);
		buttons.add(clearSelButton);
		buttons.add(clearAllButton);
		buttons.add(oziTrackButton);		
		
		// Shows the tool's track list; the key listener added below lets Delete remove the
		// selection.
		trackFileList = new FileList(tool.getTrackFiles(), this);
								
		JScrollPane listScroll = new JScrollPane(trackFileList);
		
		panel.add(toolBar, BorderLayout.NORTH);
		panel.add(listScroll, BorderLayout.CENTER);
		trackFileList.addKeyListener(this);
		
		// The chooser starts in the stored "trackdir" folder only when that path is an existing
		// directory.
		String trackDir = QualaVoMain.properties.getProperty("trackdir");
		
		if(trackDir != "null")
		{
			File trackDirFile = new File(trackDir);
		
			if(trackDirFile.exists() && trackDirFile.isDirectory())
				trackChooser = new JFileChooser(trackDirFile);
			else
				trackChooser = new JFileChooser();
		}
		else
			trackChooser = new JFileChooser();
		
		trackChooser.setMultiSelectionEnabled(true);
		trackChooser.setApproveButtonText("Add");
		trackChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		return panel;
	}
	
	/**
	 * Initialize the menus
	 */
	public void initMenus() 
	{
		// The menu bar, and each menu on it, uses this fixed background colour.
		Color menuBarColor = new Color(236, 233, 216);
		JMenuItem curItem;
		
		JMenuBar menuBar = new JMenuBar();
		menuBar.setBackground(menuBarColor);
		setJMenuBar(menuBar);
		
		JMenu fileMenu = new JMenu("File");
		fileMenu.setBackground(menuBarColor);
		fileMenu.setMnemonic(KeyEvent.VK_F);
		menuBar.add(fileMenu);
		
		// Every menu item sends its action command string to actionPerformed; several commands,
		// such as "tdm" and "waypointbrowser", are shared with toolbar buttons, so both controls
		// run the same branch.
		curItem = new JMenuItem("Load Configuration", KeyEvent.VK_L);
		curItem.addActionListener(this);
		curItem.setActionCommand("loadconfig");
		fileMenu.add(curItem);
		
		curItem = new JMenuItem("Save Configuration", KeyEvent.VK_S);
		curItem.addActionListener(this);
		curItem.setActionCommand("saveconfig");
		fileMenu.add(curItem);
		
		curItem = new JMenuItem("Export Configuration", KeyEvent.VK_E);
		curItem.addActionListener(this);
		curItem.setActionCommand("exportconfig");
		fileMenu.add(curItem);
		
		fileMenu.addSeparator();
				
		curItem = new JMenuItem("Generation Settings", KeyEvent.VK_G);
		curItem.addActionListener(this);
		curItem.setActionCommand("genset");
		fileMenu.add(curItem);

		curItem = new JMenuItem("Custom Strings", KeyEvent.VK_C);
		curItem.addActionListener(this);
		curItem.setActionCommand("custstring");
		fileMenu.add(curItem);
		
		fileMenu.addSeparator();
		
		curItem = new JMenuItem("Waypoint File Properties", KeyEvent.VK_W);
		curItem.addActionListener(this);
		curItem.setActionCommand("properties");
		fileMenu.add(curItem);
		
		curItem = new JMenuItem("Map Feature File Properties", KeyEvent.VK_M);
		curItem.addActionListener(this);
		curItem.setActionCommand("mfprop");
		fileMenu.add(curItem);

		curItem = new JMenuItem("Watermark Properties", KeyEvent.VK_A);
		curItem.addActionListener(this);
		curItem.setActionCommand("wmprop");
		fileMenu.add(curItem);
		
		curItem = new JMenuItem("General Properties", KeyEvent.VK_G);
		curItem.addActionListener(this);
		curItem.setActionCommand("prop");
		fileMenu.add(curItem);
		
		curItem = new JMenuItem("Exit", KeyEvent.VK_X);
		curItem.addActionListener(this);
		curItem.setActionCommand("exit");
		fileMenu.add(curItem);
		
		JMenu toolsMenu = new JMenu("Tools");
		toolsMenu.setMnemonic(KeyEvent.VK_T);
		toolsMenu.setBackground(menuBarColor);
		menuBar.add(toolsMenu);
		
		// The Tools and Output menus begin with a separator, added before their first item.
		toolsMenu.addSeparator();
		
		curItem = new JMenuItem("Time Delta Manager", KeyEvent.VK_D);
		curItem.addActionListener(this);
		curItem.setActionCommand("tdm");
		toolsMenu.add(curItem);
		
		curItem = new JMenuItem("Photo Waypoint Browser", KeyEvent.VK_D);
		curItem.addActionListener(this);
		curItem.setActionCommand("waypointbrowser");
		toolsMenu.add(curItem);
		
		JMenu outputMenu = new JMenu("Output");
		outputMenu.setMnemonic(KeyEvent.VK_O);
		outputMenu.setBackground(menuBarColor);
		menuBar.add(outputMenu);
		
		outputMenu.addSeparator();
		
		// "Clear" empties the output area only; nothing is removed from the file lists.
		curItem = new JMenuItem("Clear", KeyEvent.VK_L);
		curItem.addActionListener(this);
		curItem.setActionCommand("clear");
		outputMenu.add(curItem);
		
		curItem = new JMenuItem("Copy Output To Clipboard", KeyEvent.VK_C);
		curItem.addActionListener(this);
		curItem.setActionCommand("copy");
		outputMenu.add(curItem);
		
		curItem = new JMenuItem("Save Output To File", KeyEvent.VK_S);
		curItem.addActionListener(this);
		curItem.setActionCommand("save");
		outputMenu.add(curItem);
		
		JMenu helpMenu = new JMenu("Help");
		helpMenu.setBackground(menuBarColor);
		helpMenu.setMnemonic(KeyEvent.VK_H);
		menuBar.add(helpMenu);
		
		curItem = new JMenuItem("About", KeyEvent.VK_A);
		curItem.addActionListener(this);
		curItem.setActionCommand("about");
		helpMenu.add(curItem);

		curItem = new JMenuItem("Index", KeyEvent.VK_I);
		curItem.addActionListener(this);
		curItem.setActionCommand("index");
		helpMenu.add(curItem);

		curItem = new JMenuItem("Website", KeyEvent.VK_W);
		curItem.addActionListener(this);
		curItem.setActionCommand("web");
		helpMenu.add(curItem);

		// Opens the registration dialog through the "register" command.
		curItem = new JMenuItem("Registration Code", KeyEvent.VK_R);
		curItem.addActionListener(this);
		curItem.setActionCommand("register");
		helpMenu.add(curItem);
		
	}
	
	/**
	 * Initialise the popup menus for the FileLists
	 */
	public void initPopups()
	{		
		// Each popup repeats its panel's toolbar commands and adds a paste command that reads
		// files from the system clipboard; a PopupListener attaches each popup to its list.
		JMenuItem item;
	
		JPopupMenu otherPopup = new JPopupMenu();
		item = new JMenuItem("Add Other Files", KeyEvent.VK_A);
		item.addActionListener(this);
		item.setActionCommand("addfileother");
		otherPopup.add(item);
		
		item = new JMenuItem("Clear Selected", KeyEvent.VK_C);
		item.addActionListener(this);
		item.setActionCommand("clearselfileother");
		otherPopup.add(item);
		
		item = new JMenuItem("Clear All", KeyEvent.VK_A);
		item.addActionListener(this);
		item.setActionCommand("clearfileother");
		otherPopup.add(item);
		
		otherPopup.add(new JSeparator());
		
		item = new JMenuItem("Paste Other Files", KeyEvent.VK_V);
		item.addActionListener(this);
		item.setActionCommand("otherPaste");
		otherPopup.add(item);		
		// The other-files popup is attached to otherFileList, so it exists only after
		// initOtherFilePanel has run.
		otherFileList.addMouseListener(new PopupListener(otherPopup));
		
		JPopupMenu imagePopup = new JPopupMenu();
		item = new JMenuItem("Add Image Files", KeyEvent.VK_A);
		item.addActionListener(this);
		item.setActionCommand("addfile");
		imagePopup.add(item);
		
		item = new JMenuItem("Clear Selected", KeyEvent.VK_C);
		item.addActionListener(this);
		item.setActionCommand("clearselfile");
		imagePopup.add(item);
		
		item = new JMenuItem("Clear All", KeyEvent.VK_A);
		item.addActionListener(this);
		item.setActionCommand("clearfile");
		imagePopup.add(item);

		item = new JMenuItem("Preview", KeyEvent.VK_P);
		item.addActionListener(this);
		item.setActionCommand("preview");
		imagePopup.add(item);
		
		imagePopup.add(new JSeparator());
		
		item = new JMenuItem("Paste Image Files", KeyEvent.VK_V);
		item.addActionListener(this);
		item.setActionCommand("imagePaste");
		imagePopup.add(item);		
		imageFileList.addMouseListener(new PopupListener(imagePopup));
		
		JPopupMenu trackPopup = new JPopupMenu();
		item = new JMenuItem("Add Track Files", KeyEvent.VK_A);
		item.addActionListener(this);
		item.setActionCommand("addtrackfile");
		trackPopup.add(item);
		
		item = new JMenuItem("Clear Selected", KeyEvent.VK_C);
		item.addActionListener(this);
		item.setActionCommand("clearseltrackfile");
		trackPopup.add(item);
		
		item = new JMenuItem("Clear All", KeyEvent.VK_A);
		item.addActionListener(this);
		item.setActionCommand("cleartrackfile");
		trackPopup.add(item);
		
		// Sends the same "getozitrack" command as the track panel's toolbar button.
		item = new JMenuItem("Get OziExplorer Track", KeyEvent.VK_A);
		item.addActionListener(this);
		item.setActionCommand("getozitrack");
		trackPopup.add(item);
		
		trackPopup.add(new JSeparator());
		
		item = new JMenuItem("Paste Track Files", KeyEvent.VK_V);
		item.addActionListener(this);
		item.setActionCommand("trackPaste");
		trackPopup.add(item);		
		trackFileList.addMouseListener(new PopupListener(trackPopup));
		
	}
	
	/**
	 * Initialise the Drag and Drop Support
	 */
	public void initDDsupport()
	{				
		// Each handler gets its list, the tool and the name of the tool method to call for each
		// dropped file; creating the DropTarget over the list component is what turns on dropping
		// there.
		FileTransferHandler imageHandler = new FileTransferHandler(imageFileList, tool, "addImageFile");
		new DropTarget(imageFileList, imageHandler);
		imageFileList.setToolTipText("Drag and Drop JPEG image files");
		
		FileTransferHandler otherHandler = new FileTransferHandler(otherFileList, tool, "addOtherFile");
		new DropTarget(otherFileList, otherHandler);
		otherFileList.setToolTipText("Drag and Drop other files");
		
		FileTransferHandler trackHandler = new FileTransferHandler(trackFileList, tool, "addTrackFile");
		new DropTarget(trackFileList, trackHandler);
		trackFileList.setToolTipText("Drag and Drop OziExplorer track files");	
	}
	
	/**
	 * Checks the command against every known string in turn with no early return, so one event can
	 * run more than one branch; "cancel" appears in two branches and runs both.
	 */
	public void actionPerformed(ActionEvent e) 
	{
		if(e.getActionCommand() == "exit")
                {
                    // Saves the window bounds before storePropertiesAndExit so they are written
                    // with the other properties.
                    locs.storeProperties();
                    QualaVoMain.storePropertiesAndExit(0);
                }
                
                if(e.getActionCommand() == "getozitrack")
		{
			// The active track is saved to a fixed file under the working directory's temp folder,
			// and that file is then added like any other track file.
			File tempPath = new File(System.getProperty("user.dir") + "/temp/ozitemptrack.plt");
			
			OZIJava.jloadOziApiDll();
			
			// A zero return from joziFindOZI is taken to mean the program was found; any other
			// value shows the message instead. The DLL is released on both paths.
			if(OZIJava.joziFindOZI() == 0)
			{
				OZIJava.joziSaveTrackFile(1, tempPath.getPath());
			
				tool.addTrackFile(tempPath);
				trackFileList.updateListData();
			}
			else
				JOptionPane.showMessageDialog(this, "OziExplorer must be running for this to work");
			
			OZIJava.jreleaseOziApiDll();
		}
		
		if(e.getActionCommand() == "tdm")
		{
			// Created on first use and reused afterwards; setTdGUI can replace it.
			if(tdGUI == null)
				tdGUI = new TimeDeltaGUI(this);
			
			tdGUI.showTimeDeltaDialog();
		}
		
		if(e.getActionCommand() == "waypointbrowser")
		{
			showWaypointBrowser();
		}
		
		if(e.getActionCommand() == "imagePaste")
		{
			// Reads the system clipboard and adds every File from each flavor that is a Java file
			// list; any failure is printed to the output area, and the list is refreshed either
			// way.
			try
			{
				Toolkit toolkit = Toolkit.getDefaultToolkit();
				Clipboard clipboard = toolkit.getSystemClipboard();
				Transferable contents = clipboard.getContents(null);
				
				DataFlavor[] dataFlavors = contents.getTransferDataFlavors();
								
				for(int i = 0; i < dataFlavors.length; i++)
				{
					if(dataFlavors[i].isFlavorJavaFileListType())
					{
						List fileList = (List)contents.getTransferData(DataFlavor.javaFileListFlavor);
						
						for(int j = 0; j < fileList.size(); j++)
						{
							File curFile = (File)fileList.get(j);							
							tool.addImageFile(curFile);
						}						
					}
				}
				
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			imageFileList.updateListData();
		}
		
		// Same clipboard handling as the image paste, but each file goes to the tool's track list.
		if(e.getActionCommand() == "trackPaste")
		{
			try
			{
				Toolkit toolkit = Toolkit.getDefaultToolkit();
				Clipboard clipboard = toolkit.getSystemClipboard();
				Transferable contents = clipboard.getContents(null);
				
				DataFlavor[] dataFlavors = contents.getTransferDataFlavors();
								
				for(int i = 0; i < dataFlavors.length; i++)
				{
					if(dataFlavors[i].isFlavorJavaFileListType())
					{
						List fileList = (List)contents.getTransferData(DataFlavor.javaFileListFlavor);
						
						for(int j = 0; j < fileList.size(); j++)
						{
							File curFile = (File)fileList.get(j);
							tool.addTrackFile(curFile);
						}						
					}
				}				
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			trackFileList.updateListData();
		}
		
		if(e.getActionCommand() == "otherPaste")
		{
			try
			{
				// Asks for the file-list flavor directly; if the clipboard holds something else,
				// getTransferData throws, the stack trace is printed and no file is added.
				Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
				List fileList = (List)contents.getTransferData(DataFlavor.javaFileListFlavor);
				
				for(int j = 0; j < fileList.size(); j++)
					tool.addOtherFile((File)fileList.get(j));
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			otherFileList.updateListData();
		}
				
		if(e.getActionCommand() == "about")
		{
			// The About screen shows the splash image found in the working directory's inihelp
			// folder.
			new SplashPanel(new File(System.getProperty("user.dir") + "/inihelp/splash.jpg"), false);
		}
		
		if(e.getActionCommand() == "index")
		{
			// Local help opens from the inihelp folder under the working directory.
			String indexFile = System.getProperty("user.dir") + "/inihelp/help.html";
			
			BrowserControl.displayURL(indexFile);
		}
		
		if(e.getActionCommand() == "web")
		{
			// Opens the project website through BrowserControl.
			BrowserControl.displayURL("http://oziphototool.example");
		}
		
		if(e.getActionCommand() == "addfile")
		{
			// Before each open, the chooser is moved to the stored "imagedir" when it is an
			// existing directory; otherwise setCurrentDirectory(null) sends it to the user's
			// default directory.
			String imageDir = QualaVoMain.properties.getProperty("imagedir");
			
			if(imageDir != "null")		
			{
				File imageDirFile = new File(imageDir);
				
				if(imageDirFile.exists() && imageDirFile.isDirectory())
					imageChooser.setCurrentDirectory(imageDirFile);
				else
					imageChooser.setCurrentDirectory(null);
			}
			
			int returnVal = imageChooser.showOpenDialog(this);
			
			if(returnVal == JFileChooser.APPROVE_OPTION)
			{
				File[] files = imageChooser.getSelectedFiles();
			
				for(int i = 0; i < files.length; i++)
				{
					tool.addImageFile(files[i]);
				}
				
				// Saves the folder the user ended up in, so the next add starts there; a cancelled
				// dialog leaves the property unchanged.
				QualaVoMain.properties.setProperty("imagedir", imageChooser.getCurrentDirectory().getPath());
			}
			
			// Runs whether or not the dialog was approved.
			imageFileList.updateListData();
		}
		
		if(e.getActionCommand() == "addfileother")
		{
			String otherDir = QualaVoMain.properties.getProperty("otherdir");
			
			if(otherDir != "null")		
			{
				File otherDirFile = new File(otherDir);
				
				if(otherDirFile.exists() && otherDirFile.isDirectory())
					otherChooser.setCurrentDirectory(otherDirFile);
				else
					otherChooser.setCurrentDirectory(null);
			}
			
			int returnVal = otherChooser.showOpenDialog(this);
			
			if(returnVal == JFileChooser.APPROVE_OPTION)
			{
				File[] files = otherChooser.getSelectedFiles();
			
				for(int i = 0; i < files.length; i++)
				{				
					tool.addOtherFile(files[i]);
				}
				
				QualaVoMain.properties.setProperty("otherdir", otherChooser.getCurrentDirectory().getPath());	
			}
			
			otherFileList.updateListData();
		}
		
		// Removes every image from the tool and then refreshes the view.
		if(e.getActionCommand() == "clearfile")
		{
			tool.clearImageFiles();
			imageFileList.updateListData();
		}
		
		if(e.getActionCommand() == "clearfileother")
		{
			tool.clearOtherFiles();
			otherFileList.updateListData();
		}
		
		if(e.getActionCommand() == "clearselfile")
		{
			// Removes only the highlighted entries; each selected Object is cast to File before it
			// is passed to the tool.
			Object[] files = imageFileList.getSelectedFiles();
			
			for(int i = 0; i < files.length; i++)
			{
				File rFile = (File)files[i];
				tool.removeImageFile(rFile);
			}
			
			imageFileList.updateListData();
		}
		
		if(e.getActionCommand() == "clearselfileother")
		{
			Object[] files = otherFileList.getSelectedFiles();
			
			for(int i = 0; i < files.length; i++)
			{
				File rFile = (File)files[i];
				tool.removeOtherFile(rFile);
			}
			
			otherFileList.updateListData();
		}
		
		if(e.getActionCommand() == "clearseltrackfile")
		{
			Object[] files = trackFileList.getSelectedFiles();
			
			for(int i = 0; i < files.length; i++)
			{
				File rFile = (File)files[i];
				tool.removeTrackFile(rFile);
			}
			
			trackFileList.updateListData();
		}
		
		// Works like the image add, using "trackdir" and tool.addTrackFile.
		if(e.getActionCommand() == "addtrackfile")
		{
			String trackDir = QualaVoMain.properties.getProperty("trackdir");
			
			if(trackDir != "null")		
			{
				File trackDirFile = new File (trackDir);
				
				if(trackDirFile.exists() && trackDirFile.isDirectory())
					trackChooser.setCurrentDirectory(trackDirFile);
				else
					trackChooser.setCurrentDirectory(null);
			}
			
			int returnVal = trackChooser.showOpenDialog(this);
			
			if(returnVal == JFileChooser.APPROVE_OPTION)
			{
				File[] files = trackChooser.getSelectedFiles();
			
				for(int i = 0; i < files.length; i++)
				{
					tool.addTrackFile(files[i]);
				}
				
				QualaVoMain.properties.setProperty("trackdir", trackChooser.getCurrentDirectory().getPath());
			}
			
			trackFileList.updateListData();
		}
		
		if(e.getActionCommand() == "generate")
		{
			// While paused, this button resumes: it clears the pause flag, disables itself and
			// re-enables pause; otherwise it starts a new generation thread.
			if(tool.isPaused())
			{
				tool.setPaused(false);
				generate.setEnabled(false);
				pause.setEnabled(true);
			}
			else
				generate();
		}
		
		if(e.getActionCommand() == "cancel")
		{
			// When cancelling a paused run, the pause is cleared and the handler waits 200 ms
			// before interrupting the generation thread.
			if(tool.isPaused())
			{
				tool.setPaused(false);
				
				try 
		            {
		                Thread.sleep(200);
		            } 
		            catch (InterruptedException ex) 
		            {
		                ex.printStackTrace();
		            }
				
				generateThread.interrupt();
			}
			else if(generateThread != null)
			{
				generateThread.interrupt();
			}
		}
		
		if(e.getActionCommand() == "pause")
		{
			// Sets the pause flag on the tool and re-enables generate so it can act as resume.
			tool.setPaused(true);
			generate.setEnabled(true);
			pause.setEnabled(false);
		}
		
		// A "cancel" event also reaches this branch after the one above, so the interrupt is
		// requested a second time.
		if(e.getActionCommand() == "cancel")
		{
			if(generateThread != null)
				generateThread.interrupt();
		}
		
		if(e.getActionCommand() == "genset")
		{
			// Created on first use; run() also creates it on demand and reuses the same instance.
			if(genGUI == null)
				genGUI = new GenerateGUI(this);
			
			genGUI.showGenerateDialog();
		}
		
		if(e.getActionCommand() == "cleartrackfile")
		{
			tool.clearTrackFiles();
			trackFileList.updateListData();
		}
		
		if(e.getActionCommand() == "clear")
		{
			// Replacing the document's whole range with an empty string clears the output.
			textArea.replaceRange("", 0, textArea.getDocument().getLength());
		}
		
		if(e.getActionCommand() == "preview")
		{
			// Passes imageFileList as the source so that, with internal preview off, the external
			// viewer is allowed.
			preview(imageFileList.getSelectedFile(), imageFileList);
		}
		
		if(e.getActionCommand() == "copy")	
		{
			Toolkit tk = Toolkit.getDefaultToolkit();
			Clipboard clip = tk.getSystemClipboard();
		
			StringSelection selection;
			
			// Copies only the highlighted text when there is a selection, otherwise the whole
			// output; the selection object is given as both contents and owner.
			if(textArea.getSelectedText() == null)
				selection = new StringSelection(textArea.getText());
			else
				selection = new StringSelection(textArea.getSelectedText());
				
			clip.setContents(selection, selection);
		}
		
		if(e.getActionCommand() == "save")
		{
			JFileChooser saveChooser = new JFileChooser();
			int result = saveChooser.showSaveDialog(this);
			
			if(result == JFileChooser.APPROVE_OPTION)
			{
				PrintStream writer;
					
				try 
				{
					// Writes the selected text, or all output when nothing is selected; if the
					// file cannot be opened or written, a dialog shows the exception message.
					writer = new PrintStream(new FileOutputStream(saveChooser.getSelectedFile()));
					
					if(textArea.getSelectedText() == null)
						writer.print(textArea.getText());
					else	
						writer.print(textArea.getSelectedText());
					
					writer.close();	
				} 
				
				catch (Exception e1) 
				{
					JOptionPane.showMessageDialog(this, "The output could not be saved: " + e1.getMessage());
				}
			}
		}
		
		if(e.getActionCommand() == "saveconfig")
		{
			JFileChooser configSaveChooser;
			int result;
			
			// The chooser opens in the working directory's inihelp/config folder and filters for
			// .opc files.
			configSaveChooser = new JFileChooser(System.getProperty("user.dir") + "/inihelp/config/");
			configSaveChooser.setFileFilter(new ExtFileFilter("opc", "QualaVoTool Configuration Files (*.opc)"));
		
			result = configSaveChooser.showSaveDialog(this);
		
			if(result == JFileChooser.APPROVE_OPTION)
			{
				File saveFile = configSaveChooser.getSelectedFile();
			
				// Adds the extension when the path does not end in "opc", so "trip" is saved as
				// "trip.opc" while "trip.opc" is kept as it is.
				if(!saveFile.getPath().endsWith("opc"))
					saveFile = new File(saveFile.getPath() + ".opc");
				
				// Stores the window bounds first so they are included in the saved configuration.
				locs.storeProperties();
				QualaVoMain.saveConfiguration(saveFile, false);
			}
		}
		
		if(e.getActionCommand() == "exportconfig")
		{

			JFileChooser configSaveChooser;
			int result;
			
			configSaveChooser = new JFileChooser(System.getProperty("user.dir") + "/inihelp/config/");
			configSaveChooser.setFileFilter(new ExtFileFilter("opc", "QualaVoTool Configuration Files (*.opc)"));
		
			result = configSaveChooser.showSaveDialog(this);
		
			if(result == JFileChooser.APPROVE_OPTION)
			{
				File saveFile = configSaveChooser.getSelectedFile();
			
				if(!saveFile.getPath().endsWith("opc"))
					saveFile = new File(saveFile.getPath() + ".opc");
				
				locs.storeProperties();
				// Export follows the same steps as save; the only difference is the true flag
				// passed to saveConfiguration.
				QualaVoMain.saveConfiguration(saveFile, true);
			}
			
		
		}
		
		if(e.getActionCommand() == "loadconfig")
		{
			JFileChooser configLoadChooser;
			int result;
			
			configLoadChooser = new JFileChooser(System.getProperty("user.dir") + "/inihelp/config/");
			configLoadChooser.setFileFilter(new ExtFileFilter("opc", "QualaVoTool Configuration Files (*.opc)"));
			// Only files can be chosen here, since a configuration is loaded from a single file.
			configLoadChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		
			result = configLoadChooser.showOpenDialog(this);
		
			if(result == JFileChooser.APPROVE_OPTION)
			{
				File loadFile = configLoadChooser.getSelectedFile();
				// This window is disposed before the chosen configuration is loaded.
				dispose();
				
				QualaVoMain.loadConfiguration(loadFile);
			}
		}
		
		if(e.getActionCommand() == "register")
		{
			new RegisterGUI(this);
		}
		
		if(e.getActionCommand() == "properties")
		{
			// The property dialogs are opened by QualaVoMain with this frame and a false flag.
			QualaVoMain.showWaypointProperties(this, false);
		}
		
		if(e.getActionCommand() == "mfprop")
		{
			QualaVoMain.showMapFeatureProperties(this, false);
		}
		
		if(e.getActionCommand() == "wmprop")
		{
			QualaVoMain.showWatermarkProperties(this, false);
		}
		
		if(e.getActionCommand() == "prop")
		{
			QualaVoMain.showGeneralProperties(this, false);
		}		
		
		if(e.getActionCommand() == "custstring")
		{
			QualaVoMain.showCustomStringProperties(this, false);
		}				
	}
	
	/**
	 * Show a preview of the given file object
	 */
	public void preview(File file, Object source)
	{
		// Does nothing for a null file, or for a name that does not end in .jpg, .JPG, .jpeg or
		// .JPEG; for example "a.Jpg" is ignored because mixed case is not listed.
		if(file == null)
			return;
		
		if(!file.getPath().endsWith(".jpg") && !file.getPath().endsWith(".JPG") && !file.getPath().endsWith(".jpeg") && !file.getPath().endsWith(".JPEG"))
			return;
		
		// Boolean.valueOf gives true only for the text "true" in any case, so a missing
		// "internal_preview" property selects the external viewer.
		if((Boolean.valueOf(QualaVoMain.properties.getProperty("internal_preview"))).booleanValue())
		{
			if(imageFrame == null)
			{
				// The first preview builds the frame around the file; later previews load the new
				// file into the same frame, show it and repaint.
				imageFrame = new ImagePreviewFrame(file);
				imageFrame.setIconImage(getIconImage());
				imageFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
			}
			else
			{
				imageFrame.setImageFile(file);
				imageFrame.setVisible(true);
				imageFrame.repaint();
			}
		}
		else
		{
			// With internal preview off, only the image and other lists may open the file
			// externally; any other source does nothing.
			if(source == imageFileList || source == otherFileList)
				BrowserControl.displayURL(file.getPath());
		}
	}
	
	/**
	 * Lets other code supply the settings dialog that later "genset" commands and run() will
	 * reuse.
	 */
	public void setGenGUI(GenerateGUI genGUI)
	{
		this.genGUI = genGUI;
	}
	
	public void setPhotoWaypointGUI(PhotoWaypointGUI pwg)
	{
		this.waypointBrowser = pwg;
	}
	
	public void setTdGUI(TimeDeltaGUI tdGUI)
	{
		this.tdGUI = tdGUI;
	}
	
	/**
	 * Creates the browser on first use and shows the same instance each time after that.
	 */
	public void showWaypointBrowser()
	{
		if(waypointBrowser == null)
			waypointBrowser = new PhotoWaypointGUI();
		
		waypointBrowser.showGUI();
	}
	
	/**
	 * Starts a new thread on each call, running run() off the event thread; the field keeps only
	 * the latest thread for cancel to interrupt.
	 */
	public void generate()
	{
		generateThread = new Thread(this, "QualaVoGUI Thread");
		generateThread.start();		
	}
	
	public void run()
	{	
		File wptFile = null, inputFile = null, outputFile = null;
		
		// A zero return from loading the DLL sets the shared oziAPILoaded flag; the flag is
		// cleared again when the release at the end of run also returns zero.
		if(OZIJava.jloadOziApiDll() == 0)
			OZIJava.oziAPILoaded = true;		
		
		boolean showGenPanel = Boolean.valueOf(QualaVoMain.properties.getProperty("showgeneratepanel")).booleanValue();
		
		// Check options
		
		if(showGenPanel)
		{
			boolean showGenerationDialog = true;
			
			// Results 0 and 2 release the DLL and end the run without generating; result 1 leaves
			// the loop only when generateOptionsOK passes, so invalid settings show the dialog
			// again; any other value also loops.
			while(showGenerationDialog)
			{	
				if(genGUI == null)
					genGUI = new GenerateGUI(this);
					
				int result = genGUI.showGenerateDialog();
				
				switch(result)
				{
					case 0:
					case 2:
						if(OZIJava.jreleaseOziApiDll() == 0)
							OZIJava.oziAPILoaded = false;
						return;
					
					case 1:
						if(generateOptionsOK())
							showGenerationDialog = false;
							
						break;
				}
			}
		}

		// Disables every collected control so files and settings cannot change while tool.generate
		// runs.
		for(Iterator it = buttons.iterator(); it.hasNext();)
		{
			JButton curButton = (JButton)it.next();
			curButton.setEnabled(false);
		}
		
		pw.setEnabled(false);
		
		// During generation only cancel and pause are usable.
		cancel.setEnabled(true);
		pause.setEnabled(true);
		
		boolean generateWpt = (Boolean.valueOf(QualaVoMain.properties.getProperty("generate_waypoint"))).booleanValue();
		boolean generateMf = (Boolean.valueOf(QualaVoMain.properties.getProperty("generate_mapfeature"))).booleanValue();
		
		// Files the user did not ask for stay null, and tool.generate receives those nulls.
		if(generateWpt)
			wptFile = new File(QualaVoMain.properties.getProperty("waypoint_file"));
		
		if(generateMf)
		{
			inputFile = new File(QualaVoMain.properties.getProperty("input_map_file"));
			outputFile =  new File(QualaVoMain.properties.getProperty("output_map_file"));
		}
		
		// Open OziExplorer if requested
		
		if((Boolean.valueOf(QualaVoMain.properties.getProperty("openozi"))).booleanValue())
		{
			openOzi();
		}
			
		// Blocks this thread until generation finishes; the loading steps below run only when it
		// returns true.
		boolean done = tool.generate(wptFile, inputFile, outputFile);

		boolean loadWpt = (Boolean.valueOf(QualaVoMain.properties.getProperty("loadwptozi"))).booleanValue();
		boolean loadMf = (Boolean.valueOf(QualaVoMain.properties.getProperty("loadmfozi"))).booleanValue();
		boolean loadTracks = (Boolean.valueOf(QualaVoMain.properties.getProperty("loadtracks"))).booleanValue();
		
		if(done)
		{
			File outputMap = new File(QualaVoMain.properties.getProperty("output_map_file"));

			// The map is loaded only when "loadmfozi" is set, the output file exists and its name
			// ends in ".map".
			if(loadMf && outputMap.exists() && outputMap.getPath().endsWith(".map"))
			{
				OZIJava.joziLoadMap(outputMap.getPath());

			}
			
			File wptPath = new File(QualaVoMain.properties.getProperty("waypoint_file"));
			
			// The waypoint file is loaded only when "loadwptozi" is set, the file exists and its
			// name ends in ".wpt".
			if(loadWpt && wptPath.exists() && wptPath.getPath().endsWith(".wpt"))
			{
				OZIJava.joziLoadWPFile(wptPath.getPath());
			}
			
			if(loadTracks)
			{
				LinkedList trackfiles = tool.getTrackFiles();
				
				// Tracks go into numbered slots starting at 1, with at most 75 loaded; with 80
				// files, slots 1 to 75 are filled, then at i = 75 the message is printed once and
				// the loop stops.
				for(int i = 0; i < trackfiles.size(); i++)
				{
					if(i >= 75)
					{
						System.out.println("Can only load 75 tracks files to OziExplorer");
						break;
					}
					
					OZIJava.joziLoadTrackFile(i+1, ((File)(trackfiles.get(i))).getPath());
				}
			}
		}
		
		// Runs whether or not generation succeeded, so the controls are always restored after a
		// run that gets this far.
		for(Iterator it = buttons.iterator(); it.hasNext();)
		{
			JButton curButton = (JButton)it.next();
			curButton.setEnabled(true);
		}
		
		cancel.setEnabled(false);
		pause.setEnabled(false);
		
		// Releases the DLL loaded at the start of run; a zero return clears oziAPILoaded.
		if(OZIJava.jreleaseOziApiDll() == 0)
			OZIJava.oziAPILoaded = false;		
		
		// An open waypoint browser is told its file changed only after a successful run.
		if(waypointBrowser != null)
		{
			if(done)
			{
				waypointBrowser.fileChanged(true);
			}
		}
		
		if(done)
		{
			// The "loadbrowser" property makes a successful run open the waypoint browser.
			if((Boolean.valueOf(QualaVoMain.properties.getProperty("loadbrowser"))).booleanValue())
			{
				showWaypointBrowser();
			}
		}
	}
	
	public boolean generateOptionsOK()
	{
		// Checks the settings in a fixed order and shows only the first problem found; with no
		// problem it returns true without showing anything.
		String message = null;
		String wptPath = QualaVoMain.properties.getProperty("waypoint_file");
		String inputPath = QualaVoMain.properties.getProperty("input_map_file");
		String outputPath = QualaVoMain.properties.getProperty("output_map_file");
		
		// When waypoint output is on, a missing path, an empty path or the text "null" fails; the
		// else-if means the map checks are skipped once this check fails.
		if(Boolean.valueOf(QualaVoMain.properties.getProperty("generate_waypoint")).booleanValue()
				&& (wptPath == null || wptPath.length() == 0 || wptPath.equals("null")))
			message = "Please set the Waypoint File";
		else if(Boolean.valueOf(QualaVoMain.properties.getProperty("generate_mapfeature")).booleanValue())
		{
			// The input map must be an existing regular file; for example, a path to a folder
			// gives "does not exist". The output path only has to be set, and may point to a file
			// that does not exist yet.
			if(inputPath == null || !new File(inputPath).isFile())
				message = "The Input Map File does not exist";
			else if(outputPath == null || outputPath.length() == 0 || outputPath.equals("null"))
				message = "Please set the Output Map File";
		}
		
		if(message == null)
			return true;
		
		JOptionPane.showMessageDialog(this, message);
		return false;
	}
	
	/**
	 * Returns true at once if the program is already found; otherwise it launches the configured
	 * ".exe", waits, and checks again. It returns false when the path is not an existing .exe or
	 * the program still cannot be found.
	 */
	public static boolean openOzi()
	{
		if(OZIJava.joziFindOZI() == 0)
			return true;

		String oziPath = QualaVoMain.properties.getProperty("ozipath");
		
		File oziFile = new File(oziPath);
		
		if(oziFile.exists() && oziFile.getName().endsWith(".exe"))
		{
			// Used when "open_delay" is missing or is not an integer, since Integer.parseInt then
			// throws NumberFormatException and the default stays.
			int delay = 2000;
			
			try
			{
				delay = Integer.parseInt(QualaVoMain.properties.getProperty("open_delay"));
			}
			catch(NumberFormatException nfe)
			{
			
			}
			
			try
			{
				Runtime.getRuntime().exec(oziPath);
				
				// The sleep blocks the calling thread; run() calls this from the generation
				// thread.
				Thread.sleep(delay);	
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			if(OZIJava.joziFindOZI() == 0)
				return true;
		}
		
		return false;
	}
	
	public void windowActivated(WindowEvent arg0) 
	{
		
	}

	public void windowClosed(WindowEvent arg0) 
	{
		
	}

	/**
	 * Closing the window saves properties and exits straight away; unlike the "exit" command,
	 * locs.storeProperties is not called first.
	 */
	public void windowClosing(WindowEvent arg0) 
	{
		QualaVoMain.storePropertiesAndExit(0);
	}

	public void windowDeactivated(WindowEvent arg0) {
		
	}

	public void windowDeiconified(WindowEvent arg0) {
		
	}

	public void windowIconified(WindowEvent arg0) {
		
	}

	public void windowOpened(WindowEvent arg0) {
		
	}

	public void keyTyped(KeyEvent e) 
	{
		
	}

	/**
	 * Delete removes the selected files from whichever of the three lists sent the key event, in
	 * the same way as the remove-selected commands, and then refreshes that list.
	 */
	public void keyPressed(KeyEvent e) 
	{
	
		if(e.getKeyCode() == KeyEvent.VK_DELETE)
		{
			if(e.getSource() == imageFileList)
			{
				Object[] files = imageFileList.getSelectedFiles();
				
				for(int i = 0; i < files.length; i++)
				{
					File rFile = (File)files[i];
					tool.removeImageFile(rFile);
				}
				
				imageFileList.updateListData();
			}
			
			if(e.getSource() == trackFileList)
			{
				Object[] files = trackFileList.getSelectedFiles();
				
				for(int i = 0; i < files.length; i++)
				{
					File rFile = (File)files[i];
					tool.removeTrackFile(rFile);
				}
				
				trackFileList.updateListData();
			}
			
			if(e.getSource() == otherFileList)
			{
				Object[] files = otherFileList.getSelectedFiles();
				
				for(int i = 0; i < files.length; i++)
				{
					File rFile = (File)files[i];
					tool.removeOtherFile(rFile);
				}
				
				otherFileList.updateListData();
			}
				
		}
		
	}

	public void keyReleased(KeyEvent e) 
	{
		
	}

}
