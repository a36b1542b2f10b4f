/*
 * Shows the splash layout for 500 ms, then starts MainActivity with a scene transition animation
 * and finishes itself so Back does not return to it. The work runs in lifecycleScope, so it is
 * cancelled if the activity is destroyed before the delay ends.
 */
package com.my.emistudy

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        init()
    }

    private fun init() {
        lifecycleScope.launch {
            delay(500)
            // 切换到主线程
            withContext(Dispatchers.Main) {
                val intent = Intent(this@SplashActivity, MainActivity::class.java)
                val options = ActivityOptions.makeSceneTransitionAnimation(
                    this@SplashActivity
                )
                startActivity(intent, options.toBundle())
                finish()
            }
        }
    }
}
