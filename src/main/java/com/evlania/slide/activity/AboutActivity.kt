/*
 * Shows the app's version and wires two setting rows: one shares a text built by ShareContent, and
 * the other opens a strategy web page in whatever app handles ACTION_VIEW. The views are looked up
 * lazily the first time setupViews touches them.
 */
package com.evlania.slide.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import com.evlania.hzuilib.view.CommonSettingView
import com.evlania.slide.R
import unnamed.AppSettings
import unnamed.ShareContent
import unnamed.setOnViewClick

class AboutActivity : SlideBaseActivity() {
    private val versionText by lazy {
        findViewById<TextView>(R.id.tv_about_version)!!
    }

    private val shareSetting by lazy {
        findViewById<CommonSettingView>(R.id.st_share)!!
    }

    private val strategySetting by lazy {
        findViewById<CommonSettingView>(R.id.st_strategy)!!
    }

    @SuppressLint("SetTextI18n")
    private fun setupViews() {
        // The version name of this package, prefixed with "v.", e.g. "v.1.2".
        versionText.text = "v." + AppSettings.getVersionName(mActivity, mActivity.packageName)
        shareSetting.setOnViewClick {
            AppSettings.share(mActivity, ShareContent.shareText())
        }

        strategySetting.setOnViewClick {
            val uri = Uri.parse("http://www.app.example/slidestrategy.html")
            val strategyIntent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(strategyIntent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        // Must follow setContentView, because the lazy lookups need the inflated layout.
        setupViews()
    }
}
