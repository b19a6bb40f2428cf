/*
 * Static helpers that format dates and byte sizes, read a UTF-8 text file whole or line by line,
 * and create, extract, rename and delete zip entries through zip4j. Reading picks its source per
 * path: a path that StorageUtils counts as another app's data goes through a DocumentFile and the
 * content resolver, and any other path goes through a FileInputStream. Each archive method opens
 * its own ZipFile on the given path, so calls share no state. Each reports its outcome as a
 * JSONObject whose "code" is 0 on success and whose "message" carries the exception text on
 * failure, while the readers rethrow IOException.
 */
package app.zip;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.alibaba.fastjson.JSONObject;

import app.storage.ScopedStorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * Holds only static members, so nothing is kept between calls.
 */
public final class ZipUtils {

    // ==================== 工具函数 ====================

    /**
     * 格式化日期 (yyyy-MM-dd HH:mm:ss)
     */
    public static String formatDate(long timestamp) {
        // SimpleDateFormat is not thread-safe, so a new one is made per call; the pattern uses the
        // 24-hour clock and the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return sdf.format(new Date(timestamp));
    }

    /**
     * 格式化文件大小
     */
    public static String formatSize(long size) {
        // Each stage is rounded to two decimals before it is compared, so a value that rounds up
        // to 1024 moves on to the next unit. For example, 1536 gives "1.5 KB", because Double
        // drops the trailing zero. The decimal point is fixed, whatever the device locale, so that
        // Double can parse the text back.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        // Zero formats as ".00", which Double still parses as 0.0, so it prints "0.0 B", and 500
        // prints "500.0 B" because a whole Double keeps one decimal.
        Double num = Double.valueOf(df.format(size));
        if (num < 1024) {
            return num + " B";
        } else if (Double.valueOf(df.format((double) size / 1024)) < 1024) {
            return Double.valueOf(df.format((double) size / 1024)) + " KB";
        } else if (Double.valueOf(df.format((double) size / 1048576)) < 1024) {
            return Double.valueOf(df.format((double) size / 1048576)) + " MB";
        } else if (Double.valueOf(df.format((double) size / 1073741824)) < 1024) {
            return Double.valueOf(df.format((double) size / 1073741824)) + " GB";
        } else {
            // Anything that is still 1024 or more in GB after rounding ends here.
            return ">1TB";
        }
    }

    /**
     * 读取文本文件为字符串
     */
    public static String readText(Context ctx, String path, boolean forcePackageTree) throws IOException {
        StringBuilder result = new StringBuilder();
        try {
            // Another app's data goes through a document Uri, and every other path is opened
            // directly as a file.
            if (StorageUtils.isOtherAppDataPath(ctx, path)) {
                DocumentFile documentFile;
                // The per-package tree lookup is used when ScopedStorage asks for it or the caller
                // forces it; otherwise a tree Uri string is built from the path.
                if (ScopedStorage.usePackageTreeUri() || forcePackageTree) {
                    documentFile = StorageUtils.getDocumentFile(ctx, path);
                } else {
                    documentFile = DocumentFile.fromTreeUri(ctx, Uri.parse(ScopedStorage.toTreeUriString(path)));
                }
                String authority = documentFile.getUri().getAuthority();
                // With no authority, nothing is read and an empty string is returned, not an
                // error.
                if (authority != null) {
                    InputStream in = ctx.getContentResolver().openInputStream(documentFile.getUri());
                    InputStreamReader isr = new InputStreamReader(in, "UTF-8");
                    BufferedReader reader = new BufferedReader(isr);
                    // The text is read as it is, line breaks included.
                    char[] buffer = new char[8192];
                    int len;
                    try {
                        while ((len = reader.read(buffer)) != -1) {
                            result.append(buffer, 0, len);
                        }
                    } finally {
                        // Closing the BufferedReader also closes the reader and stream beneath it,
                        // even when a read fails.
                        reader.close();
                    }
                }
            } else {
                InputStreamReader isr = new InputStreamReader(new FileInputStream(path), "UTF-8");
                BufferedReader reader = new BufferedReader(isr);
                char[] buffer = new char[8192];
                int len;
                try {
                    while ((len = reader.read(buffer)) != -1) {
                        result.append(buffer, 0, len);
                    }
                } finally {
                    reader.close();
                }
            }
        } catch (IOException e) {
            // A missing or unreadable file is the caller's error, not an empty text.
            e.printStackTrace();
            throw e;
        }
        return String.valueOf(result);
    }

