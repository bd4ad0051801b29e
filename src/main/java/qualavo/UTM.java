package qualavo;

/**
 * UTM coordinate: easting and northing in metres, and the zone
 *
 */
public class UTM {

	private double easting;
	private double northing;
	private int zone;

	public UTM(double easting, double northing, int zone) {
		this.easting = easting;
		this.northing = northing;
		this.zone = zone;
	}

	public double getEasting() {
		return easting;
	}

	public double getNorthing() {
		return northing;
	}

	public int getZone() {
		return zone;
	}
}
