package com.braledor.cutewallpaper.lockscreen.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row per PIN digit (name 0–9): the picture path and the "#RRGGBB" colour of its button.
 */
@Entity
public class ImagePhotoObject {
    @PrimaryKey
    private int name;
    private String path;
    private String color;

    public int getName() {
        return name;
    }

    public void setName(int name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
