/*
 * Converts between latitude/longitude in degrees and transverse Mercator grid coordinates using
 * Redfearn's series. Each constructor fixes an ellipsoid and a projection. The defaults are a
 * 6378137 m axis, inverse flattening 298.257223563, scale 0.9996, and 6° zones with zone 1 centred
 * on −177°. Each constructor then calls init, which derives the constants that both conversions
 * read. getUTMFromLatLong picks a zone from the longitude and expands the meridian arc and radius
 * terms. getLatLongFromUTM works back through a footpoint latitude. Both directions add or remove
 * the same false easting and northing, so a round trip stays consistent.
 */
package qualavo;

import java.util.Properties;

/**
 * This class performs a Redfearn Conversion between
 * metric UTM coordinate system and latitude/longitude.
 */
public class Redfearn {
	private double sMajorAxis;
	private double invFlat;
	private double falseEast;
	private double falseNorth;
	private double centScaleFact;
	private double zoneWidth;
	private double zoneOneMeridian;
	private double flat;
	private double sMinorAxis;
	private double ecc;
	private double sqrtEcc;
	private double ecc1;
	private double sqrtEcc1;
	private double n;
	private double n2;
	private double n3;
	private double n4;
	private double G;
	private double longWestZoneZero;
	private double centMeridianZoneZero;
	
	public Redfearn(){
		this.sMajorAxis=6378137;
		this.invFlat=298.257223563;
		this.falseEast=500000;
		this.falseNorth=10000000;
		this.centScaleFact=0.9996;
		this.zoneWidth=6;
		this.zoneOneMeridian=-177;
		init();
	}
	public Redfearn(double sMajorAxis, double invFlat, double fEast, double fNorth, double cScaleFact, double zWidth, double zOneMeridian){
		this.sMajorAxis=sMajorAxis;
		this.invFlat=invFlat;
		this.falseEast=fEast;
		this.falseNorth=fNorth;
		this.centScaleFact=cScaleFact;
		this.zoneWidth=zWidth;
		this.zoneOneMeridian=zOneMeridian;
		init();
	}
	/**
	 * Every key must be present and numeric; a missing key hands parseDouble a null and
	 * construction throws.
	 */
	public Redfearn(Properties f){
		this.sMajorAxis=Double.parseDouble(f.getProperty("sMajorAxis"));
		this.invFlat=Double.parseDouble(f.getProperty("invFlat"));
		this.falseEast=Double.parseDouble(f.getProperty("falseEast"));
		this.falseNorth=Double.parseDouble(f.getProperty("falseNorth"));
		this.centScaleFact=Double.parseDouble(f.getProperty("centScaleFact"));
		this.zoneWidth=Double.parseDouble(f.getProperty("zoneWidth"));
		this.zoneOneMeridian=Double.parseDouble(f.getProperty("zoneOneMeridian"));
		init();
	}
	
	/**
	 * Must run after the seven inputs are set, since every conversion reads these derived values;
	 * with the defaults flat ≈ 0.0033528, sMinorAxis ≈ 6356752.3 m, ecc ≈ 0.0066944 and n ≈
	 * 0.0016792.
	 */
	private void init(){
		this.flat= (1/invFlat);
		this.sMinorAxis = (sMajorAxis*(1-flat));
		// ecc holds 2f − f², the square of the eccentricity, which is the form the series below
		// expect.
		ecc = (2*flat) - (flat*flat);
		sqrtEcc=Math.sqrt(ecc);
		ecc1=ecc/(1-ecc);
		sqrtEcc1 = Math.sqrt(ecc1);
		n = ((sMajorAxis-sMinorAxis)/(sMajorAxis+sMinorAxis));
		n2 = n*n;
		n3=n*n*n;
		n4=n*n*n*n;
		// G is the mean length of one degree of meridian arc, about 111133 m with the defaults;
		// the inverse divides by it to turn a northing into an angle.
		G = ((sMajorAxis*(1-n)*(1-n2)*(1+9*n2/4+225*n4/64)*Math.PI/180));
		// Zone zero's west edge lies one and a half zone widths west of zone one's central
		// meridian: −177 − 9 = −186 with the defaults, so its centre is −183.
		longWestZoneZero = zoneOneMeridian-(1.5d*zoneWidth);
		centMeridianZoneZero = longWestZoneZero+(zoneWidth/2);
	}
 
