/*
 * Settings screen for a screen-edge touch overlay. Each slider starts from a stored value in
 * ScreenConfig or ScreenSpec. When moved, most sliders write the new value back and send a named
 * broadcast. A ScreenShowView preview is rebuilt through generateChild whenever the radius
 * changes, and a non-scrolling list lets each footer app be replaced via a shortcut dialog. The
 * start/stop control shows a loading dialog that is dismissed only when a ScreenServiceStartEvent
 * arrives over EventBus, which is registered in onCreate and unregistered in onDestroy.
 */
package com.evlania.slide.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evlania.hzuilib.view.CommonSlideItemView
import com.evlania.slide.R
import com.evlania.slide.app.AppConfig
import com.evlania.slide.app.ScreenConfig
import com.evlania.slide.service.ScreenFloatService
import com.evlania.slide.util.ScreenSpec
import com.evlania.slide.view.LockChooseItemView
import com.evlania.slide.view.ScreenShowView
import com.evlania.slide.view.SlideProcessView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AddShortcutDialog
import unnamed.FooterAppHelper
import unnamed.Broadcaster
import unnamed.EdgeAppAdapter
import unnamed.setBottomMargin

class ScreenLockActivity : SlideBaseActivity() {
    /**
     * Passed unchanged to every initChildren call alongside the current touch radius.
     */
    var itemSize = 170


    /**
     * Call only after the app list entry at index has been replaced. This refreshes that adapter
     * row and the preview, saves the whole list, then sends ACTION_UPDATE_SCREEN_APP.
     */
    fun notifyAppChanged(index: Int) {
        itemAdapter.notifyItemChanged(index)
        findViewById<ScreenShowView>(R.id.activity_screen_show).refresh()
        FooterAppHelper.save(FooterAppHelper.getAppList())
        Broadcaster.send("ACTION_UPDATE_SCREEN_APP")
    }

    // Resizes the placeholder to a square of the given width once it has been laid out
    fun syncPlaceholderWidth(width: Int) {
        // The view is looked up again inside the runnable, and the same value is used for both
        // sides, so a width of 120 gives a 120 x 120 placeholder.
        findViewById<View>(R.id.v_screen_place_holder).post {
            val params = findViewById<View>(R.id.v_screen_place_holder).layoutParams
            params.width = width
            params.height = width
            findViewById<View>(R.id.v_screen_place_holder).layoutParams = params
        }
    }


    /**
     * Negative indexes are ignored. The cast assumes the child was created by generateChild, which
     * returns LockChooseItemView.
     */
    object ScreenItemCheckListener: (View?, Int, Boolean) -> Unit {
        override fun invoke(view: View?, index: Int, state: Boolean) {
            if (index >= 0) {
                (view as LockChooseItemView).setItemChoose(state)
            }
        }
    }


    /**
     * Stores the value directly with no broadcast, unlike the bottom, radius and width sliders.
     */
    object LongClickTimeListener : (Int) -> Unit {
        override fun invoke(time: Int) {
            ScreenConfig.longClickTime = time
        }
    }

    /**
     * Stores the value directly with no broadcast.
     */
    object HideTimeListener : (Int) -> Unit {
        override fun invoke(time: Int) {
            ScreenConfig.hideTime = time
        }
    }


    @SuppressLint("UseCompatLoadingForDrawables")
    fun generateChild(layoutParams: Int, index: Int): LockChooseItemView {
        // getOrNull lets the preview hold more slots than saved apps; for example, index 5 with
        // three apps yields null and falls back to the launcher icon.
        val appInfo = FooterAppHelper.getAppList().getOrNull(index)
        val view = LockChooseItemView(mActivity)
        view.setImageDrawable(appInfo?.appDrawable ?: getDrawable(R.drawable.ic_launcher))
        // The single size argument is used for both width and height, so every child is square.
        val params = ViewGroup.LayoutParams(layoutParams, layoutParams)
        view.layoutParams = params
        return view
    }


