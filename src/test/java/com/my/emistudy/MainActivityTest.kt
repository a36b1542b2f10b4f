/*
 * Robolectric tests that drive MainActivity and SplashActivity through shadows of their WebView,
 * looper and activity. Each test builds a set-up activity, fakes client callbacks or looper time,
 * and checks the effects on views, toasts, started intents and loaded URLs. The fail helper
 * creates an error callback, so error handling runs without a network.
 */
package com.my.emistudy

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.my.emistudy.web.WebJsInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit makes a new instance of the class for each test, so every test starts from a newly
     * set-up activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webView = activity.findViewById<WebView>(R.id.mWebView)
    private val web = shadowOf(webView)
    private val errBody = activity.findViewById<View>(R.id.err_body)
    private val content = activity.findViewById<TextView>(R.id.dialog_content)

    /**
     * WebResourceRequest is an interface, so a dynamic proxy implements it, and every method
     * returns mainFrame, so only Boolean getters such as isForMainFrame can be read from it.
     */
    private fun fail(mainFrame: Boolean, text: String) = web.webViewClient.onReceivedError(
        webView,
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> mainFrame } as WebResourceRequest,
        object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = text
        })

    @Test
    fun splashStartsMainAfter500msAndFinishes() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
        // 450 ms is short of the 500 ms delay, so the splash must still be running, and the next
        // 50 ms reaches the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450))
        assertFalse(splash.get().isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val next = shadowOf(splash.get()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(splash.get().isFinishing)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertTrue(shadowOf(main.findViewById<WebView>(R.id.mWebView)).lastLoadedUrl.startsWith("https://app.example/"))
        // A splash destroyed before its delay must start nothing, even after a full second of
        // looper time.
        val early = Robolectric.buildActivity(SplashActivity::class.java).setup()
        early.destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(shadowOf(early.get()).nextStartedActivity)
    }

    @Test
    fun loadsReleaseAddressWithHeaderAndBridge() {
        // The URL ends in a numeric time value, so a retry can load a different string from the
        // first load.
        assertTrue(web.lastLoadedUrl.matches(Regex("https://app\\.example/#/\\?isApp=1&time=\\d+")))
        assertEquals("android-web", web.lastAdditionalHttpHeaders["platform"])
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)
        assertTrue(web.getJavascriptInterface("emi") is WebJsInterface)
    }

    @Test
    fun mainFrameErrorShowsPanelAndRetryReloads() {
        // A sub-frame error must leave the panel hidden.
        fail(false, "sub frame")
        assertEquals(View.GONE, errBody.visibility)
        // An empty description falls back to the default message.
        fail(true, "")
        assertEquals("Loading failed, please try again", content.text)
        fail(true, "net::ERR_FAILED")
        assertEquals("net::ERR_FAILED", content.text)
        assertEquals(View.VISIBLE, errBody.visibility)
        assertEquals(View.GONE, activity.mProgress.visibility)
        // A main-frame error shows the panel, hides progress and turns the background white.
        assertEquals(activity.getColor(R.color.white), web.backgroundColor)

        val first = web.lastLoadedUrl
        // Looper time passes before the retry click, and the reloaded URL below must differ from
        // the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.dialog_confirm).performClick()
        assertEquals(View.GONE, errBody.visibility)
        // Retry goes back to the loading state: panel hidden, progress shown and the main-colour
        // background.
        assertEquals(View.VISIBLE, activity.mProgress.visibility)
        assertEquals(activity.getColor(R.color.main), web.backgroundColor)
        assertNotEquals(first, web.lastLoadedUrl)
        // Finishing the reloaded page hides the progress view again.
        web.webViewClient.onPageFinished(webView, web.lastLoadedUrl)
        assertEquals(View.GONE, activity.mProgress.visibility)
    }

    @Test
    fun backGoesBackThenWarnsBeforeExit() {
        // With history, back goes back inside the WebView, and without it the first press only
        // shows a warning toast.
        web.setCanGoBack(true)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        web.setCanGoBack(false)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals("Press again to exit the program", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fileChooserHandsPickedUriOrNull() {
        val picked = mutableListOf<Array<Uri>?>()
        val uri = Uri.parse("content://files/1")
        // There are two rounds: a successful pick that carries a URI, then a cancel with no
        // intent.
        for ((code, data) in listOf(Activity.RESULT_OK to Intent().setData(uri), Activity.RESULT_CANCELED to null)) {
            web.webChromeClient.onShowFileChooser(webView, ValueCallback { picked.add(it) }, null)
            val started = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
            // The result goes to the registered launcher, which answers the chooser callback with
            // an array, or with null on cancel.
            shadowOf(activity).receiveResult(started.intent, code, data)
        }
        assertEquals(listOf(uri), picked[0]!!.toList())
        assertNull(picked[1])
    }

    @Test
    fun rootIsPaddedBySystemBars() {
        val root = activity.findViewById<View>(R.id.main)
        // Each side gets a different inset, so a swapped side would change the padding list.
        ViewCompat.dispatchApplyWindowInsets(root, WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(1, 2, 3, 4)).build())
        assertEquals(listOf(1, 2, 3, 4), listOf(root.paddingLeft, root.paddingTop, root.paddingRight, root.paddingBottom))
    }
}
