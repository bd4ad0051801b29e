/*
 * Prints the MIME types that the installed ImageIO readers and writers support, as two lists on
 * standard output.
 */
package qualavo;

import java.util.Arrays;

import javax.imageio.ImageIO;

public class GetFormats {
		public static void main(String arg[]){
			String[] readerMIMETypes = ImageIO.getReaderMIMETypes();
			String[] writerMIMETypes = ImageIO.getWriterMIMETypes();
			// Wrapping in a list prints the entries rather than the array's identity.
			System.out.println("Readers: " + Arrays.asList(readerMIMETypes));
			System.out.println("Writers: " + Arrays.asList(writerMIMETypes));
		}
}
