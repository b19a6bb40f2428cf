package app.storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.webkit.MimeTypeMap;

import androidx.documentfile.provider.DocumentFile;

import com.alibaba.fastjson.JSONObject;

import app.zip.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 分区存储工具类
 * 通过存储访问框架（SAF）访问其他应用的 Android/data 目录，以及普通路径的复制、删除
 */
public class ScopedStorage {
    public static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";

    // ==================== 系统版本 ====================

    /**
     * From Android 13 the whole Android/data tree can no longer be granted, so another app's
     * folder is reached through a tree granted for that package's own folder.
     */
    public static boolean usePackageTreeUri() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * From Android 11 plain File access to Android/data and Android/obb stops.
     */
    public static boolean isScopedStorageEnforced() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    // ==================== 路径与 URI ====================

    /**
     * The document id of a storage path, e.g. "/storage/emulated/0/Android/data/pkg" gives
     * "primary:Android/data/pkg".
     */
    private static String toDocumentId(String path) {
        // A path outside the storage root is kept whole and still gets the "primary:" prefix.
        String relative = path.startsWith(StoragePaths.externalStoragePath) ? path.substring(StoragePaths.externalStoragePath.length()) : path;
        // Only one slash is trimmed at each end. A trailing slash would keep the id from equalling
        // a granted tree's id in findGrantedPath.
        if (relative.startsWith("/")) relative = relative.substring(1);
        if (relative.endsWith("/")) relative = relative.substring(0, relative.length() - 1);
        return "primary:" + relative;
    }

    /**
     * The document URI of a path, or with tree true the URI of the tree rooted at it.
     */
    public static Uri toDocumentUri(String path, boolean tree) {
        return tree ? DocumentsContract.buildTreeDocumentUri(EXTERNAL_STORAGE_AUTHORITY, toDocumentId(path))
                : DocumentsContract.buildDocumentUri(EXTERNAL_STORAGE_AUTHORITY, toDocumentId(path));
    }

    /**
     * The document URI of a path inside the tree granted for the whole Android/data folder (or
     * Android/obb, for a path there).
     */
    public static String toTreeUriString(String path) {
        String root = StoragePaths.isUnderSpecialDir(path, 115) ? StoragePaths.obbPath : StoragePaths.androidDataPath;
        // The tree part stays at the root folder while the document id names the path, so one
        // grant on the root covers every folder below it. For example,
        // ".../Android/data/pkg/files" gives tree "primary:Android/data" and document
        // "primary:Android/data/pkg/files".
        return DocumentsContract.buildDocumentUriUsingTree(toDocumentUri(root, true), toDocumentId(path)).toString();
    }

    /**
     * The persisted tree URI that covers a document URI, or null. Without a permission list the
     * context's persisted permissions are searched.
     */
    public static String findGrantedPath(Uri documentUri, Context context, List<UriPermission> permissions) {
        // Callers checking many URIs can pass one list and save a provider query per URI.
        if (permissions == null) {
            permissions = context.getContentResolver().getPersistedUriPermissions();
        }
        String documentId = DocumentsContract.getDocumentId(documentUri);
        for (UriPermission permission : permissions) {
            Uri treeUri = permission.getUri();
            // Only read grants on tree URIs of the external storage provider count; a grant on a
            // single document cannot cover anything below it.
            if (!permission.isReadPermission() || !EXTERNAL_STORAGE_AUTHORITY.equals(treeUri.getAuthority())
                    || !DocumentsContract.isTreeUri(treeUri)) {
                continue;
            }
            String treeId = DocumentsContract.getTreeDocumentId(treeUri);
            // A tree covers its own id and every id below it. The "/" keeps
            // "primary:Android/data/pk" from matching ".../pkg". A root id like "primary:" already
            // ends in its separator, so it covers the whole volume.
            if (documentId.equals(treeId) || documentId.startsWith(treeId.endsWith(":") ? treeId : treeId + "/")) {
                return treeUri.toString();
            }
        }
        return null;
    }

    public static boolean hasAndroidDataPermission(Context context) {
        // A grant on Android/data or on a folder above it counts. A grant on one package's folder
        // does not.
        return findGrantedPath(toDocumentUri(StoragePaths.androidDataPath, false), context, null) != null;
    }

    public static void requestAndroidDataPermission(Activity activity, int requestCode) {
        requestTreePermission(toDocumentUri(StoragePaths.androidDataPath, false), activity, requestCode);
    }

    /**
     * Opens the system picker at the given folder; the tree the user picks comes back through
     * onActivityResult with requestCode.
     */
    public static void requestTreePermission(Uri initialUri, Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // PREFIX extends the grant to the whole subtree, and PERSISTABLE lets the result be kept
        // past a restart with takePersistableUriPermission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        // This is only where the picker opens; the user may still pick another folder.
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
        activity.startActivityForResult(intent, requestCode);
    }

    // ==================== 列表 ====================

