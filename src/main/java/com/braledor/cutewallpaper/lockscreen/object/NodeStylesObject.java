/*
 * Pairs an image string with a click flag; both are mutable, so callers can toggle the flag in
 * place without building a new object.
 */
package com.braledor.cutewallpaper.lockscreen.object;

public class NodeStylesObject {
    private String assestImage;
    private boolean isClick;

    public NodeStylesObject(String assestImage, boolean isClick) {
        this.assestImage = assestImage;
        this.isClick = isClick;
    }

    public String getAssestImage() {
        return assestImage;
    }

    public void setAssestImage(String assestImage) {
        this.assestImage = assestImage;
    }

    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean click) {
        isClick = click;
    }
}
