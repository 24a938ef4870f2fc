package pl.aprilapps.easyphotopicker;

/**
 * Replacement for the unserved EasyImage library: only the members this app calls. What a
 * chooser would offer; this app opens the gallery and the camera directly.
 */
public enum ChooserType {
    CAMERA_AND_GALLERY
}
