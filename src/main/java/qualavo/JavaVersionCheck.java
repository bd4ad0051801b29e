package qualavo;

/**
 * Check the java version is high enough to run this program.
 * Rather than abort here, it just throws a message to the GUI. 
 *
 */
public class JavaVersionCheck {
	
	// Checks that the java version is at least what is given
	public static boolean checkMin(double target) {

		// Get the current version
		String version = System.getProperty("java.version"); 
		
		// Simple hack to turn 1.5.0 into 1.5 - as more releases can use the same String.
		double currentVersion=0d;
		
		// Throw exceptions around.  Not very nice, but will write to console for posterity
		try {
			// Only the first three characters count: "1.5.0" gives 1.5, and "11.0.2" gives 11.0
			// from "11.".
			currentVersion=Double.parseDouble(version.substring(0,Math.min(3,version.length())));
		} catch (NumberFormatException e) {
			// An unparsable version leaves 0, so any positive target fails.
			e.printStackTrace();
		}
			
		if (currentVersion >= target) {
			return true;
		} else {
			return false;
		}
	}
	
	
	// debug/test method.
	public static void main (String[] args) {
		System.out.println(checkMin(1.4d));
	}

}
