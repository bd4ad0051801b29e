/*
 * A modal dialog that works out the offset in seconds between the GPS clock and the camera clock.
 * The user picks a JPEG of the GPS screen, and setPhoto shows it scaled to fit along with the time
 * it was taken. The user then types the UTC date and time the GPS shows in the picture. Calculate
 * subtracts the photo's time, read with the UTC offset typed in the dialog, from that typed time.
 * OK writes the offset in milliseconds and the delta into QualaVoMain.properties. Closing hides
 * the dialog instead of disposing it, and showTimeDeltaDialog reloads both setting fields each
 * time it is opened.
 */
package qualavo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Time Delta Manager: works out the time delta between the camera and the GPS
 * from a photo of the GPS screen, and sets the camera's UTC offset.
 *
 */
public class TimeDeltaGUI extends JDialog implements ActionListener {
	private WindowProperties locs;
	private ImagePanel imagePanel;
	/**
	 * The same transform object is handed to imagePanel and rescaled in place by setPhoto.
	 */
	private AffineTransform trans = new AffineTransform();
	private JFileChooser chooser;
	private File photoFile;
	private JLabel photoTimeLabel;
	JTextField gpsDateField, gpsTimeField, utcOffsetField, deltaField;
	private SimpleDateFormat dateFormat, timeFormat, photoFormat;

	public TimeDeltaGUI(JFrame owner) {
		super(owner, "Time Delta Manager", true);
		try {
			// A look and feel that cannot be set is ignored, leaving the default one in place.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {}
		locs = new WindowProperties("tdGUIloc", this);
		// A stored window size and position is reused; otherwise the dialog opens at 560 by 520,
		// centred on screen.
		if (locs.hasLoadedProperties()) {
			locs.setWindowProperties();
		} else {
			this.setSize(560, 520);
			this.setLocationRelativeTo(null);
		}
		this.setDefaultCloseOperation(HIDE_ON_CLOSE);
		dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		// All three formats use a zero-offset zone, so "10:30:00" parses to 37800000 ms and adding
		// it to the parsed day gives the full UTC moment.
		dateFormat.setTimeZone(new SimpleTimeZone(0, "UTC"));
		timeFormat = new SimpleDateFormat("HH:mm:ss");
		timeFormat.setTimeZone(new SimpleTimeZone(0, "UTC"));
		photoFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		photoFormat.setTimeZone(new SimpleTimeZone(0, "UTC"));

		chooser = new JFileChooser();
		chooser.setFileFilter(new ExtFileFilter("jpg", "JPEG Image Files"));

		imagePanel = new ImagePanel(null, trans);
		imagePanel.setPreferredSize(new Dimension(540, 300));

		JPanel photoPanel = new JPanel();
		photoPanel.setLayout(new BoxLayout(photoPanel, BoxLayout.X_AXIS));
		photoPanel.setBorder(BorderFactory.createTitledBorder("Photo of the GPS"));
		JButton photoButton = new JButton("Select Photo");
		photoButton.setActionCommand("photo");
		photoButton.addActionListener(this);
		photoPanel.add(photoButton);
		photoTimeLabel = new JLabel("  No photo selected");
		photoPanel.add(photoTimeLabel);

		JPanel gpsPanel = new JPanel();
		gpsPanel.setBorder(BorderFactory.createTitledBorder("GPS time shown in the photo (UTC)"));
		gpsPanel.add(new JLabel("Date (dd/MM/yyyy)"));
		gpsDateField = new JTextField(10);
		gpsPanel.add(gpsDateField);
		gpsPanel.add(new JLabel("Time (HH:mm:ss)"));
		gpsTimeField = new JTextField(8);
		gpsPanel.add(gpsTimeField);

		JPanel settingsPanel = new JPanel();
		settingsPanel.setBorder(BorderFactory.createTitledBorder("Settings"));
		settingsPanel.add(new JLabel("Camera UTC offset (hours)"));
		utcOffsetField = new JTextField(5);
		settingsPanel.add(utcOffsetField);
		settingsPanel.add(new JLabel("Time delta (seconds)"));
		deltaField = new JTextField(8);
		settingsPanel.add(deltaField);

		JPanel buttonPanel = new JPanel();
		JButton calcButton = new JButton("Calculate");
		calcButton.setActionCommand("calculate");
		calcButton.addActionListener(this);
		buttonPanel.add(calcButton);
		JButton okButton = new JButton("OK");
		okButton.setActionCommand("OK");
		okButton.addActionListener(this);
		buttonPanel.add(okButton);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);

		JPanel controls = new JPanel();
		controls.setLayout(new BoxLayout(controls, BoxLayout.Y_AXIS));
		controls.add(photoPanel);
		controls.add(gpsPanel);
		controls.add(settingsPanel);
		controls.add(buttonPanel);
		getContentPane().add(imagePanel, BorderLayout.CENTER);
		getContentPane().add(controls, BorderLayout.SOUTH);
	}

