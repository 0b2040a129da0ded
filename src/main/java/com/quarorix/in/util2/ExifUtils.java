/*
 * Reads EXIF metadata from image files through ExifInterface. One path turns the orientation tag
 * into a clockwise angle of 0, 90, 180 or 270. The other reads the four GPS tags and converts each
 * rational "deg,min,sec" triple plus its E/W/N/S reference into signed decimal degrees, wrapped in
 * a GeoPoint. readGeoPoint swallows any exception and returns null, so malformed or missing tags
 * never propagate.
 */
package com.quarorix.in.util2;

import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class ExifUtils {

	/**
	 * Lies outside the ±180.1 window checked by GeoPoint.isValid, so a point built from a rejected
	 * coordinate reports invalid.
	 */
	public static final int INVALID_VALUE = 999;

	/**
	 * 读取exif里的图片文件旋转信息，并且换算成角度
	 * 
	 * @param file
	 *            图片文件
	 */
	public static int readExifRotation(File file) {
		// Stays 0 when the file cannot be read and for orientation values other than the three
		// rotations, such as the mirrored ones.
		int rotateBy = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(
					file.getAbsolutePath());
			int oriention = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, -1);

			// 如果exif信息不完全，则什么都不做
			if (oriention == -1) {
				return 0;
			}

			switch (oriention) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotateBy = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotateBy = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotateBy = 270;
				break;
			case ExifInterface.ORIENTATION_NORMAL:
			default:
				break;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return rotateBy;
	}

	public static class GeoPoint {

		public GeoPoint(double longitude, double latitude) {
			this.longitude = longitude;
			this.latitude = latitude;
		}

		/**
		 * Both axes are checked against the same 180.1 bound, so INVALID_VALUE on either one fails
		 * the check.
		 */
		public boolean isValid() {
			return Math.abs(longitude) <= 180.1
					&& Math.abs(latitude) <= 180.1;
		}

		public double longitude; // 经度
		public double latitude; // 纬度
	}

	/**
	 * 读取exif里的GEO坐标信息
	 * 
	 * @param pathName
	 *            图片路径
	 * @return 坐标，读取失败时为 null
	 */
	public static GeoPoint readGeoPoint(String pathName) {
		GeoPoint geoPoint = null;

		// 经纬度格式形如 "度/分母,分/分母,秒/分母"，方向为 E/W/N/S
		try {
			ExifInterface exifInterface = new ExifInterface(pathName);
			String longitude = exifInterface
					.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			String longitudeRef = exifInterface
					.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
			String latitude = exifInterface
					.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			String latitudeRef = exifInterface
					.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
			// A missing GPS tag yields null from getAttribute, and the split in parseGpsCoordinate
			// then throws; the catch below leaves geoPoint null.
			geoPoint = new GeoPoint(
					parseGpsCoordinate(longitude, longitudeRef),
					parseGpsCoordinate(latitude, latitudeRef));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return geoPoint;
	}

	public static double parseGpsCoordinate(String gpsCoordinate,
			String gpsCoordinateRef) {
		// Example: "31/1,15/1,3000/100" with ref "S" gives 31 + 15/60 + 30/3600 = 31.2583, negated
		// to -31.2583.
		final String[] gpsCoordinateSplit = gpsCoordinate.split(",");
		if (gpsCoordinateSplit.length != 3)
			return INVALID_VALUE;

		// 度
		double value = 0;
		String gpsCoordinateSplit_0 = gpsCoordinateSplit[0];
		String[] coorSplit = gpsCoordinateSplit_0.split("/");
		// A component with a zero denominator adds nothing instead of dividing by zero; a
		// component lacking "/" makes coorSplit[1] throw, which readGeoPoint catches.
		if (!"0".equals(coorSplit[1]))
			value += DisplayUtils.parseDouble(coorSplit[0])
					/ DisplayUtils.parseDouble(coorSplit[1]);

		// 分
		coorSplit = gpsCoordinateSplit[1].split("/");
		if (!"0".equals(coorSplit[1]))
			value += DisplayUtils.parseDouble(coorSplit[0])
					/ DisplayUtils.parseDouble(coorSplit[1]) / 60;

		// 秒
		coorSplit = gpsCoordinateSplit[2].split("/");
		if (!"0".equals(coorSplit[1]))
			value += DisplayUtils.parseDouble(coorSplit[0])
					/ DisplayUtils.parseDouble(coorSplit[1]) / 3600;

		// Any reference other than E, N, W or S, including null, leaves the multiplier at 0, so
		// the result becomes 0.
		double direction = 0.0;
		if ("E".equals(gpsCoordinateRef) || "N".equals(gpsCoordinateRef))
			direction = 1.0;
		else if ("W".equals(gpsCoordinateRef) || "S".equals(gpsCoordinateRef))
			direction = -1.0;

		value *= direction;

		return value;
	}

}
