/*
 * Runs a foreground service that adds four small touch windows at the bottom-left and bottom-right
 * corners of the screen. When a touch on one of them moves more than 50 px, the service overlays a
 * dimmed window with an icon container for that side. The corner windows shift each event into the
 * container's coordinates and forward it, so the finger can keep selecting; on release the
 * selected app is launched and the overlay is removed. Two main-looper handlers hold the delayed
 * work: tasks on mainHandler are cancelled by any hide, while re-adds and rebuilds on
 * forceShowHandler outlive it. Broadcast actions resize, recolor, relayout, rebuild or stop the
 * windows, and the touchViewsAttached and chooseViewShown flags keep add and remove calls paired.
 */
package com.evlania.slide.service

import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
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
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.app.NotificationCompat
import com.evlania.slide.R
import com.evlania.slide.activity.EdgeSlideActivity
import com.evlania.slide.app.SlideApplication
import com.evlania.slide.model.AppInfo
import com.evlania.slide.util.EdgeSpec
import com.evlania.slide.view.EdgeContainerView
import com.evlania.slide.view.LockChooseItemView
import kotlin.math.abs
import org.greenrobot.eventbus.EventBus
import unnamed.AppManager
import unnamed.IntentHandler
import unnamed.ReceiverRegistry
import unnamed.ReceiverWrapper
import unnamed.ServiceUtils
import unnamed.WindowHelper
import unnamed.setBottomMargin

class EdgeSlideService : Service() {
    /** 触摸窗口是否已添加 */
    private var touchViewsAttached = false

    /** 选择窗口是否已显示 */
    private var chooseViewShown = false
    /**
     * Holds delayed tasks tied to the current gesture or startup; hideChooseViewsNow clears all of
     * them at once.
     */
    private lateinit var mainHandler: Handler
    /**
     * Posts to the same main looper as mainHandler but is kept separate, so delayed re-adds and
     * rebuilds outlive the queue clearing that every hide performs; onDestroy clears it.
     */
    private lateinit var forceShowHandler: Handler
    /**
     * Icon edge length in pixels, passed to both containers and used to derive rightEdgeX and
     * edgeHeight in layoutChooseViews.
     */
    private var childSize = 170
    /**
     * Set only by layoutChooseViews, to radius + childSize; dispatchEdgeTouch uses it to map
     * right-corner x values into the right container.
     */
    private var rightEdgeX = 0
    private var edgeHeight = 0
    /**
     * Each corner has two windows: the "1" window is wide-short and the "2" window is narrow-tall,
     * and both are anchored to the bottom corner. Together they cover an L-shaped touch area.
     */
    private lateinit var leftTouchParam1: WindowManager.LayoutParams
    private lateinit var leftTouchParam2: WindowManager.LayoutParams
    private lateinit var rightTouchParam1: WindowManager.LayoutParams
    private lateinit var rightTouchParam2: WindowManager.LayoutParams
    private lateinit var chooseViewParams: WindowManager.LayoutParams

    /**
     * Plain views with no content of their own; their size comes from the window params and their
     * color from setTouchViewsColor.
     */
    private lateinit var leftTouchView1: View
    private lateinit var leftTouchView2: View
    private lateinit var rightTouchView1: View
    private lateinit var rightTouchView2: View
    /**
     * Root of the overlay window; it holds the left container, the right container and the app
     * name label, added in that order so the label draws on top.
     */
    private lateinit var chooseBgView: FrameLayout
    private lateinit var leftChooseView: EdgeContainerView
    private lateinit var rightChooseView: EdgeContainerView
    private lateinit var appNameTextView: TextView

    // fades the choose background in to semi-transparent black
    private var fadeAnimator: ValueAnimator =
        ValueAnimator.ofArgb(0, 0x4D000000).apply {
            duration = LOCK_FADE_ANIM_DURATION.toLong()
            interpolator = DecelerateInterpolator()
        }

