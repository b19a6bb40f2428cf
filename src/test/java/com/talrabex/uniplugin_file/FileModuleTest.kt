/*
 * Calls FileModule's JS-facing methods under Robolectric the way the runtime does and checks
 * result codes, returned data and what ends up on disk or in a zip. Each test builds its inputs in
 * a fresh temporary folder through file() and path(). Every module call goes through call(), which
 * packs the options into a JSONObject, hands over a new recording callback and returns the answer
 * after a JSON round trip. start() must run before any call, because the module is bound to the
 * activity it creates, and the share, open and permission checks read intents back from that
 * activity.
 */
package com.talrabex.uniplugin_file

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import app.storage.StoragePaths
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.taobao.weex.bridge.JSCallback
import host.Host
import host.JsRecorder
import net.lingala.zip4j.ZipFile
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Locale

/** FileModule on ordinary paths, called as the runtime calls it: SDK instance on the activity, JSON options, a callback. */
@RunWith(RobolectricTestRunner::class)
class FileModuleTest {
    /**
     * JUnit creates this folder before each test and deletes it afterward, so files from one test
     * never reach another.
     */
    @get:Rule
    val temp = TemporaryFolder()

    /**
     * Activity started by Host for each test; intents the module starts are read back from it
     * through its Robolectric shadow.
     */
    private lateinit var activity: Activity
    /**
     * Module under test, attached to the activity by Host.module before any method is called.
     */
    private lateinit var module: FileModule
    /**
     * Every relative name given to file() and path() is resolved against this folder.
     */
    private lateinit var root: File

    /**
     * Runs before each test, so each test gets a new activity and a module bound to it.
     */
    @Before
    fun start() {
        activity = Host.start()
        module = Host.module(FileModule(), activity)
        root = temp.root
    }

    /**
     * Options become one JSONObject in vararg order, so a repeated key keeps its last value; the
     * method is a bound reference such as module::copyFile, so any method with the (JSONObject,
     * JSCallback) shape fits.
     */
    private fun call(method: (JSONObject, JSCallback) -> Unit, vararg options: Pair<String, Any?>): JSONObject {
        // A new recorder per call, so an answer left over from an earlier call can never be read
        // as this call's answer.
        val callback = JsRecorder()
        method(JSONObject().apply { options.forEach { (key, value) -> put(key, value) } }, callback)
        // JS gets the result as JSON
        return JSON.parseObject(JSON.toJSONString(callback.next()))
    }

    /**
     * Parent folders are created first, so nested names like src/sub/b.txt work; the default
     * content is the relative path itself, which lets a later read tell which file it came from.
     */
    private fun file(path: String, text: String = path): File =
        File(root, path).apply { parentFile!!.mkdirs(); writeText(text) }

    /**
     * Only builds the absolute path and creates nothing, so it also names outputs and paths that
     * are expected to be missing.
     */
    private fun path(name: String) = File(root, name).path

    /**
     * Header names are compared as a set, so order does not matter; folders appear with a trailing
     * slash, as in sub/.
     */
    private fun entries(zip: String) = ZipFile(zip).fileHeaders.map { it.fileName }.toSet()

