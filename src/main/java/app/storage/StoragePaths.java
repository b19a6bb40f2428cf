/*
 * Tells whether a path can be reached, as an existing file or, on Android 10 and later, as a Uri
 * the content resolver can open. It also tells whether a directory lies under the Android/data or
 * Android/obb root picked by a numeric flag. The roots are static strings built once from the
 * external storage directory.
 */
package app.storage;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class StoragePaths {

    public static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String androidDataPath = externalStoragePath + "/Android/data";
    public static final String obbPath = externalStoragePath + "/Android/obb";

    public static boolean isPathAccessible(Context context, String path) {
        // A path counts only if it has at least one non-whitespace character
        boolean hasText = false;
        if (path != null) {
            for (int i = 0; i < path.length(); i++) {
                if (!Character.isWhitespace(path.charAt(i))) {
                    hasText = true;
                    break;
                }
            }
        }
        // Null, empty or all-whitespace paths become null here and return false.
        File file = !hasText ? null : new File(path);
        if (file == null) return false;
        if (file.exists()) return true;
        // On older releases, a path that is not an existing file is simply false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                Uri uri = Uri.parse(path);
                // Opening the descriptor for reading is the test itself, and a null result counts
                // as not accessible.
                AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
                if (fd == null) return false;
                try {
                    fd.close();
                } catch (IOException ignored) {}
                return true;
            } catch (FileNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    public static boolean isUnderSpecialDir(String dirPath, int flags) {
        String specialDir = null;
        // Flag 114 selects the Android/data root and 115 the Android/obb root; the match is a
        // plain string prefix test, and any other flag matches nothing.
        switch (flags) {
            case 114:
                specialDir = androidDataPath;
                break;
            case 115:
                specialDir = obbPath;
                break;
        }
        // dirPath is only dereferenced for flags 114 and 115, so a null path with any other flag
        // returns false.
        return specialDir != null && dirPath.startsWith(specialDir);
    }
}
