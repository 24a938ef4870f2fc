package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Replacement for the unserved EasyImage library: only the members this app calls. Opens the
 * gallery or the camera through their intents and turns the result into files in the cache
 * folder named by setFolderName. The camera writes through the FileProvider whose authority is
 * the package name + ".easyphotopicker.fileprovider" (declared in the manifest, cache paths).
 */
public class EasyImage {
    private static final int REQ_GALLERY = 34961;
    private static final int REQ_CAMERA = 34962;

    private final File folder;
    private final String chooserTitle;
    private final boolean allowMultiple;
    private File cameraFile;

    private EasyImage(Builder builder) {
        folder = new File(builder.context.getCacheDir(), builder.folderName);
        chooserTitle = builder.chooserTitle;
        allowMultiple = builder.allowMultiple;
    }

    public static class Builder {
        private final Context context;
        private String chooserTitle = "";
        private String folderName = "EasyImage";
        private boolean allowMultiple;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setChooserTitle(String title) {
            chooserTitle = title;
            return this;
        }

        /** Files always stay in the app's cache folder; nothing is copied to the public gallery. */
        public Builder setCopyImagesToPublicGalleryFolder(boolean copy) {
            return this;
        }

        /** Only used by a combined chooser, which this app does not open. */
        public Builder setChooserType(ChooserType type) {
            return this;
        }

        public Builder setFolderName(String name) {
            folderName = name;
            return this;
        }

        public Builder allowMultiple(boolean allow) {
            allowMultiple = allow;
            return this;
        }

        public EasyImage build() {
            return new EasyImage(this);
        }
    }

    public void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        activity.startActivityForResult(Intent.createChooser(intent, chooserTitle), REQ_GALLERY);
    }

    public void openCameraForImage(Activity activity) {
        cameraFile = newFile(0);
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".easyphotopicker.fileprovider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQ_CAMERA);
    }

    private File newFile(int index) {
        folder.mkdirs();
        return new File(folder, "IMG_" + System.currentTimeMillis() + "_" + index + ".jpg");
    }

    /** Results with other request codes are left alone. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callback) {
        if (requestCode != REQ_GALLERY && requestCode != REQ_CAMERA) {
            return;
        }
        MediaSource source = requestCode == REQ_GALLERY ? MediaSource.GALLERY : MediaSource.CAMERA_IMAGE;
        if (resultCode != Activity.RESULT_OK) {
            callback.onCanceled(source);
        } else if (source == MediaSource.CAMERA_IMAGE) {
            callback.onMediaFilesPicked(new MediaFile[]{new MediaFile(cameraFile)}, source);
        } else {
            // Several picks come as clip data, one as the data address.
            ClipData clip = data.getClipData();
            Uri[] uris = new Uri[clip != null ? clip.getItemCount() : 1];
            for (int i = 0; i < uris.length; i++) {
                uris[i] = clip != null ? clip.getItemAt(i).getUri() : data.getData();
            }
            try {
                MediaFile[] files = new MediaFile[uris.length];
                for (int i = 0; i < uris.length; i++) {
                    File file = newFile(i);
                    try (InputStream in = activity.getContentResolver().openInputStream(uris[i]);
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    }
                    files[i] = new MediaFile(file);
                }
                callback.onMediaFilesPicked(files, source);
            } catch (IOException e) {
                callback.onImagePickerError(e, source);
            }
        }
    }
}
