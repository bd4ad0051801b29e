/*
 * Fills text templates for one photo or waypoint. The setters load the item's state: file,
 * position, times, track files, waypoint text and thumbnail size. processString(key, type) picks
 * one of four property sets from QualaVoMain. processString(text, false) then substitutes the
 * user's custom codes longest first. After that it makes a single left-to-right pass, replacing
 * metadata references and the fixed codes through getValue. Several codes parse settings from the
 * properties on every call, so those settings must hold parseable numbers. escapeQuote is static
 * and so applies to every instance at once.
 */
package qualavo;

import java.awt.Point;
import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.SimpleTimeZone;

import qualavo.nat.OZIJava;

/**
 * Turns the templates held in the properties into text for one photo or waypoint.
 * Each replacement code starts with the replacement character(s) given at creation,
 * e.g. &lat or @@lat, and is replaced by the current value.
 *
 */
public class StringReplacer {

	/** while true a " inside a substituted value becomes \" */
	public static boolean escapeQuote = false;

	/** the codes, longer ones first so that e.g. altc is never read as alt */
	private static final String[] CODES = {
		"datum",
		"fnme", "fnmx", "fpth", "altc", "utme", "utmn", "utmz", "odat", "date",
		"trkb", "trka", "wptn", "wptd", "mapx", "mapy",
		"num", "wmf", "lat", "lon", "alt", "spd", "crs", "thw", "thh"
	};

	/**
	 * The prefix that every code and metadata reference must start with; it may be longer than one
	 * character, and the scan advances past its full length.
	 */
	private String repChar;
	private String datum = "";
	private File imageFile;
	/**
	 * Milliseconds since 1970 held as a double; only odat reads it, after a cast to long.
	 */
	private double time;
	private Date date;
	/**
	 * Added to offsetNum for the num code, e.g. offsetNum 100 and numSuccess 4 give "104".
	 */
	private int numSuccess;
	private String wmFileName = "";
	private File foreFile;
	private File aftFile;
	private double photoLat;
	private double photoLong;
	private double photoHeight;
	private UTM photoUTM;
	private double speed;
	private double course;
	private String wptName = "";
	private String wptDesc = "";
	/**
	 * The two point offsets are subtracted from the map pixel before the zoom factor is applied.
	 */
	private int pointXOffset;
	private int pointYOffset;
	private int thumbHeight;
	private int thumbWidth;

	public StringReplacer(String repChar) {
		this.repChar = repChar;
	}

	/**
	 * Processes the value of key in QualaVoMain.properties (type 0), outputProperties (1),
	 * mapFeatureProperties (2) or watermarkProperties (3). A missing key gives "".
	 */
	public String processString(String key, int type) {
		// Any type other than 1, 2 or 3, not just 0, falls back to the general properties.
		Properties p = QualaVoMain.properties;
		if (type == 1) p = QualaVoMain.outputProperties;
		if (type == 2) p = QualaVoMain.mapFeatureProperties;
		if (type == 3) p = QualaVoMain.watermarkProperties;
		String text = p.getProperty(key);
		// A missing key yields "" without any processing.
		if (text == null) return "";
		return processString(text, false);
	}