	/** shows the dialog with the current settings */
	public void showTimeDeltaDialog() {
		// camera_utc_offset is stored in milliseconds and shown in hours, so 7200000 appears as
		// "2.0"; a missing or non-integer value throws.
		utcOffsetField.setText("" + Integer.parseInt(QualaVoMain.properties.getProperty("camera_utc_offset")) / 3600000.0);
		deltaField.setText(QualaVoMain.properties.getProperty("timedelta"));
		setVisible(true);
	}

	/** shows the photo of the GPS scaled to fit, and the time the photo was taken */
	public void setPhoto(File file) {
		BufferedImage img;
		try {
			img = ImageIO.read(file);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// ImageIO.read gives null when no reader fits the file, and in that case the current photo
		// stays unchanged.
		if (img == null) return;
		photoFile = file;
		// Before the dialog is laid out the panel's size is 0, so its preferred 540 by 300 is used
		// instead.
		double width = imagePanel.getWidth() > 0 ? imagePanel.getWidth() : imagePanel.getPreferredSize().getWidth();
		double height = imagePanel.getHeight() > 0 ? imagePanel.getHeight() : imagePanel.getPreferredSize().getHeight();
		// Taking the smaller ratio lets the whole photo fit: a 2160 by 1440 image gives min(0.25,
		// 0.208) = 0.208.
		double scale = Math.min(width / img.getWidth(), height / img.getHeight());
		trans.setToScale(scale, scale);
		imagePanel.setImage(img);
		imagePanel.repaint();
		try {
			photoTimeLabel.setText("  Photo time (UTC): " + photoFormat.format(readPhotoDate()));
		} catch (Exception e) {
			// Any failure lands here, including an offset field that is not a number.
			photoTimeLabel.setText("  The photo's time could not be read");
		}
	}

	/** the camera UTC offset in the dialog, from hours to milliseconds */
	private int readOffset() {
		// Hours become milliseconds, truncated to int, e.g. -5.5 gives -19800000.
		return (int) (Double.parseDouble(utcOffsetField.getText()) * 3600000);
	}

	/** the photo's time with the camera UTC offset in the dialog */
	private Date readPhotoDate() {
		return ImageDateReader.getImageDate(photoFile, readOffset(), false);
	}

	private void showError(String message) {
		JOptionPane.showMessageDialog(this, message, "Time Delta Error", JOptionPane.ERROR_MESSAGE);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == "photo") {
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
				setPhoto(chooser.getSelectedFile());
		}
		if (e.getActionCommand() == "calculate") {
			if (photoFile == null) {
				showError("Select a photo of your GPS first");
				return;
			}
			try {
				Date gpsDay = dateFormat.parse(gpsDateField.getText());
				Date gpsTime = timeFormat.parse(gpsTimeField.getText());
				Date photoDate = readPhotoDate();
				// A positive delta means the GPS is ahead: GPS 10:30:15 against a photo at
				// 10:30:00 gives 15.0.
				double delta = (gpsDay.getTime() + gpsTime.getTime() - photoDate.getTime()) / 1000.0;
				deltaField.setText("" + delta);
			} catch (Exception ex) {
				// Any exception, including one raised while reading the photo's date, shows this
				// format message.
				showError("You must use the date format dd/MM/yyyy\nand time format HH:mm:ss (24 hour clock)");
			}
		}
		if (e.getActionCommand() == "OK") {
			try {
				// Both values are parsed before either is stored, so a bad entry leaves both
				// properties unchanged and keeps the dialog open.
				int offset = readOffset();
				double delta = Double.parseDouble(deltaField.getText());
				QualaVoMain.properties.setProperty("camera_utc_offset", "" + offset);
				QualaVoMain.properties.setProperty("timedelta", "" + delta);
			} catch (NumberFormatException ex) {
				showError("The camera UTC offset and the time delta must be numbers");
				return;
			}
			// The window position is saved only on OK.
			locs.storeProperties();
			setVisible(false);
		}
		if (e.getActionCommand() == "cancel") {
			// Cancel discards the edits, since the fields are reloaded from the properties on the
			// next showTimeDeltaDialog.
			setVisible(false);
		}
	}
}
