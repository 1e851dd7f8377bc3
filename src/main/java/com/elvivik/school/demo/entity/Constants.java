/*
 * Holds the service endpoint URL templates and the extra key strings shared across the app;
 * templates that contain %s are filled in by position before a request is made.
 */
package com.elvivik.school.demo.entity;

public class Constants {
    public static final String GET_CITYLIST = "http://api.school-demo.example/jiankong/api.php?method=citylist";
    /**
     * One %s is filled with the device id; ver=3 is fixed in the template.
     */
    public static final String GET_DEVICEINFO = "http://api.school-demo.example/jiankong/api.php?method=show_caminfo&deviceid=%s&ver=3";
    public static final String GET_RECORD_DAYLIST = "http://api.school-demo.example/jiankong/api.php?method=get_daylist";
    public static final String GET_RECORD_ONEDAYLIST = "http://api.school-demo.example/jiankong/api.php?method=get_signinfo&date=%s&ver=3";
    public static final String GET_SCHOOLLIST = "http://api.school-demo.example/jiankong/api.php?method=schoollist&city=%s";
    public static final String INTENT_ACTION = "door";
    public static final String INTENT_DATETIME = "time";
    public static final String INTENT_DEVICEID = "deviceid";
    /**
     * Three %s slots are filled in order: school, user and password; bcard=card is fixed.
     */
    public static final String LOGIN_URL = "http://api.school-demo.example/jiankong/api.php?method=login&school=%s&user=%s&password=%s&bcard=card";
}
