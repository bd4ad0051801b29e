package qualavo;

/**
 * A double that can be changed in place, so that OZIJava can hand back
 * a converted latitude or longitude.
 *
 */
public class JDouble {

	private double value;

	public JDouble(double value) {
		this.value = value;
	}

	public double doubleValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
