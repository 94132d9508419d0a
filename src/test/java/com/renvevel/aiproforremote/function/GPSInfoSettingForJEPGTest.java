/*
 * Checks that GPSInfoSettingForJEPG writes coordinates that it and the platform ExifInterface both
 * read back. It also checks that it reads coordinates written as rationals with other
 * denominators, and what it returns for a picture without GPS data or a missing file. Each test
 * starts from a fresh JPEG made by LocalAlbum.put.
 */
package com.renvevel.aiproforremote.function;

import static org.junit.Assert.*;

import android.media.ExifInterface;

import com.renvevel.aiproforremote.LocalAlbum;
import com.renvevel.aiproforremote.StandIns;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GPSInfoSettingForJEPGTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	/**
	 * One arc-second in degrees (1/3600 ≈ 0.000278), used as the tolerance for every coordinate
	 * comparison.
	 */
	static final double SECOND = 1 / 3600.0;

	@Before
	public void setUp() {
		StandIns.up();
	}

	@Test
	public void gpsWrittenIntoDownloadedPictureReadsBack() throws Exception {
		String jpg = LocalAlbum.put("", ".JPG").getPath();
		assertTrue(GPSInfoSettingForJEPG.setGPSInfo(jpg, true, 22.505, false, 113.9425));
		// getLatitude and getLongitude return the magnitude as a decimal string. ExifInterface
		// below returns both values negative for these arguments, so the sign comes from the
		// stored reference tags.
		assertEquals(22.505, Double.parseDouble(GPSInfoSettingForJEPG.getLatitude(jpg)), SECOND);
		assertEquals(113.9425, Double.parseDouble(GPSInfoSettingForJEPG.getLongitude(jpg)), SECOND);
		// standard EXIF: other readers find the same place, the hemispheres from the flags
		float[] latLong = new float[2];
		assertTrue(new ExifInterface(jpg).getLatLong(latLong));
		assertEquals(-22.505, latLong[0], SECOND);
		assertEquals(-113.9425, latLong[1], SECOND);
	}

	@Test
	public void placeWrittenWithOtherDenominatorsReadsAsItsDegrees() throws Exception {
		String jpg = LocalAlbum.put("", ".JPG").getPath();
		ExifInterface exif = new ExifInterface(jpg);
		// The degrees are 2250/100 = 22.5, the minutes are 180/10 = 18 (0.3 of a degree) and the
		// seconds are 0. That gives the 22.8 expected below.
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "2250/100,180/10,0/1");
		exif.saveAttributes();
		assertEquals(22.8, Double.parseDouble(GPSInfoSettingForJEPG.getLatitude(jpg)), SECOND);
	}

	@Test
	public void pictureWithoutGpsOrMissingFileGivesNoPlace() throws Exception {
		String jpg = LocalAlbum.put("", ".JPG").getPath();
		// A picture with no GPS tags gives an empty string.
		assertEquals("", GPSInfoSettingForJEPG.getLatitude(jpg));
		String missing = new File(jpg).getParent() + "/missing.JPG";
		// For a missing file, setGPSInfo returns false and getLongitude returns null, not the
		// empty string of the case above.
		assertFalse(GPSInfoSettingForJEPG.setGPSInfo(missing, false, 1, true, 1));
		assertNull(GPSInfoSettingForJEPG.getLongitude(missing));
	}
}
