/*
 * Builds and shows an undecorated splash window holding an image, credit text and a homepage
 * button, plus either an OK button or a progress bar. The constructor taking a QualaVoTool uses
 * the progress form and starts a thread running run. That thread builds the main QualaVoGUI and
 * its three sub-GUIs while a SplashTicker advances the bar, then shows the main window and
 * disposes the splash. setProgMax and incrementProgress work together so the bar creeps toward a
 * cap that is set before each build step.
 */
package qualavo;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.UIManager;

/**
 * This class draws the splash screen.
 */
public class SplashPanel extends JPanel implements ActionListener,MouseListener,Runnable {

    /**
     * paintComponent draws this in blue near the bottom of the splash.
     */
    public static final String version = "Version 2.6  - 22 Mar 04";

    private BufferedImage img;
    private JButton button;
    private JButton web;
    private JWindow window;
    private JFrame frame;
    private QualaVoTool tool;
    private String message;
    private JProgressBar progress;
    private int progMax;
    
    public SplashPanel(File f, boolean pBar) {
    	
    	try {
	        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	    } catch (Exception e) {
	
	    }
    	
        // read the splash image, or use a blank one if it can't be read
        try {
            img = ImageIO.read(f);
        } catch (Exception ex) {
        	// A blank 639×297 image keeps the panel at its usual size when the file can't be read.
        	img = new BufferedImage(639,297,BufferedImage.TYPE_INT_RGB);
        }
        // set the preferred size of the component
        setPreferredSize(new Dimension(img.getWidth(),img.getHeight()));
        // add simple black border
        setBorder(BorderFactory.createLineBorder(Color.black));
        setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
        // The progress bar and the OK button are alternatives; only one is created, so the other
        // field stays null.
        if(pBar){
            progress = new JProgressBar(0/*min*/,100/*max*/);
            progress.setAlignmentX(0.5f);
            progress.setBorder(BorderFactory.createLineBorder(Color.black));
            progress.setPreferredSize(new Dimension(200,15));
            progress.setMaximumSize(new Dimension(200,15));
            progress.setMinimumSize(new Dimension(200,15));
        } else {
            button = new JButton("OK");
            button.addActionListener(this);
            button.setActionCommand("SplashOK");
            button.setPreferredSize(new Dimension(50,20));
            button.setAlignmentX(0.5f);
            button.setToolTipText("Wait for GUI's to load");
        }
	    web = new JButton("http://tool-homepage.example"); 
	    web.setPreferredSize(new Dimension(250,25));
	    web.setMaximumSize(new Dimension(250,25));
	    web.setMinimumSize(new Dimension(250,25));
	    web.addActionListener(this);
	    web.setActionCommand("Web");
	  	web.setAlignmentX(0.5f);
	  	web.setOpaque(false);
	  	web.setForeground(Color.blue);
	  	web.addMouseListener(this);
	    web.setFocusPainted(false);
        
        add(Box.createRigidArea(new Dimension(5,5)));
        if(pBar){
            add(progress);
        } else {
            add(button);
        }
        add(Box.createVerticalGlue());
	    add(web);
        // The window is packed to the image size, centred on screen and shown before the
        // constructor returns.
        window = new JWindow();
        window.setContentPane(this);
         window.pack();
        window.setLocationRelativeTo(null);
        window.setVisible(true);
    }

    /**
     * Needs the progress-bar form. It snaps the bar to the previous cap, then stores the new one;
     * in run, setProgMax(70) moves the bar to 50 and lets it climb to 70.
     */
    public void setProgMax(int max){
        progress.setValue(progMax);
        progMax=max;
    }
    
    public int getProgress(){
        return progress.getValue();
    }
    
    /**
     * Adds only while the bar is below the cap, so it can pass the cap by less than inc; steps of
     * 2 from even values land exactly on even caps.
     */
    public void incrementProgress(int inc){
        if(progress.getValue()<progMax){
            progress.setValue(progress.getValue()+inc);
        }
    }    
    // splash with a progress bar while the GUIs are built in the background
    public SplashPanel(File f, QualaVoTool t){
        // tool is set after the window is shown but before the background thread starts, so run
        // sees it.
        this(f,true);
        tool = t;
        repaint();
        new Thread(this,"Splash Panel Thread").start();
    }
    
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        // fill background with white
        g2d.setColor(Color.white);
        g2d.fillRect(0, 0, getWidth(), getHeight());
        // draw our image
        g2d.drawImage(img, 0, 0, null);
        g2d.setColor(Color.blue);
		g2d.drawString(version, 17, 280);
		g2d.setColor(Color.darkGray);
		g2d.drawString("Copyright Sam Sample 2004",17,200);
		g2d.drawString("See Help For Licence Information",17,220);
		g2d.drawString("Distributed with exifedit.exe with permission from http://www.hugsan.com/EXIFUtils",17,240);
		// The last line shows the stored registered name, or a red prompt when unregistered.
		if (QualaVoMain.registered) {
			g2d.drawString("Registered to: "+QualaVoMain.regProperties.getProperty("regname"), 17, 260);
		} else {
			g2d.setColor(Color.red);
			g2d.drawString("Please Register", 17, 260);
		}	
    }

	public JButton getSplashOK() {
		return button;
	}
	
	public void setMessage(String message){
	    this.message = message;
	    this.repaint();
	}
	
	public String getMessage(){
	    return message;
	}

    public void actionPerformed(ActionEvent e) {
        if(e.getActionCommand().equalsIgnoreCase("SplashOK")){
            // With no tool attached, OK simply closes the splash.
            if(tool==null){
                window.dispose();
            } 
            if(frame!=null && tool!=null){
                frame.setVisible(true);
                window.dispose();
            }
        }
       	if(e.getActionCommand().equalsIgnoreCase("Web")){
        		BrowserControl.displayURL("http://tool-homepage.example");
        }
    }

	public void mouseClicked(MouseEvent e) {
		//do nothing
	}

	public void mouseEntered(MouseEvent e) {
		// Only the web button registers this listener; it turns green while hovered and back to
		// blue on exit.
		if(e.getSource() instanceof JButton){
	   		web.setForeground(Color.green);
	   	}
	}

	public void mouseExited(MouseEvent e) {
		if(e.getSource() instanceof JButton){
	   		web.setForeground(Color.blue);
	   	}
	}

	public void mousePressed(MouseEvent e) {	}

	public void mouseReleased(MouseEvent e) {	}

	public void run() {
	    // Each GUI build is bracketed by a new cap (50, 70, 90, 99), so the ticker's steady
	    // increments stay in step with the work done.
	    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        SplashTicker ticker = new SplashTicker(this);
        setProgMax(50);
	    QualaVoGUI gui = new QualaVoGUI(tool);
	    setProgMax(70);
	    gui.setGenGUI(new GenerateGUI(gui));
	    setProgMax(90);
	    gui.setTdGUI(new TimeDeltaGUI(gui));
	    setProgMax(99);
	    gui.setPhotoWaypointGUI(new PhotoWaypointGUI());
		// The ticker is stopped before the main window is shown and the splash is disposed.
		ticker.setTicking(false);
	    gui.setVisible(true);
	    window.dispose();
	}
}
