/*
 * Both hooks do nothing by default, so an implementer overrides only the WebView events it needs.
 */
package com.my.emistudy.web

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

interface WebLoadCallBack {
    fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
    }

    fun onLoadError(msg: String?) {}
}
