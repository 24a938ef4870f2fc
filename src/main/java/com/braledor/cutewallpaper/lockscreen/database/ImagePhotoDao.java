package com.braledor.cutewallpaper.lockscreen.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Reads and writes the per-digit rows.
 */
@Dao
public interface ImagePhotoDao {

    /**
     * All rows in digit order, so index i is digit i.
     */
    @Query("SELECT * FROM ImagePhotoObject ORDER BY name")
    List<ImagePhotoObject> getAll();

    @Insert
    void insertAll(ImagePhotoObject... imagePhotoObjects);

    @Query("SELECT * FROM ImagePhotoObject WHERE name = :name")
    ImagePhotoObject selectImagePhoto(int name);

    @Update
    void updatePhoto(ImagePhotoObject imagePhotoObject);
}
