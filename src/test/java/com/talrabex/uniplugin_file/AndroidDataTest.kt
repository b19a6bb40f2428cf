/*
 * Robolectric tests that drive FileModule's advanced file methods against another app's folder
 * under Android/data, with the system picker answered by Host. Each test starts from Host.start,
 * installs a fake package and writes a small tree of files, and the @After step removes them
 * through the made list. A method that needs a grant first starts ACTION_OPEN_DOCUMENT_TREE.
 * Host.answer returns that picker intent and replies to the module, and only then does the
 * JsRecorder yield the JS result. Later calls in the same test find the persisted grant and answer
 * at once.
 */
package com.talrabex.uniplugin_file

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.provider.DocumentsContract
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.taobao.weex.bridge.JSCallback
import host.Host
import host.JsRecorder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Another app's Android/data folder through the documents provider and the system picker, as the host plays them.
 * Android 15 (Robolectric's SDK 35) takes the package-tree branch; the whole Android/data tree is Android 11 and 12's.
 */
@RunWith(RobolectricTestRunner::class)
class AndroidDataTest {
    private val other = "com.other.app"
    private val data = "${Host.STORAGE}/Android/data"
    private val otherFiles = "$data/$other/files"
    /**
     * Every top-level folder a test creates is recorded here so removeWhatWasMade can delete it,
     * so no test sees an earlier test's files.
     */
    private val made = ArrayList<File>()
    private lateinit var activity: Activity
    private lateinit var module: FileModule

    @Before
    fun start() {
        activity = Host.start()
        module = Host.module(FileModule(), activity)
        // Installing the package lets its name appear among the entries listed for Android/data
        // and Android/obb.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = other })
        made.add(File(data, other))
        made.add(File("${Host.STORAGE}/Android/obb/$other"))
        made.add(File("${Host.STORAGE}/Download/dataTest"))
        // notes.txt is 13 bytes: words of 3, 3 and 5 letters plus two newlines, the count checked
        // in the listing test.
        file("$otherFiles/notes.txt", "one\ntwo\nthree")
        file("$otherFiles/logs/a.log", "log")
        File("${Host.STORAGE}/Android/obb/$other").mkdirs()
        activity.getExternalFilesDir(null) // the app's own folder, there on a device once the runtime has run
    }

    @After
    fun removeWhatWasMade() = made.forEach { it.deleteRecursively() }

    /**
     * The parent folders are created first, so a nested path such as logs/a.log can be written in
     * one call.
     */
    private fun file(path: String, text: String) = File(path).apply { parentFile!!.mkdirs(); writeText(text) }

    private fun options(vararg options: Pair<String, Any?>) = JSONObject().apply { options.forEach { (key, value) -> put(key, value) } }

    /**
     * The result goes through JSON text, so maps, beans and JSONObjects are all compared in the
     * form the JS side receives.
     */
    private fun json(result: Any) = JSON.parseObject(JSON.toJSONString(result))

    /**
     * For methods that answer without the picker, the first recorded callback value is the result.
     */
    private fun call(method: (JSONObject, JSCallback) -> Unit, vararg options: Pair<String, Any?>) =
        json(JsRecorder().also { method(options(*options), it) }.next())

    /** Calls a method that first asks for the grant: the picker opens at the app's folder, the user picks it. */
    private fun callAskingGrant(method: (JSONObject, JSCallback) -> Unit, vararg options: Pair<String, Any?>): JSONObject {
        val callback = JsRecorder()
        method(options(*options), callback)
        // With pickInitialFolder the user picks the very folder the picker opened at, so the grant
        // covers just that package's folder.
        val picker = Host.answer(activity, module, Host::pickInitialFolder)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.action)
        // On SDK 35 the picker opens at the other package's own folder, not at Android/data.
        assertEquals("primary:Android/data/$other", DocumentsContract.getDocumentId(picker.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI)!!))
        return json(callback.next())
    }

    private fun names(result: JSONObject) = result.getJSONArray("data").map { (it as JSONObject).getString("name") }.toSet()

    @Test
    fun permissionChecksAndGrants() {
        // Type 1 asks for the whole Android/data grant and type 2 for a grant covering the given
        // path; neither exists yet.
        assertEquals(false, call(module::checkPermission, "type" to 1).getBoolean("hasPermission"))
        assertEquals(false, call(module::checkPermission, "type" to 2, "path" to "$data/$other").getBoolean("hasPermission"))

        val sub = JsRecorder()
        module.checkAndroidDataSubPermission(options("path" to "$data/$other"), sub)
        Host.answer(activity, module, Host::pickInitialFolder)
        // Picking the package folder satisfies type 2 for that path but not type 1, because the
        // package tree does not cover its parent.
        assertEquals(true, (sub.next() as JSONObject).getBoolean("hasPermission"))
        assertEquals(true, call(module::checkPermission, "type" to 2, "path" to "$data/$other").getBoolean("hasPermission"))
        assertEquals(false, call(module::checkPermission, "type" to 1).getBoolean("hasPermission"))

        val all = JsRecorder()
        module.checkAndroidDataPermission(all)
        val picker = Host.answer(activity, module, Host::pickInitialFolder)
        assertEquals("primary:Android/data", DocumentsContract.getDocumentId(picker.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI)!!))
        assertEquals(true, (all.next() as JSONObject).getBoolean("hasPermission"))
        // Two persisted grants now exist: the package folder and all of Android/data.
        assertEquals(2, activity.contentResolver.persistedUriPermissions.size)
        assertEquals(true, call(module::checkPermission, "type" to 1).getBoolean("hasPermission"))
        val again = JsRecorder()
        // With the grant already held, the check answers at once without starting the picker.
        module.checkAndroidDataPermission(again)
        assertEquals(true, (again.next() as JSONObject).getBoolean("hasPermission"))
    }

    @Test
    fun listsAndroidDataObbAndAnotherAppsFolder() {
        // Both roots list without a grant and show package names: Android/data has this app and
        // the other one, and Android/obb has only the other, the one package with a folder there.
        for ((root, apps) in listOf(data to setOf(activity.packageName, other), "${Host.STORAGE}/Android/obb" to setOf(other))) {
            val entries = call(module::getFileListAdvanced, "path" to root)
            assertEquals(0, entries.getIntValue("code"))
            assertEquals(apps, names(entries))
        }
        val listed = call(module::getFileListAdvanced, "path" to data).getJSONArray("data").map { it as JSONObject }
        // The other app's folder has a single child, files.
        assertEquals(1, listed.first { it.getString("name") == other }.getIntValue("childCount"))

        // Listing inside another app's folder is the first call here that needs a grant.
        assertEquals(setOf("files"), names(callAskingGrant(module::getFileListAdvanced, "path" to "$data/$other")))
        val shallow = call(module::getFileListAdvanced, "path" to otherFiles)
        assertEquals(setOf("notes.txt", "logs"), names(shallow))
        val notes = shallow.getJSONArray("data").map { it as JSONObject }.first { it.getString("name") == "notes.txt" }
        assertEquals("$otherFiles/notes.txt", notes.getString("path"))
        // originalLength is the numeric size, 13 for notes.txt.
        assertEquals(13L, notes.getLongValue("originalLength"))
        // With deep and useSubdirectory the listing recurses into logs and adds a.log.
        assertEquals(setOf("notes.txt", "logs", "a.log"), names(call(module::getFileListAdvanced, "path" to otherFiles, "deep" to true, "useSubdirectory" to true)))
    }

    @Test
    fun readsAnotherAppsText() {
        // The package-folder grant covers everything below it, so the later reads need no picker.
        assertEquals("one\ntwo\nthree", callAskingGrant(module::readFileAdvanced, "path" to "$otherFiles/notes.txt").getString("data"))
        val path = "path" to "$otherFiles/notes.txt"
        // returnType 1 returns the text split into lines.
        assertEquals(listOf("one", "two", "three"), call(module::readFileAdvanced, path, "returnType" to 1, "useSubdirectory" to true).getJSONArray("data"))
        // Type 1 with row 2 picks the second line, counting from 1.
        assertEquals("two", call(module::readFileAdvanced, path, "type" to 1, "row" to 2).getString("data"))
        // Type 2 returns lines startLine to endLine inclusive, so 2 to 3 gives two and three
        // joined by a newline.
        assertEquals("two\nthree", call(module::readFileAdvanced, path, "type" to 2, "startLine" to 2, "endLine" to 3).getString("data"))
    }

    @Test
    fun copiesIntoAndOutOfAnotherAppsFolder() {
        val download = "${Host.STORAGE}/Download/dataTest"
        val photo = file("$download/photo.jpg", "jpeg")
        val into = callAskingGrant(module::copyFileAdvanced, "fromPath" to photo.path, "toPath" to "$otherFiles/in")
        assertEquals(listOf("$otherFiles/in/photo.jpg"), into.getJSONArray("data"))
        assertEquals("jpeg", File("$otherFiles/in/photo.jpg").readText())
        val numbered = call(module::copyFileAdvanced, "fromPath" to photo.path, "toPath" to "$otherFiles/in")
        // A clash without overwrite numbers the copy in full-width parentheses: photo.jpg becomes
        // photo（1）.jpg.
        assertEquals(listOf("$otherFiles/in/photo（1）.jpg"), numbered.getJSONArray("data"))
        call(module::copyFileAdvanced, "fromPath" to photo.path, "toPath" to "$otherFiles/in", "overwrite" to true)
        // overwrite replaces photo.jpg in place, so no photo（2）.jpg appears.
        assertFalse(File("$otherFiles/in/photo（2）.jpg").exists())
        // rename keeps the source extension: cover plus .jpg gives cover.jpg.
        call(module::copyFileAdvanced, "fromPath" to photo.path, "toPath" to "$otherFiles/in", "rename" to "cover")
        assertEquals("jpeg", File("$otherFiles/in/cover.jpg").readText())
        // The package folder itself accepts a copy, not only its subfolders.
        assertEquals(listOf("$data/$other/photo.jpg"), call(module::copyFileAdvanced, "fromPath" to photo.path, "toPath" to "$data/$other").getJSONArray("data"))
        val readme = file("$download/README", "read me")
        call(module::copyFileAdvanced, "fromPath" to readme.path, "toPath" to "$otherFiles/in")
        // A name without an extension takes the number at its end: README（1）.
        assertEquals(listOf("$otherFiles/in/README（1）"), call(module::copyFileAdvanced, "fromPath" to readme.path, "toPath" to "$otherFiles/in").getJSONArray("data"))

        // The trailing slash on toPath still gives a single slash in the result, and the missing
        // out folder is created.
        val out = call(module::copyFileAdvanced, "fromPath" to "$otherFiles/notes.txt", "toPath" to "$download/out/")
        assertEquals(listOf("$download/out/notes.txt"), out.getJSONArray("data"))
        assertEquals("one\ntwo\nthree", File("$download/out/notes.txt").readText())
        // A folder source copies recursively, and rename names the copied folder itself, so logs
        // becomes logs2.
        val folder = call(module::copyFileAdvanced, "fromPath" to "$otherFiles/logs", "toPath" to download, "rename" to "logs2")
        assertEquals(0, folder.getIntValue("code"))
        assertEquals("log", File("$download/logs2/a.log").readText())

        // Copying straight into Android/data is refused with a message asking for a subfolder.
        val refused = call(module::copyFileAdvanced, "fromPath" to photo.path, "toPath" to data)
        assertEquals("复制失败：请复制到Android/data子目录", refused.getString("message"))
    }

    @Test
    fun deletesInAnotherAppsFolder() {
        // A file, then a folder with its contents, are deleted; code 0 means success.
        assertEquals(0, callAskingGrant(module::deleteFileAdvanced, "path" to "$otherFiles/notes.txt").getIntValue("code"))
        assertFalse(File("$otherFiles/notes.txt").exists())
        assertEquals(0, call(module::deleteFileAdvanced, "path" to "$otherFiles/logs").getIntValue("code"))
        assertFalse(File("$otherFiles/logs").exists())
        // Deleting the folder again, once it is gone, returns code 2.
        assertEquals(2, call(module::deleteFileAdvanced, "path" to "$otherFiles/logs").getIntValue("code"))
    }

    @Test
    fun openDirectoryStartsThePickerAtTheFolder() {
        // Code 0 comes back as soon as the picker starts, before the user answers.
        assertEquals(0, call(module::openDirectoryBySAF, "dirPath" to "$data/$other/").getIntValue("code"))
        val picker = Host.answer(activity, module, Host::pickInitialFolder)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.action)
        val initial = picker.getParcelableExtra<Uri>(DocumentsContract.EXTRA_INITIAL_URI)!!
        // The initial URI is a document inside the Android/data tree pointing at the package
        // folder, the same form toTreeUriString builds.
        assertEquals("primary:Android/data", DocumentsContract.getTreeDocumentId(initial))
        assertEquals("primary:Android/data/$other", DocumentsContract.getDocumentId(initial))
        // Exactly one activity was started, the picker, and nothing after it.
        assertEquals(picker, shadowOf(activity).nextStartedActivity)
        assertNull(shadowOf(activity).nextStartedActivity)
        // the folder the user picked stays granted
        assertEquals(true, call(module::checkPermission, "type" to 2, "path" to "$data/$other").getBoolean("hasPermission"))
        // Picking the folder leaves its files in place.
        assertTrue(File(otherFiles).exists())
    }
}
