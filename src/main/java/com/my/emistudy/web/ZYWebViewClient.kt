/*
 * Reports main-frame load failures to a WebLoadCallBack, and hides the activity's progress view
 * when a page finishes.
 */
package com.my.emistudy.web

import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.my.emistudy.MainActivity

class ZYWebViewClient(private val activity: MainActivity, private val callBack: WebLoadCallBack) :
    WebViewClient() {
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // Failures of subresources are ignored, and a null request also counts as not main frame.
        if (request?.isForMainFrame == true) {
            callBack.onLoadError(error?.description?.toString())
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        activity.mProgress.visibility = View.GONE
    }
}
