package com.renvevel.aiproforremote.function;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Writes and reads GPS tags in a JPEG's EXIF data through Android's ExifInterface. setGPSInfo sets
 * the hemisphere references from two flags and stores each coordinate as a whole-number
 * degrees/minutes/seconds string made by decimalToDMS. getLatitude and getLongitude read the
 * coordinate tag back and turn it into a decimal-degree string with toDegree; they do not read the
 * reference tags.
 */
public class GPSInfoSettingForJEPG {
	private static final String LATITUDE_NORTH		= "N";
	private static final String LATITUDE_SOUTH		= "S";
	private static final String LONGITUDE_EAST		= "E";
	private static final String LONGITUDE_WEST		= "W";

	/**
	 * Hemisphere is set only through the two flags. The coordinate itself is written as
	 * "D/1,M/1,S/1", the form getLatitude and getLongitude read, with no sign handling.
	 */
	public static boolean setGPSInfo(String jpgFilePathName, boolean isLatitudeSouth, double latitude, boolean isLongitudeEast, double longitude){
		ExifInterface exif = null;

		try {
			exif = new ExifInterface(jpgFilePathName);
		} catch (IOException e) {
			// False means the file could not be opened; nothing is written in that case.
			return false;
		}

		if(isLatitudeSouth){
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, LATITUDE_SOUTH);
		}else{
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, LATITUDE_NORTH);
		}
		
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, decimalToDMS(latitude));
		
		if(isLongitudeEast){
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, LONGITUDE_EAST);
		}else{
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, LONGITUDE_WEST);
		}
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, decimalToDMS(longitude));

		try {
			// The attributes set above are written to the file only here.
			exif.saveAttributes();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public static String getLatitude(String jpgFilePathName){
		ExifInterface exif;
		
		try {
			exif = new ExifInterface(jpgFilePathName);
		} catch (IOException e) {
			// Returns null if the file cannot be opened, and "" if the tag is missing or
			// malformed, because toDegree catches the failure.
			return null;
		}
		
		String latValue = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
		
		return toDegree(latValue);
	}
	
	public static String getLongitude(String jpgFilePathName){
		ExifInterface exif;
		
		try {
			exif = new ExifInterface(jpgFilePathName);
		} catch (IOException e) {
			return null;
		}
		
		String longitudeValue = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
		
		return toDegree(longitudeValue);
	}
	
	
	/**
	 * 将"num1/dem1,num2/dem2,num3/dem3"的字符串转换为度数的字符串形式。
	 * @param values
	 * @return
	 */
	private static String toDegree(String values) {
		// For example, "22/1,30/1,1800/100" gives 22 + 30/60 + 1800/3600/100 = 22.505. Each part is
		// divided by its own denominator.
		String rstData = "";
		
		try{
			String[] duWei = values.split(",");
			int s1 = duWei[0].indexOf("/");	//分数中：'/'的位置
			int s2 = duWei[1].indexOf("/");	//分数中：'/'的位置
			int s3 = duWei[2].indexOf("/");	//分数中：'/'的位置
			
			double wd = Double.valueOf( duWei[0].substring(0, s1)) / Double.valueOf( duWei[0].substring(s1+1));
			double fen = Double.valueOf( duWei[1].substring(0, s2)) / 60.0 / Double.valueOf( duWei[1].substring(s2+1));
			double miao = Double.valueOf( duWei[2].substring(0, s3)) / 3600.0 / Double.valueOf( duWei[2].substring(s3+1));
			
			double gpsDouble = wd + fen + miao;	
			rstData = String.valueOf( gpsDouble );
		}catch(Exception e){}
			
		return rstData;
	}
	
	/** 将十进制度数格式的经纬度转换为"D/1,M/1,S/1"格式 */
	private static String decimalToDMS(double coord) {
		String output, degrees, minutes, seconds;
		
		// For 10.75: degrees 10, then 0.75*60 = 45 minutes, then 0*60 = 0 seconds, giving
		// "10/1,45/1,0/1"; seconds are truncated to whole numbers.
		double mod = coord % 1;
		int intPart = (int)coord;
		
		degrees = String.valueOf(intPart);
		
		coord = mod * 60;
		mod = coord % 1;
		intPart = (int)coord;
		// Only minutes and seconds are made non-negative, so -10.75 gives "-10/1,45/1,0/1", with
		// the sign kept only on degrees.
		if (intPart < 0) {
			intPart *= -1;
		}
		minutes = String.valueOf(intPart);
	
		coord = mod * 60;
		intPart = (int)coord;
		if (intPart < 0) {
			intPart *= -1;
		}
		seconds = String.valueOf(intPart);
		
		output = degrees + "/1," + minutes + "/1," + seconds + "/1";
		
		return output;
	}
}
