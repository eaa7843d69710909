/*
 * Edge-slide settings screen: each control is seeded from EdgeConfig and writes changes back
 * through a listener object, and some of those changes also send an ActionDispatcher action. A
 * start row turns the edge service on or off, and the ScreenServiceStartEvent from EventBus then
 * closes the loading dialog and refreshes that row. A non-scrolling list and an EdgeContainerView
 * preview both show AppManager.getAppList(); replacing an entry through AddShortcutDialog updates
 * both, saves the list and dispatches an update. While resumed, the activity dispatches a touch
 * color, and it clears the color to 0 on pause and stop.
 */
package com.evlania.slide.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evlania.hzuilib.view.CommonSettingView
import com.evlania.hzuilib.view.CommonSlideItemView
import com.evlania.slide.R
import com.evlania.slide.app.AppConfig
import com.evlania.slide.app.EdgeConfig
import com.evlania.slide.service.EdgeSlideService
import com.evlania.slide.view.EdgeContainerView
import com.evlania.slide.view.LockChooseItemView
import com.evlania.slide.view.SlideProcessView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.ActionDispatcher
import unnamed.AddShortcutDialog
import unnamed.EdgeAppAdapter
import unnamed.AppManager

class EdgeSlideActivity : SlideBaseActivity() {

    /**
     * Second argument of every setupChildren call, so a rebuilt preview keeps the same size input.
     */
    private val edgeWidth = 170