	public UTM getUTMFromLatLong(LatLong latlong){
		// convert latitude to radians
		double lat = Math.toRadians(latlong.getLat());
		double _long = latlong.getLong();
		// zone number and longitude offset from the zone's central meridian
		int zone = (int)((_long-longWestZoneZero)/(zoneWidth));
		double deltaLong = Math.toRadians(_long-(centMeridianZoneZero+(zone*zoneWidth)));
		
		double sLat = Math.sin(lat);
		double s2Lat = Math.sin(2*lat);
		double s4Lat = Math.sin(4*lat);
		double s6Lat = Math.sin(6*lat);
		
		double ecc_2 = ecc*ecc;
		double ecc_3 = ecc*ecc_2;

		
		// B to E are the series coefficients in powers of ecc that give M, the meridian arc length
		// from the equator to lat.
		double B = 1-(ecc/4)-(3*ecc_2/64)-(5*ecc_3/256);
		double C =  0.375d*(ecc + ecc_2/4 + 15*ecc_3/128);
		double D = 0.05859375d*(ecc_2+(3*ecc_3/4));
		double E = (35*ecc_3)/3072;
		
		double M = (sMajorAxis*B*lat)+(-sMajorAxis*C*s2Lat)+(sMajorAxis*D*s4Lat)+(-sMajorAxis*E*s6Lat);
		// rO and v are the meridian and prime-vertical radii of curvature at lat, and their ratio
		// P feeds every higher-order term.
		double rO = (sMajorAxis*(1-ecc))/(Math.pow(1-(ecc*sLat*sLat),1.5));
		double v = (sMajorAxis)/(Math.pow(1-(ecc*sLat*sLat),0.5));
		double P = v/rO;
		
		double cLat = Math.cos(lat);
		double cLat_2 = cLat*cLat;
		double cLat_3 = cLat_2*cLat;
		double cLat_5 = cLat_2*cLat_3;
		double cLat_7 = cLat_5*cLat_2;
		
		double deltaLong_2 = deltaLong*deltaLong;
		double deltaLong_3 = deltaLong_2*deltaLong;
		double deltaLong_4 = deltaLong_2*deltaLong_2;
		double deltaLong_5 = deltaLong_2*deltaLong_3;
		double deltaLong_6 = deltaLong_3*deltaLong_3;
		double deltaLong_7 = deltaLong_2*deltaLong_5;
		double deltaLong_8 = deltaLong_4*deltaLong_4;
		
		double tLat = Math.tan(lat);
		double tLat_2 = tLat*tLat;
		double tLat_4 = tLat_2*tLat_2;
		double tLat_6 = tLat_2*tLat_4;
		
		double P_2 = P*P;
		double P_3 = P_2*P;
		double P_4 = P_2*P_2;
		
		double easting = (v*deltaLong*cLat)+(v*deltaLong_3*cLat_3*(P-tLat_2)/6)+(v*deltaLong_5*cLat_5*(4*P_3*(1-6*tLat_2)+P_2*(1+8*tLat_2)-
		 		P*(2*tLat_2)+tLat_4)/120)+(v*deltaLong_7*cLat_7*(61-479*tLat_2+179*tLat_4-tLat_6)/5040);
		
		double northing = (M)+(v*sLat*deltaLong_2*cLat/2)+(v*sLat*deltaLong_4*cLat_3*(4*P_2+P-tLat_2)/24)+(v*sLat*deltaLong_6*cLat_5*(8*P_4*(11-24*tLat_2)-
				28*P_3*(1-6*tLat_2)+P_2*(1-32*tLat_2)-P*(2*tLat_2)+tLat_4)/720)+(v*sLat*deltaLong_8*cLat_7*(1385-3111*tLat_2+543*tLat_4-tLat_6)/40320);
		
		// The central scale factor and both false offsets are applied here; the false northing is
		// added at every latitude, and the inverse subtracts the same amount.
		double utmNorth = northing*centScaleFact+falseNorth;
		double utmEast = easting*centScaleFact+falseEast;
		
		UTM utm = new UTM(utmEast,utmNorth,zone);
		return utm;
	}
	