    /**
     * Returning false from canScrollVertically stops the list from scrolling vertically.
     */
    private val linearManager = object :LinearLayoutManager(this) {
        override fun canScrollVertically(): Boolean {
            return false
        }
    }
    /**
     * Assigned in normalViews, so calling notifyAppChanged before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var itemAdapter: EdgeAppAdapter

    private fun normalViews() {
        // Sliders are given their stored values here, before their change listeners are attached
        // further down.
        findViewById<CommonSlideItemView>(R.id.sd_screen_bottom).setProgress(ScreenSpec.screenLockBottomMargin)
        findViewById<CommonSlideItemView>(R.id.sd_screen_long_click).setProgress(ScreenConfig.longClickTime)
        findViewById<CommonSlideItemView>(R.id.sd_screen_long_hide).setProgress(ScreenConfig.hideTime)
        findViewById<CommonSlideItemView>(R.id.sd_screen_radius).setProgress(ScreenConfig.touchRadius)
        findViewById<CommonSlideItemView>(R.id.sd_screen_touch_width).setProgress(ScreenConfig.touchWidth)
        syncPlaceholderWidth(ScreenConfig.touchWidth)
        // The branch follows the live service state. Stopping clears screenSwitch and broadcasts
        // ACTION_SCREEN_STOP, while starting sets it and requests a start. The loading dialog is
        // closed only in onScreenServiceStart.
        findViewById<SlideProcessView>(R.id.screen_lock_start).setOnProcessClick {
            showLoadingDialog()
            if (ScreenFloatService.isServiceRunning()) {
                AppConfig.screenSwitch = false
                Broadcaster.send("ACTION_SCREEN_STOP")
            } else {
                AppConfig.screenSwitch = true
                ScreenFloatService.requestStart(this@ScreenLockActivity, false)
            }
        }
        findViewById<ScreenShowView>(R.id.activity_screen_show).initChildren(
            ScreenConfig.touchRadius,
            itemSize,
            this::generateChild
        )
        findViewById<ScreenShowView>(R.id.activity_screen_show).onItemStateChanged =
            ScreenItemCheckListener
        itemAdapter = EdgeAppAdapter(FooterAppHelper.getAppList())
        findViewById<RecyclerView>(R.id.rv_screen_list).layoutManager = linearManager
        findViewById<RecyclerView>(R.id.rv_screen_list).adapter = itemAdapter
        // Each tap opens a fresh dialog. Its callback writes the chosen entry at the tapped index
        // and then calls notifyAppChanged.
        itemAdapter.setOnItemClick { _, index ->
            val dialog = AddShortcutDialog()
            dialog.setCallback {
                FooterAppHelper.getAppList()[index] = it
                notifyAppChanged(index)
            }
            dialog.show(supportFragmentManager, "AddShortcutDialog")
        }
        // This is an ARGB value: alpha 0x4D is 77 of 255, so the preview sits on a black layer of
        // about 30 percent opacity.
        findViewById<ScreenShowView>(R.id.activity_screen_show).setBackgroundColor(0x4D000000)

        val placeholder = findViewById<View>(R.id.v_screen_place_holder)
        placeholder.setBottomMargin(ScreenSpec.screenLockBottomMargin)
        // Moves the placeholder, stores the margin and broadcasts it under the key "margin".
        findViewById<CommonSlideItemView>(R.id.sd_screen_bottom).setOnProgressChanged {
            findViewById<View>(R.id.v_screen_place_holder).setBottomMargin(it)
            ScreenConfig.screenBottomMargin = it
            Broadcaster.send(
                "ACTION_SCREEN_BOTTOM_MARGIN", mapOf("margin" to it))
        }
        findViewById<CommonSlideItemView>(R.id.sd_screen_long_click)
            .setOnProgressChanged(LongClickTimeListener)
        findViewById<CommonSlideItemView>(R.id.sd_screen_long_hide)
            .setOnProgressChanged(HideTimeListener)
        // The preview children are rebuilt with the new radius before it is stored and announced.
        findViewById<CommonSlideItemView>(R.id.sd_screen_radius).setOnProgressChanged {
            findViewById<ScreenShowView>(R.id.activity_screen_show).initChildren(it, itemSize, this::generateChild)
            ScreenConfig.touchRadius = it
            Broadcaster.send("ACTION_UPDATE_SCREEN_RADIUS")
        }
        findViewById<CommonSlideItemView>(R.id.sd_screen_touch_width).setOnProgressChanged {
            syncPlaceholderWidth(it)
            ScreenConfig.touchWidth = it
            Broadcaster.send("ACTION_UPDATE_SCREEN_TOUCH_WIDTH")
        }
    }

    private fun initData() {
        initOperation()
    }

    /**
     * Reads the running state once and uses it for both the toggle state and the subtitle. It runs
     * again whenever the service reports that it started.
     */
    private fun initOperation() {
        ScreenFloatService.isServiceRunning().let {
            findViewById<SlideProcessView>(R.id.screen_lock_start).setOpenedState(it)
            findViewById<SlideProcessView>(R.id.screen_lock_start)
                .setSubTitle(getString(if (it) R.string.running else R.string.un_running))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before normalViews, because every step there uses findViewById.
        setContentView(R.layout.activity_screen_lock_setting)
        EventBus.getDefault().register(this)
        normalViews()
        initData()

    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    /**
     * An empty marker class; only its type is used to route the event.
     */
    class ScreenServiceStartEvent
    /**
     * Runs on the main thread because it touches the dialog and views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScreenServiceStart(event: ScreenServiceStartEvent) {
        dismissLoading()
        initOperation()
    }




}
