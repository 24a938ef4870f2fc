package pl.aprilapps.easyphotopicker;

/**
 * Replacement for the unserved EasyImage library: only the members this app calls. Receives
 * the outcome of EasyImage.handleActivityResult.
 */
public abstract class DefaultCallback {
    public abstract void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source);

    public void onImagePickerError(Throwable error, MediaSource source) {
    }

    public void onCanceled(MediaSource source) {
    }
}
