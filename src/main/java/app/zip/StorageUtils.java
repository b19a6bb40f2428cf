/*
 * Copies files and directory trees, creates folders, deletes document trees and builds FileBean
 * listings over two kinds of storage: plain java.io.File paths, and other apps' Android/data
 * folders, which are reached only through DocumentFile tree URIs. isOtherAppDataPath decides for
 * each path which kind applies. In the document case, usePackageTreeUri or forcePackageTree
 * chooses between a per-package granted tree (getDocumentFile, mkdirsDataFile) and plain tree URIs
 * from toTreeUriString (ensureDirectory). Copy methods open an InputStream on the source, pick a
 * free destination name through createUniqueFile or resolveUniqueFile, and hand both streams to
 * copyStream; caught failures show up as null paths in the results.
 */
package app.zip;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import app.storage.ScopedStorage;

import com.talrabex.uniplugin_file.bean.FileBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 存储工具类
 * 提供文件复制、删除、重命名、目录创建等存储相关操作
 */
public class StorageUtils {

    // ==================== 复制操作 ====================

    /**
     * 复制数据树（递归复制目录）
     * @param context Context
     * @param srcPath 源路径
     * @param desPath 目标路径
     * @param overwrite 是否覆盖
     * @return 复制的文件路径列表
     */
    public static ArrayList<String> copyTree(Context context, String srcPath, String desPath, boolean overwrite, boolean forcePackageTree) {
        // The list collects one entry per attempted action: first the outcome of creating desPath,
        // then one path per copied file, with null for each failure, and the entries of
        // subdirectories appended as they are recursed.
        ArrayList<String> list = new ArrayList<>();
        if (isOtherAppDataPath(context, desPath)) {
            // In package-tree mode the folder is created inside the tree granted for the owning
            // package; otherwise a plain tree URI for desPath is used. Result 2 (already exists)
            // adds no entry, 1 adds desPath, 0 adds null.
            if (ScopedStorage.usePackageTreeUri() || forcePackageTree) {
                final String grantedPath = resolveAndroidDataPath(context, desPath);
                switch (mkdirsDataFile(context, desPath, grantedPath)) {
                    case 0:
                        list.add(null);
                        break;
                    case 1:
                        list.add(desPath);
                        break;
                }
            } else {
                switch (ensureDirectory(context, desPath)) {
                    case 0:
                        list.add(null);
                        break;
                    case 1:
                        list.add(desPath);
                        break;
                }
            }
        } else {
            File destDir = new File(desPath);
            // An existing plain destination directory adds no entry, so only a fresh mkdirs
            // outcome is recorded.
            if (!destDir.exists()) {
                if (!destDir.mkdirs()) {
                    list.add(null);
                } else {
                    list.add(desPath);
                }
            }
        }
        // The source is listed through a DocumentFile when it lies in another app's data folder,
        // because File.listFiles cannot read there; the lookup mode matches the one used for the
        // destination above.
        if (isOtherAppDataPath(context, srcPath)) {
            DocumentFile df;
            if (ScopedStorage.usePackageTreeUri() || forcePackageTree) {
                df = getDocumentFile(context, srcPath);
            } else {
                Uri u = Uri.parse(ScopedStorage.toTreeUriString(srcPath));
                df = DocumentFile.fromTreeUri(context, u);
            }

            for (DocumentFile dc : df.listFiles()) {
                if (dc.isDirectory()) {
                    String documentPath = dc.getUri().getPath();
                    // The offset 18 is the length of "/document/primary:", so relativePath is the
                    // part of the document path after the volume prefix. It is then re-rooted
                    // under /storage/emulated/0/ to recurse with a plain path.
                    String relativePath = documentPath.substring(documentPath.lastIndexOf("/document/primary:") + 18);
                    // The recursive call gets a plain path again, so it repeats the same checks
                    // and mode choice for the subfolder, with the destination extended by the
                    // folder's name.
                    list.addAll(copyTree(context, "/storage/emulated/0/" + relativePath, desPath + "/" + dc.getName(), overwrite, forcePackageTree));
                } else {
                    Uri uri = dc.getUri();
                    String copiedPath = null;
                    // Only a URI with an authority is opened; otherwise copiedPath stays null and
                    // a null entry is added for this file.
                    if (uri.getAuthority() != null) {
                        InputStream is = null;
                        try {
                            is = context.getContentResolver().openInputStream(uri);
                            String name = dc.getName();
                            if (isOtherAppDataPath(context, desPath)) {
                                // The recorded path uses dfs.getName(), so it carries any counter
                                // createUniqueFile added, e.g. "a（1）.txt" when "a.txt" already
                                // exists and overwrite is false.
                                DocumentFile dfs = createUniqueFile(context, name, desPath, overwrite, forcePackageTree);

                                OutputStream os = context.getContentResolver().openOutputStream(dfs.getUri());
                                // copyStream closes os itself, so only is needs closing in the
                                // finally block below.
                                copyStream(is, os);
                                copiedPath = desPath + "/" + dfs.getName();
                            } else {
                                // For a plain destination the free name comes from
                                // resolveUniqueFile, which numbers clashes the same way as
                                // createUniqueFile.
                                File newPath = resolveUniqueFile(name, desPath, overwrite);

                                OutputStream os = new FileOutputStream(newPath);
                                copyStream(is, os);
                                copiedPath = newPath.getPath();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (is != null) is.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                    // copiedPath is still null here if opening, creating or copying threw, since
                    // the exception is only printed.
                    list.add(copiedPath);
                }
            }
        } else {
            File srcPaths = new File(srcPath);
            // Plain sources are walked with File; subdirectories recurse and each file is copied
            // by copyFileToDirectory, which returns null on failure.
            File[] files = srcPaths.listFiles();
            // listFiles returns null if srcPath is not a readable directory, which is a failed
            // entry.
            if (files == null) {
                list.add(null);
                return list;
            }
            for (File f : files) {
                String childPath = f.getPath();
                if (f.isDirectory()) {
                    list.addAll(copyTree(context, childPath, desPath + "/" + f.getName(), overwrite, forcePackageTree));
                } else {
                    list.add(copyFileToDirectory(context, childPath, desPath, overwrite, forcePackageTree));
                }
            }
        }
        return list;
    }

    /**
     * 解析 Android/data 路径
     */
    public static String resolveAndroidDataPath(Context context, String path) {
        // The granted lookup works on the package folder, not on the full path, so every path
        // below one package resolves to the same granted tree.
        final String relativePath = path.replaceFirst("/storage/emulated/0/Android/data/", "");
        // This keeps only the first segment after Android/data/, e.g.
        // ".../Android/data/pkg/files/x" and ".../Android/data/pkg" both become
        // ".../Android/data/pkg". The context must be an Activity because of the cast.
        String packagePath = "/storage/emulated/0/Android/data/" + relativePath.substring(0, (relativePath + "/").indexOf("/"));
        // findGrantedPath receives the document URI of the package folder; its result is used by
        // callers as the prefix of further URIs.
        return ScopedStorage.findGrantedPath(ScopedStorage.toDocumentUri(packagePath, false), (Activity) context, null);
    }

    /**
     * 创建唯一文件
     */
    public static DocumentFile createUniqueFile(Context context, String name, String parentPath, boolean overwrite, boolean forcePackageTree) {
        // The first candidate is the plain name; df stands for the candidate entry and is looked
        // up again each time the name changes.
        String path = parentPath + "/" + name;
        DocumentFile df;
        if (ScopedStorage.usePackageTreeUri() || forcePackageTree) {
            df = getDocumentFile(context, path);
        } else {
            Uri u = Uri.parse(ScopedStorage.toTreeUriString(path));
            df = DocumentFile.fromTreeUri(context, u);
        }
        int index = 0;
        // With overwrite, a successful delete makes df stop existing and the loop ends; without
        // it, index keeps rising until a numbered name is free.
        while (df.exists()) {
            if (overwrite) {
                // An entry that cannot be deleted stays, and creating the file beside it fails.
                if (!df.delete()) break;
            } else {
                index = index + 1;
                // Without overwrite, a counter in full-width brackets goes before the last dot,
                // e.g. "a.txt" becomes "a（1）.txt", then "a（2）.txt"; a name with no dot gets it at
                // the end, e.g. "a（1）".
                path = parentPath + "/" + uniqueName(name, index);
                if (ScopedStorage.usePackageTreeUri() || forcePackageTree) {
                    df = getDocumentFile(context, path);
                } else {
                    Uri u = Uri.parse(ScopedStorage.toTreeUriString(path));
                    df = DocumentFile.fromTreeUri(context, u);
                }
            }
        }
        DocumentFile parent;
        // The new file is created in the parent folder, looked up in the same mode as the
        // candidates.
        if (ScopedStorage.usePackageTreeUri() || forcePackageTree) {
            parent = getDocumentFile(context, parentPath);
        } else {
            Uri parentUri = Uri.parse(ScopedStorage.toTreeUriString(parentPath));
            parent = DocumentFile.fromTreeUri(context, parentUri);
        }
        // index is still 0 when the first name was free or was overwritten, so the plain name is
        // used.
        String fileName = index > 0 ? uniqueName(name, index) : name;
        String fileExt = fileName.contains(".") && !fileName.startsWith(".") ? ScopedStorage.getMimeType(fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length())) : "*/*";
        String fileBaseName = fileName.contains(".") && !fileName.startsWith(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;
        return parent.createFile(fileExt, fileBaseName);
    }

    /**
     * 检查路径是否为其他应用的数据目录
     */
    public static boolean isOtherAppDataPath(Context context, String path) {
        // The first check needs the Android/data folder of external storage anywhere in path; the
        // second excludes this app's own folder.
        String otherAppDataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data";
        String currentAppDataPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + context.getPackageName();
        // Appending "/" to both sides makes the package match whole segments: for package
        // "com.app", the folder ".../Android/data/com.app" itself is excluded, while
        // ".../Android/data/com.app2/x" counts as another app's path.
        return path.contains(otherAppDataPath) && !(path + "/").contains(currentAppDataPath + "/");
    }

    /**
     * 获取文档文件
     */
    public static DocumentFile getDocumentFile(Context context, String path) {
        // The document URI of path has its externalstorage authority stripped and is appended to
        // the granted string for its package folder, so the result addresses path inside that
        // granted tree.
        Uri u = Uri.parse(resolveAndroidDataPath(context, path) + ScopedStorage.toDocumentUri(path, false).toString().replaceFirst("content://com.android.externalstorage.documents", ""));
        return DocumentFile.fromTreeUri(context, u);
    }

    /**
     * 确保目录存在
     */
    public static int ensureDirectory(Context context, String path) {
        // Returns 2 if the folder exists, 1 if it was created and 0 if createDirectory gave null;
        // copyTree maps these to its list entries.
        DocumentFile df = DocumentFile.fromTreeUri(context, Uri.parse(ScopedStorage.toTreeUriString(path)));
        assert df != null;
        if (!df.exists()) {
            // Only the last path segment is created, so the parent must already exist; for "x/a/b"
            // the folder "b" is made in "x/a". A path without "/" makes substring throw.
            DocumentFile parent = DocumentFile.fromTreeUri(context, Uri.parse(ScopedStorage.toTreeUriString(path.substring(0, path.lastIndexOf("/")))));
            assert parent != null;
            DocumentFile newDir = parent.createDirectory(path.substring(path.lastIndexOf("/") + 1));
            return newDir != null ? 1 : 0;
        } else {
            return 2;
        }
    }

    /**
     * 复制流
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // A null input stream copies nothing. Otherwise out is flushed and closed here, also
        // when the copy fails, while in stays open for the caller.
        if (in != null) {
            try {
                // Each read may fill only part of the 8192-byte buffer, so just len bytes are
                // written each round until read returns -1.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            } finally {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 复制文件到目录
     * @param context Context
     * @param srcPath 源文件路径
     * @param desPath 目标目录
     * @param overwrite 是否覆盖
     * @return 复制后的文件路径
     */
    public static String copyFileToDirectory(Context context, String srcPath, String desPath, boolean overwrite, boolean forcePackageTree) {
        Uri uri = null;
        String name = null;
        String dstPath = null;
        // A source in another app's data folder is read through its DocumentFile URI; a plain
        // source gets a content URI from FileProvider, which needs a provider registered under the
        // authority packageName + ".provider".
        if (isOtherAppDataPath(context, srcPath)) {
            DocumentFile documentFile;
            if (ScopedStorage.usePackageTreeUri() || forcePackageTree) {
                documentFile = getDocumentFile(context, srcPath);
            } else {
                Uri u = Uri.parse(ScopedStorage.toTreeUriString(srcPath));
                documentFile = DocumentFile.fromTreeUri(context, u);
            }
            uri = documentFile.getUri();
            name = documentFile.getName();
        } else {
            File file = new File(srcPath);
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            name = file.getName();
        }
        // Reading and writing follow the same two branches as in copyTree, and any exception is
        // printed and leaves dstPath null.
        if (uri.getAuthority() != null) {

            InputStream is = null;
            try {
                is = context.getContentResolver().openInputStream(uri);
                if (isOtherAppDataPath(context, desPath)) {
                    // The destination name keeps the source name, numbered by createUniqueFile
                    // when it clashes and overwrite is false.
                    DocumentFile dfs = createUniqueFile(context, name, desPath, overwrite, forcePackageTree);

                    OutputStream os = context.getContentResolver().openOutputStream(dfs.getUri());
                    copyStream(is, os);
                    dstPath = desPath + "/" + dfs.getName();
                } else {
                    File newPath = resolveUniqueFile(name, desPath, overwrite);

                    OutputStream os = new FileOutputStream(newPath);
                    copyStream(is, os);
                    dstPath = newPath.getPath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) is.close();
                } catch (Exception e) {
                }
            }
        }
        // Null means the copy did not complete; otherwise it is the path actually written, which
        // may carry a counter.
        return dstPath;
    }

    /**
     * 解析唯一文件（处理同名冲突）
     */
    public static File resolveUniqueFile(String name, String parentPath, boolean overwrite) {
        // The name is resolved against parentPath only; the parent directory is not created here,
        // so a missing one makes the later FileOutputStream fail.
        File file = new File(parentPath, name);
        int index = 0;
        while (file.exists()) {
            if (overwrite) {
                // A target that cannot be deleted is returned as it is, and writing to it fails.
                if (!file.delete()) break;
            } else {
                index = index + 1;
                file = new File(parentPath, uniqueName(name, index));
            }
        }
        return file;
    }

    /**
     * "a.txt" with index 1 gives "a（1）.txt"; a name with no dot gets the counter at the end.
     */
    private static String uniqueName(String name, int index) {
        int dot = name.lastIndexOf(".");
        // The counter goes before the last dot only: "a.tar.gz" with index 2 gives "a.tar（2）.gz",
        // and ".bashrc" with index 1 gives "（1）.bashrc".
        return dot < 0 ? name + "（" + index + "）" : name.substring(0, dot) + "（" + index + "）." + name.substring(dot + 1);
    }

    // ==================== 删除操作 ====================

    /**
     * 递归删除文件
     * @param root 根文档文件
     * @return 是否成功
     */
    public static boolean deleteRecursively(DocumentFile root) {
        // Children are deleted depth-first before their folder; the first child that fails stops
        // the walk and returns false, leaving the remaining entries in place.
        if (!root.isFile()) {
            final DocumentFile[] files = root.listFiles();
            if (files != null && files.length > 0) {
                //删除子文件
                for (DocumentFile file : files) {
                    if (!deleteRecursively(file)) {
                        return false;
                    }
                }
            } else {
                // An empty listing for an entry that no longer exists counts as success; an
                // existing empty folder falls through to delete.
                if (!root.exists()) return true;
            }
        }
        return root.delete();
    }

    // ==================== 文件信息操作 ====================

    /**
     * 构建文件信息对象
     */
    public static FileBean buildFileBean(File file) {
        FileBean fileBean = new FileBean();
        fileBean.setName(file.getName());
        fileBean.setPath(file.getPath());
        fileBean.setIsFile(file.isFile());
        fileBean.setIsDirectory(file.isDirectory());
        fileBean.setLastModified(ZipUtils.formatDate(file.lastModified()));
        // Length holds the formatted size for display and OriginalLength the raw byte count; both
        // are empty or 0 for directories.
        fileBean.setLength(file.isDirectory() ? "" : ZipUtils.formatSize(file.length()));
        fileBean.setOriginalLength(file.isDirectory() ? 0 : file.length());
        // requireNonNull throws NullPointerException when listFiles gives null, such as for a
        // directory that cannot be read.
        fileBean.setChildCount(file.isDirectory() ? Objects.requireNonNull(file.listFiles()).length : 0);
        return fileBean;
    }

    /**
     * 构建文件信息对象（子项数通过文档树读取）
     */
    public static FileBean buildDataFileBean(Context context, File file) {
        FileBean fileBean = new FileBean();
        fileBean.setName(file.getName());
        fileBean.setPath(file.getPath());
        fileBean.setIsFile(file.isFile());
        fileBean.setIsDirectory(file.isDirectory());
        fileBean.setLastModified(ZipUtils.formatDate(file.lastModified()));
        fileBean.setLength(file.isDirectory() ? "" : ZipUtils.formatSize(file.length()));
        fileBean.setOriginalLength(file.isDirectory() ? 0 : file.length());
        // The child count is read through a tree URI of the file's path, since File.listFiles
        // cannot list another app's data folder.
        fileBean.setChildCount(file.isDirectory() ? DocumentFile.fromTreeUri(context, Uri.parse(ScopedStorage.toTreeUriString(file.getPath()))).listFiles().length : 0);
        return fileBean;
    }

    /**
     * 递归构建文件信息列表
     */
    public static List<FileBean> buildFileTree(File root) {
        List<FileBean> fileList = new ArrayList<>();
        // The root comes before its descendants, and each directory's entry precedes its contents;
        // a missing root yields an empty list.
        if (root.exists()) {
            FileBean fileBean = new FileBean();
            fileBean.setName(root.getName());
            fileBean.setPath(root.getPath());
            fileBean.setIsFile(root.isFile());
            fileBean.setIsDirectory(root.isDirectory());
            fileBean.setLastModified(ZipUtils.formatDate(root.lastModified()));
            fileBean.setLength(root.isDirectory() ? "" : ZipUtils.formatSize(root.length()));
            fileBean.setOriginalLength(root.isDirectory() ? 0 : root.length());
            fileBean.setChildCount(root.isDirectory() ? Objects.requireNonNull(root.listFiles()).length : 0);
            fileList.add(fileBean);
        }
        if (root.isDirectory()) {
            // The order of children follows listFiles, which does not sort them.
            File[] files = root.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    fileList.addAll(buildFileTree(file));
                }
            }
        }
        return fileList;
    }

