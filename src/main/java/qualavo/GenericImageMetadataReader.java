package qualavo;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Uses metadata extractor to extract metadata information based on Strings of the format:
 * <directory>.<tag>
 * If the required information cannot be obtained returns an empty string
 */
public class GenericImageMetadataReader {

	
	/**
	 * Returns the description (or raw string value) of a single metadata tag,
	 * or an empty string if the tag is not present or cannot be read.
	 */
	public static String getImageMetadata(File imageFile, String code){
		
		// code - must be in format "<directoryShortName>.<tagName>", i.e.
		//	"Jpeg.Software"
		
		// directory short name 
		String dirShortName = code.substring(0, code.indexOf("."));
		// The code must contain a "."; without one, substring throws here, before the try, so the
		// exception reaches the caller.
		if (!dirShortName.endsWith("Directory")){
			dirShortName += "Directory"; 
		}
		// Matching is case-insensitive. An unknown name gives null, so Class.forName fails below
		// and the method returns "".
		String directoryName = getDirClass(dirShortName);
		
		// tag name
		String tagName = code.substring(code.indexOf(".")+1);
		// Letter case is not changed and getField is case-sensitive. "Exif.DATETIME_ORIGINAL"
		// resolves to ExifDirectory.TAG_DATETIME_ORIGINAL, but a lower-case tag name is not found.
		if (!tagName.startsWith("TAG_"))
		  tagName = "TAG_"+tagName;
	
		
		// Get tag value from drew metadata extractor
		try{
			// Resolved before the file is read, so an unknown directory fails without any file
			// access.
			Class dirClass = Class.forName(directoryName);	
			// turn off message that Metadata writes to system.out
			PrintStream out = System.out;
			// System.out is process-wide; the finally puts it back even when readMetadata throws.
			System.setOut(new PrintStream(new NullOutputStream()));
			Metadata jpegMetadata;
			try {
				jpegMetadata = JpegMetadataReader.readMetadata(imageFile);
			} finally {
				// turn system.out back on
				System.setOut(out);
			}
			Directory dir = jpegMetadata.getDirectory(dirClass);		
			
			// get field
			Class cls = dir.getClass();
			Field f = cls.getField(tagName);
			
			
			// The field's int value is the tag id used by containsTag and getDescription.
			int fInt = f.getInt(dir);
			if (!dir.containsTag(fInt))
			  return "";
			try {
			  // getDescription gives a formatted value; when it throws MetadataException, the raw
			  // string is returned instead.
			  return dir.getDescription(fInt);
			} catch (MetadataException ex){
			  return dir.getString(fInt);
			}
			
		}
		catch (Exception e){
			System.out.println("Problem reading code metadata"+code);
			return "";
		}
	}
	
	
	/**
	 * Returns a list of String arrays providing all the metadata available from an image,
	 * each in the format:
	 *	0> dirName
	 *	1> tag name
	 *	2> tag value
	 */
	public static ArrayList getImageMetadata(File imageFile){
		
		ArrayList metaData = new ArrayList();
		
		try {
			
			// turn off message that Metadata writes to system.out
			PrintStream out = System.out;
			System.setOut(new PrintStream(new NullOutputStream()));
			Metadata jpegMetadata;
			try {
				jpegMetadata = JpegMetadataReader.readMetadata(imageFile);
			} finally {
				// turn system.out back on
				System.setOut(out);
			}
			
			Iterator iterator = jpegMetadata.getDirectoryIterator();
			while (iterator.hasNext()){
				Directory dir = (Directory)iterator.next();
				// Strips the package prefix, so "com.drew.metadata.exif.ExifDirectory" becomes
				// "ExifDirectory". ImagePreviewFrame relies on the "Directory" suffix.
				String dirName = dir.getClass().getName().substring(dir.getClass().getPackage().getName().length()+1);
				
				// getFields also returns public fields inherited from superclasses, so inherited
				// TAG_ constants are listed too.
				Field[] fields = dir.getClass().getFields();
				for (int fl=0;fl<fields.length;fl++){
					Field f = fields[fl];
					String name = f.getName();
					if (name.startsWith("TAG_")){
					  // get value from metadata
					  int fInt = f.getInt(dir);
					  String data = "";
					  if (dir.containsTag(fInt)){
					    try{
					      data = dir.getDescription(fInt);
					    } catch (MetadataException ex){
					      data = dir.getString(fInt);
					    }
					    // Only present tags with a non-null value get an entry, so a directory
					    // without tags adds nothing.
					    if (data != null)
					      metaData.add(new String[]{dirName, name, data});
					  }
					}
				}
				
			}
			
			return metaData;
		} catch (Exception e){
			e.printStackTrace();
			// Any failure gives null rather than a partial list.
			return null;
		}
	}
	
	
	/**
	 * Maps a short directory name, in any letter case, to a fully qualified class name; unknown
	 * names return null.
	 */
	public static String getDirClass(String dirShortName){
		if (dirShortName.equalsIgnoreCase("ExifDirectory")) return "com.drew.metadata.exif.ExifDirectory";
		else if (dirShortName.equalsIgnoreCase("CanonMakernoteDirectory"))	return "com.drew.metadata.exif.CanonMakernoteDirectory";
		else if (dirShortName.equalsIgnoreCase("CasioMakernoteDirectory")) return "com.drew.metadata.exif.CasioMakernoteDirectory";
		else if (dirShortName.equalsIgnoreCase("ExifInteropDirectory")) return "com.drew.metadata.exif.ExifInteropDirectory";
		else if (dirShortName.equalsIgnoreCase("FujiFilmMakernoteDirectory")) return "com.drew.metadata.exif.FujifilmMakernoteDirectory";
		else if (dirShortName.equalsIgnoreCase("NikonType1MakernoteDirectory")) return "com.drew.metadata.exif.NikonType1MakernoteDirectory";
		else if (dirShortName.equalsIgnoreCase("NikonType2MakernoteDirectory")) return "com.drew.metadata.exif.NikonType2MakernoteDirectory";
		else if (dirShortName.equalsIgnoreCase("OlympusMakernoteDirectory")) return "com.drew.metadata.exif.OlympusMakernoteDirectory";
		else if (dirShortName.equalsIgnoreCase("OlympusMakernoteDirectory")) return "com.drew.metadata.exif.NikonType3MakernoteDirectory";
		else if (dirShortName.equalsIgnoreCase("IptcDirectory")) return "com.drew.metadata.iptc.IptcDirectory";
		else if (dirShortName.equalsIgnoreCase("JpegCommentDirectory")) return "com.drew.metadata.jpeg.JpegCommentDirectory";
		else if (dirShortName.equalsIgnoreCase("JpegDirectory")) return "com.drew.metadata.jpeg.JpegDirectory";
		else if (dirShortName.equalsIgnoreCase("GpsDirectory")) return "com.drew.metadata.exif.GpsDirectory";
		else
		  return null;
	}
	
	
	
	
	/*    TEST  ROUTINE       */
	public static void main(String[] args){
		File imageFile = new File("i:/code/oziphototool/distr/testdata/parkphoto1.jpg");
		System.out.println(GenericImageMetadataReader.getImageMetadata(imageFile));
	}
	
}
