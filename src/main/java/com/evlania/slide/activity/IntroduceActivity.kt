/*
 * Shows a permission and explanation screen with two cards, each opening a system settings page.
 * onCreate inflates the layout and only then attaches the click handlers. One card asks the system
 * to exempt this app from battery optimization, skipping the request when the exemption is already
 * granted. The other card opens this app's system details page.
 */
package com.evlania.slide.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import androidx.cardview.widget.CardView
import com.evlania.slide.R
import unnamed.setOnViewClick

/**
 * @Description: 权限和说明页
 */
class IntroduceActivity : SlideBaseActivity() {

    private val ignoreBatteryCard: CardView by lazy {
        findViewById(R.id.cti_ignore_battery)
    }

    private val backPopCard: CardView by lazy {
        findViewById(R.id.cti_back_pop)
    }

    private fun openAppDetailsSettings() {
        val intent = Intent()
        // The flag starts the settings screen in its own task rather than on top of this
        // activity's stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        // This builds a "package:<this app's package>" URI, so the details page opens for this app
        // and no other.
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
    }

    @SuppressLint("BatteryLife")
    private fun requestIgnoreBatteryOptimization() {
        // The power-manager check and this request action both need API 23 or higher; on older
        // versions a click does nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            //已忽略电池优化时不再请求
            val pm = getSystemService(POWER_SERVICE) as PowerManager
            if(pm.isIgnoringBatteryOptimizations(packageName)){
                return
            }
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            intent.data = Uri.parse("package:$packageName")
            startActivity(intent)
        }
    }

    private fun bindClickListeners(){
        ignoreBatteryCard.setOnViewClick {
            //忽略电池优化
            requestIgnoreBatteryOptimization()
        }
        backPopCard.setOnViewClick {
            //后台弹出界面
            openAppDetailsSettings()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_introduce)
        // This must follow setContentView: the lazy card lookups run on first access, and before
        // inflation findViewById finds nothing for a non-null CardView field.
        bindClickListeners()
    }
}
