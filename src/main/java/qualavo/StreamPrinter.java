package qualavo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Prints each line of a process's output or error stream to System.out.
 *
 */
public class StreamPrinter extends Thread {

	private InputStream in;

	public StreamPrinter(InputStream in) {
		super("StreamPrinter Thread");
		this.in = in;
	}

	public void run() {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				System.out.println(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