    /**
     * Takes one archive through compress, add, delete, rename and extract, then checks encryption,
     * a missing password (code 3) and a file that is not a zip (code 4).
     */
    @Test
    fun zipJobs() {
        file("src/a.txt", "alpha")
        file("src/sub/b.txt", "beta")
        val zip = path("out/src.zip")
        // The contents of src are stored at the archive root, not under a src/ folder.
        assertEquals(0, call(module::compressFile, "path" to path("src"), "zipFilePath" to zip).getIntValue("code"))
        assertEquals(setOf("a.txt", "sub/", "sub/b.txt"), entries(zip))

        file("extra.txt")
        file("more.txt")
        // dirName places the added files under docs/ inside the archive while they keep their own
        // names.
        assertEquals(0, call(module::addFilesToZip, "zipFilePath" to zip, "dirName" to "docs",
            "filePathList" to JSONArray(listOf(path("extra.txt"), path("more.txt")))).getIntValue("code"))
        assertTrue(entries(zip).containsAll(setOf("docs/extra.txt", "docs/more.txt")))

        // The single and list forms of delete and rename are each used once; their codes are not
        // checked, only the entry set that follows.
        call(module::deleteFileInZip, "zipFilePath" to zip, "deletedFileName" to "docs/extra.txt")
        call(module::deleteFilesInZip, "zipFilePath" to zip, "deletedFileNames" to JSONArray(listOf("docs/more.txt")))
        call(module::renameFileInZip, "zipFilePath" to zip, "oldFileName" to "a.txt", "newFileName" to "first.txt")
        // Each list item holds oldFileName and newFileName, and the folder part of the entry is
        // kept, so sub/b.txt becomes sub/second.txt.
        call(module::renameFilesInZip, "zipFilePath" to zip,
            "fileNames" to JSONArray(listOf(JSONObject().fluentPut("oldFileName", "sub/b.txt").fluentPut("newFileName", "sub/second.txt"))))
        assertEquals(setOf("first.txt", "sub/", "sub/second.txt"), entries(zip))

        // With rename, the contents land in dirPath/rename, giving x/here/first.txt.
        assertEquals(0, call(module::extractFile, "zipFilePath" to zip, "dirPath" to path("x"), "rename" to "here").getIntValue("code"))
        assertEquals("alpha", File(root, "x/here/first.txt").readText())
        // Without rename, the target folder takes the zip's name minus its extension: src.zip
        // extracts into y/src.
        assertEquals(0, call(module::extractFile, "zipFilePath" to zip, "dirPath" to path("y")).getIntValue("code"))
        assertEquals("beta", File(root, "y/src/sub/second.txt").readText())

        val locked = path("out/locked.zip")
        // A password turns on encryption; the single file src/a.txt is stored as the entry a.txt.
        call(module::compressFile, "path" to path("src/a.txt"), "zipFilePath" to locked, "password" to "secret")
        assertTrue(ZipFile(locked).isEncrypted)
        // Without a password the encrypted archive fails with code 3, and the retry with the
        // password into the same folder still succeeds.
        assertEquals(3, call(module::extractFile, "zipFilePath" to locked, "dirPath" to path("z")).getIntValue("code"))
        assertEquals(0, call(module::extractFile, "zipFilePath" to locked, "dirPath" to path("z"), "password" to "secret").getIntValue("code"))
        assertEquals("alpha", File(root, "z/locked/a.txt").readText())
        // A text file named .zip gives code 4, which is distinct from the missing-password code.
        assertEquals(4, call(module::extractFile, "zipFilePath" to file("bad.zip", "not a zip").path, "dirPath" to path("w")).getIntValue("code"))
    }

    @Test
    fun textFileWrittenAndRead() {
        // fileName has no extension; the .txt on the path read below is added by the module.
        val options = arrayOf("dirPath" to path("notes"), "fileName" to "log")
        // without append the file is written anew
        assertEquals(0, call(module::createTxtFile, *options, "messages" to JSONArray(listOf("one", "two"))).getIntValue("code"))
        // append keeps the earlier text, and each message is followed by a blank line, so three
        // messages give the lines one, '', two, '', three, ''.
        call(module::createTxtFile, *options, "messages" to JSONArray(listOf("three")), "append" to true)
        val txt = path("notes/log.txt")
        assertEquals("one\n\ntwo\n\nthree\n\n", File(txt).readText())

        // The default read returns the whole text unchanged, trailing newlines included.
        assertEquals("one\n\ntwo\n\nthree\n\n", call(module::readFileAdvanced, "path" to txt).getString("data"))
        // returnType 1 gives lines; splitting on newline would leave a seventh empty string after
        // the last newline, and that one is not listed.
        assertEquals(listOf("one", "", "two", "", "three", ""), call(module::readFileAdvanced, "path" to txt, "returnType" to 1).getJSONArray("data"))
        // type 1 reads a single row counted from 1: row 3 is two, because row 2 is the blank line
        // after one.
        assertEquals("two", call(module::readFileAdvanced, "path" to txt, "type" to 1, "row" to 3).getString("data"))
        assertEquals("one\n\ntwo", call(module::readFileAdvanced, "path" to txt, "type" to 2, "startLine" to 1, "endLine" to 3).getString("data"))
        assertEquals(listOf("two", "", "three"),
            call(module::readFileAdvanced, "path" to txt, "type" to 2, "startLine" to 3, "endLine" to 5, "returnType" to 1).getJSONArray("data"))
    }