    /**
     * 列出文件信息
     * @param context Context
     * @param rootPath 根路径
     * @param treeUri 树 URI 前缀
     * @param subdirectory 是否包含子目录
     * @return 文件信息列表
     */
    public static List<FileBean> listFileBeans(Context context, final String rootPath, String treeUri, boolean subdirectory) {
        List<FileBean> filesList = new ArrayList<>();
        // treeUri is a tree URI prefix, and the document part of rootPath is appended to it the
        // same way as in getDocumentFile.
        Uri u = Uri.parse(treeUri + ScopedStorage.toDocumentUri(rootPath, false).toString().replaceFirst("content://com.android.externalstorage.documents", ""));
        DocumentFile df = DocumentFile.fromTreeUri(context, u);
        DocumentFile[] files = df.listFiles();
        for (DocumentFile file : files) {
            // Child paths are built by appending names to rootPath rather than read from document
            // URIs, so the recursion below passes a plain path again with the same treeUri.
            String childPath = rootPath + File.separator + file.getName();
            FileBean fileBean = new FileBean();
            fileBean.setName(file.getName());
            fileBean.setPath(childPath);
            fileBean.setIsFile(file.isFile());
            fileBean.setIsDirectory(file.isDirectory());
            fileBean.setLastModified(ZipUtils.formatDate(file.lastModified()));
            fileBean.setLength(file.isDirectory() ? "" : ZipUtils.formatSize(file.length()));
            fileBean.setOriginalLength(file.isDirectory() ? 0 : file.length());
            // The child count lists the directory once more, so each directory is listed twice
            // when subdirectory is true.
            fileBean.setChildCount(file.isDirectory() ? file.listFiles().length : 0);
            filesList.add(fileBean);
            if (subdirectory && file.isDirectory()) {
                filesList.addAll(listFileBeans(context, childPath, treeUri, true));
            }
        }
        return filesList;
    }

