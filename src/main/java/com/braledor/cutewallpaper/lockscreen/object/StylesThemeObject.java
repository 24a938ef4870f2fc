/*
 * Mutable holder for a theme entry: a string id, two int values and a name, all given to the
 * constructor and each replaceable through its setter. No value is checked, so null strings are
 * stored as given.
 */
package com.braledor.cutewallpaper.lockscreen.object;

public class StylesThemeObject {
    private String idPay;
    private int styles;
    private int imageDemo;
    private String name;

    public StylesThemeObject(String idPay, int styles, int imageDemo, String name) {
        this.idPay = idPay;
        this.styles = styles;
        this.imageDemo = imageDemo;
        this.name = name;
    }

    public String getIdPay() {
        return idPay;
    }

    public void setIdPay(String idPay) {
        this.idPay = idPay;
    }

    public int getStyles() {
        return styles;
    }

    public void setStyles(int styles) {
        this.styles = styles;
    }

    public int getImageDemo() {
        return imageDemo;
    }

    public void setImageDemo(int imageDemo) {
        this.imageDemo = imageDemo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