    /**
     * Vertical scrolling is turned off, so the user cannot scroll the list.
     */
    private val layoutManager = object : LinearLayoutManager(this) {
        override fun canScrollVertically(): Boolean = false
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun generateChild(width: Int, position: Int): View {
        val item = AppManager.getAppList().getOrNull(position)
        val view = LockChooseItemView(mActivity)
        view.setImageDrawable(item?.appDrawable ?: getDrawable(R.drawable.ic_launcher))
        view.layoutParams = ViewGroup.LayoutParams(width, width)
        return view
    }

    fun updateServiceState() {
        updateStartState()
    }

    /**
     * Assigned in initViews; calling notifyItemChanged before that would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var itemAdapter: EdgeAppAdapter

    private fun initViews() {
        // Every control is seeded from stored config before its listener is attached, so the
        // seeding calls cannot reach the listeners.
        val touchWidth = findViewById<CommonSlideItemView>(R.id.sd_edge_width)
        touchWidth.setProgress(EdgeConfig.edgeTouchWidth)
        val longClickTime = findViewById<CommonSlideItemView>(R.id.sd_edge_long_click)
        longClickTime.setProgress(EdgeConfig.longClickTime)
        val touchRadiusView = findViewById<CommonSlideItemView>(R.id.sd_edge_touch_radius)
        touchRadiusView.setProgress(EdgeConfig.touchRadius)

        val littleView = findViewById<CommonSettingView>(R.id.st_edge_little_window)
        littleView.setChecked(EdgeConfig.littleWindow)
        val singleView = findViewById<CommonSettingView>(R.id.st_edge_pause)
        singleView.setChecked(EdgeConfig.floatPause)

        val showAppNameView = findViewById<CommonSettingView>(R.id.st_edge_show_name)
        showAppNameView.setChecked(EdgeConfig.showAppName)

        // The toggle follows the service's live running state, not the view's state.
        // showLoadingDialog runs first in both branches.
        findViewById<SlideProcessView>(R.id.edge_slide_start).setOnProcessClick {
            // The dialog is closed again by dismissLoading in onScreenServiceStart.
            showLoadingDialog()
            if (EdgeSlideService.isServiceRunning()) {
                AppConfig.edgeSwitch = false
                ActionDispatcher.dispatch("ACTION_EDGE_STOP")
            } else {
                AppConfig.edgeSwitch = true
                EdgeSlideService.startWithPermissionCheck(this, false)
            }
        }
        touchWidth.setOnProgressChanged(EdgeTouchWidthListener)
        val container = findViewById<EdgeContainerView>(R.id.edge_container_show)
        container.setupChildren(EdgeConfig.touchRadius, edgeWidth, true, ::generateChild)
        // semi-transparent black preview background
        container.setBackgroundColor(0x4D000000)
        container.onItemStateChanged = ItemChooseListener
        itemAdapter = EdgeAppAdapter(AppManager.getAppList())
        findViewById<RecyclerView>(R.id.rv_edge_slide_list).let {
            it.layoutManager = layoutManager
            it.adapter = itemAdapter
            // Picking an app replaces the list entry at the clicked position in place, then
            // notifyItemChanged passes the change on.
            itemAdapter.setOnItemClick { _, position ->
                val dialog = AddShortcutDialog()
                dialog.setOnAppSelected {
                    AppManager.getAppList()[position] = it
                    notifyItemChanged(position)
                }
                dialog.show(supportFragmentManager, "AddShortcutDialog")
            }
        }
        longClickTime.setOnProgressChanged(LongClickTimeListener)

        littleView.setOnItemCheckedListener(LittleWindowListener)

        singleView.setOnItemCheckedListener(FloatPauseListener)

        // The radius is an input to setupChildren, so the preview is rebuilt rather than just
        // refreshed.
        touchRadiusView.setOnProgressChanged {
            EdgeConfig.touchRadius = it
            findViewById<EdgeContainerView>(R.id.edge_container_show).setupChildren(
                EdgeConfig.touchRadius, edgeWidth, true, ::generateChild
            )
            ActionDispatcher.dispatch("ACTION_UPDATE_EDGE_RADIUS")
        }

        showAppNameView.setOnItemCheckedListener(ShowAppNameListener)
    }

    /**
     * Refreshes the list row and the preview, then saves the whole list and tells the service, so
     * all three stay in step with AppManager.
     */
    private fun notifyItemChanged(position: Int) {
        itemAdapter.notifyItemChanged(position)
        findViewById<EdgeContainerView>(R.id.edge_container_show).refreshChildren()
        AppManager.save(AppManager.getAppList())
        ActionDispatcher.dispatch("ACTION_UPDATE_EDGE_APP")
    }

    private fun updateStartState() {
        // Reads the service's running state rather than a stored flag.
        val isRunning = EdgeSlideService.isServiceRunning()
        val startView = findViewById<SlideProcessView>(R.id.edge_slide_start)
        startView.setOpenedState(isRunning)
        startView.setSubTitle(if (isRunning) getString(R.string.running) else getString(R.string.un_running))
    }

    /**
     * True only between onResume and onPause or onStop; it gates the color dispatch in
     * onScreenServiceStart.
     */
    private var resumed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edge_slide)
        EventBus.getDefault().register(this)
        initViews()
        updateServiceState()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    class ScreenServiceStartEvent

    /**
     * MAIN thread mode is needed because the handler touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScreenServiceStart(event: ScreenServiceStartEvent) {
        dismissLoading()
        updateStartState()
        // A start event that arrives while not resumed does not re-apply the touch color.
        if (resumed) {
            ActionDispatcher.dispatch(
                "ACTION_CHANGE_TOUCH_COLOR", mapOf(
                    "color" to getColor(R.color.color_slide_40)
                )
            )
        }
    }

    override fun onPause() {
        resumed = false
        super.onPause()
        // Color 0 clears the touch color; onStop sends it again.
        ActionDispatcher.dispatch("ACTION_CHANGE_TOUCH_COLOR", mapOf("color" to 0))
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        ActionDispatcher.dispatch(
            "ACTION_CHANGE_TOUCH_COLOR", mapOf(
                "color" to getColor(R.color.color_slide_40)
            )
        )
    }

    override fun onStop() {
        resumed = false
        ActionDispatcher.dispatch("ACTION_CHANGE_TOUCH_COLOR", mapOf("color" to 0))
        super.onStop()
    }

}
