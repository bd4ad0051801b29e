package qualavo;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.lang.Rational;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifDirectory;
import com.drew.metadata.exif.GpsDirectory;

import java.io.File;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

/**
 * Opens a jpg and retrieves the date the photo was taken.
 *
 */ 
public class ImageDateReader {
	
	/**
	 * Return date and time photo was taken.
	 * imageFile must be a jpg 	
	 */
	public static Date getImageDate(File imageFile, int cameraUTCOffset, boolean offsetForGTM){
		
		// if the imageexifdate property is set the date/time is read from the exif TAG_DATETIME_ORIGINAL tag,
		//	have not yet read timezone information from photo tags, therefore must use camera UTC offset
		//	which is entered manually and stored in the properties file.
		// otherwise just use last modified date, assuming no
		// camera timezone offset
	  if (Boolean.valueOf(QualaVoMain.properties.getProperty("imageexifdate")).booleanValue() && !offsetForGTM){
	    // Only reached when the imageexifdate property is "true" and offsetForGTM is false.
	    try {		
	
			  // turn off message that Metadata writes to system.out
	  		PrintStream out = System.out;
	  		System.setOut(new PrintStream(new NullOutputStream()));
	  		Metadata metadata;
	  		try {
	  			metadata = JpegMetadataReader.readMetadata(imageFile);
	  		} finally {
	  			// turn system.out back on
	  			System.setOut(out);
	  		}
	  		Directory exifDirectory = metadata.getDirectory(ExifDirectory.class);	  	
	  		String rawExifDate = exifDirectory.getString(ExifDirectory.TAG_DATETIME_ORIGINAL);
	  		System.out.println("Reading EXIF date");
	  		
		  	if (rawExifDate == null){
		  		System.out.println("!!!Warning - Image did not contain EXIF Date/Time Original tag!!!");
		  		// Date(0) marks a missing tag, while null is returned when the tag is present but
		  		// cannot be parsed.
		  		return new Date(0);		  		
		  	}
		  	
		  	
		  
		  	System.out.println("Raw image date read for "+imageFile.getName()+" = \""+rawExifDate+"\"");
		  	
		  	// Patterns are tried in order until one parses. Those with seconds come first because
		  	// parse(String) accepts a matching prefix, so a minutes-only pattern would also accept
		  	// a string with seconds and drop them.
		  	String[] possibleDateFormats = new String[]{"yyyy:MM:dd HH:mm:ss","yyyy:MM:dd HH:mm","yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm"};
		  	Date date = null;
		  	for (int d=0;d<possibleDateFormats.length && date==null ;d++){	  	
			  	DateFormat format = new SimpleDateFormat(possibleDateFormats[d]);
			  	// The EXIF string is the camera's local clock. The raw offset is in milliseconds,
			  	// e.g. 36000000 for ten hours ahead of UTC.
			  	format.setTimeZone(new SimpleTimeZone(cameraUTCOffset,"CameraTime"));
					try{
					  date = format.parse(rawExifDate);
					} catch(ParseException e){
					  // failed, try another method
					}
		  	}
		  	
		  	if (date==null){
		  			  	
			  	DateFormat format = new SimpleDateFormat("yyyy*MM*dd*HH*mm*ss");
			  	format.setTimeZone(new SimpleTimeZone(cameraUTCOffset,"CameraTime"));
			  	// Fallback for any one-character separators; a ParseException here is caught below
			  	// and null is returned.
			  	date = format.parse(replaceWildcard(rawExifDate));
			  	// if this last attempt fails the exception below returns null
		  	}	
		  	
		  	if (date!=null){
		  	  System.out.println("Using camera time zone offset of GMT"+
		  	      QualaVoTool.timeZoneOffset(cameraUTCOffset)+
		  	      " to determine image time");
		  	}
		  		
		  	return(date);
			
		
			} catch (Exception e){
				e.printStackTrace();
				return null;
			}
		
	  }else{
		  // Also reached when the property is missing, since Boolean.valueOf(null) is false; no
		  // camera offset is applied here.
		  return new Date(imageFile.lastModified());
	  }
	}
	
	/**
	 * Rebuilds a date string of the form yyyy?MM?dd?HH?mm?ss using * as every separator.
	 */
	public static String replaceWildcard(String input){
	  // Expects at least 19 characters, with separators at 4, 7, 10, 13 and 16; shorter input
	  // throws StringIndexOutOfBoundsException.
	  String year = input.substring(0,4);	  
	  String month = input.substring(5,7);
	  String day = input.substring(8,10);
	  String hour = input.substring(11,13);
	  String min = input.substring(14,16);
	  String sec = input.substring(17,19);
	  return year+"*"+month+"*"+day+"*"+hour+"*"+min+"*"+sec;
	}
	