    /**
     * Each step works on the files the earlier steps left behind, so reordering the steps changes
     * what is expected.
     */
    @Test
    fun deleteCopyMoveRenameAndCreate() {
        assertEquals(0, call(module::deleteFile, "path" to file("a.txt").path).getIntValue("code"))
        val image = file("pic.png")
        // For a .png the test checks the message text, which it expects to be fixed for images.
        assertEquals("图片删除成功", call(module::deleteFile, "path" to image.path).getString("message"))
        assertFalse(image.exists())
        file("dir/sub/c.txt")
        // A folder with nested content is deleted as a whole.
        assertEquals(0, call(module::deleteFile, "path" to path("dir")).getIntValue("code"))
        assertFalse(File(root, "dir").exists())
        // Deleting a path that no longer exists gives code 2.
        assertEquals(2, call(module::deleteFile, "path" to path("dir")).getIntValue("code"))

        val note = file("from/note.txt", "hello")
        // A trailing slash on toPath is accepted, and note.txt lands in to/.
        assertEquals(0, call(module::copyFile, "fromPath" to note.path, "toPath" to path("to/")).getIntValue("code"))
        // Copying again without overwrite keeps the old file and numbers the new one with
        // full-width parentheses before the extension: note（1）.txt; returnPath puts the written
        // paths in data.
        val numbered = call(module::copyFile, "fromPath" to note.path, "toPath" to path("to"), "returnPath" to true)
        assertEquals(listOf(path("to/note（1）.txt")), numbered.getJSONArray("data"))
        // overwrite replaces to/note.txt in place instead of numbering.
        val overwritten = call(module::copyFile, "fromPath" to note.path, "toPath" to path("to"), "overwrite" to true, "returnPath" to true)
        assertEquals(listOf(path("to/note.txt")), overwritten.getJSONArray("data"))
        // rename replaces the base name and keeps the extension, giving renamed.txt.
        call(module::copyFile, "fromPath" to note.path, "toPath" to path("to"), "rename" to "renamed")
        assertEquals("hello", File(root, "to/renamed.txt").readText())
        // A name without an extension gets the number at its end: the second copy of README
        // becomes README（1）.
        val readme = file("plain/README")
        call(module::copyFile, "fromPath" to readme.path, "toPath" to path("to"))
        assertEquals(listOf(path("to/README（1）")), call(module::copyFile, "fromPath" to readme.path, "toPath" to path("to"), "returnPath" to true).getJSONArray("data"))
        // a target that cannot be deleted fails the copy; off the test's thread, as a loop would never answer
        file("blocked/note.txt/inside")
        val blocked = JsRecorder()
        // The daemon flag keeps a thread that never finishes from holding the JVM open after the
        // test.
        Thread { module.copyFile(JSONObject().fluentPut("fromPath", note.path).fluentPut("toPath", path("blocked")).fluentPut("overwrite", true), blocked) }
            .apply { isDaemon = true }.start()
        // Code 1 is the expected failure when overwrite cannot replace the target.
        assertEquals(1, (blocked.next() as JSONObject).getIntValue("code"))
        file("from/deep/d.txt", "dee")
        // A folder copied with rename takes the new name, so from becomes copies/all; with
        // returnPath, data lists every copied file, nested ones included.
        val folder = call(module::copyFile, "fromPath" to path("from"), "toPath" to path("copies"), "rename" to "all", "returnPath" to true)
        assertEquals(0, folder.getIntValue("code"))
        assertTrue(folder.getJSONArray("data").contains(path("copies/all/deep/d.txt")))
        assertEquals("dee", File(root, "copies/all/deep/d.txt").readText())

        // The file moves into moved/ under its own name, and the folder is created because it did
        // not exist before.
        assertEquals(0, call(module::moveFile, "fromPath" to note.path, "toPath" to path("moved")).getIntValue("code"))
        assertFalse(note.exists())
        assertEquals("hello", File(root, "moved/note.txt").readText())
        // A folder is moved inside toPath rather than renamed to it, so from becomes moved/from
        // and the source is gone.
        assertEquals(0, call(module::moveFile, "fromPath" to path("from"), "toPath" to path("moved")).getIntValue("code"))
        assertEquals("dee", File(root, "moved/from/deep/d.txt").readText())
        assertFalse(File(root, "from").exists())

        // renameFile takes full old and new paths, not a bare name.
        assertEquals(0, call(module::renameFile, "oldPath" to path("moved/note.txt"), "newPath" to path("moved/n.txt")).getIntValue("code"))
        assertTrue(File(root, "moved/n.txt").exists())
        assertEquals(0, call(module::createDirectory, "dirPath" to path("made/here")).getIntValue("code"))
        // Creating a folder that already exists gives code 2, the same code as deleting a missing
        // path.
        assertEquals(2, call(module::createDirectory, "dirPath" to path("made/here")).getIntValue("code"))
    }

