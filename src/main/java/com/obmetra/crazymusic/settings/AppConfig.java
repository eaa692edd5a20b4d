/*
 * Holds process-wide static settings: folders under the external storage root, plus mutable flags
 * and counters shared by the player code.
 */
package com.obmetra.crazymusic.settings;

import android.os.Environment;

import java.io.File;

public class AppConfig
{
    /* Common */
    public final static String appDir = Environment.getExternalStorageDirectory()
            + File.separator + ".crazymusic";
    /**
     * Built from appDir when the class initialises, so it nests inside the app folder.
     */
    public final static String authDir = appDir + File.separator + "authentication";
    public static String token;
    public static String userVideoDir = "uservideo";
    public static String authFileName = "authentication.dat";
    public static String apiKey = "";

    /* Player state */
    public static int videoPlayCount;
    /**
     * These static flags start as false in every new process and are not saved here.
     */
    public static boolean sleepTimeReceiverRegistered;
    public static boolean backgroundReceiverRegistered;
    public static boolean openAdReceiverRegistered;
    public static boolean closeAdReceiverRegistered;
    public static boolean playerRunning;
}
