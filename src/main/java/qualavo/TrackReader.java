/*
 * Loads track points from one or more files into a time-sorted set, requiring every file to name
 * the same datum in its header. Callers then query the time span, or find the pair of points
 * surrounding a given time. clearPoints resets both the points and the datum for a fresh load.
 */
package qualavo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.TreeSet;

public class TrackReader {
	/**
	 * TreeSet ordered by TrackPoint time; a point whose time is already present is dropped.
	 */
	private TreeSet trackPoints = new TreeSet();
	/**
	 * Null until the first file is read; later files must match it exactly.
	 */
	private String datum;
	
	public TrackReader() {
	}
	
	public boolean readPointsFromFile(File f) {
		BufferedReader reader = null;
		try {
            reader = new BufferedReader(new FileReader(f));
        }
        catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return false;
        }
        try {
        	// The first header line is ignored; the second holds the datum.
        	reader.readLine();
        	String d = reader.readLine();
        	if (datum == null || datum.equals(d)) {
        		System.out.println("Datum Read = " + d + " OK");
        		datum = d;
        	} else {
        		System.out.println("Datum Read = " + d + " Datum of track files are not the same. " +
        			"All track files must have the same datum. No track points added from this file");

        		reader.close();
        		return false;
        	}
        	// Skip the four remaining header lines; every line after them is parsed as one point.
        	reader.readLine(); 	reader.readLine(); 	reader.readLine();
        	reader.readLine(); 
        } catch (IOException e) {
            e.printStackTrace();
            try { reader.close(); } catch (IOException e2) {}
            return false;
        }
		
		String s = null;
		try {
			s = reader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			try { reader.close(); } catch (IOException e2) {}
			return false;
		}
		while (s != null) {
			trackPoints.add(new TrackPoint(s,f));
			try {
				s = reader.readLine();
			} catch (IOException e) {
				e.printStackTrace();
				try { reader.close(); } catch (IOException e2) {}
				return false;
			}
		}
		try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
	}

	public void clearPoints() {
		trackPoints = new TreeSet();
		datum = null;
	}

	public double getEarliestTime() {
		// Returns 0 for an empty set; the long time widens to double.
		if (trackPoints.size() > 0) return ((TrackPoint)trackPoints.first()).getTime();
		return 0;
	}

	public TrackPoint getFirst() {
		return (TrackPoint)trackPoints.first();
	}

	public String getDatum() {
		return datum;
	}

	public void clearDatum() {
		datum = null;
	}

	public TrackPoint getLast() {
		return (TrackPoint)trackPoints.last();
	}

	public Iterator getPointIterator() {
		return trackPoints.iterator();
	}

	public int getNumPoints() {
		return trackPoints.size();
	}

	public double getLatestTime() {
		if (trackPoints.size() > 0) return ((TrackPoint)trackPoints.last()).getTime();
		return 0;
	}

	public TrackPoint[] getPointBeforeAfter(double td) {
		if (trackPoints.size() < 2) return null;
		// Rejecting times outside the span guarantees that the loop below leaves before non-null.
		if (td < getEarliestTime() || td > getLatestTime()) return null;
		TrackPoint[] ret = new TrackPoint[2];
		Iterator iter = getPointIterator();
		TrackPoint before = null;
		TrackPoint point = null;
		while(iter.hasNext()) {
			point = (TrackPoint)iter.next();
			// Stops at the first point strictly later than td, e.g. times 100, 200, 300 and td 150
			// give [100, 200].
			if (td < point.getTime()) {
				ret[0] = before; ret[1] = point; return ret;
			}
			before = point;
		}
		// Reached only when td equals the latest time, so both entries are the last point, e.g. td
		// 300 gives [300, 300].
		ret[0] = before; ret[1] = point; return ret;
	}
}