    @Test
    fun publicPathsAndLists() {
        // type is the index into this list: 0 is the storage root, 1 the app's Android/data
        // folder, 2 to 7 the standard public folders, and 8 the OBB path from StoragePaths.
        val storage = Environment.getExternalStorageDirectory().path
        val expected = listOf(storage, "$storage/Android/data/${activity.packageName}",
            "$storage/Documents", "$storage/Download", "$storage/DCIM", "$storage/Pictures", "$storage/Movies", "$storage/Music",
            StoragePaths.obbPath)
        expected.forEachIndexed { type, path -> assertEquals(path, call(module::getPublicPath, "type" to type).getString("data")) }

        // The OBB path is expected to fall outside special directory 0.
        assertFalse(StoragePaths.isUnderSpecialDir(StoragePaths.obbPath, 0))

        // a.txt holds five bytes, so its raw and formatted sizes are easy to predict.
        file("list/a.txt", "12345")
        file("list/sub/b.txt")
        // sizes are the same on a device whose locale writes a decimal comma
        val locale = Locale.getDefault()
        // The German locale writes 5.0 as 5,0, yet 5.0 B is expected below.
        Locale.setDefault(Locale.GERMANY)
        // finally restores the locale even if the call throws; the path given is a file, and the
        // listing holds its siblings too, since sub is found in it.
        val list = try { call(module::getFileList, "path" to path("list/a.txt")).getJSONArray("data") } finally { Locale.setDefault(locale) }
        // Entries are looked up by name, because the listing order is not relied on.
        val a = list.getJSONObject(list.indexOfFirst { (it as JSONObject).getString("name") == "a.txt" })
        assertEquals(true, a.getBoolean("isFile"))
        assertEquals(5L, a.getLongValue("originalLength"))
        assertEquals("5.0 B", a.getString("length"))
        val sub = list.getJSONObject(list.indexOfFirst { (it as JSONObject).getString("name") == "sub" })
        // childCount counts direct entries, and sub holds only b.txt.
        assertEquals(1, sub.getIntValue("childCount"))

        // Without deep, only direct entries come back; with deep, nested files such as b.txt are
        // added.
        val shallow = call(module::getFileListAdvanced, "path" to path("list")).getJSONArray("data")
        assertEquals(setOf("a.txt", "sub"), shallow.map { (it as JSONObject).getString("name") }.toSet())
        val deep = call(module::getFileListAdvanced, "path" to path("list"), "deep" to true).getJSONArray("data")
        assertEquals(setOf("a.txt", "sub", "b.txt"), deep.map { (it as JSONObject).getString("name") }.toSet())
        // Listing a folder that does not exist gives code 2.
        assertEquals(2, call(module::getFileListAdvanced, "path" to path("none")).getIntValue("code"))
    }

