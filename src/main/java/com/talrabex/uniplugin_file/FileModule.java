/*
 * Bridges uni-app JavaScript calls to Android file work: zip archives, plain file and directory
 * operations, Base64 transfer, text reading, sharing and opening files, and storage permissions.
 * Every @JSMethod answers through its JSCallback with a JSONObject that carries "code" (0 success,
 * 1 failure, 2 a path that does not exist, or in createDirectory one that already exists),
 * "message" and, for some methods, "data". Zip work goes to ZipUtils, and storage work goes to
 * ScopedStorage, StoragePaths and StorageUtils. When a method touching Android/data lacks a grant,
 * it stores its arguments and callback in the two fields, starts a system permission screen and
 * returns without answering. onActivityResult then takes the granted tree persistently and either
 * answers the stored callback or re-runs the stored method.
 */
package com.talrabex.uniplugin_file;

import static android.os.Build.VERSION.SDK_INT;

import app.storage.ScopedStorage;
import app.storage.StoragePaths;
import app.zip.StorageUtils;
import app.zip.ZipUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.util.ArrayMap;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talrabex.uniplugin_file.bean.FileBean;
import com.talrabex.uniplugin_file.bean.ShareAppBean;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Objects;

public class FileModule extends UniModule {
    /**
     * Same value as Activity.RESULT_OK. onActivityResult compares the returned resultCode with it
     * to tell a granted picker result from a cancelled one.
     */
    public static final int RESULT_OK = -1;
    /**
     * Request codes link each startActivityForResult or permission request to its branch in
     * onActivityResult. This one is shared by checkAndroidDataPermission and
     * checkAndroidDataSubPermission, so both get the same "hasPermission" reply built from
     * resultCode.
     */
    public static final int REQUEST_CODE_FOR_ANDROID_DATA = 11011;
    public static final int REQUEST_CODE_FOR_FILE_SHARE = 21011;
    public static final int REQUEST_CODE_FOR_FILE_OPEN = 31011;
    public static final int REQUEST_CODE_FOR_FILE_MANAGE = 41011;
    /**
     * Used only by openDirectoryBySAF. Its onActivityResult branch takes the picked tree
     * persistently and invokes no callback.
     */
    public static final int REQUEST_CODE_FOR_ANDROID_DATA_SUB = 11012;
    /**
     * The _GET, _COPY, _DELETE and _READ codes each make onActivityResult re-run
     * getFileListAdvanced, copyFileAdvanced, deleteFileAdvanced or readFileAdvanced with the saved
     * options and callback.
     */
    public static final int REQUEST_CODE_FOR_ANDROID_DATA_SUB_GET = 1101201;
    public static final int REQUEST_CODE_FOR_ANDROID_DATA_SUB_COPY = 1101202;
    public static final int REQUEST_CODE_FOR_ANDROID_DATA_SUB_DELETE = 1101203;
    public static final int REQUEST_CODE_FOR_ANDROID_DATA_SUB_READ = 1101204;

    /**
     * Callback of a call that is waiting on a permission screen. onActivityResult either invokes
     * it or hands it to the re-run method. There is a single slot, so a second deferred call made
     * before the first returns replaces it.
     */
    private JSCallback jsCallback;
    /**
     * Arguments of the deferred call, replayed by the _SUB_GET, _SUB_COPY, _SUB_DELETE and
     * _SUB_READ branches of onActivityResult. Only the advanced methods set it; the plain
     * permission checks need no replay.
     */
    private JSONObject options;

    /**
     * 检查Android/data目录访问权限
     */
    @JSMethod(uiThread = true)
    public void checkAndroidDataPermission(JSCallback jsCallback) {
        // Without a grant, the callback is parked and the request started, and this call returns
        // with no reply. The reply comes later from onActivityResult. The cast assumes the
        // module's context is an Activity.
        if(!ScopedStorage.hasAndroidDataPermission(getContext())) {
            this.jsCallback = jsCallback;
            ScopedStorage.requestAndroidDataPermission((Activity) getContext(), REQUEST_CODE_FOR_ANDROID_DATA);
        } else {
            // An existing grant is answered at once in the same {"hasPermission": true} shape the
            // deferred path produces.
            JSONObject data = new JSONObject();
            data.put("hasPermission", true);
            jsCallback.invoke(data);
        }
    }

    /**
     * Checks a grant for one specific path rather than the whole Android/data tree.
     */
    @JSMethod(uiThread = true)
    public void checkAndroidDataSubPermission(JSONObject data, JSCallback jsCallback) {
        // The path is turned into a document URI. A null from findGrantedPath is treated as "no
        // grant covers this URI".
        Uri uri = ScopedStorage.toDocumentUri(data.getString("path"), false);
        if (ScopedStorage.findGrantedPath(uri, (Activity) getContext(), null) == null) {
            this.jsCallback = jsCallback;
            // Reuses REQUEST_CODE_FOR_ANDROID_DATA, so the picked tree is taken persistently and
            // hasPermission is reported from resultCode alone.
            ScopedStorage.requestTreePermission(uri, (Activity) getContext(), REQUEST_CODE_FOR_ANDROID_DATA);
        } else {
            JSONObject result = new JSONObject();
            result.put("hasPermission", true);
            jsCallback.invoke(result);
        }
    }

    /**
     * 检查文件访问权限
     * @param data
     * @param jsCallback
     */
    @JSMethod(uiThread = true)
    public void checkPermission(JSONObject data, JSCallback jsCallback) {
        // A missing "type" falls back to 0. Each branch only reports a state and never starts a
        // permission screen.
        int type = data.containsKey("type") ? data.getIntValue("type") : 0; // 0: 公共域文件夹管理，1: Android/data文件夹管理（兼容处理）（不带路径的数据管理），2：（兼容当前安卓版本）一次性指定路径管理
        if (type == 0) {
            boolean hasPermission = true;
            // Environment.isExternalStorageManager exists from Android 11 (API 30). Below that,
            // type 0 reports true without checking.
            if (SDK_INT >= Build.VERSION_CODES.R) {
                hasPermission = Environment.isExternalStorageManager();
            }
            JSONObject result = new JSONObject();
            result.put("hasPermission", hasPermission);
            jsCallback.invoke(result);
        } else if (type == 1) {
            boolean hasPermission = ScopedStorage.hasAndroidDataPermission(getContext());
            JSONObject result = new JSONObject();
            result.put("hasPermission", hasPermission);
            jsCallback.invoke(result);
        } else if (type == 2) {
            // Type 2 reports true only when findGrantedPath returns a non-null grant for the
            // converted URI.
            Uri uri = ScopedStorage.toDocumentUri(data.getString("path"), false);
            boolean hasPermission = ScopedStorage.findGrantedPath(uri, (Activity) getContext(), null) != null;
            JSONObject result = new JSONObject();
            result.put("hasPermission", hasPermission);
            jsCallback.invoke(result);
        }
    }

