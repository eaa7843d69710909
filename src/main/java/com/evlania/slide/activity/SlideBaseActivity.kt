/*
 * Base activity that applies the app theme and a light status bar, then on its first resume finds
 * the layout's common title and, on API 23 and above, its first scroll view. It pushes the scroll
 * content down by the title height and switches the title's open state as the page scrolls. The
 * title must be bound before the scroll listener is attached, because the padding is worked out
 * from the title. It also keeps one non-cancelable loading dialog, which is dismissed on destroy
 * or half a second after a LoadingDismissEvent arrives through EventBus.
 */
package com.evlania.slide.activity

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView

import androidx.appcompat.app.AppCompatActivity

import com.evlania.hz_common_lib.DensityUtil
import com.evlania.hzuilib.view.CommonTitleView
import com.evlania.slide.R
import com.evlania.slide.view.HzOverScrollView

import org.greenrobot.eventbus.Subscribe

import unnamed.LoadingDialog

abstract class SlideBaseActivity : AppCompatActivity() {

    lateinit var mContext: Context
    lateinit var mActivity: Activity
    private var loadingDialog: LoadingDialog? = null

    /**
     * Makes the title and scroll setup run once, on the first resume, after the subclass's
     * onCreate has set the content view.
     */
    private var initialized: Boolean = false
    var scrollView: ScrollView? = null
    private var titleView: CommonTitleView? = null

    fun showLoadingDialog() {
        if (loadingDialog == null) {
            val dialog = LoadingDialog()
            dialog.setCancelable(false)
            loadingDialog = dialog
        }
        // A dialog still showing is left as it is; adding it again would throw.
        if (loadingDialog?.isAdded == false) loadingDialog?.show(supportFragmentManager, "loading")
    }

    fun dismissLoading() {
        try {
            loadingDialog?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        mContext = applicationContext
        mActivity = this
        // Assigning replaces any other system UI visibility flags that were already set on the
        // decor view.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    override fun onResume() {
        super.onResume()
        if (!initialized) {
            initialized = true
            bindTitleView()
            // View.setOnScrollChangeListener only exists from API 23, so below that the title
            // never toggles and the content gets no extra padding.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                attachScrollListener()
            }
        }
    }

    // 深度优先查找类型完全一致（不含子类）的View
    fun <T> findViewOfType(view: View, type: Class<T>): T? {
        // The cast cannot fail because the classes are equal; the first match in depth-first child
        // order wins.
        if (view.javaClass == type) return view as T
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val found = findViewOfType(view.getChildAt(i), type)
                if (found != null) return found
            }
        }
        return null
    }

    fun getTitleBarHeight(): Int {
        return if (titleView == null) {
            0
        } else {
            // Without a bound title this is 0. Otherwise, a 24 px status bar and a 56 px title
            // give 80.
            DensityUtil.getStatusBarHeight(this) + titleView!!.height
        }
    }

    fun attachScrollListener() {
        // 先查找自制的HzOverScrollView，再查系统的ScrollView
        scrollView = findViewOfType(window.decorView, HzOverScrollView::class.java)
        if (scrollView == null) {
            scrollView = findViewOfType(window.decorView, ScrollView::class.java)
        }
        scrollView?.let {
            // The title is open only while the scroll position is at the top (scrollY <= 0).
            it.setOnScrollChangeListener { _, _, _, _, _ ->
                titleView?.setTitleOpenState(it.scrollY <= 0)
            }
            // Posted so that it runs after layout, when the title has a measured height. The
            // height is added to the first child's existing top padding, so a top of 16 with a
            // title of 80 becomes 96.
            it.post {
                val titleHeight = getTitleBarHeight()
                val innerContainer = it.getChildAt(0)
                if (innerContainer is ViewGroup) {
                    innerContainer.apply {
                        setPadding(paddingLeft, paddingTop + titleHeight, paddingRight, paddingBottom)
                    }
                }
            }
        }
    }

    private fun bindTitleView() {
        // Layouts without common_title return here, leaving titleView null and the title height 0.
        val title = findViewById<CommonTitleView>(R.id.common_title) ?: return
        this.titleView = title

        // Posted so the status bar height is applied as the title's top padding once the view is
        // attached.
        title.post {
            val statusHeight = DensityUtil.getStatusBarHeight(this)
            title.setTitleTopPadding(statusHeight)
            title.requestLayout()
        }
    }

    override fun onDestroy() {
        dismissLoading()
        super.onDestroy()
    }

    class LoadingDismissEvent

    @Subscribe
    fun dismissLoadingEvent(event: LoadingDismissEvent) {
        // Dismissal waits 500 ms on the decor view's handler.
        this.window.decorView.postDelayed({
            dismissLoading()
        }, 500)
    }
}
