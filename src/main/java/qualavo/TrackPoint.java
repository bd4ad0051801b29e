/*
 * Holds one position parsed from a track file line: latitude/longitude, height, a timestamp in
 * milliseconds and its source file. Points order by timestamp alone, so sorted collections hold
 * them chronologically.
 */
package qualavo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;

public class TrackPoint implements Comparable {
	private LatLong latLong;
	private double height;
	private long time;
	private File fromFile;
	private Date date;
	
	public TrackPoint(String s, File file) {
		//<Latitude>,<Longitude>,<T>,<Altitude(M)>,<Days>,<YMD>,<HMS>
		//Latitude,-33.9783440,Longitude,151.0173450,T,35.280000,Altitude(M),132.020000,
		//  Days,38891.904444,YMD,20061012,HMS,213122.266539
		StringTokenizer token = new StringTokenizer(s,",");
		// Tokens are positional: latitude, longitude, one skipped token, height, then the day
		// count. A missing token or a bad number here throws out of the constructor.
		this.latLong = new LatLong(Double.parseDouble(token.nextToken()),
				Double.parseDouble(token.nextToken()));
		token.nextToken();
		this.height = Double.parseDouble(token.nextToken());
		double t = 0;
		// A bad time only prints a message. t stays 0 and the point is still built.
		try { t = Double.parseDouble(token.nextToken()); }
		catch (NumberFormatException e) {
			System.out.println("Error reading time from track file!");
		}
		date = ImageDateReader.millisSince1970(t);
		this.time = date.getTime();
		this.fromFile = file;
	}

	public File getFile() {
		return fromFile;
	}
	
	public LatLong getLatLong() {
		return latLong;
	}

	public double getHeight() {
		return height;
	}

	public long getTime() {
		return time;
	}

	public int compareTo(Object o) {
		if (!(o instanceof TrackPoint)) throw new RuntimeException();
		TrackPoint point = (TrackPoint)o;
		// Equal times compare as 0, so a sorted set keeps only one point per timestamp.
		if (point.getTime() == getTime()) return 0;
		if (point.getTime() > getTime()) return -1;
		return 1;
	}
	
	public String toString() {
		SimpleDateFormat form = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss");
		form.setTimeZone(new SimpleTimeZone(0,"GMT+00:00"));
		return latLong + " Height: " + height + " Time: " + form.format(date) +
			" GMT+00:00";
	}
}