    /**
     * 读取文件为行列表
     */
    public static ArrayList<String> readLines(Context ctx, String path, boolean forcePackageTree) throws IOException {
        ArrayList<String> result = new ArrayList<>();
        try {
            if (StorageUtils.isOtherAppDataPath(ctx, path)) {
                DocumentFile documentFile;
                if (ScopedStorage.usePackageTreeUri() || forcePackageTree) {
                    documentFile = StorageUtils.getDocumentFile(ctx, path);
                } else {
                    documentFile = DocumentFile.fromTreeUri(ctx, Uri.parse(ScopedStorage.toTreeUriString(path)));
                }
                String authority = documentFile.getUri().getAuthority();
                // As in readText, a Uri without an authority yields an empty list.
                if (authority != null) {
                    InputStream in = ctx.getContentResolver().openInputStream(documentFile.getUri());
                    InputStreamReader isr = new InputStreamReader(in, "UTF-8");
                    BufferedReader reader = new BufferedReader(isr);
                    String line;
                    try {
                        // Lines come without their terminators: \n, \r and \r\n all end a line,
                        // and a final line with no break is still kept.
                        while ((line = reader.readLine()) != null) {
                            result.add(line);
                        }
                    } finally {
                        reader.close();
                    }
                }
            } else {
                InputStreamReader isr = new InputStreamReader(new FileInputStream(path), "UTF-8");
                BufferedReader reader = new BufferedReader(isr);
                String line;
                try {
                    while ((line = reader.readLine()) != null) {
                        result.add(line);
                    }
                } finally {
                    reader.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Logged and rethrown, so an unreadable file never looks like an empty list.
            throw e;
        }
        return result;
    }

    // ==================== 压缩操作 ====================

    /**
     * 创建通用 ZipParameters
     */
    public static ZipParameters createParameters(String password) {
        // Every archive uses DEFLATE at normal level. Encryption is turned on only for a non-empty
        // password, with 128-bit AES, so null and "" both give unencrypted entries.
        ZipParameters params = new ZipParameters();
        params.setCompressionMethod(CompressionMethod.DEFLATE);
        params.setCompressionLevel(CompressionLevel.NORMAL);
        if (!TextUtils.isEmpty(password)) {
            params.setEncryptFiles(true);
            params.setEncryptionMethod(EncryptionMethod.AES);
            params.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_128);
        }
        return params;
    }

    /**
     * 压缩指定路径（同步）
     */
    public static JSONObject compressPath(String srcPath, String zipFilePath, String password) {
        JSONObject zipResult = new JSONObject();
        try {
            // zipFilePath must contain '/', since the part before the last one is created as the
            // parent directory. Without a slash, substring throws, and the IOException handler
            // does not catch that.
            String parentDir = zipFilePath.substring(0, zipFilePath.lastIndexOf("/"));
            File dir = new File(parentDir);
            if (!dir.exists()) dir.mkdirs();

            // The same password both opens the ZipFile and, through createParameters, encrypts the
            // entries.
            ZipFile zipFile = !TextUtils.isEmpty(password)
                    ? new ZipFile(zipFilePath, password.toCharArray())
                    : new ZipFile(zipFilePath);

            File srcFile = new File(srcPath);
            // For a directory, its children are added one by one, so the archive holds its
            // contents at top level rather than the directory itself. listFiles gives null for a
            // missing path, and a file is forced to null.
            File[] files = srcFile.isFile() ? null : srcFile.listFiles();

            ZipParameters params = createParameters(password);

            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        zipFile.addFolder(f, params);
                    } else {
                        zipFile.addFile(f, params);
                    }
                }
            } else if (srcFile.exists()) {
                if (srcFile.isDirectory()) {
                    zipFile.addFolder(srcFile, params);
                } else {
                    zipFile.addFile(srcFile, params);
                }
            }

