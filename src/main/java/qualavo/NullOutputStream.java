package qualavo;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Throws away anything it is sent.
 * It can be used to prevent floods of
 * redundant console messages.
 *
 */
public class NullOutputStream extends OutputStream {

	public NullOutputStream () {
		super();
	}
	
	/**
	 * Bulk writes inherited from OutputStream come through this method byte by byte, so everything
	 * is discarded.
	 */
	public void write(int b) throws IOException {
	}
}