    /**
     * 压缩指定路径到压缩包
     * @param data
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void compressFile(JSONObject data, JSCallback jsCallback) {
        // Runs off the UI thread. On success, ZipUtils' own result object is passed through
        // unchanged. If it throws, the initial empty object gets code 1, and an exception without
        // a message yields the text "null" from the string concatenation.
        JSONObject result = new JSONObject();
        try {
            // An absent "password" becomes null and is handed to ZipUtils as is.
            String password = data.containsKey("password") ? data.getString("password") : null;
            result = ZipUtils.compressPath(data.getString("path"), data.getString("zipFilePath"), password);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("code", 1);
            result.put("message", "" + e.getLocalizedMessage());
        }
        jsCallback.invoke(result);
    }

    /**
     * 添加文件到压缩包
     * @param data
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void addFilesToZip(JSONObject data, JSCallback jsCallback) {
        // Same pass-through and error pattern as compressFile. ZipUtils.compress receives a plain
        // ArrayList built from the JSON array.
        JSONObject result = new JSONObject();
        try {
            String zipFilePath = data.getString("zipFilePath");
            JSONArray filePathList = data.getJSONArray("filePathList");
            // Optional "dirName" and "password" become null when their keys are missing.
            String dirName = data.containsKey("dirName") ? data.getString("dirName") : null;
            String password = data.containsKey("password") ? data.getString("password") : null;

            // A missing "filePathList" leaves the list empty rather than null, so ZipUtils always
            // receives a list.
            ArrayList<String> filePaths = new ArrayList<>();
            if (filePathList != null) {
                for (int i = 0; i < filePathList.size(); i++) {
                    filePaths.add(filePathList.getString(i));
                }
            }
            result = ZipUtils.compress(zipFilePath, filePaths, dirName, password);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("code", 1);
            result.put("message", "" + e.getLocalizedMessage());
        }
        jsCallback.invoke(result);
    }

    /**
     * 删除压缩包内的某个文件
     * @param data
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void deleteFileInZip(JSONObject data, JSCallback jsCallback) {
        // Removes one entry named by "deletedFileName". The outcome is entirely
        // ZipUtils.deleteEntry's result object.
        JSONObject result = new JSONObject();
        try {
            result = ZipUtils.deleteEntry(data.getString("zipFilePath"), data.getString("deletedFileName"));
        } catch (Exception e) {
            e.printStackTrace();
            result.put("code", 1);
            result.put("message", "" + e.getLocalizedMessage());
        }
        jsCallback.invoke(result);
    }

    /**
     * 删除压缩包内批量文件
     * @param data
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void deleteFilesInZip(JSONObject data, JSCallback jsCallback) {
        JSONObject result = new JSONObject();
        try {
            String zipFilePath = data.getString("zipFilePath");
            JSONArray deletedFileNames = data.getJSONArray("deletedFileNames");
            // A missing "deletedFileNames" array passes an empty list to ZipUtils.deleteEntries.
            ArrayList<String> fileNames = new ArrayList<>();
            if (deletedFileNames != null) {
                for (int i = 0; i < deletedFileNames.size(); i++) {
                    fileNames.add(deletedFileNames.getString(i));
                }
            }
            result = ZipUtils.deleteEntries(zipFilePath, fileNames);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("code", 1);
            result.put("message", "" + e.getLocalizedMessage());
        }
        jsCallback.invoke(result);
    }

    /**
     * 解压缩文件到某个目录
     * @param data
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void extractFile(JSONObject data, JSCallback jsCallback) {
        // Optional "password" and "rename" become null when absent. Both go to ZipUtils.unzip
        // together with the archive and target directory.
        JSONObject result = new JSONObject();
        try {
            String password = data.containsKey("password") ? data.getString("password") : null;
            String rename = data.containsKey("rename") ? data.getString("rename") : null;
            result = ZipUtils.unzip(data.getString("zipFilePath"), data.getString("dirPath"), password, rename);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("code", 1);
            result.put("message", "" + e.getLocalizedMessage());
        }
        jsCallback.invoke(result);
    }

    /**
     * 用给定文件名称和内容创建.txt文件，并保存到指定目录。
     * @param data
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void createTxtFile(JSONObject data, JSCallback jsCallback) {
        // Builds "<dirPath>/<fileName>.txt" and writes the given messages into it. Only
        // IOException is caught here.
        JSONObject result = new JSONObject();
        try {
            String savePath = data.getString("dirPath"); // 目录路径
            String saveFileName = data.getString("fileName"); // 文件名称
            // A missing "messages" key leaves messageArr null, and the loop below is skipped.
            JSONArray messages = data.containsKey("messages") ? data.getJSONArray("messages") : null;
            String[] messageArr = null;
            if (messages != null) {
                ArrayList<String> msgs = new ArrayList<>();
                for (int i = 0; i < messages.size(); i++) {
                    msgs.add(messages.getString(i));
                }
                messageArr = msgs.toArray(new String[msgs.size()]);
            }
            // getBooleanValue yields false for a missing key, so the default truncates the file
            // instead of appending.
            boolean append = data.getBooleanValue("append"); // 指定写入或追加模式，缺省为写入

            FileWriter fileWriter;
            String name = "";
            File checkFile = new File(savePath);
            // mkdirs creates the whole missing chain, so a nested dirPath works in one call.
            if (!checkFile.exists()) checkFile.mkdirs();
            // ".txt" is always appended. For example, dirPath "/sdcard/logs" and fileName "note"
            // give "/sdcard/logs/note.txt", and fileName "a.txt" gives "a.txt.txt".
            name = checkFile + File.separator + saveFileName + ".txt";
            // FileWriter uses the platform default charset. In append mode it writes after
            // existing content; otherwise it truncates the file first.
            fileWriter = new FileWriter(name, append);
            try {
                if (messageArr != null) {
                    for(String msg : messageArr) {
                        // Each message is followed by two newlines, so ["a","b"] is written as
                        // "a\n\nb\n\n", a blank line after every entry.
                        fileWriter.write(msg + "\n");
                        fileWriter.write("\n");
                    }
                }
            } finally {
                // Closing in finally releases the file even when a write fails. The IOException
                // still reaches the outer catch and becomes code 1.
                fileWriter.close();
            }

            result.put("code", 0);
            result.put("message", "文件创建成功");
        } catch (IOException e) {
            e.printStackTrace();
            result.put("code", 1);
            result.put("message", "文件创建失败：" + e.getLocalizedMessage());
        }
        jsCallback.invoke(result);
    }

    /**
     * 删除文件或目录
     * @param data
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void deleteFile(JSONObject data, JSCallback jsCallback) {
        // Deletes a file or a whole directory tree. The result codes are 0 deleted, 1 failed, 2
        // path missing.
        JSONObject result = new JSONObject();
        try {
            String path = data.getString("path");
            boolean success = false;
            File checkFile = new File(path);
            if (checkFile.exists()) {
                // File.delete removes only empty directories, so the contents are cleared first
                // through clearDirectory. The directory itself is deleted only when that clear
                // reports code 0.
                if(checkFile.isDirectory()) {
                    JSONObject clearResult = ScopedStorage.clearDirectory(new File(path), getContext());
                    if (clearResult.getIntValue("code") == 0) {
                        success = checkFile.delete();
                        result.put("code", success ? 0 : 1);
                        result.put("message", success ? "目录删除成功" : "");
                    } else {
                        result.put("code", 1);
                        // A failed clear keeps the directory and forwards clearDirectory's own
                        // message.
                        result.put("message", "" + clearResult.getString("message"));
                    }
                } else {
                    // Image files go through ScopedStorage.deleteImageFile with the context
                    // instead of File.delete.
                    if (ScopedStorage.isImageFile(path)) {
                        success = ScopedStorage.deleteImageFile(path, getContext());
                        result.put("code", success ? 0 : 1);
                        result.put("message", success ? "图片删除成功" : "");
                    } else {
                        success = checkFile.delete();
                        result.put("code", success ? 0 : 1);
                        result.put("message", success ? "文件删除成功" : "文件删除失败");
                    }
                }
            } else {
                // A missing path is reported as code 2, not as a failure.
                result.put("code", 2);
                result.put("message", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.put("code", 1);
            result.put("message", "" + e.getLocalizedMessage());
        }
        jsCallback.invoke(result);
    }

    /**
     * 复制文件或目录
     * @param data
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void copyFile(JSONObject data, JSCallback jsCallback) {
        // Copies a file or directory into the directory toPath, optionally renamed. With
        // returnPath it answers with the list of produced paths instead of a copy result object.
        JSONObject result = new JSONObject();
        try {
            String fromPath = data.getString("fromPath");
            String toPath = data.getString("toPath");
            String rename = data.containsKey("rename") ? data.getString("rename") : null;
            // Both flags are false unless their key is present and true.
            boolean overwrite = data.containsKey("overwrite") && data.getBooleanValue("overwrite");
            boolean returnPath = data.containsKey("returnPath") && data.getBooleanValue("returnPath");

            // 只要目录，不要文件名称
            if (toPath.endsWith("/")) {
                // Only one trailing slash is removed. For example, "/sdcard/dst/" becomes
                // "/sdcard/dst", while "/sdcard/dst//" becomes "/sdcard/dst/".
                toPath = toPath.substring(0, toPath.lastIndexOf("/"));
            }

            File fromFile = new File(fromPath);
            File checkFile = new File(toPath);
            // The destination directory is created before the source is checked, so a missing
            // source still leaves the new empty directory behind.
            if (!checkFile.exists()) checkFile.mkdirs();

            if (fromFile.exists()) {
                if (returnPath) {
                    ArrayList<String> returnPathList = new ArrayList<>();
                    if (fromFile.isDirectory()) {
                        // The copied directory lands under toPath with either the rename or its
                        // own name. For example, toPath "/sdcard/dst" and source
                        // "/sdcard/src/pics" with no rename give "/sdcard/dst/pics".
                        String renamePath = ((rename != null && !rename.equals("")) ? (toPath + "/" + rename) : (toPath + "/" + fromFile.getName()));
                        returnPathList = ScopedStorage.copyDirectoryPaths(fromPath, renamePath, overwrite);
                    } else {
                        // A non-empty rename uses copyFileAsPath; otherwise copyFilePath keeps the
                        // original name. Either way one path, or null, is added.
                        returnPathList.add((rename != null && !rename.equals("")) ? ScopedStorage.copyFileAsPath(fromPath, toPath, rename, overwrite) : ScopedStorage.copyFilePath(fromPath, toPath, overwrite));
                    }
                    // A null entry marks a failed copy, so any null makes the whole call code 1.
                    // The partial list is still returned in "data".
                    if (returnPathList.contains(null)) {
                        result.put("code", 1);
                        result.put("message", "");
                    } else {
                        result.put("code", 0);
                        result.put("message", "");
                    }
                    result.put("data", returnPathList);
                } else {
                    if (fromFile.isDirectory()) {
                        String renamePath = ((rename != null && !rename.equals("")) ? (toPath + "/" + rename) : (toPath + "/" + fromFile.getName()));
                        // Without returnPath, ScopedStorage's result object replaces this method's
                        // result and is returned unchanged.
                        result = ScopedStorage.copyDirectory(fromPath, renamePath, overwrite);
                    } else {
                        result = (rename != null && !rename.equals("")) ? ScopedStorage.copyFileAs(fromPath, toPath, rename, overwrite) : ScopedStorage.copyFile(fromPath, toPath, overwrite);
                    }
                }
            } else {
                result.put("code", 2);
                result.put("message", "目录或文件不存在");
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.put("code", 1);
            result.put("message", "" + e.getLocalizedMessage());
        }
        jsCallback.invoke(result);
    }

    /**
     * 移动文件或目录
     * @param data
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void moveFile(JSONObject data, JSCallback jsCallback) {
        // Moves by copying and then deleting the source. The source is touched only after the copy
        // reports code 0.
        JSONObject result = new JSONObject();
        try {
            String fromPath = data.getString("fromPath");
            String toPath = data.getString("toPath");
            String rename = data.containsKey("rename") ? data.getString("rename") : null;
            boolean overwrite = data.containsKey("overwrite") && data.getBooleanValue("overwrite");

            File fromFile = new File(fromPath);
            File checkFile = new File(toPath);
            // As in copyFile, the target directory is created up front, whether or not the source
            // exists.
            if (!checkFile.exists()) checkFile.mkdirs();

            if (fromFile.exists()) {
                if (fromFile.isDirectory()) {
                    // The target directory path is built the same way as in copyFile: toPath plus
                    // the rename or the source's own name.
                    String renamePath = ((rename != null && !rename.equals("")) ? (toPath + "/" + rename) : (toPath + "/" + fromFile.getName()));
                    JSONObject copyResult = ScopedStorage.copyDirectory(fromPath, renamePath, overwrite);
                    // On a failed copy the source is kept, and the copy's message is reported with
                    // a note that nothing was deleted.
                    if (copyResult.getIntValue("code") != 0) {
                        result.put("code", 1);
                        result.put("message", "" + copyResult.getString("message") + "，未做删除操作");
                    } else {
                        // The copied source tree is emptied and then the now-empty directory is
                        // removed, because File.delete cannot remove a non-empty directory.
                        JSONObject deleteResult = ScopedStorage.clearDirectory(fromFile, getContext());
                        if(deleteResult.getIntValue("code") != 0) {
                            result.put("code", 1);
                            // This case is code 1 even though the copy succeeded, so the data now
                            // exists in both places.
                            result.put("message", "移动成功，源目录清空失败：" + deleteResult.getString("message"));
                        } else {
                            boolean success = fromFile.delete();
                            result.put("code", success ? 0 : 1);
                            result.put("message", success ? "" : "");
                        }
                    }
                } else {
                    // A single file uses copyFileAs with a non-empty rename, otherwise copyFile,
                    // then File.delete removes the original.
                    JSONObject copyResult = (rename != null && !rename.equals("")) ? ScopedStorage.copyFileAs(fromPath, toPath, rename, overwrite) : ScopedStorage.copyFile(fromPath, toPath, overwrite);
                    if (copyResult.getIntValue("code") != 0) {
                        result.put("code", 1);
                        result.put("message", "" + copyResult.getString("message") + "，未做删除操作");
                    } else {
                        boolean success = fromFile.delete();
                        result.put("code", success ? 0 : 1);
                        result.put("message", success ? "" : "");
                    }
                }
            } else {
                result.put("code", 2);
                result.put("message", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.put("code", 1);
            result.put("message", "" + e.getLocalizedMessage());
        }
        jsCallback.invoke(result);
    }

    /**
     * 重命名文件或目录
     * @param data
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void renameFile(JSONObject data, JSCallback jsCallback) {
        // newPath is a full target path, not just a new name. Moving to another directory works as
        // far as File.renameTo allows.
        JSONObject result = new JSONObject();
        try {
            String oldPath = data.getString("oldPath");
            String newPath = data.getString("newPath");
            File oldFile = new File(oldPath);
            File newFile = new File(newPath);
            boolean success = false;
            if (oldFile.exists()) {
                // File.renameTo returns false instead of throwing when the rename cannot be done,
                // and that becomes code 1.
                success = oldFile.renameTo(newFile);
                result.put("code", success ? 0 : 1);
                result.put("message", success ? "" : "");
            } else {
                result.put("code", 2);
                result.put("message", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.put("code", 1);
            result.put("message", "" + e.getLocalizedMessage());
        }
        jsCallback.invoke(result);
    }

    /**
     * 重命名压缩包内的文件
     * @param data
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void renameFileInZip(JSONObject data, JSCallback jsCallback) {
        // Renames one entry inside the archive. The result is ZipUtils.renameEntry's object, or
        // code 1 on an exception.
        JSONObject result = new JSONObject();
        try {
            result = ZipUtils.renameEntry(data.getString("zipFilePath"), data.getString("oldFileName"), data.getString("newFileName"));
        } catch (Exception e) {
            e.printStackTrace();
            result.put("code", 1);
            result.put("message", "" + e.getLocalizedMessage());
        }
        jsCallback.invoke(result);
    }

    /**
     * 重命名压缩包内的多个文件
     * @param data
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void renameFilesInZip(JSONObject data, JSCallback jsCallback) {
        JSONObject result = new JSONObject();
        try {
            String zipFilePath = data.getString("zipFilePath");
            JSONArray fileNames = data.getJSONArray("fileNames");
            // Maps old entry names to new ones for ZipUtils.renameEntries. A repeated oldFileName
            // keeps only the last newFileName given for it.
            ArrayMap<String, String> entryMap = new ArrayMap<>();
            if (fileNames != null) {
                // Each array element is read as an object with "oldFileName" and "newFileName". A
                // missing "fileNames" array passes an empty map.
                List<JSONObject> list = fileNames.toJavaList(JSONObject.class);
                for (JSONObject obj : list) {
                    String oldFileName = obj.getString("oldFileName");
                    String newFileName = obj.getString("newFileName");
                    entryMap.put(oldFileName, newFileName);
                }
            }
            result = ZipUtils.renameEntries(zipFilePath, entryMap);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("code", 1);
            result.put("message", "" + e.getLocalizedMessage());
        }
        jsCallback.invoke(result);
    }

    /**
     * 新建目录
     * @param data
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void createDirectory(JSONObject data, JSCallback jsCallback) {
        // Creates dirPath with any missing parents. An existing path, file or directory, is
        // reported as code 2 and left untouched.
        JSONObject result = new JSONObject();
        try {
            String dirPath = data.getString("dirPath");
            File file = new File(dirPath);
            boolean success = false;
            if (!file.exists()) {
                // mkdirs returns false when any level cannot be created, giving code 1.
                success = file.mkdirs();
                result.put("code", success ? 0 : 1);
                result.put("message", success ? "目录创建成功" : "");
            } else {
                result.put("code", 2);
                result.put("message", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.put("code", 1);
            result.put("message", "" + e.getLocalizedMessage());
        }
        jsCallback.invoke(result);
    }

    @JSMethod(uiThread = false)
    public void getPublicPath(JSONObject data, JSCallback jsCallback) {
        JSONObject result = new JSONObject();
        try {
            // A missing "type" means 0. An unknown type leaves path as the empty initial value
            // while still reporting code 0.
            int type = data.containsKey("type") ? data.getIntValue("type") : 0; // 0: 根目录，1: Android/data，2: 文档目录，3：下载目录，4：照片目录，5：影像目录，6：视频目录，7：音乐目录，8：obb目录
            String path = "";
            switch (type) {
                case 0:
                    // 根目录
                    path = Environment.getExternalStorageDirectory().getPath();
                    break;
                case 1:
                    // Android/data 的实际路径
                    path = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + getContext().getPackageName();
                    break;
                case 2:
                    // 文档目录
                    path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath();
                    break;
                case 3:
                    // 下载目录
                    path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
                    break;
                case 4:
                    // 照片目录
                    path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
                    break;
                case 5:
                    // 影像目录
                    path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
                    break;
                case 6:
                    // 视频目录
                    path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath();
                    break;
                case 7:
                    // 音乐目录
                    path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath();
                    break;
                case 8:
                    // 获取obb目录
                    path = StoragePaths.obbPath;
                    break;
            }
            result.put("code", 0);
            result.put("message", "");
            result.put("data", path);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("code", 1);
            result.put("message", "" + e.getLocalizedMessage());
        }
        jsCallback.invoke(result);
    }

    /**
     * 获取目录文件列表
     * @param data
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void getFileList(JSONObject data, JSCallback jsCallback) {
        // Lists one directory level with plain java.io.File. Every entry becomes a FileBean
        // through StorageUtils.buildFileBean.
        JSONObject result = new JSONObject();
        try {
            String path = data.getString("path");
            File file = new File(path);
            if (file.exists()) {
                // When path names a file, its parent directory is listed instead, so the result
                // includes the file and its siblings. A path with no parent throws from
                // requireNonNull and ends as code 1.
                File[] files = file.isDirectory() ? file.listFiles():Objects.requireNonNull(file.getParentFile()).listFiles();
                ArrayList<FileBean> fileList = new ArrayList<>();
                // listFiles returns null for an unreadable directory. That case, like an empty
                // one, answers code 0 with an empty list.
                if (files != null && files.length != 0) {
                    for (File f : files) {
                        FileBean fileBean = StorageUtils.buildFileBean(f);
                        fileList.add(fileBean);
                    }
                }
                result.put("code", 0);
                result.put("message", "");
                result.put("data", fileList);
            } else {
                result.put("code", 2);
                result.put("message", "目录或文件不存在");
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.put("code", 1);
            result.put("message", "" + e.getLocalizedMessage());
        }
        jsCallback.invoke(result);
    }

    /**
     * 获取目录文件列表（支持Android/data及其子目录）
     * @param data
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void getFileListAdvanced(JSONObject data, JSCallback jsCallback) {
        // Lists a directory, including other apps' folders under Android/data. It chooses between
        // a per-package tree grant and a grant for the whole Android/data tree, and falls back to
        // java.io.File elsewhere.
        JSONObject result = new JSONObject();
        try {
            String path = data.getString("path");
            // "deep" asks for a recursive listing; "useSubdirectory" forces the per-package grant
            // path even when usePackageTreeUri is false.
            boolean deepList = data.containsKey("deep") && data.getBooleanValue("deep");
            boolean useSubdirectory = data.containsKey("useSubdirectory") && data.getBooleanValue("useSubdirectory");
            // The first branch works with per-package grants. The branch from the outer else uses
            // the whole-tree route.
            if (ScopedStorage.usePackageTreeUri() || useSubdirectory) {
                String appPath = Environment.getExternalStorageDirectory().getPath()+"/Android/data/"+getContext().getPackageName();
                // A slash is appended to both sides so a sibling package with a longer name does
                // not match. For example, ".../com.example.app2/x/" does not contain
                // ".../com.example.app/", but ".../com.example.app/files/" does.
                boolean isAppPath = (path + "/").contains(appPath + "/");
                if (StoragePaths.androidDataPath.equals(path) || StoragePaths.obbPath.equals(path)) {
                    // Android/data OR OBB
                    List<String> androidDataSubPathList = ScopedStorage.listAndroidDataEntries(getContext());
                    ArrayList<FileBean> fileList = new ArrayList<>();
                    for(int i = 0; i < androidDataSubPathList.size(); i++) {
                        File file = new File(path, androidDataSubPathList.get(i));
                        if (file.exists()) {
                            FileBean fileBean = StorageUtils.buildDataFileBean(getContext(), file);
                            fileList.add(fileBean);
                        }
                    }
                    // An empty result is code 1 with a read-failure message, even though no
                    // exception occurred.
                    if (fileList.toArray().length > 0){
                        result.put("code", 0);
                        result.put("message", "");
                    } else {
                        result.put("code", 1);
                        result.put("message", "读取失败：无法读取到数据");
                    }
                    result.put("data", fileList);
                } else if (ScopedStorage.isScopedStorageEnforced() && StoragePaths.isUnderSpecialDir(path,114) && !isAppPath || ScopedStorage.isScopedStorageEnforced() && StoragePaths.isUnderSpecialDir(path,115)) {
                    // 操作对象属于Android/data子目录
                    String toCheckPath = path.replaceFirst("/storage/emulated/0/Android/data/","");
                    // Reduces the path to its package folder. For example,
                    // "/storage/emulated/0/Android/data/com.example.app/files/a.txt" loses the
                    // prefix to "com.example.app/files/a.txt". The text up to the first "/" is
                    // "com.example.app", giving
                    // "/storage/emulated/0/Android/data/com.example.app".
                    toCheckPath = "/storage/emulated/0/Android/data/"+toCheckPath.substring(0, (toCheckPath + "/").indexOf("/"));
                    Uri checkUri = ScopedStorage.toDocumentUri(toCheckPath, false);
                    // Grants are looked up for the package folder, not the full path, so one grant
                    // serves every path inside that package.
                    String grantedPath = ScopedStorage.findGrantedPath(checkUri, (Activity) getContext(), null);
                    if (grantedPath == null) {
                        // 没有权限
                        this.options = data;
                        // Parks the arguments and callback and returns without a reply. The
                        // SUB_GET branch of onActivityResult re-runs this method with the same
                        // options and callback.
                        this.jsCallback = jsCallback;
                        ScopedStorage.requestTreePermission(checkUri, (Activity) getContext(), REQUEST_CODE_FOR_ANDROID_DATA_SUB_GET);
                        return;
                    } else {
                        // Lists through the granted tree. grantedPath is passed with the original
                        // path so StorageUtils can resolve the path inside that grant.
                        List<FileBean> fileList = StorageUtils.listFileBeans(getContext(), path, grantedPath, deepList);
                        if (fileList.toArray().length > 0){
                            result.put("code", 0);
                            result.put("message", "");
                        } else {
                            result.put("code", 1);
                            result.put("message", "读取失败：无法读取到数据");
                        }
                        result.put("data", fileList);
                    }
                } else {
                    // 非安全包名目录处理
                    File file = new File(path);
                    // Outside Android/data subfolders, plain java.io.File is used, with the same
                    // parent fallback as getFileList.
                    if (file.exists()) {
                        File[] files = file.isDirectory() ? file.listFiles():Objects.requireNonNull(file.getParentFile()).listFiles();
                        ArrayList<FileBean> fileList = new ArrayList<>();
                        // Deep mode collects buildFileTree for every entry, while shallow mode
                        // gives one buildFileBean per entry.
                        if (deepList) {
                            // deep true，递归获取目录下的所有文件
                            for(File f : files) {
                                fileList.addAll(StorageUtils.buildFileTree(f));
                            }
                        } else {
                            // deep false，获取当前层级的文件与目录
                            for(File f : files) {
                                FileBean fileBean = StorageUtils.buildFileBean(f);
                                fileList.add(fileBean);
                            }
                        }
                        if (fileList.toArray().length > 0){
                            result.put("code", 0);
                            result.put("message", "");
                        } else {
                            result.put("code", 1);
                            result.put("message", "读取失败：无法读取到数据");
                        }
                        result.put("data", fileList);
                    } else {
                        result.put("code", 2);
                        result.put("message", "目录或文件不存在");
                    }
                }
            } else {
                // The whole-tree route. Only paths that StorageUtils.isOtherAppDataPath accepts go
                // through ScopedStorage and DocumentFile here.
                if (StorageUtils.isOtherAppDataPath(getContext(), path)) {
                    if (!deepList) {
                        ArrayList<FileBean> fileList = new ArrayList<>();
                        // A shallow listing uses ScopedStorage.listFiles, and each entry becomes a
                        // FileBean through buildDataFileBean with the context.
                        for (File f : ScopedStorage.listFiles(getContext(), path)) {
                            fileList.add(StorageUtils.buildDataFileBean(getContext(), f));
                        }
                        if (fileList.toArray().length > 0){
                            result.put("code", 0);
                            result.put("message", "");
                        } else {
                            result.put("code", 1);
                            result.put("message", "读取失败：无法读取到数据");
                        }
                        result.put("data", fileList);
                    } else {
                        // A deep listing walks a DocumentFile tree built from
                        // toTreeUriString(path). This is needed because java.io.File cannot
                        // enumerate another app's data folder there.
                        DocumentFile documentFile = DocumentFile.fromTreeUri(getContext(), Uri.parse(ScopedStorage.toTreeUriString(path)));
                        if (documentFile.exists()) {
                            // As with File, a path that resolves to a document file lists its
                            // parent's children.
                            DocumentFile[] files = (documentFile.isDirectory() ? documentFile : Objects.requireNonNull(documentFile.getParentFile())).listFiles();
                            ArrayList<FileBean> fileList = new ArrayList<>();
                            // deep true，递归获取目录下的所有文件
                            for(DocumentFile file : files) {
                                // collectFileBeans is applied to each child, and all the beans it
                                // returns are flattened into one list.
                                fileList.addAll(StorageUtils.collectFileBeans(getContext(), file));
                            }
                            if (fileList.toArray().length > 0){
                                result.put("code", 0);
                                result.put("message", "");
                            } else {
                                result.put("code", 1);
                                result.put("message", "读取失败：无法读取到数据");
                            }
                            result.put("data", fileList);
                        } else {
                            result.put("code", 2);
                            result.put("message", "目录或文件不存在");
                        }
                    }
                } else {
                    // 非安全包名目录处理
                    File file = new File(path);
                    // The plain-file fallback for the whole-tree route, identical to the one in
                    // the first branch.
                    if (file.exists()) {
                        File[] files = file.isDirectory() ? file.listFiles():Objects.requireNonNull(file.getParentFile()).listFiles();
                        ArrayList<FileBean> fileList = new ArrayList<>();
                        if (deepList) {
                            // deep true，递归获取目录下的所有文件
                            for(File f : files) {
                                fileList.addAll(StorageUtils.buildFileTree(f));
                            }
                        } else {
                            // deep false，获取当前层级的文件与目录
                            for(File f : files) {
                                FileBean fileBean = StorageUtils.buildFileBean(f);
                                fileList.add(fileBean);
                            }
                        }
                        if (fileList.toArray().length > 0){
                            result.put("code", 0);
                            result.put("message", "");
                        } else {
                            result.put("code", 1);
                            result.put("message", "读取失败：无法读取到数据");
                        }
                        result.put("data", fileList);
                    } else {
                        result.put("code", 2);
                        result.put("message", "目录或文件不存在");
                    }
                }
            };

        } catch (Exception e) {
            e.printStackTrace();
            result.put("code", 1);
            result.put("message", "" + e.getLocalizedMessage());
        }
        jsCallback.invoke(result);
    }

    /**
     * 获取base64字符串
     * @param data (filePath 文件存储路径)
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void getBase64Data(JSONObject data, JSCallback jsCallback) {
        // Reads the whole file into memory and returns it as one Base64 string in "data".
        JSONObject result = new JSONObject();
        try {
            String filePath = data.getString("filePath");
            InputStream inputStream = new FileInputStream(filePath);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            // The java.util.Base64 basic encoder emits no line breaks, so the string can be
            // decoded by saveBase64Data's matching decoder.
            String base64String = Base64.getEncoder().encodeToString(buffer);
            result.put("code", 0);
            result.put("message", "");
            result.put("data", base64String);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("code", 1);
            result.put("message", "" + e.getLocalizedMessage());
        }
        jsCallback.invoke(result);
    }

    /**
     * 保存base64字符串
     * @param data (filePath 文件路径，"": base64字符串)
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void saveBase64Data(JSONObject data, JSCallback jsCallback) {
        JSONObject result = new JSONObject();
        try {
            String base64String = data.getString("");
            String filePath = data.getString("filePath");
            // The basic decoder throws IllegalArgumentException on malformed input, which the
            // catch reports as code 1.
            byte[] decodedBytes = Base64.getDecoder().decode(base64String);

            for (int i = 0; i < decodedBytes.length; i++) {
                if (decodedBytes[i] < 0)
                    decodedBytes[i] += 256;
            }

            // FileOutputStream creates or truncates filePath. A missing parent directory throws
            // FileNotFoundException and ends as code 1.
            OutputStream outputStream = new FileOutputStream(filePath);
            try {
                outputStream.write(decodedBytes);
                outputStream.flush();
            } finally {
                // Closing in finally releases the stream even when the write fails. The failure
                // still reaches the catch.
                outputStream.close();
            }
            result.put("code", 0);
            result.put("message", "");
        } catch (Exception e) {
            e.printStackTrace();
            result.put("code", 1);
            result.put("message", "" + e.getLocalizedMessage());
        }
        jsCallback.invoke(result);
    }

    /**
     * 获取可分享的应用列表
     * @param data
     * @param jsCallback
     */
    @JSMethod(uiThread = true)
    public void getShareApps(JSONObject data, JSCallback jsCallback) {
        // Lists activities able to receive the file through ACTION_SEND, using the same intent
        // shape as shareFile, so each listed entry can be passed back in shareFile's "shareApps".
        JSONObject result = new JSONObject();
        try {
            String filePath = data.getString("filePath");
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority must match a FileProvider declared for this package. getUriForFile
            // throws IllegalArgumentException for a file outside the provider's configured paths,
            // and that becomes code 1.
            String authority = getContext().getPackageName()+".provider";
            File file = new File(filePath);
            Uri uri = FileProvider.getUriForFile(getContext(), authority, file);
            // The MIME type is derived from the file extension. queryIntentActivities matches on
            // it, so a different extension can change the list.
            String mimeType = ScopedStorage.getMimeType(ScopedStorage.getFileExtension(filePath));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType(mimeType);

            PackageManager packageManager = getContext().getPackageManager();
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
            ArrayList<ShareAppBean> appList = new ArrayList<>();
            for (ResolveInfo resolveInfo : resolveInfoList) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                // Each entry records the package and activity class. shareFile later reads these
                // back under "packageName" and "activityName".
                ShareAppBean shareAppBean = new ShareAppBean(activityInfo.packageName, activityInfo.name);
                appList.add(shareAppBean);
            }

            result.put("code", 0);
            result.put("message", "");
            result.put("data", appList);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("code", 1);
            result.put("message", "" + e.getLocalizedMessage());
        }
        jsCallback.invoke(result);
    }

    /**
     * 分享文件。传入应用列表时只在这些应用中选择，否则拉起系统分享。
     * @param data (filePath：源文件路径，shareApps：应用列表（可通过 getShareApps 方法获取）)
     * @param jsCallback
     */
    @JSMethod(uiThread = true)
    public void shareFile(JSONObject data, JSCallback jsCallback) {
        // With "shareApps", it shows a chooser limited to those activities; otherwise it uses the
        // system chooser. The reply is sent once the chooser is started, not when sharing
        // finishes.
        JSONObject result = new JSONObject();
        try {
            String filePath = data.getString("filePath");
            JSONArray shareApps = data.containsKey("shareApps") ? data.getJSONArray("shareApps") : null;
            if (shareApps != null && !shareApps.isEmpty()) {
                // 应用列表存在，自定义分享列表
                List<JSONObject> list = shareApps.toJavaList(JSONObject.class);
                List<Intent> targetShareIntents = new ArrayList<>();
                // Every app gets its own intent because setClassName fixes a single target
                // activity per intent.
                for (JSONObject app : list) {
                    String packageName = app.getString("packageName");
                    String activityName = app.getString("activityName");
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    String authority = getContext().getPackageName()+".provider";
                    File file = new File(filePath);
                    Uri uri = FileProvider.getUriForFile(getContext(), authority, file);
                    String mimeType = ScopedStorage.getMimeType(ScopedStorage.getFileExtension(filePath));
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setType(mimeType);
                    intent.setClassName(packageName, activityName);
                    targetShareIntents.add(intent);
                }
                // The first pinned intent becomes the chooser's main target, and the rest go into
                // EXTRA_INITIAL_INTENTS. For example, three apps give one target plus two initial
                // intents.
                Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[] {}));
                getContext().startActivity(chooserIntent);
            } else {
                // 应用列表没有，使用系统分享
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String authority = getContext().getPackageName()+".provider";
                File file = new File(filePath);
                Uri uri = FileProvider.getUriForFile(getContext(), authority, file);
                String mimeType = ScopedStorage.getMimeType(ScopedStorage.getFileExtension(filePath));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType(mimeType);
                // The system chooser lists every activity that matches ACTION_SEND and the MIME
                // type.
                getContext().startActivity(Intent.createChooser(intent, ""));
            }
            result.put("code", 0);
            result.put("message", "");
        } catch (Exception e) {
            e.printStackTrace();
            result.put("code", 1);
            result.put("message", "" + e.getLocalizedMessage());
        }
        jsCallback.invoke(result);
    }

    /**
     * 获取可打开的应用列表
     * @param data
     * @param jsCallback
     */
    @JSMethod(uiThread = true)
    public void getOpenApps(JSONObject data, JSCallback jsCallback) {
        // Mirrors getShareApps for ACTION_VIEW. Entries can be passed back as openFile's
        // "openApps".
        JSONObject result = new JSONObject();
        try {
            String filePath = data.getString("filePath");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String authority = getContext().getPackageName()+".provider";
            File file = new File(filePath);
            Uri uri = FileProvider.getUriForFile(getContext(), authority, file);
            String mimeType = ScopedStorage.getMimeType(ScopedStorage.getFileExtension(filePath));
            // setDataAndType is used because setData and setType each clear the other, and
            // ACTION_VIEW carries the URI as data, not as EXTRA_STREAM.
            intent.setDataAndType(uri, mimeType);

            PackageManager packageManager = getContext().getPackageManager();
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
            ArrayList<ShareAppBean> appList = new ArrayList<>();
            for (ResolveInfo resolveInfo : resolveInfoList) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                ShareAppBean shareAppBean = new ShareAppBean(activityInfo.packageName, activityInfo.name);
                appList.add(shareAppBean);
            }

            result.put("code", 0);
            result.put("message", "");
            result.put("data", appList);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("code", 1);
            result.put("message", "" + e.getLocalizedMessage());
        }
        jsCallback.invoke(result);
    }

    /**
     * 打开文件。传入应用列表时只在这些应用中选择，否则由系统选择打开方式。
     * @param data (filePath：源文件路径，openApps：应用列表（可通过 getOpenApps 方法获取）)
     * @param jsCallback
     */
    @JSMethod(uiThread = true)
    public void openFile(JSONObject data, JSCallback jsCallback) {
        // Opens the file in one of the given activities through a chooser, or lets the system
        // resolve ACTION_VIEW. A reply of code 0 means the activity was started.
        JSONObject result = new JSONObject();
        try {
            String filePath = data.getString("filePath");
            JSONArray openApps = data.containsKey("openApps") ? data.getJSONArray("openApps") : null;
            if (openApps != null && !openApps.isEmpty()) {
                // 应用列表存在，自定义打开列表
                List<JSONObject> list = openApps.toJavaList(JSONObject.class);
                List<Intent> targetShareIntents = new ArrayList<>();
                for (JSONObject app : list) {
                    String packageName = app.getString("packageName");
                    String activityName = app.getString("activityName");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    String authority = getContext().getPackageName()+".provider";
                    File file = new File(filePath);
                    Uri uri = FileProvider.getUriForFile(getContext(), authority, file);
                    String mimeType = ScopedStorage.getMimeType(ScopedStorage.getFileExtension(filePath));
                    intent.setDataAndType(uri, mimeType);
                    intent.setClassName(packageName, activityName);
                    targetShareIntents.add(intent);
                }
                // As in shareFile, the first intent is the chooser target and the remaining ones
                // are offered as initial intents.
                Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[] {}));
                getContext().startActivity(chooserIntent);
            } else {
                // 应用列表没有，由系统选择打开方式
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String authority = getContext().getPackageName()+".provider";
                File file = new File(filePath);
                Uri uri = FileProvider.getUriForFile(getContext(), authority, file);
                String mimeType = ScopedStorage.getMimeType(ScopedStorage.getFileExtension(filePath));
                intent.setDataAndType(uri, mimeType);
                // Started directly, with no chooser, so the system may use a default handler or
                // show its own resolver. With no handler, ActivityNotFoundException becomes code
                // 1.
                getContext().startActivity(intent);
            }
            result.put("code", 0);
            result.put("message", "");
        } catch (Exception e) {
            e.printStackTrace();
            result.put("code", 1);
            result.put("message", "" + e.getLocalizedMessage());
        }
        jsCallback.invoke(result);
    }

    /**
     * 安卓11及以上的开放文件管理权限
     * @param jsCallback
     */
    @JSMethod(uiThread = true)
    public void getFileManagePermission(JSCallback jsCallback) {
        // The all-files settings screen exists from Android 11 (R). Older versions, or an existing
        // grant, answer hasPermission true at once.
        if (SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                // A "package:" URI opens the settings page for this app specifically.
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                // The callback is parked for the REQUEST_CODE_FOR_FILE_MANAGE branch, which
                // re-reads isExternalStorageManager rather than trusting resultCode.
                this.jsCallback = jsCallback;
                ((Activity) getContext()).startActivityForResult(intent, REQUEST_CODE_FOR_FILE_MANAGE);
                return;
            }
        }
        JSONObject data = new JSONObject();
        data.put("hasPermission", true);
        jsCallback.invoke(data);
    }

    /**
     * 读取文本
     * @param data { path, useSubdirectory, type(读取方式：1：读取指定行的文本，2：读取指定区域的文本，其他: 默认读取全部文本), returnType(返回形式：0: 返回字符串，1：返回数组（每行占数组一个位置）), row(类型为1的情况下，读取指定行), startLine(类型为2的情况下开始行), endLine(类型为2的情况下结束行) }
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void readFileAdvanced(JSONObject data, JSCallback jsCallback) {
        // Reads a text file as a whole, as one line or as a line range. Another app's data folder
        // needs a grant first, and the call defers through REQUEST_CODE_FOR_ANDROID_DATA_SUB_READ
        // when the grant is missing.
        JSONObject result = new JSONObject();
        try {
            String path = data.getString("path");
            boolean useSubdirectory = data.containsKey("useSubdirectory") && data.getBooleanValue("useSubdirectory");
            boolean isOtherAppDataPath = StorageUtils.isOtherAppDataPath(getContext(), path);
            if (isOtherAppDataPath) {
                // 传入目录权限申请
                if (ScopedStorage.usePackageTreeUri() || useSubdirectory) {
                    String toCheckPath = path.replaceFirst("/storage/emulated/0/Android/data/","");
                    toCheckPath = "/storage/emulated/0/Android/data/"+toCheckPath.substring(0, (toCheckPath + "/").indexOf("/"));
                    Uri checkUri = ScopedStorage.toDocumentUri(toCheckPath, false);
                    String grantedPath = ScopedStorage.findGrantedPath(checkUri, (Activity) getContext(), null);
                    if (grantedPath == null) {
                        // 没有权限
                        this.options = data;
                        this.jsCallback = jsCallback;
                        ScopedStorage.requestTreePermission(checkUri, (Activity) getContext(), REQUEST_CODE_FOR_ANDROID_DATA_SUB_READ);
                        // Returning here leaves the reply to the re-run that onActivityResult
                        // starts with the saved options.
                        return;
                    }
                } else {
                    if (!ScopedStorage.hasAndroidDataPermission(getContext())) {
                        this.options = data;
                        this.jsCallback = jsCallback;
                        ScopedStorage.requestAndroidDataPermission((Activity) getContext(), REQUEST_CODE_FOR_ANDROID_DATA_SUB_READ);
                        return;
                    }
                }
            }
            // A missing "type" is 0, which falls to the default branch and reads all text. The
            // default label sits first, but Java still uses it only when no case matches.
            int type = data.containsKey("type") ? data.getIntValue("type") : 0;
            int returnType = data.containsKey("returnType") ? data.getIntValue("returnType") : 0;
            switch (type) {
                default:
                    // 读取所有文本
                    Object text = "";
                    if (returnType == 1) {
                        // returnType 1 gives a list of lines from readLines. Any other value gives
                        // one string from readText.
                        text = ZipUtils.readLines(getContext(), path, useSubdirectory);
                    } else {
                        text = ZipUtils.readText(getContext(), path, useSubdirectory);
                    }
                    result.put("code", 0);
                    result.put("message", "");
                    result.put("data", text);
                    break;
                case 1:
                    // 读取指定行的文本
                    Integer row = data.containsKey("row") ? data.getInteger("row") : 1;
                    if (returnType == 1) {
                        ArrayList<String> rows = ZipUtils.readLines(getContext(), path, useSubdirectory);
                        ArrayList<String> selected = new ArrayList<>();
                        // A row beyond the last line returns an empty list or an empty string,
                        // still with code 0.
                        if (rows.size() >= row) {
                            selected.add(rows.get(row - 1));
                        }
                        result.put("code", 0);
                        result.put("message", "");
                        result.put("data", selected);
                    } else {
                        ArrayList<String> rows = ZipUtils.readLines(getContext(), path, useSubdirectory);
                        String selected = "";
                        if (rows.size() >= row) {
                            selected = String.valueOf(rows.get(row - 1));
                        }
                        result.put("code", 0);
                        result.put("message", "");
                        result.put("data", selected);
                    }
                    break;
                case 2:
                    // 读取指定区域的文本
                    Integer startLine = data.containsKey("startLine") ? data.getInteger("startLine") : 1;
                    Integer endLine = data.containsKey("endLine") ? data.getInteger("endLine") : 2;
                    if (returnType == 1) {
                        ArrayList<String> rows = ZipUtils.readLines(getContext(), path, useSubdirectory);
                        ArrayList<String> selected = new ArrayList<>();
                        // The range is read only when the file has at least endLine lines. For
                        // example, startLine 2 and endLine 4 on a five-line file take indices 1 to
                        // 3.
                        if (rows.size() >= endLine) {
                            for(int i = startLine; i <= endLine; i++) {
                                selected.add(rows.get(i - 1));
                            }
                        }
                        result.put("code", 0);
                        result.put("message", "");
                        result.put("data", selected);
                    } else {
                        ArrayList<String> rows = ZipUtils.readLines(getContext(), path, useSubdirectory);
                        StringBuilder builder = new StringBuilder();
                        if (rows.size() >= endLine) {
                            for(int i = startLine; i <= endLine; i++) {
                                // Lines are joined with "\n" and no trailing newline. A startLine
                                // above endLine leaves the result empty.
                                if (i > startLine) builder.append("\n");
                                builder.append(rows.get(i - 1));
                            }
                        }
                        String selected = builder.toString();
                        result.put("code", 0);
                        result.put("message", "");
                        result.put("data", selected);
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            result.put("code", 1);
            result.put("message", "" + e.getLocalizedMessage());
        }
        jsCallback.invoke(result);
    }

    /**
     * Every Activity cast in this module applies to this context, so these calls assume the UniSDK
     * instance was created with an Activity.
     */
    private Context getContext() {
        return mUniSDKInstance.getContext();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass gets the result first. The request codes below then decide which parked
        // call this result belongs to.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FOR_ANDROID_DATA) {
            if (resultCode == RESULT_OK) {
                // The result intent is read only on RESULT_OK, because a cancelled picker can
                // return it as null.
                Uri treeUri = data.getData();
                if (treeUri != null) {
                    // Taking the tree URI persistently with read and write keeps the grant after
                    // the app restarts, so later findGrantedPath and hasAndroidDataPermission
                    // checks can see it.
                    getContext().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
            JSONObject returnData = new JSONObject();
            // hasPermission follows resultCode alone. A cancelled screen reports false.
            returnData.put("hasPermission", resultCode == RESULT_OK);
            jsCallback.invoke(returnData);
        } else if (requestCode == REQUEST_CODE_FOR_FILE_MANAGE) {
            JSONObject returnData = new JSONObject();
            // The grant is re-read from Environment. This request is started only on Android 11
            // and above, so the version check always passes here.
            if (SDK_INT >= Build.VERSION_CODES.R) {
                boolean hasPermission = Environment.isExternalStorageManager();
                returnData.put("hasPermission", hasPermission);
            }
            jsCallback.invoke(returnData);
        } else if (requestCode == REQUEST_CODE_FOR_ANDROID_DATA_SUB_GET) {
            if (resultCode == RESULT_OK) {
                Uri treeUri = data.getData();
                if (treeUri != null) {
                    getContext().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
            // The parked getFileListAdvanced call is re-run whether or not the user granted. Its
            // own grant check decides again and sends the single reply.
            this.getFileListAdvanced(options, jsCallback);
        } else if (requestCode == REQUEST_CODE_FOR_ANDROID_DATA_SUB_COPY) {
            if (resultCode == RESULT_OK) {
                Uri treeUri = data.getData();
                if (treeUri != null) {
                    getContext().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
            // Re-runs the whole copyFileAdvanced call, so a copy needing both a source and a
            // target grant can pass through here twice.
            this.copyFileAdvanced(options, jsCallback);
        } else if (requestCode == REQUEST_CODE_FOR_ANDROID_DATA_SUB_DELETE) {
            if (resultCode == RESULT_OK) {
                Uri treeUri = data.getData();
                if (treeUri != null) {
                    getContext().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
            // Re-runs deleteFileAdvanced with the saved path. Its check decides whether the delete
            // proceeds.
            this.deleteFileAdvanced(options, jsCallback);
        } else if (requestCode == REQUEST_CODE_FOR_ANDROID_DATA_SUB_READ) {
            if (resultCode == RESULT_OK) {
                Uri treeUri = data.getData();
                if (treeUri != null) {
                    getContext().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
            // Re-runs readFileAdvanced with the saved arguments, and that call sends the one
            // reply.
            this.readFileAdvanced(options, jsCallback);
        } else if (requestCode == REQUEST_CODE_FOR_ANDROID_DATA_SUB) {
            // openDirectoryBySAF answered its caller when the picker opened
            if (resultCode == RESULT_OK && data.getData() != null) {
                // The && short-circuits, so getData is not called on a null intent from a
                // cancelled picker.
                getContext().getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
    }

    @JSMethod(uiThread = true)
    public void openDirectoryBySAF(JSONObject data, JSCallback jsCallback) {
        // Opens the system folder picker positioned at dirPath inside Android/data. The reply is
        // sent as soon as the picker starts.
        JSONObject result = new JSONObject();
        try {
            String dirPath = data.getString("dirPath");
            // A trailing slash is removed so the encoded document id does not end in "%2F".
            String dirPathPro = dirPath.endsWith("/") ? dirPath.substring(0, dirPath.length() - 1) : dirPath;
            dirPathPro = dirPathPro.replace("/storage/emulated/0/", "");
            // For example, "/storage/emulated/0/Android/data/com.example.app/" becomes
            // "Android%2Fdata%2Fcom.example.app" after the trim, the prefix removal and the slash
            // encoding.
            dirPathPro = dirPathPro.replace("/", "%2F");
            // The tree part fixes the root at primary storage's Android/data, and the document
            // part names the folder to show first.
            Uri targetUri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/document/primary%3A"+dirPathPro);

            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // Read, write, persistable and prefix flags are requested so the picked tree can be
            // taken persistently with read and write access.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            // EXTRA_INITIAL_URI is available from Android 8.0 (O). Earlier versions open the
            // picker at its own default location.
            if (SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, targetUri);
            }
            // The tree the user picks is taken persistently in onActivityResult.
            ((Activity) getContext()).startActivityForResult(intent, REQUEST_CODE_FOR_ANDROID_DATA_SUB);

            result.put("code", 0);
            result.put("message", "");
        } catch (Exception e) {
            e.printStackTrace();
            result.put("code", 1);
            result.put("message", "" + e.getLocalizedMessage());
        }
        jsCallback.invoke(result);
    }

    @JSMethod(uiThread = false)
    public void copyFileAdvanced(JSONObject data, JSCallback jsCallback) {
        // Copies between plain storage and other apps' Android/data folders in either direction
        // and answers with the produced paths. The target is checked before the source.
        JSONObject result = new JSONObject();
        try {
            String fromPath = data.getString("fromPath");
            String toPath = data.getString("toPath");
            String rename = data.containsKey("rename") ? data.getString("rename") : null;
            boolean overwrite = data.containsKey("overwrite") && data.getBooleanValue("overwrite");
            // "useSubdirectory" forces the per-package grant route, as in getFileListAdvanced.
            boolean useSubdirectory = data.containsKey("useSubdirectory") && data.getBooleanValue("useSubdirectory");

            // 只要目录，不要文件名称
            if (toPath.endsWith("/")) {
                // Only one trailing slash is trimmed, the same as in copyFile.
                toPath = toPath.substring(0, toPath.lastIndexOf("/"));
            }

            // The source and target are classified separately, so each side picks its own access
            // route.
            boolean hasSource = StorageUtils.isOtherAppDataPath(getContext(), fromPath);
            boolean hasTarget = StorageUtils.isOtherAppDataPath(getContext(), toPath);
            String renamePath = "";

            if (hasTarget) {
                if (ScopedStorage.usePackageTreeUri() || useSubdirectory) {
                    // 获取旧权限申请
                    if (StoragePaths.androidDataPath.equals(toPath)) {
                        result.put("code", 1);
                        result.put("message", "复制失败：请复制到Android/data子目录");
                        jsCallback.invoke(result);
                        return;
                    }
                    String toCheckPath = toPath.replaceFirst("/storage/emulated/0/Android/data/","");
                    // The target is reduced to its package folder, as in getFileListAdvanced. For
                    // example, ".../Android/data/com.example.app/files/in" is checked as
                    // ".../Android/data/com.example.app".
                    toCheckPath = "/storage/emulated/0/Android/data/"+toCheckPath.substring(0, (toCheckPath + "/").indexOf("/"));
                    Uri checkUri = ScopedStorage.toDocumentUri(toCheckPath, false);
                    String grantedPath = ScopedStorage.findGrantedPath(checkUri, (Activity) getContext(), null);
                    if (grantedPath == null) {
                        // 没有权限
                        this.options = data;
                        this.jsCallback = jsCallback;
                        // The call defers, and SUB_COPY re-runs the whole method from the top.
                        // After the grant, the target passes and the source may still trigger its
                        // own request.
                        ScopedStorage.requestTreePermission(checkUri, (Activity) getContext(), REQUEST_CODE_FOR_ANDROID_DATA_SUB_COPY);
                        return;
                    } else {
                        // The granted tree is used to create the target directories before any
                        // copying starts.
                        StorageUtils.mkdirsDataFile(getContext(), toPath, grantedPath);
                    }
                } else {
                    if (!ScopedStorage.hasAndroidDataPermission(getContext())) {
                        this.options = data;
                        this.jsCallback = jsCallback;
                        ScopedStorage.requestAndroidDataPermission((Activity) getContext(), REQUEST_CODE_FOR_ANDROID_DATA_SUB_COPY);
                        return;
                    } else {
                        // With the whole Android/data grant, StorageUtils.ensureDirectory prepares
                        // the target.
                        StorageUtils.ensureDirectory(getContext(), toPath);
                    }
                }
            } else {
                File checkFile = new File(toPath);
                // A plain target is created with mkdirs, the same as in copyFile.
                if (!checkFile.exists()) checkFile.mkdirs();
            }

            if (hasSource) {
                DocumentFile documentFile = null;
                if (ScopedStorage.usePackageTreeUri() || useSubdirectory) {
                    // 获取旧权限申请
                    if (StoragePaths.androidDataPath.equals(fromPath)) {
                        result.put("code", 1);
                        result.put("message", "复制失败：请复制Android/data子目录文件");
                        jsCallback.invoke(result);
                        return;
                    }
                    String toCheckPath = fromPath.replaceFirst("/storage/emulated/0/Android/data/","");
                    toCheckPath = "/storage/emulated/0/Android/data/"+toCheckPath.substring(0, (toCheckPath + "/").indexOf("/"));
                    Uri checkUri = ScopedStorage.toDocumentUri(toCheckPath, false);
                    String grantedPath = ScopedStorage.findGrantedPath(checkUri, (Activity) getContext(), null);
                    if (grantedPath == null) {
                        // 没有权限
                        this.options = data;
                        this.jsCallback = jsCallback;
                        ScopedStorage.requestTreePermission(checkUri, (Activity) getContext(), REQUEST_CODE_FOR_ANDROID_DATA_SUB_COPY);
                        return;
                    } else {
                        // The source's document URI has its content authority stripped and is
                        // appended to the granted tree URI, so the DocumentFile is resolved inside
                        // that grant.
                        Uri targetUri = Uri.parse(grantedPath + ScopedStorage.toDocumentUri(fromPath, false).toString().replaceFirst("content://com.android.externalstorage.documents", ""));
                        documentFile = DocumentFile.fromTreeUri(getContext(), targetUri);
                    }
                } else {
                    if (!ScopedStorage.hasAndroidDataPermission(getContext())) {
                        this.options = data;
                        this.jsCallback = jsCallback;
                        ScopedStorage.requestAndroidDataPermission((Activity) getContext(), REQUEST_CODE_FOR_ANDROID_DATA_SUB_COPY);
                        return;
                    } else {
                        // With the whole-tree grant, the source is opened from
                        // toTreeUriString(fromPath).
                        documentFile = DocumentFile.fromTreeUri(getContext(), Uri.parse(ScopedStorage.toTreeUriString(fromPath)));
                    }
                }

                if (documentFile.exists()) {
                    ArrayList<String> returnPathList = new ArrayList<>();
                    if (documentFile.isDirectory()) {
                        // A directory's default name comes from the DocumentFile, because the
                        // source may not be readable through java.io.File.
                        renamePath = ((rename != null && !rename.equals("")) ? (toPath + "/" + rename) : (toPath + "/" + documentFile.getName()));
                        // copyTree receives the original path strings and the flags, not the
                        // DocumentFile. It resolves access itself and returns one path per copied
                        // item.
                        returnPathList = StorageUtils.copyTree(getContext(), fromPath, renamePath, overwrite, useSubdirectory);
                    } else {
                        returnPathList.add((rename != null && !rename.equals("")) ? StorageUtils.copyFileWithExtension(getContext(), fromPath, toPath, rename, overwrite, useSubdirectory) : StorageUtils.copyFileToDirectory(getContext(), fromPath, toPath, overwrite, useSubdirectory));
                    }
                    // Any null entry marks a failed item and turns the whole call into code 1. The
                    // list goes back in "data" either way.
                    if (returnPathList.contains(null)) {
                        result.put("code", 1);
                        result.put("message", "");
                    } else {
                        result.put("code", 0);
                        result.put("message", "");
                    }
                    result.put("data", returnPathList);
                } else {
                    result.put("code", 2);
                    result.put("message", "目录或文件不存在");
                }
            } else {
                // A plain source can still go into an Android/data target, so the same
                // StorageUtils copy helpers are used instead of ScopedStorage's.
                File fromFile = new File(fromPath);
                if (fromFile.exists()) {
                    ArrayList<String> returnPathList = new ArrayList<>();
                    if (fromFile.isDirectory()) {
                        renamePath = ((rename != null && !rename.equals("")) ? (toPath + "/" + rename) : (toPath + "/" + fromFile.getName()));
                        returnPathList = StorageUtils.copyTree(getContext(), fromPath, renamePath, overwrite, useSubdirectory);
                    } else {
                        returnPathList.add((rename != null && !rename.equals("")) ? StorageUtils.copyFileWithExtension(getContext(), fromPath, toPath, rename, overwrite, useSubdirectory) : StorageUtils.copyFileToDirectory(getContext(), fromPath, toPath, overwrite, useSubdirectory));
                    }
                    if (returnPathList.contains(null)) {
                        result.put("code", 1);
                        result.put("message", "");
                    } else {
                        result.put("code", 0);
                        result.put("message", "");
                    }
                    result.put("data", returnPathList);
                } else {
                    result.put("code", 2);
                    result.put("message", "目录或文件不存在");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.put("code", 1);
            result.put("message", "" + e.getLocalizedMessage());
        }
        jsCallback.invoke(result);
    }

    @JSMethod(uiThread = false)
    public void deleteFileAdvanced(JSONObject data, JSCallback jsCallback) {
        // Deletes a file or directory tree. Other apps' data folders go through DocumentFile with
        // a grant, and other paths use java.io.File.
        JSONObject result = new JSONObject();
        try {
            String path = data.getString("path");
            boolean isOtherAppDataPath = StorageUtils.isOtherAppDataPath(getContext(), path);
            boolean useSubdirectory = data.containsKey("useSubdirectory") && data.getBooleanValue("useSubdirectory");
            if (isOtherAppDataPath) {
                if (ScopedStorage.usePackageTreeUri() || useSubdirectory) {
                    // 获取旧权限申请
                    String toCheckPath = path.replaceFirst("/storage/emulated/0/Android/data/","");
                    toCheckPath = "/storage/emulated/0/Android/data/"+toCheckPath.substring(0, (toCheckPath + "/").indexOf("/"));
                    Uri checkUri = ScopedStorage.toDocumentUri(toCheckPath, false);

                    String grantedPath = ScopedStorage.findGrantedPath(checkUri, (Activity) getContext(), null);
                    if (grantedPath == null) {
                        // 没有权限
                        this.options = data;
                        this.jsCallback = jsCallback;
                        // Defers through SUB_DELETE, and the re-run repeats this whole check.
                        ScopedStorage.requestTreePermission(checkUri, (Activity) getContext(), REQUEST_CODE_FOR_ANDROID_DATA_SUB_DELETE);
                        return;
                    } else {
                        // The DocumentFile for path is resolved inside the granted tree by the
                        // same URI join that copyFileAdvanced uses.
                        Uri targetUri = Uri.parse(grantedPath + ScopedStorage.toDocumentUri(path, false).toString().replaceFirst("content://com.android.externalstorage.documents", ""));
                        DocumentFile documentFile = DocumentFile.fromTreeUri(getContext(), targetUri);
                        if (documentFile.exists()) {
                            // deleteRecursively handles files and directories alike, and its
                            // boolean becomes code 0 or 1.
                            boolean deleteSuccess = StorageUtils.deleteRecursively(documentFile);
                            result.put("code", deleteSuccess ? 0 : 1);
                            result.put("message", documentFile.isDirectory() ? (deleteSuccess ? "" : "") : (deleteSuccess ? "" : ""));
                        } else {
                            result.put("code", 2);
                            result.put("message", "目录或文件不存在");
                        }
                    }
                } else {
                    if (!ScopedStorage.hasAndroidDataPermission(getContext())) {
                        this.options = data;
                        this.jsCallback = jsCallback;
                        ScopedStorage.requestAndroidDataPermission((Activity) getContext(), REQUEST_CODE_FOR_ANDROID_DATA_SUB_DELETE);
                        return;
                    } else {
                        // With the whole-tree grant, the document is opened directly from
                        // toTreeUriString(path).
                        DocumentFile documentFile = DocumentFile.fromTreeUri(getContext(), Uri.parse(ScopedStorage.toTreeUriString(path)));
                        if (documentFile.exists()) {
                            boolean deleteSuccess = StorageUtils.deleteRecursively(documentFile);
                            result.put("code", deleteSuccess ? 0 : 1);
                            result.put("message", documentFile.isDirectory() ? (deleteSuccess ? "" : "") : (deleteSuccess ? "" : ""));
                        } else {
                            result.put("code", 2);
                            result.put("message", "目录或文件不存在");
                        }
                    }
                }
            } else {
                // Plain paths follow the same rules as deleteFile: clear a directory before
                // deleting it, delete images through ScopedStorage, and report a missing path as
                // code 2.
                File checkFile = new File(path);
                if (checkFile.exists()) {
                    if(checkFile.isDirectory()) {
                        JSONObject clearResult = ScopedStorage.clearDirectory(new File(path), getContext());
                        if (clearResult.getIntValue("code") == 0) {
                            boolean success = checkFile.delete();
                            result.put("code", success ? 0 : 1);
                            result.put("message", success ? "" : "");
                        } else {
                            result.put("code", 1);
                            result.put("message", "" + clearResult.getString("message"));
                        }
                    } else {
                        if (ScopedStorage.isImageFile(path)) {
                            boolean success = ScopedStorage.deleteImageFile(path, getContext());
                            result.put("code", success ? 0 : 1);
                            result.put("message", success ? "图片删除成功" : "");
                        } else {
                            boolean success = checkFile.delete();
                            result.put("code", success ? 0 : 1);
                            result.put("message", success ? "" : "");
                        }
                    }
                } else {
                    result.put("code", 2);
                    result.put("message", "目录或文件不存在");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.put("code", 1);
            result.put("message", "" + e.getLocalizedMessage());
        }
        jsCallback.invoke(result);
    }
}
