package com.renvevel.aiproforcloud.requestobject;

/**
 * Body of user/share/drivingRecord, which lists the logged-in user's shares; the session names the
 * user, so the body carries nothing.
 */
public class DrivingShareRequest {
}
