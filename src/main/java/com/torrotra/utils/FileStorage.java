package com.torrotra.utils;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage: contacts' avatars and recorded voice notes.
 */
public class FileStorage {

    private final Activity activity;

    public FileStorage(Activity activity) {
        this.activity = activity;
    }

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
        File[] old = getFolderAvatar().listFiles();
        if (old != null) {
            for (File file : old) {
                file.delete();
            }
        }
    }

    private File folder(String name) {
        File folder = activity.getExternalFilesDir(name);
        folder.mkdirs();
        return folder;
    }
}
