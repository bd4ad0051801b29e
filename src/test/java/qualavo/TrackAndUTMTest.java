/*
 * Reads a shipped track, then a copy of it under another datum, and checks that the reader keeps
 * only the first datum's points and finds the pair of points around a photo's time. A second test
 * converts a latitude and longitude to UTM and back with Redfearn's formulas and the shipped
 * settings.
 */
package qualavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * Track reading and Redfearn's UTM conversion.
 */
public class TrackAndUTMTest {

	@Test
	public void tracksOfOneDatumAreReadAndThePointsAroundATimeFound() throws Exception {
		TestSupport.resetSettings();
		File dir = TestSupport.newDir("tracks");
		File day1 = TestSupport.resource("day1.plt", dir);
		// The copy differs from day1.plt in its datum name and in one other value.
		String other = TestSupport.read(day1).replace("WGS 84", "Australian Geodetic 1984")
				.replace("45413.4", "45414.4");
		TrackReader reader = new TrackReader();
		assertTrue(reader.readPointsFromFile(day1));
		assertFalse(reader.readPointsFromFile(TestSupport.write(new File(dir, "agd.plt"), other)));
		assertEquals(2, reader.getNumPoints());
		assertEquals("WGS 84", reader.getDatum());

		TrackPoint[] pair = reader.getPointBeforeAfter(GenerateTest.P1_TIME);
		assertSame(reader.getFirst(), pair[0]);
		assertSame(reader.getLast(), pair[1]);
		assertEquals(-33.91, pair[1].getLatLong().getLat(), 1e-9);
		assertEquals(200, pair[1].getHeight(), 1e-9);
		assertSame(day1, pair[0].getFile());
		// An hour later no pair of points brackets the time, so null comes back.
		assertNull(reader.getPointBeforeAfter(GenerateTest.P1_TIME + 3600000));
	}

	@Test
	public void utmConversionBothWaysWithTheShippedConstants() throws Exception {
		TestSupport.resetSettings();
		Redfearn redfearn = new Redfearn(QualaVoMain.properties);
		UTM utm = redfearn.getUTMFromLatLong(new LatLong(-33.8568, 151.2153));
		// Zone 56 follows from the longitude: floor((151.2153 + 180) / 6) + 1 = 56.
		assertEquals(56, utm.getZone());
		assertEquals(334900.57, utm.getEasting(), 0.01);
		assertEquals(6252288.75, utm.getNorthing(), 0.01);
		LatLong back = redfearn.getLatLongFromUTM(utm);
		assertEquals(-33.8568, back.getLat(), 1e-7);
		assertEquals(151.2153, back.getLong(), 1e-7);
	}
}