    /**
     * Android/data and Android/obb can no longer be listed, so their entries are the installed
     * packages' names.
     */
    public static List<String> listAndroidDataEntries(Context context) {
        List<String> names = new ArrayList<>();
        // Every installed package is listed, whether or not it has a folder here.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    /**
     * The children of a folder inside the granted Android/data tree, as plain paths.
     */
    public static List<File> listFiles(Context context, String path) {
        List<File> files = new ArrayList<>();
        // Needs the Android/data or obb grant. Children come back by display name joined to path,
        // so no document URI leaves this method.
        DocumentFile folder = DocumentFile.fromTreeUri(context, Uri.parse(toTreeUriString(path)));
        for (DocumentFile child : folder.listFiles()) {
            files.add(new File(path, child.getName()));
        }
        return files;
    }

    // ==================== 文件类型 ====================

    /**
     * The extension of a file path or name, without the dot; "" when there is none.
     */
    public static String getFileExtension(String path) {
        // With no slash, lastIndexOf gives -1 and the whole string is the name.
        String name = path.substring(path.lastIndexOf('/') + 1);
        // Only the last dot counts: "a.tar.gz" gives "gz", ".bashrc" gives "bashrc", and
        // "dir.d/file" gives "".
        return name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
    }

    public static String getMimeType(String extension) {
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return mimeType != null ? mimeType : "*/*";
    }

    public static boolean isImageFile(String path) {
        return getMimeType(getFileExtension(path)).startsWith("image/");
    }

    /**
     * The folder name an archive extracts into: its name without the extension, with characters
     * that a file name cannot hold replaced.
     */
    public static String encodeFileName(String name) {
        // Only the last extension goes: "a.tar.gz" gives "a.tar", and a name with no dot is kept
        // whole.
        String baseName = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        // Each of \ / : * ? " < > | becomes "_", so "a:b.zip" gives "a_b".
        return baseName.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    // ==================== 删除 ====================

    /**
     * Deletes an image and has the media scanner drop it, so galleries stop showing it.
     */
    public static boolean deleteImageFile(String path, Context context) {
        boolean deleted = new File(path).delete();
        // Scanned whether or not delete succeeded. With a null callback, the scan may finish after
        // this returns.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        return deleted;
    }

    /**
     * Empties a folder, leaving the folder itself.
     */
    public static JSONObject clearDirectory(File directory, Context context) {
        JSONObject result = new JSONObject();
        String failed = clear(directory, context);
        // Code 0 means every entry went; code 1 comes with the first path that failed.
        result.put("code", failed == null ? 0 : 1);
        result.put("message", failed == null ? "目录清空成功" : "删除失败：" + failed);
        return result;
    }

    /**
     * The first path that could not be deleted, or null.
     */
    private static String clear(File directory, Context context) {
        File[] files = directory.listFiles();
        // A missing or unreadable folder counts as already empty.
        if (files == null) return null;
        for (File file : files) {
            if (file.isDirectory()) {
                String failed = clear(file, context);
                // Stops at the first failure; entries removed before it stay removed.
                if (failed != null) return failed;
                // A subfolder is removed only after it was emptied, since File.delete fails on a
                // folder that still has entries.
                if (!file.delete()) return file.getPath();
            } else if (!(isImageFile(file.getPath()) ? deleteImageFile(file.getPath(), context) : file.delete())) {
                return file.getPath();
            }
        }
        return null;
    }

    // ==================== 复制 ====================

    private static JSONObject copyResult(boolean success) {
        JSONObject result = new JSONObject();
        result.put("code", success ? 0 : 1);
        result.put("message", success ? "复制成功" : "复制失败");
        return result;
    }

    /**
     * Copies a file into a folder under the given name; a clash resolves as
     * StorageUtils.resolveUniqueFile does. The copied path, or null.
     */
    private static String copyAs(String fromPath, String toDir, String name, boolean overwrite) {
        // The source is opened first, so a missing source fails before resolveUniqueFile is
        // called.
        try (InputStream in = new FileInputStream(fromPath)) {
            File dest = StorageUtils.resolveUniqueFile(name, toDir, overwrite);
            StorageUtils.copyStream(in, new FileOutputStream(dest));
            return dest.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String copyFilePath(String fromPath, String toDir, boolean overwrite) {
        return copyAs(fromPath, toDir, new File(fromPath).getName(), overwrite);
    }

    public static JSONObject copyFile(String fromPath, String toDir, boolean overwrite) {
        return copyResult(copyFilePath(fromPath, toDir, overwrite) != null);
    }

    /**
     * Copies under a new name that keeps the source extension, e.g. "pic.jpg" as "new" gives
     * "new.jpg".
     */
    public static String copyFileAsPath(String fromPath, String toDir, String rename, boolean overwrite) {
        return copyAs(fromPath, toDir, rename + "." + getFileExtension(fromPath), overwrite);
    }

    public static JSONObject copyFileAs(String fromPath, String toDir, String rename, boolean overwrite) {
        return copyResult(copyFileAsPath(fromPath, toDir, rename, overwrite) != null);
    }

    /**
     * Copies a folder's contents into toPath. Each entry is a copied path, or null for a failure;
     * the target folder is listed when it is created here.
     */
    public static ArrayList<String> copyDirectoryPaths(String fromPath, String toPath, boolean overwrite) {
        ArrayList<String> list = new ArrayList<>();
        File target = new File(toPath);
        if (!target.exists()) {
            // A failed mkdirs is recorded as null so copyDirectory reports failure, but copying
            // still goes on.
            list.add(target.mkdirs() ? toPath : null);
        }
        // A missing or unreadable source copies nothing and leaves at most the mkdirs entry.
        File[] files = new File(fromPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // A subfolder recurses into the folder of the same name under toPath, and its
                    // results join this list.
                    list.addAll(copyDirectoryPaths(file.getPath(), toPath + "/" + file.getName(), overwrite));
                } else {
                    list.add(copyFilePath(file.getPath(), toPath, overwrite));
                }
            }
        }
        return list;
    }

    public static JSONObject copyDirectory(String fromPath, String toPath, boolean overwrite) {
        // An empty source with an existing target gives an empty list, which counts as success.
        return copyResult(!copyDirectoryPaths(fromPath, toPath, overwrite).contains(null));
    }
}
