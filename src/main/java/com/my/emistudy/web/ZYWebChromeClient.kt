/*
 * Passes the page's file-chooser requests on to a WebLoadCallBack.
 */
package com.my.emistudy.web

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

class ZYWebChromeClient(private val callBack: WebLoadCallBack) : WebChromeClient() {
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        callBack.onShowFileChooser(webView, filePathCallback, fileChooserParams)
        // Returning true tells the WebView that filePathCallback will be answered, so the listener
        // must answer it.
        return true
    }
}
