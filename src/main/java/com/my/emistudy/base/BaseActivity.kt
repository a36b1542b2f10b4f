/*
 * Gives activities a back-press hook and a one-slot bridge from a WebView file chooser to the
 * system content picker: getFile stores the callback and launches the picker, and the result
 * handler answers it once.
 */
package com.my.emistudy.base

import android.net.Uri
import android.webkit.ValueCallback
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {
    private var fileCallback: ValueCallback<Array<Uri>>? = null

    // A cancelled pick hands null, so the WebView's file chooser always gets its one answer.
    private val filePicker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        fileCallback?.onReceiveValue(uri?.let { arrayOf(it) })
        // Clearing the slot means a later result cannot answer a callback that was already
        // answered.
        fileCallback = null
    }

    fun onBackPressed(activity: AppCompatActivity, enabled: Boolean, block: () -> Unit) {
        activity.onBackPressedDispatcher.addCallback(activity, object : OnBackPressedCallback(enabled) {
            override fun handleOnBackPressed() = block()
        })
    }

    fun getFile(callback: ValueCallback<Array<Uri>>?) {
        fileCallback = callback
        filePicker.launch("*/*")
    }
}
