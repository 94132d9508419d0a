package com.renvevel.aiproforremote.function;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.data.GpsInfo;

/**
 * Parses a comma-separated GPS status string into a GpsInfo holding angle, latitude, speed and a
 * validity flag. A single instance is available through a static holder class.
 */
public class GpsInfoFromNetwork {
    public static final String STR_COMMA = ",";     // ","
    public static final String STR_INFO_INVALID = "V";
    public static final String STR_INFO_VALID = "A";
    public static final int INFO_NUM = 17;

    private GpsInfoFromNetwork(){}

    public static GpsInfoFromNetwork getInstance(){
        return GpsInfoFromNetworkProduce.instance;
    }

    public static class GpsInfoFromNetworkProduce{
        public static GpsInfoFromNetwork instance = new GpsInfoFromNetwork();
    }

    /**
     * Parses a comma separated GPS info string; fields [2], [4] and [5] are read,
     * and a leading 'A' marks the data as valid.
     *
     * @param strGPSInfo
     * @return gps
     */
    public GpsInfo parseGPSInfoStr(String strGPSInfo){
        final String[] gpsInfoAy = strGPSInfo.split(STR_COMMA);
        double speed = 0d, angle = 0d, latitude = 0d;
        try {
            // If any field is missing or not numeric, the catch leaves angle, speed and latitude
            // at 0, because latitude is parsed last.
            speed = Double.parseDouble(gpsInfoAy[5]);
            angle = Double.parseDouble(gpsInfoAy[2]);
            latitude = Double.parseDouble(gpsInfoAy[4]);
        }catch (Exception e){
            angle = 0d;
            speed = 0d;
        }

        // GpsInfo takes the values in the order angle, latitude, speed, valid.
        return new GpsInfo(angle, latitude, speed, (strGPSInfo.charAt(0) == 'A'));
    }


    private double GPSPosDMS2Degree(int nDegree,int nMinute, double nSecond){
        double dRet = 0;
        dRet = nDegree + nMinute/60 + 0;
        return dRet;
    }

    public void Logd(String msg){
        Application.Logd(getClass().getCanonicalName(), msg);
    }
}
