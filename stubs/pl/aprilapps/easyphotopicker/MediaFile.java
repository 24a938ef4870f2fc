package pl.aprilapps.easyphotopicker;

import java.io.File;

/**
 * Replacement for the unserved EasyImage library: only the members this app calls. A picked
 * image as a readable file in the app's cache folder.
 */
public class MediaFile {
    private final File file;

    MediaFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