	/**
	 * Replaces the codes in text; with isKey true, text names a general property
	 * whose value is processed instead.
	 */
	public String processString(String text, boolean isKey) {
		if (isKey) return processString(text, 0);
		// custom codes first: their values are processed with the rest of the text
		Properties custom = QualaVoMain.customStringProperties;
		// Sorting by descending length keeps a short custom key from eating the start of a longer
		// one; with keys "ab" and "abc", "&abc" is replaced whole instead of becoming the value of
		// ab followed by "c".
		ArrayList keys = new ArrayList(custom.stringPropertyNames());
		Collections.sort(keys, new Comparator() {
			public int compare(Object a, Object b) {
				return ((String) b).length() - ((String) a).length();
			}
		});
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.get(i);
			// Every literal occurrence is replaced before the scan, so codes inside a custom value
			// are expanded in the pass below.
			text = text.replace(repChar + key, custom.getProperty(key));
		}
		// then one pass over the text: metadata codes, e.g. &{Exif.MODEL}, and the codes
		StringBuffer out = new StringBuffer();
		int i = 0;
		while (i < text.length()) {
			String code = null;
			if (text.startsWith(repChar, i)) {
				int start = i + repChar.length();
				// A metadata reference needs '{' right after the prefix and a later '}'; with
				// repChar "&", "&{Exif.MODEL}" at index 0 gives tag "Exif.MODEL" and moves i to
				// 13.
				int end = text.indexOf("}", start);
				if (text.startsWith("{", start) && end > 0) {
					String tag = text.substring(start + 1, end);
					// Without an image file the reference becomes empty text.
					out.append(escape(imageFile == null ? "" : GenericImageMetadataReader.getImageMetadata(imageFile, tag)));
					i = end + 1;
					continue;
				}
				// The first match in CODES order wins, which is why longer codes are listed before
				// their prefixes.
				for (int c = 0; c < CODES.length && code == null; c++) {
					if (text.startsWith(CODES[c], start)) code = CODES[c];
				}
			}
			// Text that is not a code is copied one character at a time, including a prefix
			// followed by no known code.
			if (code == null) {
				out.append(text.charAt(i));
				i++;
			} else {
				out.append(escape(getValue(code)));
				// Skips the prefix and the code, e.g. 4 characters for "&lat".
				i += repChar.length() + code.length();
			}
		}
		return out.toString();
	}

	private String escape(String value) {
		if (escapeQuote && value != null) return value.replace("\"", "\\\"");
		return value;
	}

	private String getValue(String code) {
		Properties p = QualaVoMain.properties;
		// Throws NumberFormatException when offsetNum is missing or not a whole number.
		if (code.equals("num")) return "" + (Integer.parseInt(p.getProperty("offsetNum")) + numSuccess);
		if (code.equals("fnme")) return imageFile == null ? "" : imageFile.getName();
		if (code.equals("fnmx")) {
			if (imageFile == null) return "";
			String name = imageFile.getName();
			// Only the last extension is dropped: "a.tar.jpg" gives "a.tar", a name without a dot
			// is kept whole, and ".hidden" gives "".
			return name.lastIndexOf('.') < 0 ? name : name.substring(0, name.lastIndexOf('.'));
		}
		if (code.equals("fpth")) return imageFile == null ? "" : imageFile.getPath();
		if (code.equals("wmf")) return wmFileName;
		if (code.equals("lat")) return format("0.000000", photoLat);
		if (code.equals("lon")) return format("0.000000", photoLong);
		// DecimalFormat rounds half-even by default, so 12.5 gives "12" and 13.5 gives "14".
		if (code.equals("alt")) return format("0", photoHeight);
		// For example, 100 with an altConvFactor of 3.2808 gives "328.1".
		if (code.equals("altc")) return format("0.0", photoHeight
				* Double.parseDouble(QualaVoMain.watermarkProperties.getProperty("altConvFactor")));
		if (code.equals("utme")) return photoUTM == null ? "" : format("0", photoUTM.getEasting());
		if (code.equals("utmn")) return photoUTM == null ? "" : format("0", photoUTM.getNorthing());
		if (code.equals("utmz")) return photoUTM == null ? "" : "" + photoUTM.getZone();
		if (code.equals("spd")) return format("0.0", speed * Double.parseDouble(p.getProperty("speedFactor")));
		if (code.equals("crs")) {
			// Java's % keeps the sign of the dividend, so a negative result is shifted by 360:
			// course 10 with bearingOffset -30 gives -20, which prints as "340".
			double c = (course + Double.parseDouble(p.getProperty("bearingOffset"))) % 360;
			return format("0", c < 0 ? c + 360 : c);
		}
		// Prints, to seven decimals, the value ImageDateReader.daysSince1900 returns for this
		// moment.
		if (code.equals("odat")) return format("0.0000000", ImageDateReader.daysSince1900(new Date((long) time)));
		if (code.equals("date")) {
			if (date == null) return "";
			SimpleDateFormat f = new SimpleDateFormat(QualaVoMain.watermarkProperties.getProperty("dateString"));
			// SimpleTimeZone takes its offset in milliseconds, which is the unit TimeDeltaGUI
			// stores; 7200000 prints the time two hours ahead of UTC under the label CameraTime.
			f.setTimeZone(new SimpleTimeZone(Integer.parseInt(p.getProperty("camera_utc_offset")), "CameraTime"));
			return f.format(date);
		}
		if (code.equals("datum")) return datum;
		if (code.equals("trkb")) return foreFile == null ? "" : foreFile.getName();
		if (code.equals("trka")) return aftFile == null ? "" : aftFile.getName();
		if (code.equals("wptn")) return wptName;
		if (code.equals("wptd")) return wptDesc;
		if (code.equals("thw")) return "" + thumbWidth;
		if (code.equals("thh")) return "" + thumbHeight;
		// mapx and mapy: the pixel position on the saved OziExplorer map
		Point pixel = OZIJava.joziGetPixelXY(photoLat, photoLong);
		double zoom = Double.parseDouble(p.getProperty("mapZoomFactor"));
		// The cast truncates toward zero: pixel x 500, offset 100 and zoom 0.5 give 200.
		if (code.equals("mapx")) return "" + (int) ((pixel.x - pointXOffset) * zoom);
		return "" + (int) ((pixel.y - pointYOffset) * zoom);
	}

	/** formats a number with a '.' decimal point whatever the locale */
	private static String format(String pattern, double value) {
		return new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US)).format(value);
	}

	/** great-circle distance in metres on a sphere of radius earthRadius */
	public static double distanceBetween(double lat1, double lon1, double lat2, double lon2) {
		// The result takes the unit of earthRadius, which is read on every call.
		double radius = Double.parseDouble(QualaVoMain.properties.getProperty("earthRadius"));
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Haversine formula: one degree of longitude on the equator with radius 6371000 gives
		// about 111195.
		return radius * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	public static double distanceBetween(LatLong from, LatLong to) {
		return distanceBetween(from.getLat(), from.getLong(), to.getLat(), to.getLong());
	}

	/** initial bearing from one point to another in degrees, 0 to 360 */
	public static double course(LatLong from, LatLong to) {
		double lat1 = Math.toRadians(from.getLat());
		double lat2 = Math.toRadians(to.getLat());
		double dLon = Math.toRadians(to.getLong() - from.getLong());
		double y = Math.sin(dLon) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
		// atan2 returns -180 to 180; adding 360 and taking % 360 maps this to 0 up to 360, so due
		// west, -90, becomes 270.
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	public void setDatum(String datum) {
		this.datum = datum;
	}

	public void setImageFile(File imageFile) {
		this.imageFile = imageFile;
	}

	public void setTime(double time) {
		this.time = time;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setNumSuccess(int numSuccess) {
		this.numSuccess = numSuccess;
	}

	public void incrementNumSuccess() {
		// Moves the num code on by one for the next item.
		numSuccess++;
	}

	public void setWMFileName(String wmFileName) {
		this.wmFileName = wmFileName;
	}

	public void setForeFile(File foreFile) {
		this.foreFile = foreFile;
	}

	public void setAftFile(File aftFile) {
		this.aftFile = aftFile;
	}

	public void setPhotoLat(double photoLat) {
		this.photoLat = photoLat;
	}

	public void setPhotoLong(double photoLong) {
		this.photoLong = photoLong;
	}

	public void setPhotoHeight(double photoHeight) {
		this.photoHeight = photoHeight;
	}

	public void setPhotoUTM(UTM photoUTM) {
		this.photoUTM = photoUTM;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public void setCourse(double course) {
		this.course = course;
	}

	/** takes over the waypoint's file, position, altitude, date, name and description */
	public void setOziWaypoint(OziWaypoint wp) {
		imageFile = new File(wp.fileAttachmentName);
		photoLat = wp.latitude;
		photoLong = wp.longitude;
		photoHeight = wp.altitude;
		date = ImageDateReader.millisSince1970(wp.date);
		// time is derived from date, so odat and date describe the same moment.
		time = date.getTime();
		wptName = wp.name;
		wptDesc = wp.description;
	}

	public void setPointXOffset(int pointXOffset) {
		this.pointXOffset = pointXOffset;
	}

	public void setPointYOffset(int pointYOffset) {
		this.pointYOffset = pointYOffset;
	}

	public void setThumbHeight(int thumbHeight) {
		this.thumbHeight = thumbHeight;
	}

	public void setThumbWidth(int thumbWidth) {
		this.thumbWidth = thumbWidth;
	}
}
