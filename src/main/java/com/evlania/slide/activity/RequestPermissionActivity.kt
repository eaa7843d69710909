/*
 * Walks the user through granting storage, overlay and usage-access permissions, and closes itself
 * once they are granted. On create, a typed intro message plays and then slides up to a 50dp top
 * margin. Only then are the three permission rows shown and wired to their request or settings
 * screens. refreshPermissionStates is the single place that syncs the rows, the continue button
 * colour and the auto-finish. It runs on every resume and after each runtime-permission result, so
 * returning from a settings screen updates the page. The continue button lets the user leave once
 * overlay permission alone is granted.
 */
package com.evlania.slide.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.evlania.hz_common_lib.DensityUtil
import com.evlania.hzuilib.view.SecretTextView
import com.evlania.scale_module.CommonScaleContainer
import com.evlania.slide.R
import com.evlania.slide.view.SlideProcessView

import unnamed.PermissionStatus
import unnamed.setOnViewClick

class RequestPermissionActivity : SlideBaseActivity() {
    private val continueButton by lazy {
        findViewById<CommonScaleContainer>(R.id.btn_permission_continue)
    }

    private val permissionsLayout by lazy {
        findViewById<LinearLayout>(R.id.ll_request_permissions)
    }

    private val storagePermissionView by lazy {
        findViewById<SlideProcessView>(R.id.permission_storage)
    }

    private val floatPermissionView by lazy {
        findViewById<SlideProcessView>(R.id.permission_float)
    }

    private val usagePermissionView by lazy {
        findViewById<SlideProcessView>(R.id.permission_usage)
    }

    private val messageView by lazy {
        findViewById<SecretTextView>(R.id.tv_permission_msg)
    }


    /**
     * Called only from the end of the slide-up animation, so the rows stay hidden and unwired
     * until the intro finishes; it refreshes the rows first so they show current states before any
     * click.
     */
    private fun setupPermissionItems() {
        permissionsLayout.visibility = View.VISIBLE
        refreshPermissionStates()
        // The result comes back through onRequestPermissionsResult, which re-reads every row
        // rather than checking request code 1.
        storagePermissionView.setOnProcessClick {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                1
            )
        }
        floatPermissionView.setOnProcessClick {
            // Below API 23 there is no overlay settings screen to open, so this click does
            // nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                startActivityForResult(Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:$packageName")
                ), 1)
            }
        }
        // Request code 2 is not read anywhere in this class; the new state is picked up by the
        // onResume refresh when the settings screen closes.
        usagePermissionView.setOnProcessClick {
            startActivityForResult(
                Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS),
                2
            )
        }
    }

    /**
     * The typing runs for 1000 ms and the slide starts at 1200 ms; with the 800 ms slide and a 200
     * ms pause, the rows appear about 2200 ms after creation.
     */
    private fun initPermissionPage() {
        messageView.setDuration(1000)
        messageView.startTyping()
        messageView.postDelayed({
            animateMessageToTop()
        }, 1200)
        // Overlay permission alone is enough to leave here; storage and usage access can still be
        // off.
        continueButton.setOnViewClick {
            if (PermissionStatus.canDrawOverlays(this)) {
                finish()
            } else {
                Toast.makeText(
                    this,
                    getString(R.string.necessary_permissions_require),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Animates the message's top margin from its current value to 50dp over 800 ms. Each frame
     * reassigns layoutParams so the view is laid out again at the new margin.
     */
    private fun animateMessageToTop() {
        val params = messageView.layoutParams as FrameLayout.LayoutParams
        val start = params.topMargin
        val end = DensityUtil.dip2px(this, 50f)
        val animator = ValueAnimator.ofInt(start, end)
        animator.duration = 800
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener {
            params.topMargin = it.animatedValue as Int
            messageView.layoutParams = params
        }
        animator.start()
        // The listener is added after start() but still receives the end callback, because the
        // animation ends on a later frame.
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // After a 200 ms pause the text switches to the title, is revealed, and the
                // permission rows are set up.
                messageView.postDelayed({
                    messageView.text = getString(R.string.splash_title)
                    messageView.reveal()
                    setupPermissionItems()
                }, 200)
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_permission)
        initPermissionPage()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        refreshPermissionStates()
    }

    /**
     * This also runs on the first resume after onCreate, so if all three permissions are already
     * granted the activity finishes before the intro plays.
     */
    override fun onResume() {
        super.onResume()
        refreshPermissionStates()
    }

    private fun refreshPermissionStates() {
        val floatGranted = PermissionStatus.canDrawOverlays(this)
        storagePermissionView.setOpenedState(
            ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        )
        floatPermissionView.setOpenedState(floatGranted)
        usagePermissionView.setOpenedState(PermissionStatus.hasUsageAccess(this))
        // All three rows must be on for the activity to finish itself with a success toast.
        val isAll = storagePermissionView.isOpened() && floatPermissionView.isOpened() && usagePermissionView.isOpened()
        if (isAll){
            Toast.makeText(this, getString(R.string.permission_success), Toast.LENGTH_SHORT).show()
            finish()
        }
        // The colour tracks only overlay permission, matching the rule the continue button uses.
        continueButton.setContainerColor(
            getColor(
                if (floatGranted) R.color.color_slide else R.color.gray
            )
        )
    }
}
