/*
 * Exercises the web view wiring of a freshly launched MainActivity: how its WebViewClient routes
 * links between the page and outside apps, navigation bars hidden on the main page, pop-up windows
 * opened as dialog web views, the file chooser with camera capture, back-button handling and the
 * answer to denied permissions. Outside starts are read with started(), which takes the next
 * started intent. PickResult, at the end, gives Robolectric a FileChooserParams.parseResult so
 * chooser results can be checked.
 */
package com.raltalix.score888

import android.Manifest.permission.CAMERA
import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.ViewGroup
import android.view.WindowInsets
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    /**
     * A new activity per test, since JUnit creates a new instance for each.
     */
    private val activity = launchMain()
    private val web = activity.bindingActivity.mainWebView
    private val main = activity.getString(R.string.site_main_url)

    /**
     * Each call removes one started intent; it is null when none is left.
     */
    private fun started() = shadowOf(activity).nextStartedActivity

    @Test
    fun linksStayOrOpenOutside() {
        // true means the app handled the URL itself; false lets the web view load it.
        val client = shadowOf(web).webViewClient
        fun route(url: String) = client.shouldOverrideUrlLoading(web, url)
        assertTrue(route("intent://x#Intent;scheme=https;action=com.google.firebase.dynamiclinks.VIEW_DYNAMIC_LINK;end"))
        assertEquals(Uri.parse("https://x"), started().data)
        val plain = "intent://scan#Intent;scheme=zxing;package=com.example;end"
        assertTrue(route(plain))
        assertEquals(listOf(Intent.ACTION_VIEW, "zxing://scan", "com.example"), started().run { listOf(action, dataString, `package`) })
        // Naver sign-in, the app-link host and the site's own pages load inside the web view.
        for (url in listOf("https://nid.naver.com/oauth2.0/authorize", "https://applink.example/x", "$main/board"))
            assertFalse(url, route(url))
        // Other sites and non-web schemes open outside as ACTION_VIEW on the same URL.
        for (url in listOf("https://other.example/", "line://msg")) {
            assertTrue(route(url))
            assertEquals(Uri.parse(url), started().data)
        }
        shadowOf(activity.application).checkActivities(true) // no app on the device handles these
        // The URL is still reported handled, so the web view does not try to load it.
        for (url in listOf(plain, "line://msg")) assertTrue(url, route(url))
    }

    /**
     * Finishing the main page hides the navigation bars within 3000 ms, while a page elsewhere
     * shows them at once.
     */
    @Test
    fun laterPagesHideBarsOnMainAndShowThemElsewhere() {
        val client = shadowOf(web).webViewClient
        val bars = activity.window.insetsController!!
        // Visibility is read from the navigationBars bit of requestedVisibleTypes.
        fun shown() = bars.requestedVisibleTypes and WindowInsets.Type.navigationBars() != 0
        client.onPageFinished(web, activity.loadedUrl())
        client.onPageFinished(web, main)
        waitFor(3000) { !shown() }
        client.onPageFinished(web, "$main/board")
        assertTrue(shown())
    }

    /**
     * The app puts a new web view into the transport and shows it as a dialog's content, closed
     * again by onCloseWindow. In the pop-up, non-web schemes open outside, other sites stay in the
     * pop-up, and the site's own page closes the dialog and loads in the main web view.
     */
    @Test
    fun popUpWindowIsADialogWebView() {
        fun open(): Pair<Dialog, WebView> {
            val transport = web.WebViewTransport()
            // obtainMessage(0, transport) puts the transport in msg.obj, where onCreateWindow
            // reads it.
            shadowOf(web).webChromeClient.onCreateWindow(web, false, true, Handler(Looper.getMainLooper()).obtainMessage(0, transport))
            return ShadowDialog.getLatestDialog() to transport.webView
        }
        val (first, shown) = open()
        assertTrue(first.isShowing)
        assertSame(shown, first.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        assertTrue(shadowOf(shown).webChromeClient is DialogWebChromeClient)
        shadowOf(shown).webChromeClient.onCloseWindow(shown)
        assertFalse(first.isShowing)

        val (dialog, pop) = open()
        val client = shadowOf(pop).webViewClient
        assertTrue(client is DialogWebViewClient)
        assertTrue(client.shouldOverrideUrlLoading(pop, "line://msg"))
        assertEquals(Uri.parse("line://msg"), started().data)
        assertFalse(client.shouldOverrideUrlLoading(pop, "https://other.example/"))
        assertTrue(dialog.isShowing)
        assertTrue(client.shouldOverrideUrlLoading(pop, "$main/board"))
        assertFalse(dialog.isShowing)
        assertEquals("$main/board", activity.loadedUrl())
    }

    @Test
    @Config(shadows = [PickResult::class])
    fun fileChooserReturnsCameraFileGalleryItemsOrNull() {
        val camera = ComponentName("com.example.camera", "com.example.camera.Capture")
        shadowOf(activity.packageManager).addActivityIfNotPresent(camera)
        shadowOf(activity.packageManager).addIntentFilterForActivity(camera,
            IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        // Robolectric puts public folders (Pictures) outside its external storage root: join them as a device does
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath())
        val params = object : FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        }
        // Each callback value is recorded; a null result stays null.
        val results = mutableListOf<List<Uri>?>()
        // Opens the chooser, idles so the start happens, then answers the started intent with the
        // given result.
        fun choose(resultCode: Int, data: Intent?): Intent {
            shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { results.add(it?.toList()) }, params)
            idleMain()
            val chooser = started()
            shadowOf(activity).receiveResult(chooser, resultCode, data)
            return chooser
        }
        // OK with no data means the camera was used, so the photo file comes back; OK with data
        // returns the picked item; a cancel returns null.
        val chooser = choose(Activity.RESULT_OK, null)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_PICK to MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.action to pick.data)
        val capture = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS, Intent::class.java)!!.single()
        val output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // photoFile is set when the chooser is built; the result gives it as a file: Uri although
        // EXTRA_OUTPUT was a FileProvider content: Uri.
        val photo = activity.photoFile!!
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        assertEquals("content://com.raltalix.score888.fileprovider/pictures/${photo.name}", output.toString())
        val picked = Uri.parse("content://media/external/images/media/7")
        choose(Activity.RESULT_OK, Intent().setData(picked))
        choose(Activity.RESULT_CANCELED, null)
        assertEquals(listOf(listOf(Uri.fromFile(photo)), listOf(picked), null), results)
    }

    /**
     * With history main/main then main/board, the first back goes back in history, the second
     * loads the site root, the third only shows the press-again toast, and the fourth finishes.
     */
    @Test
    fun backGoesBackThenMainThenExitsOnSecondPress() {
        shadowOf(web).run { pushEntryToHistory("$main/main"); pushEntryToHistory("$main/board") }
        activity.onBackPressed()
        assertEquals("$main/main", web.url)
        activity.onBackPressed()
        assertEquals("$main/", activity.loadedUrl())
        activity.onBackPressed()
        assertEquals("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    /**
     * A denied notifications request is not repeated; a denied camera request is asked again while
     * a rationale may be shown, and with no rationale the app shows a toast and finishes.
     */
    @Test
    fun deniedPermissionAsksAgainOrFinishesButNotificationsAreLetBe() {
        val launchRequest = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(0, arrayOf(POST_NOTIFICATIONS), intArrayOf(PERMISSION_DENIED))
        assertEquals(launchRequest, shadowOf(activity).lastRequestedPermission)
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(CAMERA, true)
        activity.onRequestPermissionsResult(0, arrayOf(CAMERA), intArrayOf(PERMISSION_DENIED))
        assertArrayEquals(arrayOf(CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        assertNull(ShadowToast.getLatestToast())
        assertFalse(activity.isFinishing)
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(CAMERA, false)
        activity.onRequestPermissionsResult(0, arrayOf(CAMERA), intArrayOf(PERMISSION_DENIED))
        assertEquals("필수 접근 권한이 거부되었습니다.", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}

/** Robolectric has no WebView provider for FileChooserParams.parseResult: a picked item comes back as the one result. */
@Implements(FileChooserParams::class)
class PickResult {
    companion object {
        @JvmStatic @Implementation
        fun parseResult(resultCode: Int, data: Intent?) = data?.data?.let { arrayOf(it) }
    }
}
