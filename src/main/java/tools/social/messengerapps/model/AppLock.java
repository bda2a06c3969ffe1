/*
 * A mutable record for one app in the lock list. It holds the display name, the package id, the
 * lock flag, an open count, an icon, a PIN and a time limit. It is filled either through one of
 * its constructors or through the setters. It is marked Parcelable, and describeContents reports
 * no special contents.
 */
package tools.social.messengerapps.model;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public class AppLock implements Parcelable {
    private String appName;
    private String appid;
    /**
     * Boxed Boolean that starts as false, so an instance made with the no-argument constructor
     * reports unlocked rather than null.
     */
    private Boolean isLock = false;
    private int timeopen;
    private Drawable icon;
    private String pass;
    private int timelimit;

    public AppLock() {
    }

    /**
     * Leaves pass as null and timelimit as 0 until their setters are called.
     */
    public AppLock(String appName, String appid, Boolean isLock, int timeopen, Drawable icon) {
        this.appName = appName;
        this.appid = appid;
        this.isLock = isLock;
        this.timeopen = timeopen;
        this.icon = icon;
    }

    /**
     * Same as the five-argument form but also stores the PIN; timelimit still stays 0.
     */
    public AppLock(String appName, String appid, Boolean isLock, int timeopen, Drawable icon, String pass) {
        this.appName = appName;
        this.appid = appid;
        this.isLock = isLock;
        this.timeopen = timeopen;
        this.icon = icon;
        this.pass = pass;
    }

    public int getTimelimit() {
        return timelimit;
    }

    public void setTimelimit(int timelimit) {
        this.timelimit = timelimit;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public Boolean getLock() {
        return isLock;
    }

    public void setLock(Boolean lock) {
        isLock = lock;
    }

    public int getTimeopen() {
        return timeopen;
    }

    public void setTimeopen(int timeopen) {
        this.timeopen = timeopen;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }
}
