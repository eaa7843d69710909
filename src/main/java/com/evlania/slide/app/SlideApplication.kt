/*
 * Application subclass that calls Reflection.unseal as soon as a base context is attached. In
 * onCreate it starts one coroutine on the IO dispatcher that reports the install channel, loads
 * the app blacklist into AppSettings, then initializes density, slide config, app startup and the
 * theme list, in that order. onCreate returns before that work finishes, so anything reading
 * AppSettings early may find it not yet filled.
 */
package com.evlania.slide.app

import android.content.Context
import android.content.pm.PackageManager
import com.evlania.hz_common_lib.DensityUtil
import com.evlania.hz_common_lib.app.BaseApplication
import com.evlania.slide.util.SlideSpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import me.weishu.reflection.Reflection
import unnamed.AppInitializer
import unnamed.AppSettings
import unnamed.ChannelReporter
import unnamed.ThemeListFactory

class SlideApplication : BaseApplication() {


    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Runs right after the superclass attach, so before onCreate.
        Reflection.unseal(base)
    }

    fun getChannel(): String {
        val packageManager: PackageManager = packageManager
        var channel = ""
        try {
            val applicationInfo = packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_META_DATA
            )
            // Reads the SLIDE_CHANNEL manifest meta-data. A missing key leaves the result as the
            // empty string, and so does an unknown package.
            channel = applicationInfo.metaData.getString("SLIDE_CHANNEL") ?: ""
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
        return channel
    }

    /**
     * 初始化黑名单
     */
    fun loadBlackAppList() {
        val blackList = AppConfig.blackAppList
        if (!blackList.isNullOrEmpty()) {
            // Splits on commas with no trimming, so "a, b" adds "a" and " b".
            AppSettings.getBlackList().addAll(blackList.split(","))
        }
    }

    fun reportChannel() {
        ChannelReporter.report(getChannel())
    }

    fun initSdk() {
        DensityUtil.init(this)
        SlideSpec.initConfig()
        AppInitializer.init(this)
        AppSettings.themeList = ThemeListFactory().create()
    }

    override fun onCreate() {
        super.onCreate()
        GlobalScope.launch(Dispatchers.IO) {
            reportChannel()
            loadBlackAppList()
            initSdk()
        }
    }

    companion object {
        fun getContext(): Context {
            return BaseApplication.context
        }
    }
}