    /**
     * 收集文件信息
     * @param file 文件
     * @return 文件信息列表
     */
    public static List<FileBean> collectFileBeans(Context context, DocumentFile file) {
        List<FileBean> filesList = new ArrayList<>();
        if (file.exists()) {
            // The document URI path is mapped back to a file path:
            // "/tree/primary:Android/data/document/primary:Android/data/pkg/x" becomes
            // "/storage/emulated/0/Android/data/pkg/x". Paths from any other tree keep their URI
            // path unchanged.
            String path = file.getUri().getPath();
            path = path.replace("/tree/primary:Android/data/document/primary:", "/storage/emulated/0/");
            FileBean fb = new FileBean();
            fb.setName(file.getName());
            fb.setPath(path);
            fb.setIsFile(file.isFile());
            fb.setIsDirectory(file.isDirectory());
            fb.setLastModified(ZipUtils.formatDate(file.lastModified()));
            fb.setLength(file.isDirectory() ? "" : ZipUtils.formatSize(file.length()));
            fb.setOriginalLength(file.isDirectory() ? 0 : file.length());
            // The child count is read through a plain tree URI built from the mapped path, not
            // from file itself.
            fb.setChildCount(file.isDirectory() ? DocumentFile.fromTreeUri(context, Uri.parse(ScopedStorage.toTreeUriString(path))).listFiles().length : 0);
            filesList.add(fb);
        }
        // Descendants are appended after the entry itself, recursing into each child DocumentFile,
        // so the list is in pre-order.
        if (file.isDirectory()) {
            DocumentFile[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (DocumentFile fs : files) {
                    filesList.addAll(collectFileBeans(context, fs));
                }
            }
        }
        return filesList;
    }

