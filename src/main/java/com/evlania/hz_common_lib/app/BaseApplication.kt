/*
 * At startup, stores the application context in a companion field and passes it, with the
 * clipboard service, to helper initializers.
 */
package com.evlania.hz_common_lib.app

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import unnamed.AppInitializer
import unnamed.ClipboardHelper

open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Assigned first so that later code can read the context; any read before onCreate throws,
        // because the field is lateinit.
        context = applicationContext
        ClipboardHelper.init(context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        AppInitializer.init(context)

    }

    companion object {

        lateinit var context: Context
    }
}