	/**
	 * Return the date as a day count since 1900, in the form taken by millisSince1970.
	 */
	public static double daysSince1900(Date date){
		// 86400000 is milliseconds per day, so Date(0) gives 25569.0 and twelve hours later gives
		// 25569.5.
		return date.getTime()/86400000.0 + 25569;
	}
	
	/**
	 * Inverse of daysSince1900; the long cast truncates toward zero, dropping any fraction of a
	 * millisecond.
	 */
	public static Date millisSince1970(double daysSince1900){
	  return new Date((long)((daysSince1900-25569)*1000.0*60*60*24));
	}
	
	/**
	 * Attempts to use embedded GPS information within jpeg photo to get the position.
	 * If successful the position is added on the StringReplacer object and and returns true, otherwise returns false
	 */
	public static boolean useEmbedGPSInfo(File imageFile, StringReplacer replacer){
		// The replacer is only written after every value is read and converted, so a false return
		// leaves it unchanged.
		try {
			System.out.println("Reading Embedded GPS Information");
			// turn off message that Metadata writes to system.out
	  		PrintStream out = System.out;
	  		System.setOut(new PrintStream(new NullOutputStream()));
	  		Metadata metadata;
	  		try {
	  			metadata = JpegMetadataReader.readMetadata(imageFile);
	  		} finally {
	  			// turn system.out back on
	  			System.setOut(out);
	  		}
	  		Directory directory = metadata.getDirectory(GpsDirectory.class);
	  		
	  		String lat = directory.getString(GpsDirectory.TAG_GPS_LATITUDE);
	  		String latRef = directory.getString(GpsDirectory.TAG_GPS_LATITUDE_REF);
	  		String lon = directory.getString(GpsDirectory.TAG_GPS_LONGITUDE);
	  		String lonRef = directory.getString(GpsDirectory.TAG_GPS_LONGITUDE_REF);
	  		String alt = directory.getString(GpsDirectory.TAG_GPS_ALTITUDE);
	  		
	  		
	  		System.out.println("Latitude "+lat);
	  		System.out.println("Latitude Ref"+latRef);
	  		System.out.println("Longitude "+lon);
	  		System.out.println("Longitude Ref"+lonRef);
	  		System.out.println("Altitude "+alt);
	  		
	  		// Lat Long
	  		if (lat == null || latRef == null){
	  			return false;	  			
	  		}
	  		
	  		
	  		// Degrees, minutes and seconds as rationals, e.g. 33, 52, 12 gives 33 + 0.8667 +
	  		// 0.0033 = 33.87.
	  		Rational[] rats = directory.getRationalArray(GpsDirectory.TAG_GPS_LATITUDE);
			double latDouble = rats[0].doubleValue() + rats[1].doubleValue()/60.0 + rats[2].doubleValue()/3600.0;
	  				
	  		
	  		// Only "S" negates; "N" or any other reference keeps the value positive.
	  		if (latRef.equalsIgnoreCase("S"))
	  			latDouble *= -1;
	  		
	  		
	  		if (lon == null || lonRef == null){
	  			return false;
	  		}
	  		
	  		rats = directory.getRationalArray(GpsDirectory.TAG_GPS_LONGITUDE);
			double lonDouble = rats[0].doubleValue() + rats[1].doubleValue()/60.0 + rats[2].doubleValue()/3600.0;
			
	  		if (lonRef.equalsIgnoreCase("W"))
	  			lonDouble *= -1;
	  		
	  		// altitude - will be in meters
	  		double altDouble = 0;
	  		// Altitude stays 0 when absent; 100 metres becomes about 328.08 feet.
	  		if (alt != null){
	  			altDouble = Double.parseDouble(alt);
	  			//convert to feet
	  			altDouble = altDouble/.3048;
	  		}
	  		
	  		// convert to UTM
	  		Redfearn redfearn = new Redfearn(QualaVoMain.properties);
	  		UTM utm = redfearn.getUTMFromLatLong(new LatLong(latDouble, lonDouble));
	  		
	  		
	  		replacer.setPhotoLat(latDouble);
	  		replacer.setPhotoLong(lonDouble);
	  		replacer.setPhotoHeight(altDouble);	  		
	  		replacer.setPhotoUTM(utm);
			return true;
			
		} catch (Exception e){
			e.printStackTrace();
			return false;
		}
		
		
	}
	
	
	// test routine
	public static void main(String args[]){
		File test = new File("c:/documents and settings/user/desktop/test.jpg");
		System.out.println(""+test.exists());
		
		try{
			JpegMetadataReader.readMetadata(test );
		} catch (JpegProcessingException e){
			e.printStackTrace();
		}
	}
}
