package qualavo.nat;

import java.awt.Point;

import qualavo.JDouble;

/**
 * OZIJava provides access to the OziExplorer API from a java application.
 */
public class OZIJava {

	// double value used by oziapi.dll to return lat/long data
	// and Used as 'work' fields for Datum conversion
  public static double dlat;
  public static double dlong;

  // integer values used by oziapi.dll to return pixel location on screen
  public static int pixelX, pixelY;
  
  /*  load the library ozijava, which is the native interface between Java and the 
      OziExplorer API */
  static { System.loadLibrary("ozijava"); }
	
	  /**
	   * loadWPFile load a waypoint file into OziExplorer
	   * 
	   * @param f a String that has the full path and name of the waypoint file
	   *          f must be a full OziExplorer waypoint file (.wpt) and not just a sub-set of waypoints 
	   *          in OziExplorer standard (.wpa) format.
	   *          
	   * @return if the operation succeeds then the function will evaluate to true (non-zero).
	   *         Otherwise the function will evaluate to false (zero).
	   */
	  public native static int joziLoadWPFile(String f);

	  public native static int joziLoadTrackFile(int trackNumber, String f);

	  public native static int joziSaveTrackFile(int trackNumber, String f);
	  
	  public native static int joziClearAllTracks();
	  
	  public native static int joziLoadMap(String map);

	  public native static int joziSaveMap(String map);

	  public native static int joziSaveMapImage(String map);

	  /**
	   * 
	   * @return int value 0 if not successful, 1 if successful
	   */
	  public native static int joziFindOZI();
	  
	  /**
	   * 
	   * @return int value 0 if not successful, 1 if successful
	   */
	  public native static int jloadOziApiDll();
	  
	  public native static int jreleaseOziApiDll();

	  /**
	   * joziConvertDatum converts a latitude/longitude pair from any known datum to another (and back again).
	   * 
	   * @param dat1 the intended datum as a string e.g. "WGS 84"
	   * @param dat2 the current data as a string e.g. "Australian Map Grid Era 1970"
	   * @param dlat a double value of the current latitude e.g. -37.80434
	   * @param dlong a double value of the current longitude e.g. 144.97072
	   *  
	   * @return the function will return true (1) if the datum conversion is successful
	   * 
	   */
	  private native static int joziConvertDatum(String dat1, String dat2, double dlat, double dlong);

	  /**
	   * px and py carry no results; the native call reports the position through pixelX and
	   * pixelY.
	   */
	  private native static int joziGetPixelXY(double dlat, double dlong, int px, int py);

	  public native static int joziMapDblClickON();
	  
	  public native static int joziMapDblClickOFF();
	  
	  // convert from the existing datum (oldDatum) to the new datum (newDatum);
	  // lat and lon are passed in and converted in place, in degrees

	  public static int joziConvertDatum(String newDatum, String oldDatum, JDouble lat, JDouble lon) {
	  	// Values pass to and from the native call through the static fields dlat and dlong, so
	  	// overlapping calls from different threads would mix their results.
	  	dlat = lat.doubleValue();
	  	dlong = lon.doubleValue();
	  	// Argument order is the target datum first, then the datum the values are in now.
	  	int ret = joziConvertDatum(newDatum, oldDatum, dlat, dlong);
	  	// lat and lon are overwritten with dlat and dlong even when ret reports failure.
	  	lat.setValue(dlat);
	  	lon.setValue(dlong);
	  	return ret;
	  }

	  // returns (-1,-1) if the position could not be located on screen
	  public static Point joziGetPixelXY(double lat, double lon) {
			// Here a native result of 0 is taken as located, and only then are pixelX and pixelY
			// read.
			if (joziGetPixelXY(lat,lon,0,0)==0) {
				return new Point(pixelX, pixelY);
			} else {
				return new Point(-1,-1);
			}
	  }
	  
	  public static void mapClicked(double lat, double lon) {
	  	System.out.println("click " + lat + " " + lon);
	  }

	  public static void main(String[] args) { }

	  public static boolean oziAPILoaded;
}
