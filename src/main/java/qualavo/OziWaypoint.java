package qualavo;

import java.util.StringTokenizer;

/**
 * Classs to store a waypoint
 *
 */
public class OziWaypoint implements Comparable{

	// data: Comma delimited
	public int number; 
	public String name; 
	public double latitude; 
	public double longitude; 
	public double date; 
	public String symbol; 
	public int status; 
	public int mapDisplayFormat; 
	public int forgroundColor;
	public int backgroundColor;
	public String description; 
	public int pointerDirection; 
	public int garminDisplayFormat; 
	public double proximityDistance; 
	public int altitude; 
	public int fontSize; 
	public int fontStyle; 
	public int symbolSize; 
	public int proximitySymbolPosition; 
	public double proximityTime; 
	public int proximity; 
	public String fileAttachmentName; 
	public String proximityFileAttachmentName; 
	public String proximitySymbolName; 

	// Used to carry information when parsing tokens
	private String lastToken;
	private String currentToken;
	
	
	/**
	 * Constructor for an empty waypoint.
	 */
	public OziWaypoint() {
	}
	
	/**
	 * Build a waypoint from the line input
	 * 
	 * @param data
	 */
	public OziWaypoint(String data) {
		lastToken=",";
		// Read data in in this order:
		/* Number,Name,Latitude,Longitude,Date,Symbol,Status,Map Display Format,Foreground Color (RGB value),Background Color (RGB value),Description,Pointer Direction,Garmin Display Format,Proximity Distance,Altitude,Font Size,Font Style,Symbol Size,Proximity Symbol Position,Proximity Time,Proximity Arrival,Proximity Text,,,
		 */	

		StringTokenizer st = new StringTokenizer(data,",",true);
		// The field order here must follow the line layout above. A missing trailing field reads
		// as empty or 0.
		number=parseIntString(getNextToken(st));
		name=getNextToken(st); 
		latitude=parseDoubleString(getNextToken(st)); 
		longitude=parseDoubleString(getNextToken(st));
		date=parseDoubleString(getNextToken(st));
		symbol=getNextToken(st);
		status=parseIntString(getNextToken(st));
		mapDisplayFormat=parseIntString(getNextToken(st));
		forgroundColor=parseIntString(getNextToken(st));
		backgroundColor=parseIntString(getNextToken(st));
		description=getNextToken(st);
		pointerDirection=parseIntString(getNextToken(st));
		garminDisplayFormat=parseIntString(getNextToken(st));
		proximityDistance=parseDoubleString(getNextToken(st));
		altitude=parseIntString(getNextToken(st));
		fontSize=parseIntString(getNextToken(st));
		fontStyle=parseIntString(getNextToken(st));
		symbolSize=parseIntString(getNextToken(st));
		proximitySymbolPosition=parseIntString(getNextToken(st));
		proximityTime=parseDoubleString(getNextToken(st));
		proximity=parseIntString(getNextToken(st));
		fileAttachmentName=getNextToken(st);
		proximityFileAttachmentName=getNextToken(st);
		proximitySymbolName=getNextToken(st);
	}
	
	/*
	 * Gets the next token.  This covers the possibility that there is no data between 
	 * to commas, and returns an empty string.
	 */
	public String getNextToken(StringTokenizer st) {
		try {
			// Reads one value and the comma after it: "1,,x" gives "1", then "" from the lone
			// comma, then "x".
			currentToken=st.nextToken();
			// as long as the token isn't a "," return it
			
			if (currentToken.equalsIgnoreCase(",")) {
				lastToken="";
				return lastToken;
			}
			
			lastToken=currentToken;
			if (st.hasMoreTokens()) currentToken=st.nextToken(); // have this for the next time around, and to take
										//any ","
			return lastToken;

		} catch (Exception e) {
			// Once the tokens run out, every further field is "".
			if (currentToken.equalsIgnoreCase(",")) {
				lastToken="";
				return lastToken;
			} else {
				// out of tokens? return empty string
				return "";
			}
		}
			
	}

	/**
	 * Comparable compareTo.  Compares by date/time
	 */
	public int compareTo(Object o) {
		// Only waypoints can be compared
		if (!(o instanceof OziWaypoint)) throw new RuntimeException();

		// Equal waypoints compare as the same
		OziWaypoint wp = (OziWaypoint) o;
		// Distinct waypoints never compare as 0, even with equal dates, so sorting keeps both.
		if (wp.equals(this)) return 0;

		// We compare by date
		if (wp.date > this.date) return -1; else return 1;
	}
	
	/**
	 * Gets the Java date (millis since 1970) from the waypoint
	 * 
	 * @return
	 */
	public long getJavaDate() {
		return ImageDateReader.millisSince1970(date).getTime();
	}
	
	/**
	 * Does hairy conversions of spreadsheet data return empty spaces or " " into integers.
	 * 
	 * @param number
	 * @return
	 */
	public int parseIntString(String number) {
		// Spaces are removed before parsing. Any other non-digit, such as a decimal point, throws
		// NumberFormatException out of the constructor.
		if (number==null || number.trim().equals("")){
			return 0;
		} else {
			return Integer.parseInt(number.replaceAll(" ",""));
		}
	}
	
	/**
	 * Does hairy conversions of spreadsheet data return empty spaces or " " back into doubles.
	 * 
	 * @param number
	 * @return
	 */
	public double parseDoubleString(String number) {
		if (number==null || number.trim().equals("")){
			return 0;
		} else {
			return Double.parseDouble(number.replaceAll(" ",""));
		}
		
	}
	
	/**
	 * name,latitude,longitude,date,symbol,status, and fileAttachmentname must be identical
	 */
	public boolean equals(Object o) {
		if (!(o instanceof OziWaypoint)) return false;
		
		OziWaypoint wp = (OziWaypoint) o;
		// Coordinates and date must match exactly as doubles. name and fileAttachmentName must be
		// non-null here: a parsed line always gives strings, but the empty constructor leaves them
		// null.
		if (name.equals(wp.name) &&
			latitude==wp.latitude && 
			longitude==wp.longitude &&
			date==wp.date &&
			(symbol==null ? wp.symbol==null : symbol.equals(wp.symbol)) &&
			status==wp.status &&
			fileAttachmentName.equals(wp.fileAttachmentName)) {
				return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns distance from the lat and long given as arguments
	 * 
	 * @param lat
	 * @param lon
	 * @return
	 */
	public double distanceFrom(double lat, double lon) {
		 return StringReplacer.distanceBetween(latitude, longitude, lat, lon);
	}

}
