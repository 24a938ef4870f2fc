/*
 * Holds one wallpaper entry's image address; the list scraper fills it with a thumbnail src taken
 * from the page.
 */
package com.braledor.cutewallpaper.lockscreen.object;

public class BgrObject {
    private String wallpapersImage;


    public BgrObject(String wallpapersImage) {
        this.wallpapersImage = wallpapersImage;
    }

    public String getWallpapersImage() {
        return wallpapersImage;
    }

    public void setWallpapersImage(String wallpapersImage) {
        this.wallpapersImage = wallpapersImage;
    }

}