	public LatLong getLatLongFromUTM(UTM utm){

		double east = utm.getEasting();
		double north = utm.getNorthing();
		double zone = utm.getZone();
		
		// Removing the false offsets and then the scale factor gives true distances from the
		// central meridian and from the equator.
		double utmEast = east-falseEast;
		double utmNorth = north -falseNorth;
		
		double eastPr = (utmEast/centScaleFact);
		double northPr = (utmNorth/centScaleFact); 
		
		// footpoint latitude from the northing
		double sigma = northPr * Math.PI/(G*180);
		// latPr is the footpoint latitude, the latitude whose meridian arc equals northPr, found
		// by a series in n applied to sigma.
		double latPr = sigma + (((3*n/2)- (27*n3/32) )*Math.sin(2*sigma))+(( (21*n2/16)-(55*n4/32) )*Math.sin(4*sigma))+
				(151*n3*Math.sin(6*sigma)/96)+(1097*n4*Math.sin(8*sigma)/512);
		
		double sLatPr = Math.sin(latPr);
		double secLatPr = 1/Math.cos(latPr);
		
		double rOPr = (sMajorAxis*(1-ecc))/(Math.pow(1-(ecc*sLatPr*sLatPr),1.5));
		double vPr = (sMajorAxis)/(Math.pow(1-(ecc*sLatPr*sLatPr),0.5));
		
		double x = eastPr/vPr;
		double x_3 = x*x*x;
		double x_5 = x_3*x*x;
		double x_7 = x_5*x*x;
		
		double tLatPr = Math.tan(latPr);
		double tLatPr_2 = tLatPr*tLatPr;
		double tLatPr_4 = tLatPr_2*tLatPr_2;
		double tLatPr_6 = tLatPr_2*tLatPr_4;
		
		double PPr = vPr/rOPr;
		double PPr_2 = PPr*PPr;
		double PPr_3 = PPr*PPr_2;
		double PPr_4 = PPr_2*PPr_2;
		
		// E2 to E5 are successive corrections to the footpoint latitude, each using a higher odd
		// power of x.
		double E2 =  -1*(tLatPr/(centScaleFact*rOPr)*x*utmEast/2);
		double E3 =  tLatPr/(centScaleFact*rOPr)*(x_3*utmEast/24)*(-4*PPr_2+9*PPr*(1-tLatPr_2)+12*tLatPr_2);
		double E4 =  -1*(tLatPr/(centScaleFact*rOPr))*(x_5*utmEast/720)*(8*PPr_4*(11-24*tLatPr_2)-12*PPr_3*(21-71*tLatPr_2)+
				15*PPr_2*(15-98*tLatPr_2+15*tLatPr_4)+180*PPr*(5*tLatPr_2-3*tLatPr_4)+360*tLatPr_4);
		double E5 = tLatPr/(centScaleFact*rOPr)*(x_7*utmEast/40320)*(1385+3633*tLatPr_2+4095*tLatPr_4+1575*tLatPr_6);
		
		double lat = latPr+E2+E3+E4+E5;
		
		// longitude, starting from the zone's central meridian
		double longitude = Math.toRadians(zone*zoneWidth+zoneOneMeridian-zoneWidth)+
			(secLatPr*x)+
			(-1*secLatPr*(x_3/6)*(PPr+2*tLatPr_2))+
			(secLatPr*(x_5/120)*(-4*PPr_3*(1-6*tLatPr_2)+PPr_2*(9-68*tLatPr_2)+72*PPr*tLatPr_2+24*tLatPr_4))+
			(-1*secLatPr*(x_7/5040)*(61+662*tLatPr_2+1320*tLatPr_4+720*tLatPr_6));
		
		return new LatLong(Math.toDegrees(lat), Math.toDegrees(longitude));
	}
}
