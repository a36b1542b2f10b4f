/*
 * Hosts one WebView that shows the web app, with a native progress bar and an error panel around
 * it. onCreate pads the root by the system bar insets, runs initView, and registers a back handler
 * that moves back through page history before allowing a two-press exit. initView binds the views,
 * sets up the WebView, exposes a JavaScript bridge named "emi", and loads getUrl with a platform
 * header. Its clients send file choosing to getFile and load errors to the error panel. The
 * panel's confirm button reloads through retryLoad, while changeWebColor switches the background
 * between the main color while loading and white on error.
 */
package com.my.emistudy

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.my.emistudy.base.BaseActivity
import com.my.emistudy.web.WebJsInterface
import com.my.emistudy.web.WebLoadCallBack
import com.my.emistudy.web.ZYWebChromeClient
import com.my.emistudy.web.ZYWebViewClient
import kotlin.system.exitProcess

class MainActivity : BaseActivity() {
    private val releaseUrl = "https://app.example/#/?isApp=1"
        private val debugUrl = "http://172.20.10.5:5173/?isApp=1"
    private var isDebug: Boolean = false

    private lateinit var webView: WebView
    lateinit var mProgress: ProgressBar
    lateinit var errBody: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The insets are returned unconsumed, so child views still receive them after the root is
        // padded.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        initView()

        // If there is no page history, two presses within 2000 ms end the process. For example, a
        // first press at 10000 stores mExitTime; a press at 11500 is 1500 ms later and exits, but
        // one at 12500 is 2500 ms later and only shows the toast again.
        onBackPressed(this,true){
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                if (System.currentTimeMillis() - mExitTime <= 2000) {
                    exitProcess(0)
                } else {
                    Toast.makeText(
                        this, "Press again to exit the program", Toast.LENGTH_SHORT
                    ).show()
                    mExitTime = System.currentTimeMillis()
                }
            }
        }
    }

    private
    /**
     * Time of the last press that showed the exit toast. Because it starts at 0, the first press
     * is never taken as the second.
     */
    var mExitTime: Long = 0

    private fun initView() {
        mProgress = findViewById(R.id.mProgress)
        webView = findViewById(R.id.mWebView)
        errBody = findViewById(R.id.err_body)
        val dialogCancel: TextView = findViewById(R.id.dialog_cancel)
        val dialogConfirm: TextView = findViewById(R.id.dialog_confirm)
        dialogCancel.setOnClickListener {
            exitProcess(0)
        }
        // The panel is hidden before reloading; a new error shows it again through onLoadError.
        dialogConfirm.setOnClickListener {
            errBody.visibility = View.GONE
            retryLoad()
        }
        // The main color is shown while the first page loads.
        changeWebColor(true)
        webView.settings.let {
            with(it) {
                // 开启JavaScript
                javaScriptEnabled = true
                useWideViewPort = true

                // 是否开启本地DOM存储
                domStorageEnabled = true
                //设置缓存
                cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK

                //WebView是否新窗口打开
                setSupportMultipleWindows(true)

                //WebView文本大小
                textZoom = 100
                //加载图片
                loadsImagesAutomatically = true //支持自动加载图片
                blockNetworkImage = false //不阻塞网络图片加载

                setSupportZoom(true)//启用或禁用缩放
                builtInZoomControls = false //缩放所需的按钮(webviews)
                displayZoomControls = true //是否显示缩放所需的按钮
                allowFileAccess = true //是否允许访问文件

                //是否允许访问 Content Provider
                allowContentAccess = true
                //是否允许JS自动打开新窗口
                javaScriptCanOpenWindowsAutomatically = false
                //布局算法
                setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL)

                // 是否以概览模式加载页面
                loadWithOverviewMode = false
                mediaPlaybackRequiresUserGesture = true
                setGeolocationEnabled(true)
                cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
        }
        // Page scripts reach WebJsInterface through the global JavaScript object "emi".
        webView.addJavascriptInterface(WebJsInterface(this), "emi")
        webView.webChromeClient = ZYWebChromeClient(object : WebLoadCallBack {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: WebChromeClient.FileChooserParams?
            ) {
                getFile(filePathCallback)
            }
        })
        webView.webViewClient = ZYWebViewClient(this, object : WebLoadCallBack {
            // Switches to the error state and shows msg, or the default text when msg is null or
            // empty.
            override fun onLoadError(msg: String?) {
                mProgress.visibility = View.GONE
                errBody.visibility = View.VISIBLE
                changeWebColor(false)
                errBody.findViewById<TextView>(R.id.dialog_content).text =
                    if (msg != null && msg.isNotEmpty()) msg else "Loading failed, please try again"
            }
        })
        // This header is sent only with the first load; retryLoad calls loadUrl without extra
        // headers.
        val extraHeaders: MutableMap<String, String> = mutableMapOf()
        extraHeaders["platform"] = "android-web"
        webView.loadUrl(getUrl(), extraHeaders);
    }

    private fun retryLoad() {
        println("加载----")
        // Shows the spinner again for the retry; onResume hides it.
        mProgress.setVisibility(View.VISIBLE)
        changeWebColor(true)
        webView.loadUrl(getUrl())
    }

    private fun getUrl(): String {
        val mUrl = if (isDebug) debugUrl else releaseUrl
        // Every call gives a different URL, for example the base URL followed by "&time=" and the
        // current milliseconds. Appending with "&" depends on both base URLs already containing
        // "?isApp=1".
        return "$mUrl&time=${System.currentTimeMillis()}"
    }

    override fun onDestroy() {
        // Passing true also removes the disk cache files; the WebView must not be used after
        // destroy.
        webView.clearCache(true)
        webView.destroy()
        super.onDestroy()
    }

    override fun onResume() {
        mProgress.visibility = View.GONE
        super.onResume()
    }

    fun changeWebColor(isDark: Boolean) {
        @ColorRes var colorId = if (isDark) R.color.main else R.color.white
        // getColor(int, Theme) exists only from API 23; older versions use the single-argument
        // form.
        val color = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            resources.getColor(colorId, null)
        } else {
            resources.getColor(colorId)
        }
        webView.setBackgroundColor(color)
    }

}
