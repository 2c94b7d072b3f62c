/*
 * A plain holder whose three fields are package-private, so code in this package can read and
 * write them directly as well as through the setters, which accept null and check nothing.
 */
package co.calvirio.drivesafe.activity;

import android.graphics.drawable.Drawable;

/**
 * One installed app offered for selection: its label, icon and package name.
 */
public class AppInfo {


    String appName;
    Drawable icon;
    String packageName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


}