    private fun onFadeUpdate(animation: ValueAnimator) {
        val color = animation.animatedValue as Int
        chooseBgView.setBackgroundColor(color)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun createChildView(childSize: Int, ordinal: Int): View {
        // An ordinal past the end of the app list gives a null appInfo: the item shows the
        // launcher icon and a null tag, which later makes updateAppNameView hide the label.
        val appInfo = AppManager.getAppList().getOrNull(ordinal)
        val icon = appInfo?.appDrawable
        val itemView = LockChooseItemView(this)
        itemView.setImageDrawable(icon ?: getDrawable(R.drawable.ic_launcher))
        val params = ViewGroup.LayoutParams(childSize, childSize)
        itemView.layoutParams = params
        itemView.tag = appInfo
        return itemView
    }

    private fun clearAllViews() {
        removeTouchViews()
        hideChooseViewsNow()
    }

    private fun hideChooseViewsNow() {
        // Runs before the shown check, so it always cancels every pending mainHandler task: the
        // delayed hide and the startup addTouchViews. Work that must survive a hide, such as a
        // scheduled rebuild, goes on forceShowHandler instead.
        mainHandler.removeCallbacksAndMessages(null)
        if (!chooseViewShown) return
        chooseViewShown = false
        // Both containers are reset before their parent window is removed, so the next
        // showChooseView starts without state left from the last gesture.
        leftChooseView.reset()
        rightChooseView.reset()
        WindowHelper.removeView(chooseBgView)
    }

    private fun removeTouchViews() {
        // Clearing the flag before removal makes a second call a no-op, matching the guard in
        // addTouchViews.
        if (!touchViewsAttached) return
        touchViewsAttached = false
        WindowHelper.removeView(rightTouchView1)
        WindowHelper.removeView(rightTouchView2)
        WindowHelper.removeView(leftTouchView1)
        WindowHelper.removeView(leftTouchView2)
    }

    private fun initLayoutParams() {
        leftTouchParam1 = WindowHelper.createParams(true, false, true, true, true)
        leftTouchParam2 = WindowHelper.createParams(true, false, true, true, true)
        // With edgeTouchWidth 40 and ratio 0.5, window 1 is 20 wide by 40 high and window 2 is 40
        // wide by 20 high. Both are re-read from EdgeSpec on every rebuild or lock event.
        leftTouchParam1.width = (EdgeSpec.edgeTouchWidth * TOUCH_ELONGATE_RATIO).toInt()
        leftTouchParam1.height = EdgeSpec.edgeTouchWidth
        leftTouchParam1.gravity = Gravity.BOTTOM or Gravity.LEFT
        leftTouchParam2.width = EdgeSpec.edgeTouchWidth
        leftTouchParam2.height = (EdgeSpec.edgeTouchWidth * TOUCH_ELONGATE_RATIO).toInt()
        leftTouchParam2.gravity = Gravity.BOTTOM or Gravity.LEFT

        rightTouchParam1 = WindowHelper.createParams(true, false, true, true, true)
        rightTouchParam2 = WindowHelper.createParams(true, false, true, true, true)
        rightTouchParam1.gravity = Gravity.BOTTOM or Gravity.RIGHT
        rightTouchParam1.width = (EdgeSpec.edgeTouchWidth * TOUCH_ELONGATE_RATIO).toInt()
        rightTouchParam1.height = EdgeSpec.edgeTouchWidth
        rightTouchParam2.gravity = Gravity.BOTTOM or Gravity.RIGHT
        rightTouchParam2.width = EdgeSpec.edgeTouchWidth
        rightTouchParam2.height = (EdgeSpec.edgeTouchWidth * TOUCH_ELONGATE_RATIO).toInt()

        // The overlay window sits at bottom-center with no vertical offset; its children align
        // themselves inside it using their own gravity.
        chooseViewParams = WindowHelper.createParams(true, false, true)
        chooseViewParams.gravity = Gravity.BOTTOM or Gravity.CENTER
        chooseViewParams.y = 0
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initViews() {
        leftTouchView1 = View(this)
        leftTouchView2 = View(this)
        rightTouchView1 = View(this)
        rightTouchView2 = View(this)
        leftTouchView1.setOnTouchListener(EdgeTouchListener(true))
        leftTouchView2.setOnTouchListener(EdgeTouchListener(true))
        rightTouchView1.setOnTouchListener(EdgeTouchListener(false))
        rightTouchView2.setOnTouchListener(EdgeTouchListener(false))

        chooseBgView = FrameLayout(this)
        chooseBgView.setBackgroundColor(0)
        leftChooseView = EdgeContainerView(this)
        rightChooseView = EdgeContainerView(this)
        var containerParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        containerParams.gravity = Gravity.BOTTOM or Gravity.LEFT
        chooseBgView.addView(leftChooseView, containerParams)
        containerParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        containerParams.gravity = Gravity.BOTTOM or Gravity.RIGHT
        chooseBgView.addView(rightChooseView, containerParams)

        leftChooseView.setOnTouchListener(ChooseViewTouchListener(true))
        rightChooseView.setOnTouchListener(ChooseViewTouchListener(false))
        chooseBgView.setOnTouchListener(BackgroundTouchListener())
        // A negative ordinal means no item is hovered, so the name label is cleared. Otherwise the
        // hovered item toggles its chosen state and passes its AppInfo tag to the label.
        leftChooseView.onItemStateChanged = { view, ordinal, selected ->
            if (ordinal >= 0) {
                val hoverItem = view as LockChooseItemView
                hoverItem.setItemChoose(selected)
                updateAppNameView(hoverItem.tag as? AppInfo)
            } else {
                updateAppNameView(null)
            }
        }
        rightChooseView.onItemStateChanged = { view, ordinal, selected ->
            if (ordinal >= 0) {
                val hoverItem = view as LockChooseItemView
                hoverItem.setItemChoose(selected)
                updateAppNameView(hoverItem.tag as? AppInfo)
            } else {
                updateAppNameView(null)
            }
        }
        val appNameView = LayoutInflater.from(this).inflate(R.layout.view_app_name, null) as TextView
        containerParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        containerParams.gravity = Gravity.BOTTOM or Gravity.CENTER
        // Sets the initial bottom margin; layoutChooseViews sets the same value again whenever the
        // radius changes.
        containerParams.bottomMargin = EdgeSpec.touchRadius + getAppNameMargin()
        chooseBgView.addView(appNameView, containerParams)

        appNameTextView = appNameView
        fadeAnimator.addUpdateListener(AnimatorUpdateListener { animation -> onFadeUpdate(animation) })
        // This call must stay after appNameTextView is assigned, because layoutChooseViews sets
        // that view's bottom margin.
        layoutChooseViews(EdgeSpec.touchRadius)
    }

    private fun startForegroundNotification() {
        // Only on O and newer does the service create a channel and call startForeground. That
        // call is needed because launchService starts the service with startForegroundService
        // there; below O the service runs as a plain started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            val channelId = "4535"
            val channelName = "channelName"
            val importance = NotificationManager.IMPORTANCE_MIN
            val channel = NotificationChannel(channelId, channelName, importance)
            channel.description = "description"

            // Create a notification and set the notification channel.
            val notificationBuilder = NotificationCompat.Builder(this, channelId)
            notificationBuilder
                .setSmallIcon(R.drawable.icon_notify)
                .setColor(Color.GRAY)
                .setContentText("slide service is running")
                .setOngoing(true)
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // The channel has to exist before startForeground posts a notification that refers to
            // its id.
            notificationManager.createNotificationChannel(channel)
            startForeground(4535, notificationBuilder.build())
        }
    }

    /**
     * 2秒后强制显示触发区域
     */
    private fun forceShowAfterDelay() {
        // The corner windows are taken off screen and re-added after 2000 ms on forceShowHandler.
        // The re-add is posted there because hideChooseViewsNow empties mainHandler and would
        // otherwise cancel it.
        removeTouchViews()
        hideChooseViewsNow()
        forceShowHandler.postDelayed(Runnable { addTouchViews() }, 2000)
    }

    private fun updateAppNameView(appInfo: AppInfo?) {
        // When showAppName is off, the label is only made invisible and its text is left as it is.
        if (!EdgeSpec.showAppName) {
            if (appNameTextView.visibility == VISIBLE) {
                appNameTextView.visibility = INVISIBLE
            }
            return
        }
        if (appInfo != null) {
            appNameTextView.visibility = VISIBLE
            appNameTextView.text = appInfo.name
        } else {
            appNameTextView.visibility = INVISIBLE
            appNameTextView.text = ""
        }
    }

    /**
     * 注册广播 ACTION_EDGE_STOP  ACTION_RELOAD_VIEW ACTION_UPDATE_TOUCH_WIDTH  ACTION_CHANGE_TOUCH_COLOR ACTION_UPDATE_EDGE_APP ACTION_UPDATE_EDGE_RADIUS
     */
    private fun registerActionReceiver() {
        // A single handler instance serves every action; onDestroy unregisters it through
        // ReceiverRegistry.unregister(this).
        ReceiverRegistry.register(this, ReceiverWrapper.wrap(ActionReceiver()))
    }

    private fun scheduleRebuild() {
        // Runs on forceShowHandler so a hide during the 1000 ms delay cannot cancel it.
        // clearAllViews must run before initViews, because initViews replaces the view fields;
        // removing afterwards would target the new, unattached views and leave the old windows on
        // screen.
        forceShowHandler.postDelayed(Runnable {
            clearAllViews()
            initLayoutParams()
            initViews()
            addTouchViews()
        }, REBUILD_DELAY.toLong())
    }

    private fun getAppNameMargin(): Int {
        return APP_NAME_MARGIN
    }

    /**
     * 边缘触发区域触摸事件
     */
    private inner class EdgeTouchListener(private val isLeft: Boolean) : View.OnTouchListener {
        /**
         * Down coordinates are kept per listener instance, so each of the four corner views
         * measures its own slide distance.
         */
        private var downY = 0f
        private var downX = 0f

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.x
                    downY = event.y
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // If a touch is released before any 50 px move has shown the overlay, the
                    // corner windows are removed for 2 s through forceShowAfterDelay.
                    if (!chooseViewShown) {
                        forceShowAfterDelay()
                    }
                    // The launch has to come before the hide, because hideChooseViewsNow clears
                    // chooseViewShown and launchSelectedApp returns false when it is clear. With
                    // floatPause on and nothing selected, the overlay stays for 1500 ms and then
                    // closes through mainHandler.
                    if (!EdgeSpec.floatPause) {
                        launchSelectedApp(isLeft)
                        hideChooseViewsNow()
                    } else {
                        if (launchSelectedApp(isLeft)) {
                            hideChooseViewsNow()
                        } else {
                            mainHandler.postDelayed(Runnable { hideChooseViewsNow() }, 1500)
                        }
                    }
                }

                MotionEvent.ACTION_MOVE -> {
                    // The overlay opens once the finger has moved more than 50 px on either axis
                    // from the down point; after that, chooseViewShown keeps it from being added
                    // twice.
                    if (!chooseViewShown && (abs(event.y - downY) > 50 || abs(event.x - downX) > 50)) {
                        showChooseView(isLeft)
                    }
                    dispatchEdgeTouch(event, isLeft)
                    return true
                }

                else -> {}
            }
            // Down, up and cancel events also reach the container, so it sees the complete gesture
            // sequence. Every event is consumed so that this corner view keeps receiving the
            // gesture.
            dispatchEdgeTouch(event, isLeft)
            return true
        }
    }

    /**
     * 选择区域触摸事件
     */
    private inner class ChooseViewTouchListener(private val isLeft: Boolean) : View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Launch runs before hide for the same reason as in EdgeTouchListener: the
                    // hide clears chooseViewShown, which launchSelectedApp checks first.
                    launchSelectedApp(isLeft)
                    hideChooseViewsNow()
                }

                else -> {}
            }
            // Returning false lets the container's own onTouchEvent keep tracking the selection;
            // this listener only reacts to release.
            return false
        }
    }

    /**
     * 选择容器背景触摸事件
     */
    private inner class BackgroundTouchListener : View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                // A release anywhere on the dimmed background closes the overlay without launching
                // anything.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> hideChooseViewsNow()
                else -> {}
            }
            return false
        }
    }

    /**
     * 广播接收器
     */
    private inner class ActionReceiver : IntentHandler {
        override fun onReceive(intent: Intent) {
            val action = intent.action
            // Actions are compared as plain strings, and any action not listed here is ignored.
            if (action == "ACTION_RELOAD_VIEW") {
                scheduleRebuild()
            } else if (action == "ACTION_EDGE_STOP") {
                stopForeground(true)
                stopSelf()
            } else if (action == "ACTION_UPDATE_EDGE_APP") {
                leftChooseView.refreshChildren()
                rightChooseView.refreshChildren()
            } else if (action == "ACTION_UPDATE_TOUCH_WIDTH") {
                // A missing extra gives 0, which shrinks all four corner windows to zero size.
                resizeTouchViews(intent.getIntExtra("width", 0))
            } else if (action == "ACTION_CHANGE_TOUCH_COLOR") {
                setTouchViewsColor(intent.getIntExtra("color", 0))
            } else if (action == "ACTION_UPDATE_EDGE_RADIUS") {
                layoutChooseViews(EdgeSpec.touchRadius)
            } else if (action == WindowHelper.lockActionName()) {
                removeTouchViews()
                forceShowHandler.postDelayed(Runnable {
                    initLayoutParams()
                    addTouchViews()
                }, 1000)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        mainHandler = Handler(mainLooper)
        forceShowHandler = Handler(mainLooper)
        // The config is loaded only when it has not been loaded yet, because initLayoutParams and
        // initViews read edge sizes from EdgeSpec straight away.
        if (!EdgeSpec.haveInit) {
            EdgeSpec.initConfig()
        }
        startForegroundNotification()
        initLayoutParams()
        initViews()
        registerActionReceiver()
        // The corner windows appear 300 ms after creation, and the start event is posted once they
        // are added. A hide within that window clears mainHandler and drops this task.
        mainHandler.postDelayed(Runnable {
            addTouchViews()
            EventBus.getDefault().post(EdgeSlideActivity.ScreenServiceStartEvent())
        }, 300)
    }

    override fun onDestroy() {
        clearAllViews()
        // Nothing may add the touch windows back once the service is gone.
        forceShowHandler.removeCallbacksAndMessages(null)
        ReceiverRegistry.unregister(this)
        // The start event is posted twice, once now and once 1000 ms later. The delayed post
        // survives because clearAllViews emptied mainHandler just before it was queued.
        EventBus.getDefault().post(EdgeSlideActivity.ScreenServiceStartEvent())
        mainHandler.postDelayed(Runnable { EventBus.getDefault().post(EdgeSlideActivity.ScreenServiceStartEvent()) }, 1000)
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // If the process is killed, the system restarts the service and delivers the last intent
        // again.
        return START_REDELIVER_INTENT
    }

    /**
     * 设置边缘区域图片及尺寸
     */
    private fun layoutChooseViews(radius: Int) {
        leftChooseView.setupChildren(radius, childSize, true) { w, h -> createChildView(w, h) }
        rightChooseView.setupChildren(radius, childSize, false) { w, h -> createChildView(w, h) }
        // Worked example: radius 100 with childSize 170 gives rightEdgeX = 270 and edgeHeight =
        // 270, and the name label sits 100 + 233 = 333 px above the bottom.
        rightEdgeX = radius + childSize
        edgeHeight = childSize + radius
        appNameTextView.setBottomMargin(radius + getAppNameMargin())
    }

    private fun resizeTouchViews(width: Int) {
        // Worked example: width 40 gives the "1" windows 20 × 40 and the "2" windows 40 × 20.
        // dispatchEdgeTouch still reads EdgeSpec.edgeTouchWidth rather than this argument.
        rightTouchParam1.height = width
        rightTouchParam1.width = (width * TOUCH_ELONGATE_RATIO).toInt()
        rightTouchParam2.width = width
        rightTouchParam2.height = (width * TOUCH_ELONGATE_RATIO).toInt()
        leftTouchParam1.height = width
        leftTouchParam1.width = (width * TOUCH_ELONGATE_RATIO).toInt()
        leftTouchParam2.width = width
        leftTouchParam2.height = (width * TOUCH_ELONGATE_RATIO).toInt()
        // Detached windows only get new params, which take effect on the next addTouchViews unless
        // initLayoutParams replaces them first.
        if (touchViewsAttached) {
            WindowHelper.updateViewLayout(rightTouchView1, rightTouchParam1)
            WindowHelper.updateViewLayout(rightTouchView2, rightTouchParam2)
            WindowHelper.updateViewLayout(leftTouchView1, leftTouchParam1)
            WindowHelper.updateViewLayout(leftTouchView2, leftTouchParam2)
        }
    }

    private fun launchSelectedApp(isLeft: Boolean): Boolean {
        // Returns true only when the overlay is shown and the container on that side has a
        // selected app; the result decides whether the floatPause path hides at once.
        if (!chooseViewShown) return false
        val chooseView = if (isLeft) leftChooseView else rightChooseView
        val selectedApp = chooseView.selectApp
        if (selectedApp != null) {
            AppManager.launchApp(this, selectedApp, EdgeSpec.littleWindow)
            return true
        }
        return false
    }

    private fun setTouchViewsColor(color: Int) {
        rightTouchView1.setBackgroundColor(color)
        rightTouchView2.setBackgroundColor(color)
        leftTouchView1.setBackgroundColor(color)
        leftTouchView2.setBackgroundColor(color)
    }

    /**
     * The event is changed in place with setLocation before it is forwarded, so the calling
     * listener holds the shifted coordinates afterwards.
     */
    private fun dispatchEdgeTouch(ev: MotionEvent, isLeft: Boolean) {
        if (!chooseViewShown) return
        if (isLeft) {
            // Worked example with edgeTouchWidth 40 and edgeHeight 270: the left corner adds 230
            // to y, so y = 10 becomes 240. On the right, x = 30 maps to 270 − (40 − 30) = 260.
            ev.setLocation(ev.x, ev.y + (edgeHeight - EdgeSpec.edgeTouchWidth))
            leftChooseView.onTouchEvent(ev)
        } else {
            ev.setLocation(rightEdgeX - (EdgeSpec.edgeTouchWidth - ev.x), ev.y + (edgeHeight - EdgeSpec.edgeTouchWidth))
            rightChooseView.onTouchEvent(ev)
        }
    }

    private fun showChooseView(isLeft: Boolean) {
        // Only the first call adds the overlay window and starts the fade; later calls just switch
        // which side's container is visible.
        if (!chooseViewShown) {
            chooseViewShown = true
            WindowHelper.addView(chooseBgView, chooseViewParams)
            fadeAnimator.start()
        }
        leftChooseView.visibility = if (isLeft) VISIBLE else GONE
        rightChooseView.visibility = if (isLeft) GONE else VISIBLE
        val chooseView = if (isLeft) leftChooseView else rightChooseView
        chooseView.refresh()
        // The scroll is posted so that it runs after the refresh has been handled; a hide before
        // then cancels it together with the rest of mainHandler.
        mainHandler.post(Runnable { chooseView.scrollToSelected() })
    }

    private fun addTouchViews() {
        // The flag guard keeps the windows from being added twice when startup,
        // forceShowAfterDelay, rebuild and lock handling overlap.
        if (touchViewsAttached) return
        touchViewsAttached = true
        WindowHelper.addView(leftTouchView1, leftTouchParam1)
        WindowHelper.addView(leftTouchView2, leftTouchParam2)
        WindowHelper.addView(rightTouchView1, rightTouchParam1)
        WindowHelper.addView(rightTouchView2, rightTouchParam2)
    }

    companion object {
        /** 触摸区域延长比例 */
        private const val TOUCH_ELONGATE_RATIO = 0.5f

        /** 应用名称文字与边缘的间距 */
        private const val APP_NAME_MARGIN = 233
        private const val LOCK_FADE_ANIM_DURATION = 300
        private const val REBUILD_DELAY = 1000

        fun launchService(context: Context) {
            val intent = Intent(context, EdgeSlideService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        fun isServiceRunning(): Boolean {
            val serviceName = EdgeSlideService::class.java.canonicalName
            // Looks the service up by its canonical class name through the application context, so
            // the check needs no caller context.
            return ServiceUtils.isServiceRunning(SlideApplication.getContext(), serviceName)
        }

        /**
         * 检查权限后启动服务
         */
        fun startWithPermissionCheck(context: Context, checkPermission: Boolean) {
            if (checkPermission) {
                // When checkPermission is true, the service starts only if the callback reports
                // the permission; otherwise nothing is launched.
                AppManager.checkPermission(context) { hasPermission ->
                    if (hasPermission) {
                        launchService(context)
                    }
                }
            } else {
                launchService(context)
            }
        }
    }
}