            zipResult.put("code", 0);
            zipResult.put("message", "压缩成功");
        } catch (IOException e) {
            e.printStackTrace();
            zipResult.put("code", 1);
            zipResult.put("message", "压缩失败：" + e.getMessage());
        }
        return zipResult;
    }

    /**
     * 压缩文件列表
     * @param destZip 目标ZIP文件
     * @param files 待压缩文件列表
     * @param rootPath 压缩时设置的根路径
     * @param password 密码（可空）
     */
    public static JSONObject compress(String destZip, List<String> files, String rootPath, String password) {
        JSONObject zipResult = new JSONObject();
        try {
            ArrayList<File> fileList = new ArrayList<>();
            for (String filePath : files) {
                fileList.add(new File(filePath));
            }

            ZipFile zipFile;
            ZipParameters params;
            if (!TextUtils.isEmpty(password)) {
                zipFile = new ZipFile(destZip, password.toCharArray());
                params = createParameters(password);
            } else {
                zipFile = new ZipFile(destZip);
                // Without a password, these parameters match what createParameters builds for an
                // empty password.
                params = new ZipParameters();
                params.setCompressionMethod(CompressionMethod.DEFLATE);
                params.setCompressionLevel(CompressionLevel.NORMAL);
            }

            if (!TextUtils.isEmpty(rootPath)) {
                // A trailing slash is added if absent, so "backup" becomes "backup/", and every
                // added file is placed under that folder in the archive.
                String root = rootPath.endsWith("/") ? rootPath : rootPath + "/";
                params.setRootFolderNameInZip(root);
            }

            // All files go in through one addFiles call that shares the same parameters.
            zipFile.addFiles(fileList, params);

            zipResult.put("code", 0);
            zipResult.put("message", "压缩成功");
        } catch (ZipException e) {
            e.printStackTrace();
            zipResult.put("code", 1);
            zipResult.put("message", "压缩失败：" + e.getMessage());
        }
        return zipResult;
    }

    // ==================== 解压操作 ====================

    public static JSONObject unzip(String zipFilePath, String destDir, String password, String entry) {
        // Result codes, in the order they are checked: 4 for an invalid archive, 3 for a missing
        // password, 2 for a missing file, 1 for any ZipException and 0 for success.
        JSONObject unzipResult = new JSONObject();
        try {
            ZipFile zipFile = new ZipFile(zipFilePath);
            // Entry names are first read as UTF-8.
            zipFile.setCharset(StandardCharsets.UTF_8);
            if (!zipFile.isValidZipFile()) {
                unzipResult.put("code", 4);
                unzipResult.put("message", "解压失败：压缩文件不合法,可能被损坏");
                return unzipResult;
            }
            List<FileHeader> list = zipFile.getFileHeaders();
            boolean enableCharsetDetection = true;
            // Every header name is scanned, and the first one GBK cannot encode stops the scan and
            // switches the archive to GBK below.
            for (int i = 0; i < list.size(); i++) {
                FileHeader fileHeader = list.get(i);
                Charset gbk = Charset.forName("GBK");
                CharsetEncoder gbkEncoder = gbk.newEncoder();
                if (!gbkEncoder.canEncode(fileHeader.getFileName())) {
                    enableCharsetDetection = false;
                    break;
                }
            }
            if (!enableCharsetDetection) {
                // The archive is reopened with GBK as its charset, rather than changing the
                // charset on the instance that has already read its headers.
                zipFile = new ZipFile(zipFilePath);
                zipFile.setCharset(Charset.forName("GBK"));
            }

            if (zipFile.isEncrypted()) {
                if (TextUtils.isEmpty(password)) {
                    unzipResult.put("code", 3);
                    unzipResult.put("message", "解压失败：缺少解压密码");
                    return unzipResult;
                }
                // A wrong password is not caught here; it only shows up when extraction fails, as
                // code 1.
                zipFile.setPassword(password.toCharArray());
            }
            File srcZipFile = zipFile.getFile();
            if (!srcZipFile.exists()) {
                unzipResult.put("code", 2);
                unzipResult.put("message", "解压失败：压缩文件不存在");
                return unzipResult;
            }

            String destPath;
            if (!TextUtils.isEmpty(entry)) {
                // Extraction goes into a subfolder of destDir. For example, destDir "/out" and
                // entry "a" give "/out/a"; with no entry, the folder is named from the zip file's
                // name passed through ScopedStorage.encodeFileName.
                destPath = destDir + '/' + entry;
            } else {
                destPath = destDir + '/' + ScopedStorage.encodeFileName(srcZipFile.getName());
            }
            zipFile.extractAll(destPath);
            unzipResult.put("code", 0);
            unzipResult.put("message", "解压成功");
        } catch (ZipException e) {
            e.printStackTrace();
            unzipResult.put("code", 1);
            unzipResult.put("message", "解压失败：" + e.getMessage());
        }
        return unzipResult;
    }

    /**
     * 修改条目名称
     */
    public static JSONObject renameEntry(String zipFilePath, String oldName, String newName) {
        JSONObject renameResult = new JSONObject();
        try {
            ZipFile zipFile = new ZipFile(zipFilePath);
            // zip4j rewrites the archive on disk with the entry renamed, and any failure it raises
            // is reported as code 1 with its message.
            zipFile.renameFile(oldName, newName);
            renameResult.put("code", 0);
            renameResult.put("message", "重命名成功");
        } catch (ZipException e) {
            e.printStackTrace();
            renameResult.put("code", 1);
            renameResult.put("message", "重命名失败：" + e.getMessage());
        }
        return renameResult;
    }

    /**
     * 批量修改条目名称
     */
    public static JSONObject renameEntries(String zipFilePath, Map<String, String> fileNameMap) {
        JSONObject renameResult = new JSONObject();
        try {
            ZipFile zipFile = new ZipFile(zipFilePath);
            // Every old-to-new pair in the map goes to zip4j in a single call, not one rename per
            // entry.
            zipFile.renameFiles(fileNameMap);
            renameResult.put("code", 0);
            renameResult.put("message", "重命名成功");
        } catch (ZipException e) {
            e.printStackTrace();
            renameResult.put("code", 1);
            renameResult.put("message", "重命名失败：" + e.getMessage());
        }
        return renameResult;
    }

    /**
     * 删除条目
     */
    public static JSONObject deleteEntry(String zipPath, String fileName) {
        JSONObject deleteResult = new JSONObject();
        try {
            ZipFile zipFile = new ZipFile(zipPath);
            // The entry is removed by zip4j rewriting the archive on disk, and a failure keeps the
            // library's message after the prefix.
            zipFile.removeFile(fileName);
            deleteResult.put("code", 0);
            deleteResult.put("message", "删除成功");
        } catch (ZipException e) {
            e.printStackTrace();
            deleteResult.put("code", 1);
            deleteResult.put("message", "删除失败：" + e.getMessage());
        }
        return deleteResult;
    }

    /**
     * 批量删除条目
     */
    public static JSONObject deleteEntries(String zipPath, List<String> fileNames) {
        JSONObject deleteResult = new JSONObject();
        try {
            ZipFile zipFile = new ZipFile(zipPath);
            // All listed names are passed in one call instead of repeated single removals.
            zipFile.removeFiles(fileNames);
            deleteResult.put("code", 0);
            deleteResult.put("message", "删除成功");
        } catch (ZipException e) {
            e.printStackTrace();
            deleteResult.put("code", 1);
            deleteResult.put("message", "删除失败：" + e.getMessage());
        }
        return deleteResult;
    }
}
