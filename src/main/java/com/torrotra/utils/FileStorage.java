package com.torrotra.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's folders on external storage: contacts' avatars and recorded voice notes.
 */
public class FileStorage {

    private final Activity activity;

    public FileStorage(Activity activity) {
        this.activity = activity;
    }

    /**
     * Any other state, such as read-only or removed media, means the folders can't be written.
     */
    public boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public File getFolderAvatar() {
        return folder("avatars");
    }

    public File getFolderAudio() {
        return folder("audio");
    }

    /**
     * Empties the avatar folder, so new downloads replace the old pictures.
     */
    public void deleteOldFolderAvatar() {
        // listFiles returns null when the folder is missing or unreadable. In that case there is
        // nothing to delete.
        File[] old = getFolderAvatar().listFiles();
        if (old != null) {
            for (File file : old) {
                // A failed delete is ignored, and the loop goes on. A non-empty subfolder fails
                // this way and stays.
                file.delete();
            }
        }
    }

    /**
     * Keeps a copy of a chat image, as JPEG, in the app's pictures folder for the gallery. A file
     * that did not decode (bitmap null) is skipped.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return;
        }
        // The name is joined onto the pictures folder as given, so an existing file with the same
        // name is overwritten.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality is 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("FileStorage", "saving " + file, e);
            // Nothing is scanned when the write failed.
            return;
        }
        // The scan runs only after the stream has closed, so the scanner sees the whole file.
        addVideo(file, context);
    }

    /**
     * Hands a chat file (a video, or an image saveBitmap kept) to the media scanner, so the
     * gallery shows it.
     */
    public static void addVideo(File file, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
    }

    private File folder(String name) {
        File folder = activity.getExternalFilesDir(name);
        // The result of mkdirs is ignored. It is also false when the folder already exists.
        folder.mkdirs();
        return folder;
    }
}
