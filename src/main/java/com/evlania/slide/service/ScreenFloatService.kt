/*
 * Runs a foreground service that keeps a small square touch overlay at the bottom centre of the
 * screen. A long press on it adds a dimmed, untouchable overlay holding a ScreenShowView of app
 * items, and lifting the finger launches the chosen app and removes both overlays. Touch events
 * from touchView are shifted and then passed to mShowView, so one gesture both opens the panel and
 * picks an item. mHandler holds the long-press timer, the auto-hide timer and the animation post,
 * and hideAllViews clears them all at once. Changes arrive as ActionDispatcher actions and as
 * screen-off and user-present broadcasts.
 */
package com.evlania.slide.service

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.core.app.NotificationCompat
import com.evlania.slide.R
import com.evlania.slide.activity.ScreenLockActivity
import com.evlania.slide.app.SlideApplication
import com.evlania.slide.model.AppInfo
import com.evlania.slide.receiver.ScreenBroadcastReceiver
import com.evlania.slide.util.ScreenSpec
import com.evlania.slide.view.LockChooseItemView
import com.evlania.slide.view.ScreenShowView
import kotlin.math.abs
import org.greenrobot.eventbus.EventBus
import unnamed.ActionDispatcher
import unnamed.FooterAppHelper
import unnamed.ServiceUtils
import unnamed.WindowHelper
import unnamed.updateBottomMargin
import unnamed.withActionFilter

class ScreenFloatService : Service() {

    /**
     * Drives the whole gesture from the small touch window: down starts the long-press timer, an
     * early large move cancels, and up or cancel launches and hides.
     */
    inner class TouchListener : View.OnTouchListener {

        /**
         * Position of the last ACTION_DOWN, used as the origin for the 150 px move threshold.
         */
        private var x = 0f
        private var y = 0f

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Clears the auto-hide posted by showTouchView and any earlier long-press
                    // timer, so only this press's countdown is left.
                    mHandler.removeCallbacksAndMessages(null)
                    x = event.x
                    y = event.y
                    mHandler.postDelayed({
                        showBackground()
                    }, ScreenSpec.longClickTime.toLong())
                }

                MotionEvent.ACTION_MOVE -> {
                    // Only before the background appears does a move of more than 150 px on either
                    // axis cancel everything; for example, down at (10,10) then a move to (170,12)
                    // gives dx 160 and hides. After bgAdded, moves only steer the selection.
                    if (!bgAdded && (abs(event.x - x) > 150 || abs(event.y - y) > 150)) {
                        hideAllViews()
                    }
                }

