/*
 * Holds the app-wide shared preferences file "photoslideshow" in static fields and gives typed
 * getters and setters for each stored setting. onCreate fills those fields when the application
 * starts, and every static accessor depends on that: before it runs, prefs and prefsEditor are
 * null. Each setter writes through the one shared editor and commits at once.
 */
package com.pribelio.minimovie;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class DeviceManager extends Application {
    /**
     * Set in onCreate; no code shown here reads it.
     */
    private static DeviceManager instance;

    static SharedPreferences prefs;
    /**
     * One editor is reused by every setter, and each commit writes synchronously.
     */
    static SharedPreferences.Editor prefsEditor;

    /**
     * Returns black when no color has been saved. The key string must match the setter's key
     * exactly, spelling included.
     */
    public static int getBackgroundColor() {
        return prefs.getInt("backgrondcolor", Color.BLACK);
    }

    public static void setBackgroundColor(int value) {
        prefsEditor.putInt("backgrondcolor", value);
        prefsEditor.commit();
    }

    public static void setMusicEnabled(Boolean ismusic) {
        prefsEditor.putBoolean("ismusic", ismusic);
        prefsEditor.commit();
    }

    public static Boolean getMusicEnabled() {
        // Defaults to false when no value has been stored.
        return prefs.getBoolean("ismusic", false);
    }

    public static void setCounter(int counter) {
        prefsEditor.putInt("counter", counter);
        prefsEditor.commit();
    }

    public static int getCounter() {
        // Each integer getter returns 0 when its key has never been written.
        return prefs.getInt("counter", 0);
    }

    public static void setCropIndex(int cropIndex) {
        prefsEditor.putInt("cropindex", cropIndex);
        prefsEditor.commit();
    }

    public static int getCropIndex() {
        return prefs.getInt("cropindex", 0);
    }

    public static void setIndexId(int counter) {
        prefsEditor.putInt("indexid", counter);
        prefsEditor.commit();
    }

    public static int getIndexId() {
        return prefs.getInt("indexid", 0);
    }

    public static void setRateCounter(int ratecounter) {
        prefsEditor.putInt("ratecounter", ratecounter);
        prefsEditor.commit();
    }

    public static int getRateCounter() {
        return prefs.getInt("ratecounter", 0);
    }

    public static void setRateYesCounter(int ratecounter) {
        prefsEditor.putInt("rateyescounter", ratecounter);
        prefsEditor.commit();
    }

    public static int getRateYesCounter() {
        return prefs.getInt("rateyescounter", 0);
    }

    public static void setVCounter(int counter) {
        prefsEditor.putInt("vcounter", counter);
        prefsEditor.commit();
    }

    public static int getVCounter() {
        return prefs.getInt("vcounter", 0);
    }



    @Override
    public void onCreate() {
        super.onCreate();


        instance = this;
        // MODE_PRIVATE limits the file to this app.
        prefs = getSharedPreferences("photoslideshow",
                Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.commit();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
