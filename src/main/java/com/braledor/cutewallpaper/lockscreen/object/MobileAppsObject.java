/*
 * Mutable holder for one app entry: a package name, an icon drawable and a display name, set
 * together by the constructor and each replaceable through its own setter.
 */
package com.braledor.cutewallpaper.lockscreen.object;

import android.graphics.drawable.Drawable;

public class MobileAppsObject {
    private String packageMobile;
    private Drawable drawable;
    private String nameMobile;

    public MobileAppsObject(String packageMobile, Drawable drawable, String nameMobile) {
        this.packageMobile = packageMobile;
        // Keeps the passed Drawable reference itself, so later changes to that drawable show
        // through this object.
        this.drawable = drawable;
        this.nameMobile = nameMobile;
    }

    public String getPackageMobile() {
        return packageMobile;
    }

    public void setPackageMobile(String packageMobile) {
        this.packageMobile = packageMobile;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public String getNameMobile() {
        return nameMobile;
    }

    public void setNameMobile(String nameMobile) {
        this.nameMobile = nameMobile;
    }
}