                // launchSelectedApp must run first because it returns early unless bgAdded is
                // still true, and hideAllViews resets both that flag and mShowView's state.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    launchSelectedApp()
                    hideAllViews()
                }
            }
            // Maps touchView coordinates into mShowView coordinates using the offsets set in
            // updateRadius; with r 100, baseOffset 170 and touchWidth 100, offsetX 370 and offsetY
            // 270 shift x by 135 and y by 170.
            event.setLocation(
                event.x + (offsetX - ScreenSpec.touchWidth) / 2,
                event.y + (offsetY - ScreenSpec.touchWidth)
            )
            mShowView.onTouchEvent(event)
            // Consuming every event keeps the rest of the gesture coming to this view.
            return true
        }
    }

    companion object {

        /**
         * Looks the service up by its canonical class name.
         */
        fun isServiceRunning() = ServiceUtils.isServiceRunning(
            SlideApplication.getContext(),
            ScreenFloatService::class.java.canonicalName
        )

        fun startService(context: Context) {
            val intent = Intent(
                context,
                ScreenFloatService::class.java
            )
            // From Android O the service is started as a foreground service;
            // startForegroundNotification calls startForeground on the same versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context.startForegroundService(intent)
            else {
                context.startService(intent)
            }
        }

        // With checkPermission set, the service is started only once the permission check passes.
        fun requestStart(context: Context, checkPermission: Boolean) {
            if (checkPermission) {
                FooterAppHelper.checkPermission(context) {
                    if (it) {
                        startService(context)
                    }
                }
            } else {
                startService(context)
            }
        }

    }

    /**
     * Maps dispatcher actions onto the service; every branch reads ScreenSpec or the intent extras
     * at the moment the action arrives.
     */
    inner class ScreenActionReceiver : ActionReceiver {

        override fun onActionReceive(intent: Intent) {
            when (intent.action) {
                "ACTION_SCREEN_BOTTOM_MARGIN" -> updateMargin(
                    intent.getIntExtra("margin", 0)
                )

                "ACTION_UPDATE_SCREEN_RADIUS" -> updateRadius(
                    ScreenSpec.touchRadius
                )

                "ACTION_UPDATE_SCREEN_APP" -> mShowView.refresh()

                "ACTION_SCREEN_STOP" -> {
                    stopForeground(true)
                    stopSelf()
                }

                "ACTION_UPDATE_SCREEN_TOUCH_WIDTH" -> {
                    // Only touchParam's fields change here; the new size is used the next time
                    // showTouchView adds the window with touchParam.
                    touchParam.width = ScreenSpec.touchWidth
                    touchParam.height = ScreenSpec.touchWidth
                }

                "ACTION_RELOAD_VIEW" -> {
                    reloadViewsDelayed()
                }
            }
        }

    }


    /**
     * Created on the main looper in onCreate; hideAllViews removes every callback on it.
     */
    private lateinit var mHandler: Handler
    /**
     * Kept apart from mHandler so that hideAllViews cannot cancel a pending reload.
     */
    private val reloadHandler: Handler = Handler(Looper.getMainLooper())

    lateinit var touchView: View
    lateinit var touchParam: WindowManager.LayoutParams

    lateinit var showBgView: FrameLayout
    lateinit var showParam: WindowManager.LayoutParams
    lateinit var mShowView: ScreenShowView

    /**
     * Whether each window is attached; these guard against adding or removing a view twice.
     */
    private var touchAdded: Boolean = false
    private var bgAdded: Boolean = false

    /**
     * Item size passed to initChildren, and also part of both touch offsets.
     */
    private var baseOffset = 170
    private var offsetX = 0
    private var offsetY = 0

    private val ANIM_DURATION = 300
    /**
     * Fades the overlay background from fully transparent to a partly transparent black over 300
     * ms; its update listener is added in initViews.
     */
    private val animator = ValueAnimator.ofArgb(
        0x00000000,
        0x4D000000
    ).apply {
        duration = ANIM_DURATION.toLong()
        interpolator = DecelerateInterpolator()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    private fun hideTouchView() {
        if (touchAdded) {
            touchAdded = false
            WindowHelper.removeView(touchView)
        }
    }

    private fun hideBackground() {
        if (bgAdded) {
            bgAdded = false
            WindowHelper.removeView(showBgView)
        }
    }

    private fun hideAllViews() {
        mHandler.removeCallbacksAndMessages(null)
        mShowView.resetState()
        hideTouchView()
        hideBackground()
    }

    /**
     * With force, the view is added even when already marked as added. Every call schedules
     * hideAllViews after ScreenSpec.hideTime unless an ACTION_DOWN clears it first.
     */
    private fun showTouchView(force: Boolean = false) {
        if (touchAdded && !force) return
        touchAdded = true
        WindowHelper.addView(
            touchView,
            touchParam
        )
        mHandler.postDelayed({
            hideAllViews()
        }, ScreenSpec.hideTime.toLong())
    }

    /**
     * playShowAnimation is posted so that it runs on a later main-loop pass, after the window add
     * and prepareShow.
     */
    private fun showBackground() {
        if (bgAdded) return
        bgAdded = true
        WindowHelper.addView(showBgView, showParam)
        animator.start()
        mShowView.prepareShow()
        mHandler.post {
            mShowView.playShowAnimation()
        }
    }

    /**
     * Layout params must exist before initViews, because updateMargin and the touch-width action
     * write into touchParam.
     */
    override fun onCreate() {
        super.onCreate()
        mHandler = Handler(mainLooper)
        // ScreenSpec values are read by initLayoutParams and initViews, so the config is loaded
        // before them.
        if (!ScreenSpec.haveInit) {
            ScreenSpec.initConfig()
        }
        ActionDispatcher.register(
            this,
            ScreenActionReceiver().withActionFilter()
        )
        startForegroundNotification()
        initLayoutParams()
        initViews()

        registerScreenReceiver()
        // Tells ScreenLockActivity through EventBus, 300 ms after creation, that the service has
        // started.
        mHandler.postDelayed({
            EventBus.getDefault().post(
                ScreenLockActivity.ScreenServiceStartEvent()
            )
        }, 300)
    }

    override fun onDestroy() {
        hideAllViews()
        reloadHandler.removeCallbacksAndMessages(null)
        ActionDispatcher.unregister(this)
        ScreenBroadcastReceiver.unregister(this)
        // hideAllViews has already cleared mHandler, so the delayed second event posted below is
        // not removed by it.
        EventBus.getDefault()
            .post(ScreenLockActivity.ScreenServiceStartEvent())
        mHandler.postDelayed({
            EventBus.getDefault()
                .post(ScreenLockActivity.ScreenServiceStartEvent())
        }, 1000)
        super.onDestroy()
    }

    /**
     * The touch window is a touchWidth square lifted by screenLockBottomMargin. The show window is
     * not touchable, sits at the very bottom, and its content takes the same margin inside
     * showBgView.
     */
    private fun initLayoutParams() {
        touchParam = WindowHelper.createLayoutParams(
            touchable = true,
            inScreen = true,
            draggable = true
        ).apply {
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            width = ScreenSpec.touchWidth
            height = ScreenSpec.touchWidth
            y = ScreenSpec.screenLockBottomMargin
        }

        showParam = WindowHelper.createLayoutParams(
            touchable = false,
            inScreen = true
        ).apply {
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            y = 0
        }
    }


    /**
     * The margin is applied to the touch window's params and to mShowView, so the two stay
     * aligned.
     */
    private fun updateMargin(margin: Int) {
        touchParam.y = margin
        mShowView.updateBottomMargin(margin)
    }

    /**
     * Rebuilds the item views for radius r, then derives the offsets that TouchListener uses; r
     * 100 gives offsetX 370 and offsetY 270.
     */
    private fun updateRadius(r: Int) {
        mShowView.initChildren(
            radius = r,
            size = baseOffset,
            child = ::generateChild
        )
        offsetX = 2 * r + baseOffset
        offsetY = r + baseOffset
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun generateChild(
        parentSize: Int,
        index: Int
    ): LockChooseItemView {
        // An index past the end of the app list gives an item with a null drawable and a null tag.
        val info: AppInfo? = FooterAppHelper.getAppList().getOrNull(index)
        return LockChooseItemView(this).also {
            it.setImageDrawable(info?.appDrawable)
            it.layoutParams = ViewGroup.LayoutParams(
                parentSize,
                parentSize
            )
            it.tag = info
        }
    }

    private fun initViews() {

        touchView = View(this).also {
            it.setOnTouchListener(TouchListener())

        }

        mShowView = ScreenShowView(this).also {
            // Only non-negative indexes are treated as app items and cast to LockChooseItemView.
            it.onItemStateChanged = { item, index, checked ->
                if (index >= 0)
                    (item as LockChooseItemView)
                        .setItemChoose(checked)
            }
        }

        // Starts transparent so that the animator supplies the dimming.
        showBgView = FrameLayout(this).also {
            it.setBackgroundColor(0x00000000)
            it.addView(
                mShowView,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                ).apply {
                    gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                    bottomMargin = ScreenSpec.screenLockBottomMargin
                })
        }

        animator.addUpdateListener {
            showBgView.setBackgroundColor(
                it.animatedValue as Int
            )
        }

        updateRadius(ScreenSpec.touchRadius)

    }

    private fun startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The same number 4535 is used as the channel id and as the foreground notification
            // id. Below O no notification is posted.
            val channelId = "4535"
            val channelName = "channelName"
            val channel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_MIN
            )
            channel.description = "description"
            val notification = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.icon_notify)
                .setColor(Color.GRAY)
                .setContentText("slide service is running")
                .setOngoing(true)
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                channel
            )
            startForeground(
                4535,
                notification.build()
            )
        }
    }

    private fun registerScreenReceiver() {
        ScreenBroadcastReceiver.register(
            this,
            object : ScreenBroadcastReceiver.Listener {
                // Screen off removes only the touch view, and user present shows it again, which
                // also starts its auto-hide timer.
                override fun onScreenOff() {
                    hideTouchView()
                }

                override fun onUserPresent() {
                    showTouchView()
                }

            })
    }


    /**
     * Posted on reloadHandler, so a gesture during the 1000 ms delay, which runs hideAllViews and
     * clears mHandler, does not drop this pending reload.
     */
    private fun reloadViewsDelayed() {
        reloadHandler.postDelayed({
            hideAllViews()
            initLayoutParams()
            initViews()
        }, 1000)
    }

    /**
     * Launches nothing unless the background panel is showing and mShowView has an app selected.
     */
    private fun launchSelectedApp() {
        if (!bgAdded) return
        mShowView.getSelectApp()?.also {
            FooterAppHelper.launchApp(
                this, it, false
            )
        }
    }

    /**
     * The intent's contents are not read; the return value only asks the system to restart the
     * service with the last intent.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        return START_REDELIVER_INTENT
    }
}
