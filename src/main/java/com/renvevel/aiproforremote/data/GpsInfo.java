package com.renvevel.aiproforremote.data;

/**
 * One GPS fix as the camera reports it.
 */
public class GpsInfo {
	public final double angle;
	public final double latitude;
	public final double speed;
	public final boolean valid;

	public GpsInfo(double angle, double latitude, double speed, boolean valid) {
		this.angle = angle;
		this.latitude = latitude;
		this.speed = speed;
		this.valid = valid;
	}
}
