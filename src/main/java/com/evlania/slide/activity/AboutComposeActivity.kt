/*
 * Hosts the about screen as Compose content and listens on the default EventBus from onCreate to
 * onDestroy. A NameEvent whose name is "about" closes the activity, and a CopyEvent shows a toast
 * and passes a package name to AppSettings.launchPackage.
 */
package com.evlania.slide.activity

import android.os.Bundle
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import unnamed.AppSettings

class AboutComposeActivity : ComponentActivity() {

    /**
     * EventBus picks between the two onClickBack overloads by parameter type; NameEvents with any
     * other name are ignored.
     */
    @Subscribe
    fun onClickBack(event: NameEvent) {
        if (event.name == "about") {
            finish()
        }
    }

    @Subscribe
    fun onClickBack(event: CopyEvent) {
        // Shows the copy toast, then hands off to AppSettings.launchPackage with a package name.
        Toast.makeText(this, "已复制:demo_user", Toast.LENGTH_SHORT).show()
        AppSettings.launchPackage(this, "com.tencent.mm")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContent {
            AboutView()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    class CopyEvent
    class NameEvent(val name: String)

}