    @Test
    fun base64RoundTrip() {
        // All 256 byte values, so no byte can be changed by the encode and decode without the
        // comparison failing.
        val bytes = ByteArray(256) { it.toByte() }
        val source = File(root, "in.bin").apply { writeBytes(bytes) }
        val base64 = call(module::getBase64Data, "filePath" to source.path).getString("data")
        assertEquals(0, call(module::saveBase64Data, "" to base64, "filePath" to path("out.bin")).getIntValue("code"))
        assertArrayEquals(bytes, File(root, "out.bin").readBytes())
    }

    @Test
    fun shareAndOpenWithApps() {
        val doc = file("share/doc.txt")
        val packageManager = shadowOf(activity.packageManager)
        // Each of the two apps accepts both send and view for text/plain in the default category,
        // so both lookups below find both apps.
        for (action in listOf(Intent.ACTION_SEND, Intent.ACTION_VIEW)) {
            for (app in listOf("com.example.mail", "com.example.notes")) {
                val component = ComponentName(app, "$app.Main")
                packageManager.addActivityIfNotPresent(component)
                packageManager.addIntentFilterForActivity(component, IntentFilter(action).apply {
                    addCategory(Intent.CATEGORY_DEFAULT); addDataType("text/plain")
                })
            }
        }
        // The apps found depend on the file's type, and doc.txt is expected to be treated as
        // text/plain.
        val shareApps = call(module::getShareApps, "filePath" to doc.path).getJSONArray("data")
        assertEquals(setOf("com.example.mail", "com.example.notes"), shareApps.map { (it as JSONObject).getString("packageName") }.toSet())
        val openApps = call(module::getOpenApps, "filePath" to doc.path).getJSONArray("data")
        assertEquals(2, openApps.size)

        // The expected authority is the package name plus .provider; only the authority is
        // compared, not the full URI.
        val uri = Uri.parse("content://${activity.packageName}.provider")
        // Without shareApps, a chooser wrapping an ACTION_SEND is started, with the file as
        // EXTRA_STREAM.
        call(module::shareFile, "filePath" to doc.path)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", send.type)
        assertEquals(uri.authority, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
        // The content resolver reads the file through the URI, and it holds its relative path, as
        // written by file().
        assertEquals("share/doc.txt", activity.contentResolver.openInputStream(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!)!!.reader().readText())

        // With two apps listed, the chooser's main intent targets one of them and the other goes
        // into EXTRA_INITIAL_INTENTS, hence one extra.
        call(module::shareFile, "filePath" to doc.path, "shareApps" to shareApps)
        val custom = shadowOf(activity).nextStartedActivity
        val first = custom.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(1, custom.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.size)
        assertTrue(first.component!!.packageName.startsWith("com.example."))

        // Without openApps, ACTION_VIEW is started directly with the content URI and the type.
        call(module::openFile, "filePath" to doc.path)
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(uri.authority, view.data!!.authority)
        assertEquals("text/plain", view.type)
        // With openApps, a chooser is started instead.
        call(module::openFile, "filePath" to doc.path, "openApps" to openApps)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun allFilesPermission() {
        // All-files access is not held at the start, so type 0 reports false.
        assertEquals(false, call(module::checkPermission, "type" to 0).getBoolean("hasPermission"))
        val callback = JsRecorder()
        module.getFileManagePermission(callback)
        // Host.answer returns the screen the module started, as the next assertions check; the
        // lambda grants access before the module hears back.
        val screen = Host.answer(activity, module) { Host.grantAllFilesAccess(); null }
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, screen.action)
        assertEquals("package:${activity.packageName}", screen.dataString)
        // The callback given to the first request receives true once access has been granted.
        assertEquals(true, (callback.next() as JSONObject).getBoolean("hasPermission"))

        assertEquals(true, call(module::checkPermission, "type" to 0).getBoolean("hasPermission"))
        val again = JsRecorder()
        // With access already held, the request answers true without any screen being answered.
        module.getFileManagePermission(again)
        assertEquals(true, (again.next() as JSONObject).getBoolean("hasPermission"))
    }
}
