package pl.aprilapps.easyphotopicker;

/**
 * Replacement for the unserved EasyImage library: only the members this app calls. Where a
 * picked file came from.
 */
public enum MediaSource {
    GALLERY, CAMERA_IMAGE
}
