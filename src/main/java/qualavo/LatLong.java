package qualavo;

/**
 * Generic Lat/Long class
 *
 */
public class LatLong {

	private double dlat;	
	private double dlong;
	
	public LatLong (double lat, double lng) {
		dlat=lat;
		dlong=lng;
	}
	
	// Builds from degrees, minutes and seconds
	public LatLong (int llatd, int llatm, double llats, int llngd, int llngm, double llngs) {
		
		// The parts are added, so 10, 30, 36 gives 10.51. For south or west, all three parts must
		// be negative.
		dlat=llatd+llatm/60d+llats/3600d;
		dlong=llngd+llngm/60d+llngs/3600d;
	}
	
	/**
	 * Gets Latitude
	 * 
	 * @return
	 */
	public double getLat() {
		return dlat;
	}
	
	/** Gets Longitude */
	public double getLong() {
		return dlong;
	}
	
	/**
	 * ToString support method
	 */
	public String toString() {
		return "Lat:"+dlat+" Long:"+dlong;
	}
}