    // ==================== 目录创建操作 ====================

    /**
     * 创建目录
     * @param context Context
     * @param path 要创建的目录路径
     * @param treeUri 树 URI 前缀
     * @return 创建结果：0=失败，1=成功，2=已存在
     */
    public static int mkdirsDataFile(Context context, String path, String treeUri) {
        Uri u = Uri.parse(treeUri + ScopedStorage.toDocumentUri(path, false).toString().replaceFirst("content://com.android.externalstorage.documents", ""));
        DocumentFile df = DocumentFile.fromTreeUri(context, u);
        // Like ensureDirectory but inside the granted tree: only the last segment of path is
        // created under its parent, which must already exist. Returns 0, 1 or 2 as documented.
        if (!df.exists()) {
            Uri p = Uri.parse(treeUri + ScopedStorage.toDocumentUri(path.substring(0, path.lastIndexOf("/")), false).toString().replaceFirst("content://com.android.externalstorage.documents", ""));
            DocumentFile parent = DocumentFile.fromTreeUri(context, p);
            DocumentFile newFolder = parent.createDirectory(path.substring(path.lastIndexOf("/") + 1));
            if (newFolder != null) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 2;
        }
    }

    // ==================== 复制操作（自定义文件名） ====================

    /**
     * 复制文件（使用自定义文件名，保留原扩展名）
     */
    public static String copyFileWithExtension(Context context, String srcPath, String desPath, String fileName, boolean overwrite, boolean forcePackageTree) {
        Uri uri = null;
        String resFileName = null;
        String dstPath = null;
        if (isOtherAppDataPath(context, srcPath)) {
            DocumentFile documentFile;
            if (ScopedStorage.usePackageTreeUri() || forcePackageTree) {
                documentFile = getDocumentFile(context, srcPath);
            } else {
                Uri u = Uri.parse(ScopedStorage.toTreeUriString(srcPath));
                documentFile = DocumentFile.fromTreeUri(context, u);
            }
            uri = documentFile.getUri();
            // The new name is fileName plus the extension of the source name; if getFileExtension
            // gives "pdf" for "a.pdf" and fileName is "report", the copy is named "report.pdf".
            resFileName = fileName + "." + ScopedStorage.getFileExtension(documentFile.getName());
        } else {
            File file = new File(srcPath);
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            resFileName = fileName + "." + ScopedStorage.getFileExtension(file.getName());
        }
        if (uri.getAuthority() != null) {
            InputStream is = null;
            try {
                is = context.getContentResolver().openInputStream(uri);
                if (isOtherAppDataPath(context, desPath)) {
                    // Name clashes on the new name are numbered as in copyFileToDirectory, e.g.
                    // "report（1）.pdf" when overwrite is false.
                    DocumentFile dfs = createUniqueFile(context, resFileName, desPath, overwrite, forcePackageTree);

                    OutputStream os = context.getContentResolver().openOutputStream(dfs.getUri());
                    copyStream(is, os);
                    dstPath = desPath + "/" + dfs.getName();
                } else {
                    File newPath = resolveUniqueFile(resFileName, desPath, overwrite);

                    OutputStream os = new FileOutputStream(newPath);
                    copyStream(is, os);
                    dstPath = newPath.getPath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) is.close();
                } catch (Exception e) {
                }
            }
        }
        // As with copyFileToDirectory, null means the copy did not complete.
        return dstPath;
    }
}
