package com.braledor.cutewallpaper.lockscreen.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's Room database, one shared instance. Main-thread queries are allowed because the PIN
 * screens read the ten rows while building their views.
 */
@Database(entities = {ImagePhotoObject.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;

    public abstract ImagePhotoDao imagePhotoDao();

    public static synchronized AppDatabase getAppDatabase(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "image_photo")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }

    /**
     * Drops the shared instance; the next getAppDatabase builds a new one. It is not closed, as a
     * pending save may still be using it.
     */
    public static synchronized void destroyInstance() {
        instance = null;
    }
}
