/*
 * Runs a foreground service that keeps letter strips at the screen's lower edges as overlay
 * windows and opens an app grid while a finger drags along them. A worker thread checks once a
 * second whether the strips should show. It posts the answer to the main thread as "monitor" and
 * "ACTION_HORIZONTAL_SHOW" actions, the same names the listener in registerReceivers handles to
 * add or remove the portrait strips or the landscape strip. Each strip pairs a visible window with
 * a transparent touch window. SlideTouchListener feeds drags to handleSlideMove, which picks a
 * letter by height or a grid cell by position, and handleRelease launches, pauses or closes the
 * grid. Setting changes arrive as further actions that restyle views in place or rebuild them
 * through refreshSlides.
 */
package com.evlania.slide.service

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.NotificationCompat
import com.bumptech.glide.Glide
import com.evlania.hz_common_lib.DensityUtil
import com.evlania.slide.R
import com.evlania.slide.activity.MainActivity
import com.evlania.slide.app.AppConfig
import com.evlania.slide.app.SlideApplication
import com.evlania.slide.model.AppInfo
import com.evlania.slide.receiver.AppInstallReceiver
import com.evlania.slide.receiver.HeadPhonePlugReceiver
import com.evlania.slide.receiver.ScreenBroadcastReceiver
import com.evlania.slide.util.SlideSpec
import com.evlania.slide.view.PackageToolsView
import com.evlania.slide.view.ScrollTextView
import java.io.File
import java.util.ArrayList
import java.util.LinkedList
import kotlin.math.roundToInt
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.Analytics
import unnamed.AppGridAdapter
import unnamed.AppSettings
import unnamed.BitmapUtil
import unnamed.BroadcastListener
import unnamed.alignParentLeft
import unnamed.alignParentRight
import unnamed.dpToPx
import unnamed.getLeftMargin
import unnamed.getRightMargin
import unnamed.ServiceUtils
import unnamed.setHeight
import unnamed.setLeftMargin
import unnamed.setOnViewClick
import unnamed.setRightMargin
import unnamed.setWidth
import unnamed.WindowHelper

/**
 * Window views are created and changed on the main thread. The single worker thread reads running
 * and paused, waits on pauseLock, and leaves all view work to posts on mHandler.
 */
class FloatWindowService : Service() {
    /**
     * True while the landscape strip should be on screen. hideSlides closes the grid panel only
     * while this is false, so a grid opened from the landscape strip survives a portrait hide.
     */
    private var horizontalShown: Boolean = false
    /**
     * Guards both portrait strips, not just the left one: showSlides adds the left and right
     * windows under this one flag, and hideSlides removes both.
     */
    private var leftSlideShown: Boolean = false
    /**
     * Set only by the "modify_slide" action. While false, dismissChoose returns both strips to
     * alpha 0 once the grid closes.
     */
    private var slideEnabled: Boolean = false
    /**
     * Written by the screen-off and user-present callbacks. While true, the worker blocks on
     * pauseLock instead of polling.
     */
    private var paused: Boolean = false
    private var packageToolsShown: Boolean = false
    /**
     * Tracks whether noticeView is attached, so adds and removes of that window stay paired across
     * showSlides, hideSlides, updateNoticeLayout and the "ACTION_TOUCH_NOTICE" action.
     */
    private var noticeShown: Boolean = false
    /**
     * Starts true because the install prompt is not attached. The prompt's click handler checks
     * it, so a tap that lands after an auto-hide is ignored.
     */
    private var installHidden: Boolean = true
    private var threadStarted: Boolean = false
    /**
     * Written on the main thread and read by the worker, hence volatile. Clearing it is what ends
     * runWorkerLoop.
     */
    @Volatile private var running: Boolean = false
    /**
     * itemHeight times the number of portrait items, in pixels, set by buildSlideItems.
     * handleSlideMove uses it with the bottom margin to turn a touch y into a distance from the
     * screen bottom.
     */
    private var totalSlideHeight: Float = 0.0f
    /**
     * True while mAppChooseParent is attached. The first valid move in handleSlideMove attaches
     * it, and every close path clears it.
     */
    private var chooseShown: Boolean = false
    /**
     * Estimated grid panel height in pixels: row count times cellSize plus 12 dp. It is recomputed
     * whenever the finger is over the strip.
     */
    private var chooseOffset: Int = 0
    /**
     * Bottom margin of the grid panel in pixels. Zero leaves the panel at the bottom; a positive
     * value lifts it toward the finger. The grid-row math in handleSlideMove needs to know which
     * of the two holds.
     */
    private var slideOffset: Float = 0.0f
    /**
     * Pixel width of one grid column, used to map a finger x to a column index. layoutContainer
     * recomputes it on every touch down.
     */
    private var columnWidth: Int = 0
    private var cellSize: Int = 0
    /**
     * Item height of the portrait strips. lastItemHeight is the landscape strip's item size, and
     * handleSlideMove divides by whichever strip is active.
     */
    private var itemHeight: Float = 0.0f
    private var lastItemHeight: Float = 0.0f
    /**
     * Time of the last install prompt. showInstallPrompt ignores any request within 10 s of it.
     */
    private var lastInstallCheck: Long = 0L
    /**
     * How long the install prompt stays up, in ms. It also sets how many times pulseView repeats.
     */
    private val displayDuration: Long = 6000L
    private val slideCircleSpacing: Int = 20
    /**
     * 15 dp in pixels. It is the landscape strip's bottom margin and half the width it leaves
     * unused when sizing items.
     */
    private val edgePadding: Int = DensityUtil.dip2px(15.0f)
    /**
     * The worker thread's body. It is kept as a field so startWorkerThread can build the thread
     * from it.
     */
    private val loopRunnable: Runnable = Runnable { this.runWorkerLoop() }
    lateinit var horizontalLeftParams: WindowManager.LayoutParams
    lateinit var horizontalLeftTouchParams: WindowManager.LayoutParams
    private var blurParams: WindowManager.LayoutParams? = null
    private var packageToolsParams: WindowManager.LayoutParams? = null
    private var noticeParams: WindowManager.LayoutParams? = null
    private var rightTouchParams: WindowManager.LayoutParams? = null
    private var leftTouchParams: WindowManager.LayoutParams? = null
    private var bgParams: WindowManager.LayoutParams? = null
    private var installParams: WindowManager.LayoutParams? = null
    private var chooseParams: WindowManager.LayoutParams? = null
    private var rightSlideParams: WindowManager.LayoutParams? = null
    private var leftSlideParams: WindowManager.LayoutParams? = null
    private var choosePanelParams: LinearLayout.LayoutParams? = null
    private var chooseContainer: FrameLayout? = null
    private var wordView: ScrollTextView? = null
    private var bgView: View? = null
    private var blurMask: View? = null
    /**
     * Labels of the strip items, in the same order as the strip's children. handleSlideMove
     * indexes it by touch height, so it must match the children one-for-one.
     */
    private var charList: MutableList<String>? = null
    /**
     * The polling thread started by startWorkerThread.
     */
    private var worker: Thread? = null
    private var appAdapter: AppGridAdapter? = null
    private lateinit var mGvApp: GridView
    private lateinit var mRightSlideContainer: LinearLayout
    private lateinit var mLeftSlideContainer: LinearLayout
    private lateinit var rightCursor: View
    private lateinit var leftCursor: View
    private lateinit var mLeftSlide: View
    private lateinit var mRightSlide: View
    private lateinit var installContainer: FrameLayout
    private lateinit var installIcon: ImageView
    private lateinit var mAppChooseParent: View
    private lateinit var mLeftHorizontalContainer: LinearLayout
    private lateinit var horizontalLeftCursor: View
    /**
     * Main-thread handler for the worker's show and hide posts, the delayed grid hide and the
     * delayed strip re-show. Each ACTION_DOWN and onDestroy clear it.
     */
    private lateinit var mHandler: Handler
    // Posts that a touch on a strip must not cancel.
    private val lastingHandler: Handler = Handler(Looper.getMainLooper())
    private lateinit var mContext: Context
    lateinit var mAppContainerName: TextView
    lateinit var noticeView: View
    lateinit var touchViewLeft: View
    lateinit var touchViewRight: View
    lateinit var pkgToolsView: PackageToolsView
    lateinit var horizontalLeftView: View
    lateinit var horizontalLeftTouch: View

    /**
     * Handles one gesture at a time on a touch window, from ACTION_DOWN to ACTION_UP or
     * ACTION_CANCEL. It decides once per gesture whether the drag is horizontal or vertical, and
     * only vertical drags that have travelled far enough reach handleSlideMove. Each instance is
     * tied to the container, strip view, cursor and side it was built with.
     */
    inner class SlideTouchListener(
        container: LinearLayout,
        slideView: View,
        cursorView: View,
        leftSide: Boolean
    ) : View.OnTouchListener {
        private var slideActive: Boolean = false

        /**
         * -1 until the first move decides, then 1 for a horizontal drag or 0 for a vertical one.
         * It stays fixed until the next ACTION_DOWN.
         */
        private var direction: Int = 0

        private var startX: Float = 0.0f

        private var startY: Float = 0.0f

        /**
         * Total travel in pixels across the gesture's moves. It gates moveValid and reaches
         * handleRelease as the distance.
         */
        private var moveDistance: Float = 0.0f

        private var downY: Float = 0.0f

        private var downX: Float = 0.0f

        private val cursorView: View

        private val slideView: View

        private val container: LinearLayout

        private var horizontalDragged: Boolean = false

        private var swipeStarted: Boolean = false

        private var leftSide: Boolean = false

        /**
         * Recomputed on every move. It is true only once a vertical gesture has travelled at least
         * twice sensitiveValue.
         */
        private var moveValid: Boolean = true

        init {
            this.slideActive = false
            this.direction = -1
            this.container = container
            this.slideView = slideView
            this.cursorView = cursorView
            this.leftSide = leftSide
        }

        @SuppressLint(value = ["ClickableViewAccessibility"])
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.getAction()) {
                MotionEvent.ACTION_DOWN -> {
                    direction = -1
                    // Sets the panel's x and width for this side before any move, because
                    // handleSlideMove and handleRelease read chooseParams.
                    layoutContainer(leftSide)
                    startY = event.getY()
                    startX = event.getX()
                    // Travel is measured from here, not from the last gesture's last point.
                    downY = startY
                    downX = startX
                    // Clears every pending callback on the main handler. This includes the delayed
                    // hideChoose from a paused panel (so a new touch keeps it open) and the delayed
                    // re-show of the strips. The install prompt's auto-hide and a reload are on
                    // lastingHandler and stay.
                    mHandler.removeCallbacksAndMessages(null)
                    moveDistance = 0.0f
                    horizontalDragged = false
                    swipeStarted = false
                }
                MotionEvent.ACTION_MOVE -> {
                    // Both offsets are measured from the touch-down point, so the direction test
                    // below looks at the whole drag so far.
                    val dy: Float = Math.abs(event.getY() - startY)
                    val dx: Float = Math.abs(event.getX() - startX)
                    when (direction) {
                        // A horizontal gesture is swallowed. Past 200 px of sideways travel it
                        // calls onSlideStart once and never reaches the grid.
                        1 -> {
                            if (dx > 200.0f && !swipeStarted) {
                                swipeStarted = true
                                onSlideStart()
                            }
                            return true
                        }
                        -1 -> {
                            // Horizontal wins unless the drag is more than twice as tall as it is
                            // wide. For example, dx 10 and dy 15 gives 20 > 15, so the gesture is
                            // horizontal; dx 5 and dy 15 gives 10 < 15, so it is vertical. The
                            // move that decides then carries on below within the same event.
                            direction = if ((dx * 2) > dy) {
                                1
                            } else {
                                0
                            }
                        }
                        else -> {}
                    }
                    // Adds the larger of the two axis steps since the previous event. For example,
                    // steps of (3, 8) and then (4, 2) add 8 and then 4, for 12.
                    moveDistance += Math.max(
                        Math.abs(event.getY() - downY),
                        Math.abs(event.getX() - downX)
                    )
                    // Turns x into distance from the screen edge the strip is on. Both sides can
                    // then compare against the same margin.
                    val edgeX: Float = if (leftSide) {
                        event.getX()
                    } else {
                        (SlideSpec.touchWidth - event.getX())
                    }
                    // Maps a touch-window y into container coordinates. The touch window is the
                    // container's height minus both touch margins and is lifted touchBottomMargin
                    // above the container's bottom, so its top sits touchTopMargin lower.
                    val containerY: Float = (
                        event.getY() + SlideSpec.touchTopMargin
                    )
                    // With sensitiveValue 60, the gesture must travel 120 px before the grid
                    // opens. Any horizontal decision keeps this false for the rest of the gesture.
                    moveValid = direction == 0 && moveDistance >= (
                        SlideSpec.sensitiveValue * 2
                    )
                    if (moveValid) {
                        // The cursors appear once per gesture, on the first move that passes the
                        // threshold.
                        if (!slideActive) {
                            slideActive = true
                            showCursorsForTouch()
                        }
                        handleSlideMove(
                            container,
                            slideView,
                            cursorView,
                            edgeX,
                            containerY,
                            leftSide
                        )
                    }
                    // The next move's step is measured from this point.
                    downY = event.getY()
                    downX = event.getX()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    val dx: Float = Math.abs(event.getX() - startX)
                    // A horizontal gesture ends here without handleRelease, so it launches nothing
                    // and leaves any open panel as it is.
                    if (direction == 1) {
                        if (dx > 200.0f && !horizontalDragged) {
                            horizontalDragged = true
                        }
                        return true
                    }
                    val relX: Float = if (leftSide) {
                        event.getX()
                    } else {
                        (SlideSpec.touchWidth - event.getX())
                    }
                    // forward is always true here, so dismissChoose fades out the backdrop.
                    handleRelease(
                        relX,
                        moveDistance.toInt(),
                        true,
                        leftSide
                    )
                    slideActive = false
                    leftCursor.setVisibility(View.INVISIBLE)
                    rightCursor.setVisibility(View.INVISIBLE)
                    horizontalLeftCursor.setVisibility(View.INVISIBLE)
                    // A y of -1000 lies far outside the circle. computeCircleOffset then yields
                    // slidePadding for every item, which flattens the strip back to a straight
                    // column.
                    applyCircleMargins(container, -1000.0f, leftSide)
                    System.gc()
                }
                else -> return false
            }
            return false
        }

        /**
         * When the landscape strip is up, only the left listener shows a cursor, and that cursor
         * is the landscape one. Otherwise bothSlide lights both portrait cursors and a single-side
         * setup lights only the touched one. The word view and app name are then aligned 3 dp and
         * 56 dp from the touched side.
         */
        fun showCursorsForTouch() {
            if (horizontalShown) {
                if (leftSide) {
                    horizontalLeftCursor.setVisibility(View.VISIBLE)
                    wordView?.alignParentLeft(
                        DensityUtil.dip2px(mContext, 3.0f)
                    )
                    mAppContainerName.alignParentLeft(
                        DensityUtil.dip2px(mContext, 56.0f)
                    )
                }
            } else if (SlideSpec.bothSlide) {
                leftCursor.setVisibility(View.VISIBLE)
                rightCursor.setVisibility(View.VISIBLE)
            } else if (leftSide) {
                leftCursor.setVisibility(View.VISIBLE)
            } else {
                rightCursor.setVisibility(View.VISIBLE)
            }
            if (leftSide) {
                wordView?.alignParentLeft(
                    DensityUtil.dip2px(mContext, 3.0f)
                )
                mAppContainerName.alignParentLeft(
                    DensityUtil.dip2px(mContext, 56.0f)
                )
            } else {
                wordView?.alignParentRight(
                    DensityUtil.dip2px(mContext, 3.0f)
                )
                mAppContainerName.alignParentRight(
                    DensityUtil.dip2px(mContext, 56.0f)
                )
            }
        }
    }

    /**
     * Order matters here. SlideSpec is loaded before anything reads it, and mContext before the
     * handler. startForeground comes early, as a service started with startForegroundService must.
     * The worker's first posts run on the main looper only after onCreate returns, by which time
     * setupViews has built the views.
     */
    override fun onCreate() {
        super.onCreate()
        EventBus.getDefault().register(this)
        SlideSpec.initConfig()
        mContext = getApplicationContext()
        mHandler = Handler(mContext.getMainLooper())
        startForegroundNotification()
        startWorkerThread()
        setupViews()
        registerReceivers()
        showSlides(false)
        // Runs on mHandler, so onDestroy within 500 ms drops this post.
        mHandler.postDelayed({ EventBus.getDefault().post(MainActivity.StartEvent()) }, 500L)
    }

    /**
     * Clearing mHandler after hideSlides matters: hideChoose inside it posts the delayed strip
     * re-show, and the clear removes it before it can touch removed views.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Clearing running lets the worker leave its loop after at most one more sleep; the notify
        // wakes it if the screen is off.
        running = false
        synchronized(pauseLock) {
            (pauseLock as java.lang.Object).notify()
        }
        hideSlides(true)
        removeOtherWindows()
        mHandler.removeCallbacksAndMessages(null)
        lastingHandler.removeCallbacksAndMessages(null)
        Analytics.unregister(this)
        AppInstallReceiver.unregister(this)
        ScreenBroadcastReceiver.unregister(this)
        HeadPhonePlugReceiver.unregister(this)
    }

    /**
     * Returns null, so clients cannot bind; the service is only started.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * If the system kills the process, the service is restarted and the last start intent is
     * delivered again.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        return START_REDELIVER_INTENT
    }

    /**
     * EventBus calls this on the posting thread unless a thread mode is given, and none is.
     */
    @Subscribe
    fun onVibrateEvent(event: VibrateEvent) {
        appAdapter?.vibrate()
    }

    /**
     * Appends one label to both charList and parent, so the list and the children stay in the same
     * order. The margin on the strip's edge side is the resting slidePadding that
     * applyCircleMargins later changes.
     */
    private fun addSlideItem(
        item: String,
        parent: ViewGroup,
        itemHeight: Int,
        textSize: Int,
        isLeft: Boolean
    ) {
        charList!!.add(item)
        val tv: TextView = TextView(mContext)
        // The width is the font size plus 4, in dp. For example, 14 becomes 18 dp. The height is
        // itemHeight, already in pixels.
        val width: Int = dpToPx((textSize + 4)).toInt()
        val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            width,
            itemHeight
        )
        if (isLeft) {
            params.leftMargin = SlideSpec.slidePadding
        } else {
            params.rightMargin = SlideSpec.slidePadding
        }
        tv.text = item
        tv.textSize = textSize.toFloat()
        tv.gravity = Gravity.CENTER
        tv.setTextColor(SlideSpec.slideTextColor)
        parent.addView(tv, params)
    }

    /**
     * Does nothing while the strips are shown unless force is true, in which case it adds them
     * again (rebuildAndShow relies on this). Only sides whose switch is on get a window pair.
     */
    private fun showSlides(force: Boolean) {
        if (!leftSlideShown || force) {
            leftSlideShown = true
            bgView?.visibility = View.GONE
            val activityName: String? = AppSettings.currentApp.activityName
            // The strips are made invisible (alpha 0) unless the foreground activity name contains
            // "slide". Their touch windows are still added, so gestures keep working.
            val slideScreenOnTop: Boolean = activityName != null && activityName.contains("slide")
            if (SlideSpec.leftSlideOpen) {
                if (!slideScreenOnTop) {
                    mLeftSlide.alpha = 0.0f
                }
                WindowHelper.addView(mLeftSlide, leftSlideParams)
                WindowHelper.addView(touchViewLeft, leftTouchParams)
            }
            if (SlideSpec.rightSlideOpen) {
                if (!slideScreenOnTop) {
                    mRightSlide.alpha = 0.0f
                }
                WindowHelper.addView(mRightSlide, rightSlideParams)
                WindowHelper.addView(touchViewRight, rightTouchParams)
            }
        }
        // The touch notice follows its own flag and is added only while touchNotice is on.
        if ((!noticeShown || force) && SlideSpec.touchNotice) {
            noticeShown = true
            WindowHelper.addView(noticeView, noticeParams)
        }
    }

    /**
     * force is not read. The call removes the notice, then both portrait window pairs if they were
     * shown, and closes the grid unless the landscape strip still needs it.
     */
    private fun hideSlides(force: Boolean) {
        if (noticeShown) {
            noticeShown = false
            WindowHelper.removeView(noticeView)
        }
        if (leftSlideShown) {
            leftSlideShown = false
            if (SlideSpec.leftSlideOpen) {
                WindowHelper.removeView(mLeftSlide)
                WindowHelper.removeView(touchViewLeft)
            }
            if (SlideSpec.rightSlideOpen) {
                WindowHelper.removeView(mRightSlide)
                WindowHelper.removeView(touchViewRight)
            }
        }
        if (!horizontalShown) {
            hideChoose()
        }
    }

    /**
     * The parent check skips removal when the landscape views were never attached, for instance
     * when horizontalLeft was off at show time.
     */
    private fun hideHorizontal(force: Boolean) {
        if (horizontalShown) {
            horizontalShown = false
            if (horizontalLeftView.parent != null) {
                WindowHelper.removeView(horizontalLeftView)
                WindowHelper.removeView(horizontalLeftTouch)
            }
        }
        if (!leftSlideShown) {
            hideChoose()
        }
    }

    /**
     * force re-runs the show even when already shown and resets alpha to 1. The worker sends force
     * on every landscape poll, so the strip's alpha is set back to 1 about once a second.
     */
    private fun showHorizontal(force: Boolean) {
        if (!horizontalShown || force) {
            horizontalShown = true
            bgView?.visibility = View.GONE
            if (SlideSpec.horizontalLeft) {
                if (force) {
                    horizontalLeftView.alpha = 1.0f
                }
                if (horizontalLeftView.parent == null) {
                    WindowHelper.addView(horizontalLeftView, horizontalLeftParams)
                    WindowHelper.addView(horizontalLeftTouch, horizontalLeftTouchParams)
                }
            }
        }
    }

    /**
     * Runs on the worker thread. Only the posts it makes touch views.
     */
    private fun checkForegroundApp() {
        try {
            val activityAlive: Boolean = AppSettings.shouldDisplay(
                mContext,
                SlideSpec.allShow
            )
            // sendShowState picks the strips by orientation. Exceptions are swallowed so one failed
            // check does not stop the worker.
            if (activityAlive) {
                postShowState()
            } else {
                postMonitorState()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Closes the panel and hides the strips and touch windows entirely. 500 ms later
     * showSlideViewsAfterHide brings them back at alpha 0. A touch down in between clears that
     * post.
     */
    private fun hideChoose() {
        if (chooseShown) {
            chooseShown = false
            WindowHelper.removeView(mAppChooseParent)
            mLeftSlide.setVisibility(View.GONE)
            mRightSlide.setVisibility(View.GONE)
            touchViewLeft.setVisibility(View.GONE)
            touchViewRight.setVisibility(View.GONE)
            bgView?.visibility = View.GONE
            mHandler.postDelayed({ showSlideViewsAfterHide() }, 500L)
            if (isBlurSupported()) {
                blurMask?.visibility = View.GONE
            }
        }
    }

    /**
     * The release path. Unlike hideChoose, it leaves the strip and touch windows visible and posts
     * no re-show. The backdrop fades only when withAnimation is true.
     */
    private fun dismissChoose(withAnimation: Boolean) {
        WindowHelper.removeView(mAppChooseParent)
        if (isBlurSupported()) {
            blurMask?.visibility = View.GONE
        }
        if (withAnimation) {
            animateBackgroundThen({ bgView?.visibility = View.GONE })
        }
        chooseShown = false
        if (!slideEnabled) {
            mLeftSlide.alpha = 0.0f
            mRightSlide.alpha = 0.0f
        }
    }

    /**
     * Blur is used only on Android 12 or later and only when the setting is on. Without it,
     * createBackgroundView builds an image backdrop instead.
     */
    private fun isBlurSupported(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && SlideSpec.currentBlur
    }

    /**
     * Always adds a full-screen, untouchable mask window, starting GONE. Blur-behind flags and
     * radius are set only when blur is supported; otherwise the mask stays GONE.
     */
    @SuppressLint(value = ["WrongConstant"])
    private fun createBlurWindow() {
        val params: WindowManager.LayoutParams? = WindowHelper.createParams(
            touchable = false,
            focusable = false,
            fullScreen = true
        )
        blurParams = params
        params?.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        if (isBlurSupported()) {
            blurParams?.blurBehindRadius = 90
            blurParams?.flags = (blurParams?.flags ?: 0) or WindowManager.LayoutParams.FLAG_BLUR_BEHIND
        }
        blurMask = View(this).apply {
            setBackgroundColor(0x20000000)
        }
        blurMask?.visibility = View.GONE
        WindowHelper.addView(blurMask, blurParams)
    }

    private fun startWorkerThread() {
        // The thread object is created once and kept in worker. running is set before start(), so
        // the loop's first check cannot see false and end at once.
        if (!threadStarted || worker == null || !worker!!.isAlive) {
            threadStarted = true
            if (worker == null) {
                worker = Thread(loopRunnable)
            }
            running = true
            worker!!.start()
        }
    }

    /**
     * Order matters. createBackgroundView casts the slide containers' backgrounds, so
     * createSlideViews must run first. createContainerParams styles wordView and
     * mAppContainerName, which createBackgroundView looks up. refreshSlides is posted, so it runs
     * after this returns.
     */
    @SuppressLint(value = ["InflateParams", "MissingPermission"])
    private fun setupViews() {
        createSlideViews()
        createBackgroundView()
        createContainerParams()
        createBlurWindow()
        createHorizontalViews()
        mHandler.post({ refreshSlides() })
    }

    /**
     * Builds the window parameters and views for both portrait strips, their touch windows and the
     * notice. All are bottom-aligned to a screen edge. The touch and notice heights are set later,
     * in postTouchLayout and updateNoticeLayout.
     */
    private fun createSlideViews() {
        leftSlideParams = WindowHelper.createParams(layoutNoLimits = true)
        leftSlideParams!!.gravity = Gravity.BOTTOM or Gravity.LEFT
        leftSlideParams!!.width = SlideSpec.slideContainerWidth
        leftSlideParams!!.height = WindowManager.LayoutParams.WRAP_CONTENT
        leftSlideParams!!.x = 0
        rightSlideParams = WindowHelper.createParams(layoutNoLimits = true)
        rightSlideParams!!.gravity = Gravity.BOTTOM or Gravity.RIGHT
        rightSlideParams!!.width = SlideSpec.slideContainerWidth
        rightSlideParams!!.height = WindowManager.LayoutParams.WRAP_CONTENT
        leftTouchParams = WindowHelper.createParams(
            touchable = true,
            focusable = false,
            layoutNoLimits = true
        )
        leftTouchParams!!.gravity = Gravity.BOTTOM or Gravity.LEFT
        leftTouchParams!!.width = leftSlideParams!!.width
        leftTouchParams!!.height = WindowManager.LayoutParams.WRAP_CONTENT
        leftTouchParams!!.x = 0
        rightTouchParams = WindowHelper.createParams(
            touchable = true,
            focusable = false,
            layoutNoLimits = true
        )
        rightTouchParams!!.gravity = Gravity.BOTTOM or Gravity.RIGHT
        rightTouchParams!!.width = leftSlideParams!!.width
        rightTouchParams!!.height = WindowManager.LayoutParams.WRAP_CONTENT
        rightTouchParams!!.x = 0
        noticeParams = WindowHelper.createParams(layoutNoLimits = true)
        noticeParams!!.gravity = Gravity.BOTTOM or Gravity.LEFT
        noticeParams!!.width = leftSlideParams!!.width
        noticeParams!!.height = WindowManager.LayoutParams.WRAP_CONTENT
        noticeParams!!.x = 0
        // Container width is the circle's reach plus 20 dp. For example, if slideCircleRadius
        // times slideCircleCenter is 50 and 20 dp is 60 px, the container is 110 px wide.
        val radiusPx: Int = (
            SlideSpec.slideCircleRadius * SlideSpec.slideCircleCenter +
                dpToPx(slideCircleSpacing)
            ).toInt()
        mLeftSlide = LayoutInflater.from(mContext).inflate(
            R.layout.view_float_slide,
            null
        )
        mLeftSlideContainer = mLeftSlide.findViewById(R.id.ll_choose_container)
        mLeftSlideContainer.gravity = Gravity.LEFT
        mLeftSlideContainer.setWidth(radiusPx)
        mRightSlide = LayoutInflater.from(mContext).inflate(
            R.layout.view_float_slide,
            null
        )
        mRightSlideContainer = mRightSlide.findViewById(R.id.ll_choose_container)
        mRightSlideContainer.setWidth(radiusPx)
        mRightSlideContainer.gravity = Gravity.RIGHT
        leftCursor = mLeftSlide.findViewById(R.id.v_slide_cursor)
        rightCursor = mRightSlide.findViewById(R.id.v_slide_cursor)
        val cursorColor: Int = SlideSpec.cursorColor
        val cursorHeight: Int = DensityUtil.dip2px(
            SlideSpec.cursorHeight.toFloat()
        )
        leftCursor.setBackgroundColor(cursorColor)
        rightCursor.setBackgroundColor(cursorColor)
        leftCursor.setHeight(cursorHeight)
        rightCursor.setHeight(cursorHeight)
        leftCursor.setWidth(SlideSpec.cursorWidth)
        rightCursor.setWidth(SlideSpec.cursorWidth)
        // Both strips share one layout, so the right cursor's gravity is switched here to sit on
        // the right edge.
        val rightParams: FrameLayout.LayoutParams =
            rightCursor.getLayoutParams() as FrameLayout.LayoutParams
        rightParams.gravity = Gravity.RIGHT
        touchViewLeft = View(applicationContext)
        touchViewLeft.setBackgroundColor(Color.TRANSPARENT)
        // Each touch window gets its own listener, bound to its side's container, strip and
        // cursor.
        touchViewLeft.setOnTouchListener(
            SlideTouchListener(
                mLeftSlideContainer,
                mLeftSlide,
                leftCursor,
                true
            )
        )
        touchViewRight = View(applicationContext)
        touchViewRight.setBackgroundColor(Color.TRANSPARENT)
        touchViewRight.setOnTouchListener(
            SlideTouchListener(
                mRightSlideContainer,
                mRightSlide,
                rightCursor,
                false
            )
        )
        noticeView = LayoutInflater.from(this).inflate(
            R.layout.view_touch_notice,
            null
        )
    }

    /**
     * Styles the strip and panel backgrounds, creates the grid panel and adapter, and, only when
     * blur is not supported, adds a backdrop window showing a wallpaper or custom image.
     */
    @SuppressLint(value = ["MissingPermission"])
    private fun createBackgroundView() {
        bgParams = WindowHelper.createParams()
        bgParams!!.gravity = Gravity.CENTER
        // These flags replace whatever createParams set. FLAG_NOT_TOUCHABLE means the backdrop
        // never takes touches meant for the app beneath.
        bgParams!!.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR or
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        bgParams!!.x = 0
        bgParams!!.y = 0
        bgParams!!.width = DensityUtil.getScreenWidth(mContext).toInt()
        val bgColor: Int = SlideSpec.slideBgColor
        (mLeftSlideContainer.getBackground() as GradientDrawable).apply {
            setColor(bgColor)
            cornerRadius = SlideSpec.slideRadius.toFloat()
        }
        (mRightSlideContainer.getBackground() as GradientDrawable).apply {
            setColor(bgColor)
            cornerRadius = SlideSpec.slideRadius.toFloat()
        }
        mAppChooseParent = LayoutInflater.from(mContext).inflate(
            R.layout.view_float_choose,
            null
        )
        // A tap on the panel's empty area closes it the same way hideChoose does elsewhere.
        mAppChooseParent.setOnViewClick(
            { hideChoose() }
        )
        wordView = mAppChooseParent.findViewById(R.id.tv_choose_word)
        mAppContainerName = mAppChooseParent.findViewById(R.id.tv_container_app_name)
        mGvApp = mAppChooseParent.findViewById(R.id.gv_choose_app)
        (mAppContainerName.getBackground() as GradientDrawable).apply {
            cornerRadius = (SlideSpec.categoryAppRadius * 1.0f)
        }
        chooseContainer = mAppChooseParent.findViewById(R.id.fl_choose_container)
        (chooseContainer!!.getBackground() as GradientDrawable).apply {
            setColor(SlideSpec.containerBgColor)
            cornerRadius = SlideSpec.containerRadius.toFloat()
        }
        (wordView!!.getBackground() as GradientDrawable).apply {
            setColor(SlideSpec.containerCategoryColor)
            cornerRadius = SlideSpec.categoryRadius.toFloat()
        }
        (mAppContainerName.getBackground() as GradientDrawable).apply {
            setColor(SlideSpec.containerAppTitleColor)
            cornerRadius = AppConfig.categoryAppRadius.toFloat()
        }
        mGvApp.numColumns = columnCount
        appAdapter = AppGridAdapter(
            getApplicationContext(),
            ArrayList<AppInfo>()
        ).also {
            mGvApp.adapter = it
        }
        // The adapter gets the panel's container.
        appAdapter!!.setContainer(chooseContainer)
        if (!isBlurSupported()) {
            bgView = LayoutInflater.from(mContext).inflate(
                R.layout.view_float_bg,
                null
            )
            var blurred: Bitmap? = null
            // Mode 1 uses the system wallpaper, and only if it is a BitmapDrawable. Mode 2 loads
            // the image file at customBgPath. Any other mode leaves only the colour layer. A
            // failure to read the wallpaper is caught and leaves no image.
            when (SlideSpec.imageBgMode) {
                1 -> {
                    var wallpaper: Drawable? = null
                    try {
                        wallpaper = WallpaperManager.getInstance(this).getDrawable()
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                    if (wallpaper is BitmapDrawable) {
                        blurred = wallpaper.getBitmap()
                    }
                }
                2 -> {
                    blurred = BitmapUtil.loadBitmap(File(SlideSpec.customBgPath))
                }
            }
            if (blurred != null) {
                // Blurring runs only for radii 1 through 25. If it throws, the unblurred bitmap is
                // kept.
                if (SlideSpec.bgImageBlur in 1..25) {
                    try {
                        blurred = BitmapUtil.blur(
                            getApplicationContext(),
                            blurred,
                            SlideSpec.bgImageBlur
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                bgView?.findViewById<ImageView>(R.id.bg_image)?.setImageBitmap(blurred)
            }
            bgView?.findViewById<View>(R.id.bg_color)
                ?.setBackgroundColor(SlideSpec.imageBgColor)
            // The backdrop window is added now. showSlides hides it, and handleSlideMove shows it
            // when the panel opens.
            WindowHelper.addView(bgView, bgParams)
        }
    }

    /**
     * Sets the windows for the package tool view, the install prompt and the grid panel. It also
     * fixes the first grid cell sizes, which layoutContainer updates on each touch.
     */
    private fun createContainerParams() {
        packageToolsParams = WindowHelper.createParams(touchable = true, layoutNoLimits = true)
        packageToolsParams!!.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        packageToolsParams!!.width = DensityUtil.dip2px(250.0f)
        packageToolsParams!!.height = WindowManager.LayoutParams.WRAP_CONTENT
        installParams = WindowHelper.createParams(touchable = true, layoutNoLimits = true)
        installParams!!.gravity = Gravity.BOTTOM or Gravity.LEFT
        installParams!!.x = SlideSpec.containerLeftMargin + 30
        installParams!!.width = 100
        installParams!!.height = 140
        chooseParams = WindowHelper.createParams(touchable = true)
        chooseParams!!.gravity = Gravity.BOTTOM or Gravity.LEFT
        chooseParams!!.x = SlideSpec.containerLeftMargin
        // The panel is centred with equal margins. For example, a 1080 px screen with a 40 px
        // margin gives 1000 px.
        chooseParams!!.width = (
            DensityUtil.getScreenWidth(mContext) -
                chooseParams!!.x * 2
            ).toInt()
        // 6 dp of padding per side is removed before dividing. At 3x density, (1000 - 36) / 5 =
        // 192 px per column (integer division).
        columnWidth = (
            chooseParams!!.width -
                2 * DensityUtil.dip2px(mContext, 6.0f)
            ) / columnCount
        cellSize = DensityUtil.dip2px(mContext, 85.0f)
        wordView?.setTextColor(SlideSpec.categoryTextColor)
        mAppContainerName.setTextColor(SlideSpec.categoryAppColor)
        // The install prompt is this icon in a frame with 40 px of space below it.
        // showInstallPrompt adds the frame as its own window.
        installIcon = ImageView(this).apply {
            adjustViewBounds = true
        }
        installContainer = FrameLayout(this)
        installContainer.addView(
            installIcon,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(0, 0, 0, 40)
            }
        )
        pkgToolsView = PackageToolsView(this)
    }

    /**
     * Builds the landscape strip like the left portrait strip, with its own container, cursor and
     * touch window. Its listener reports itself as the left side.
     */
    private fun createHorizontalViews() {
        val radiusPx: Int = (
            SlideSpec.slideCircleRadius * SlideSpec.slideCircleCenter +
                dpToPx(slideCircleSpacing)
            ).toInt()
        horizontalLeftParams = WindowHelper.createParams(layoutNoLimits = true)
        horizontalLeftParams.gravity = Gravity.BOTTOM or Gravity.LEFT
        horizontalLeftParams.width = SlideSpec.slideContainerWidth
        horizontalLeftParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        horizontalLeftParams.x = 0
        horizontalLeftTouchParams = WindowHelper.createParams(
            touchable = true,
            focusable = false,
            layoutNoLimits = true
        ).apply {
            gravity = Gravity.BOTTOM or Gravity.LEFT
            width = horizontalLeftParams.width
            height = WindowManager.LayoutParams.WRAP_CONTENT
            x = 0
        }
        horizontalLeftView = LayoutInflater.from(mContext).inflate(
            R.layout.view_float_slide,
            null
        )
        mLeftHorizontalContainer = horizontalLeftView.findViewById(R.id.ll_choose_container)
        mLeftHorizontalContainer.gravity = Gravity.LEFT
        mLeftHorizontalContainer.setWidth(radiusPx)
        horizontalLeftCursor = horizontalLeftView.findViewById(R.id.v_slide_cursor)
        val color: Int = SlideSpec.cursorColor
        val height: Int = DensityUtil.dip2px(
            SlideSpec.cursorHeight.toFloat()
        )
        horizontalLeftCursor.setBackgroundColor(color)
        horizontalLeftCursor.setHeight(height)
        horizontalLeftCursor.setWidth(SlideSpec.cursorWidth)
        horizontalLeftTouch = View(applicationContext)
        horizontalLeftTouch.setBackgroundColor(Color.TRANSPARENT)
        horizontalLeftTouch.setOnTouchListener(
            SlideTouchListener(
                mLeftHorizontalContainer,
                horizontalLeftView,
                horizontalLeftCursor,
                true
            )
        )
    }

    /**
     * Shows the name of the selected grid app above the panel, hides it when nothing is selected,
     * and sets the text only when it changes. It does nothing while showContainerWord is off.
     */
    private fun updateContainerWord() {
        if (SlideSpec.showContainerWord) {
            val name: CharSequence? = appAdapter!!.getSelectedName()
            if (name == null || name.length == 0) {
                mAppContainerName.setText("")
                if (mAppContainerName.getVisibility() == View.VISIBLE) {
                    mAppContainerName.setVisibility(View.INVISIBLE)
                }
            } else {
                if (mAppContainerName.getVisibility() != View.VISIBLE) {
                    mAppContainerName.setVisibility(View.VISIBLE)
                }
                if (name != mAppContainerName.getText().toString()) {
                    mAppContainerName.setText(name)
                }
            }
        }
    }

    /**
     * Sizes the notice like the left touch window: the container height less both touch margins.
     * It then attaches the notice or updates its layout. Nothing happens while touchNotice is off.
     */
    private fun updateNoticeLayout() {
        noticeParams?.height = mLeftSlideContainer.height - SlideSpec.touchBottomMargin -
                SlideSpec.touchTopMargin
        // Placed like the left touch window (see postTouchLayout), from the bottom edge.
        noticeParams?.y = AppConfig.slideBottomMargin + SlideSpec.touchBottomMargin
        noticeParams?.width = SlideSpec.touchWidth
        if (!noticeShown && SlideSpec.touchNotice) {
            WindowHelper.addView(
                noticeView,
                noticeParams
            )
            noticeShown = true
        } else if (noticeShown && SlideSpec.touchNotice) {
            WindowHelper.updateViewLayout(
                noticeView,
                noticeParams
            )
        }
    }

    /**
     * Recomputes the container width as in createSlideViews and resets cursor widths. It is called
     * when the circle radius setting changes.
     */
    private fun updateCircleRadius() {
        val radiusPx: Int = (
            SlideSpec.slideCircleRadius * SlideSpec.slideCircleCenter +
                dpToPx(slideCircleSpacing)
            ).toInt()
        mLeftSlideContainer.setWidth(radiusPx)
        mRightSlideContainer.setWidth(radiusPx)
        mLeftHorizontalContainer.setWidth(radiusPx)
        rightCursor.setWidth(SlideSpec.cursorWidth)
        leftCursor.setWidth(SlideSpec.cursorWidth)
        horizontalLeftCursor.setWidth(SlideSpec.cursorWidth)
    }

    /**
     * Called on every valid vertical move. The first call opens the panel. While x is within
     * containerLeftMargin of the edge, the finger is on the strip: the letter under it is chosen,
     * the grid is filled and lifted, and the strip bulges around the finger. Beyond that, the
     * finger is over the grid and the cell under it is selected.
     */
    private fun handleSlideMove(
        container: LinearLayout,
        slideView: View,
        cursorView: View,
        x: Float,
        y: Float,
        isLeft: Boolean
    ) {
        val list: MutableList<String>? = charList
        // Nothing happens before the strips have been built, or when they are empty.
        if (list == null || list.isEmpty()) {
            return
        }
        if (!chooseShown) {
            // The backdrop fades in from 0 to the opacity left after transparency. For example,
            // bgImageTransparent 30 gives 0.7.
            animateBackgroundAlpha(
                (100 - SlideSpec.bgImageTransparent) / 100.0f
            )
            WindowHelper.addView(mAppChooseParent, chooseParams)
            bgView?.visibility = View.VISIBLE
            // For the right strip the grid is laid out right to left, so column 0 sits at the edge
            // the finger comes from.
            mGvApp.layoutDirection = if (isLeft) {
                View.LAYOUT_DIRECTION_LTR
            } else {
                View.LAYOUT_DIRECTION_RTL
            }
            chooseShown = true
            if (SlideSpec.bothSlide || isLeft) {
                mLeftSlide.alpha = 1.0f
            }
            if (SlideSpec.bothSlide || !isLeft) {
                mRightSlide.alpha = 1.0f
            }
        }
        // Both sides compare against containerLeftMargin, which layoutContainer makes equal to the
        // right side's handleRelease threshold.
        if (Math.abs(x) < SlideSpec.containerLeftMargin) {
            // Either way, the app name is hidden while the finger is on the strip. The first
            // branch only skips the work when the name is already hidden.
            if (!SlideSpec.showContainerWord ||
                    mAppContainerName.getText() == null ||
                    mAppContainerName.getText().isEmpty()
                ) {
                if (mAppContainerName.getVisibility() ==
                    View.VISIBLE
                ) {
                    mAppContainerName.setText("")
                    mAppContainerName.setVisibility(View.GONE)
                }
            } else {
                mAppContainerName.setText("")
                mAppContainerName.setVisibility(View.GONE)
            }
            if (SlideSpec.bothSlide || isLeft) {
                val params: FrameLayout.LayoutParams =
                    cursorView.getLayoutParams() as FrameLayout.LayoutParams
                params.topMargin = y.toInt() - params.height / 2
                cursorView.setLayoutParams(params)
            }
            if (SlideSpec.bothSlide || !isLeft) {
                val params: FrameLayout.LayoutParams =
                    cursorView.getLayoutParams() as FrameLayout.LayoutParams
                params.topMargin = y.toInt() - params.height / 2
                cursorView.setLayoutParams(params)
            }
            // For example, y 130 with 60 px items gives index 2. A y of -70 gives -1, which is
            // clamped to 0. An index past the end picks the last item.
            val listIndex: Int = (y / (
                if (horizontalShown) {
                    lastItemHeight
                } else {
                    itemHeight
                })
                ).toInt()
            val index: Int = if (listIndex >= 0) {
                listIndex
            } else {
                0
            }
            val category: String = if (index < list.size) {
                list[index]
            } else {
                list[list.size - 1]
            }
            // The category drives both the scrolling word and the grid's contents, so the grid's
            // row count is known before the lift below is computed.
            wordView!!.setCurrentText(category)
            appAdapter!!.setCategory(category)
            // For example, with 3 rows, 255 px cells and 12 dp as 36 px, chooseOffset is 801.
            chooseOffset = appAdapter!!.getRowCount() *
                cellSize + DensityUtil.dip2px(mContext,
                12.0f
            )
            // This is the finger's height above the screen bottom. For example, a 100 px margin,
            // 1200 px total and y 300 give 1000.
            slideOffset = SlideSpec.slideBottomMargin + totalSlideHeight -
                y
            // With 56 dp as 168 px, the lift applies only when 1000 is at least 801 - 168 = 633.
            // It then becomes 1000 - 801 + 170 = 369, where 255 * 2 / 3 is 170 in integer math. A
            // finger lower down leaves the panel at the bottom.
            slideOffset = if (slideOffset < (chooseOffset -
                    DensityUtil.dip2px(mContext,
                    56.0f)
                    )
            ) {
                0.0f
            } else {
                slideOffset - chooseOffset + cellSize * 2 / 3
            }
            choosePanelParams = chooseContainer!!.getLayoutParams()
                as LinearLayout.LayoutParams
            choosePanelParams!!.bottomMargin = slideOffset.toInt()
            chooseContainer!!.setLayoutParams(choosePanelParams)
            // Clears any grid selection while the finger is back on the strip.
            appAdapter!!.setSelectedIndex(-1)
            applyCircleMargins(container, y, isLeft)
        } else {
            if (SlideSpec.showContainerWord && mAppContainerName.getVisibility() !=
                View.VISIBLE
            ) {
                mAppContainerName.setVisibility(View.VISIBLE)
            }
            val gridX: Float = x - SlideSpec.containerLeftMargin -
                DensityUtil.dip2px(mContext, 6.0f)
            // This is the finger's distance below the panel's top. For example, with no lift, 801
            // - (1200 - 900) - 100 - 18 = 383, which is row 1 at 255 px per cell. A lift moves the
            // panel up by slideOffset, so it is added back.
            val rows: Int = (
                if (slideOffset == 0.0f) {
                    chooseOffset - (totalSlideHeight - y) - SlideSpec.slideBottomMargin -
                        DensityUtil.dip2px(mContext,
                        6.0f)
                } else {
                    chooseOffset + slideOffset - (totalSlideHeight - y) -
                        DensityUtil.dip2px(mContext,
                        6.0f) - SlideSpec.slideBottomMargin
                    }
                ).toInt()
            // A finger above the panel gives a negative distance. That becomes -10000 / cellSize,
            // an index far below any valid cell.
            val rowIndex: Int = (
                (if (rows < 0) {
                        -10000
                    } else {
                        rows
                    }) / cellSize
                )
            // Left of the grid counts as column 0, and anything past the last column is clamped to
            // it. The index is row * numColumns + column; for example, row 1, column 2 of 5 gives
            // 7.
            val colIndex: Int = (
                (if (gridX < 0.0f) {
                    0.0f
                } else {
                    gridX
                }) / columnWidth
            ).toInt()
            val columns: Int = if (colIndex >= mGvApp.numColumns) {
                (mGvApp.numColumns - 1)
            } else {
                colIndex
            }
            appAdapter!!.setSelectedIndex(
                rowIndex * mGvApp.numColumns + columns
            )
            updateContainerWord()
        }
    }

    /**
     * Does nothing if the panel never opened. Past the threshold, the selected app launches.
     * Inside it, the panel closes at once unless containerPause is on and the gesture travelled at
     * least 50 px. In that case hideChoose runs after containerPauseTime, and the next touch down
     * cancels that.
     */
    private fun handleRelease(
        x: Float,
        distance: Int,
        forward: Boolean,
        isLeft: Boolean
    ) {
        if (!chooseShown) {
            return
        }
        // Both sides reduce to containerLeftMargin. For the right side, screen - (right + screen -
        // left - right) = left. x here is distance from the strip's own edge.
        val threshold: Int = if (isLeft) {
            chooseParams!!.x
        } else {
            (DensityUtil.getScreenWidth(this) - (chooseParams!!.x + chooseParams!!.width)).toInt()
        }
        if (Math.abs(x) > threshold) {
            dismissChoose(forward)
            appAdapter!!.launchSelected()
        } else {
            if (!SlideSpec.containerPause) {
                dismissChoose(forward)
            } else if (distance < 50) {
                dismissChoose(forward)
            } else {
                mHandler.postDelayed({ hideChoose() }, SlideSpec.containerPauseTime.toLong())
            }
        }
    }

    /**
     * Rebuilds all three strips. Each callback resizes that strip's touch window and cursor once
     * the container has been laid out. The notice follows the left strip. applySlideMargin runs
     * before those posts, so the cursors read the new margins.
     */
    private fun refreshSlides() {
        buildSlideItems(
            mLeftSlideContainer,
            true,
            {
                postTouchLayout(mLeftSlideContainer, touchViewLeft, leftTouchParams!!)
                postCursorLayout(mLeftSlideContainer, leftCursor, true)
                updateNoticeLayout()
            }
        )
        buildSlideItems(
            mRightSlideContainer,
            false,
            {
                postTouchLayout(mRightSlideContainer, touchViewRight, rightTouchParams!!)
                postCursorLayout(mRightSlideContainer, rightCursor, false)
            }
        )
        buildSlideItemsByWidth(
            mLeftHorizontalContainer,
            true,
            {
                postHorizontalTouchLayout(mLeftHorizontalContainer, horizontalLeftTouch, horizontalLeftTouchParams)
                postCursorLayout(mLeftHorizontalContainer, horizontalLeftCursor, true)
            }
        )
        applySlideMargin(DensityUtil.dip2px(SlideSpec.slideMarginScreen.toFloat()))
    }

    /**
     * Sets the same side margin on all three containers. It also updates their windows' widths,
     * but only for windows currently shown, since updating a detached view would fail.
     */
    private fun applySlideMargin(margin: Int) {
        var params: FrameLayout.LayoutParams = (
            mLeftSlideContainer.getLayoutParams() as FrameLayout.LayoutParams
            )
        params.leftMargin = margin
        params.gravity = Gravity.LEFT
        mLeftSlideContainer.setLayoutParams(params)
        params = mRightSlideContainer.getLayoutParams() as FrameLayout.LayoutParams
        params.rightMargin = margin
        params.gravity = Gravity.RIGHT
        mRightSlideContainer.setLayoutParams(params)
        leftSlideParams!!.width = SlideSpec.slideContainerWidth
        rightSlideParams!!.width = SlideSpec.slideContainerWidth
        if (leftSlideShown) {
            WindowHelper.updateViewLayout(mLeftSlide, leftSlideParams)
            WindowHelper.updateViewLayout(mRightSlide, rightSlideParams)
        }
        params = mLeftHorizontalContainer.getLayoutParams() as FrameLayout.LayoutParams
        params.leftMargin = margin
        params.gravity = Gravity.LEFT
        mLeftHorizontalContainer.setLayoutParams(params)
        horizontalLeftParams.width = SlideSpec.slideContainerWidth
        if (horizontalShown) {
            WindowHelper.updateViewLayout(horizontalLeftView, horizontalLeftParams)
        }
    }

    /**
     * Builds the landscape strip. Item size comes from the screen width less two edgePadding,
     * divided by the item count, not from ITEM_HEIGHT. Labels, case and the shared charList are
     * handled as in buildSlideItems, so both builders leave the list with the same sequence.
     */
    @SuppressLint(value = ["RtlHardcoded"])
    private fun buildSlideItemsByWidth(
        container: LinearLayout,
        isLeft: Boolean,
        callback: () -> Unit
    ) {
        container.removeAllViews()
        if (!isLeft) {
            val gravityParams: FrameLayout.LayoutParams =
                container.getLayoutParams() as FrameLayout.LayoutParams
            gravityParams.gravity = Gravity.RIGHT
            container.setLayoutParams(gravityParams)
        }
        // Changes the shared letters array in place, so every later reader sees the chosen case.
        for (i: Int in 0 until AppSettings.indexLetters.size) {
            AppSettings.indexLetters[i] = if (SlideSpec.mBigWord) {
                Character.toUpperCase(AppSettings.indexLetters[i])
            } else {
                Character.toLowerCase(AppSettings.indexLetters[i])
            }
        }
        if (charList == null) {
            charList = LinkedList()
        }
        charList?.clear()
        // For example, a 1080 px screen with 45 px edgePadding leaves 990. With 20 letter groups
        // plus top, middle and bottom items that is 23 parts, so 990 / 23 rounds to 43 px. The
        // count uses appMap.size, not the number of letters actually shown.
        val availableWidth: Float = DensityUtil.getScreenWidth(this) - edgePadding * 2
        var itemCount: Int = AppSettings.appMap.size
        if (SlideSpec.slideLikeTop) {
            itemCount++
        }
        if (SlideSpec.slideLikeMiddle) {
            itemCount++
        }
        val itemSize: Int = (
            availableWidth / (if (SlideSpec.slideLikeBottom) {
                itemCount + 1
            } else {
                itemCount
            })
            ).roundToInt()
        val fontSize: Int = SlideSpec.slideFontSize
        if (SlideSpec.slideLikeTop) {
            addSlideItem(
                AppConfig.getListAppIcon("top"),
                container,
                itemSize,
                fontSize,
                isLeft
            )
        }
        var index: Int = 0
        for (i: Int in 0 until AppSettings.indexLetters.size) {
            if (AppSettings.hasVisibleApps("" + AppSettings.indexLetters[i])) {
                if (SlideSpec.slideLikeMiddle) {
                    // The post-increment compares first. With 20 groups the middle item lands
                    // before the visible letter at position 10, and it never appears if fewer
                    // letters are visible.
                    if (index++ == AppSettings.appMap.size / 2) {
                        addSlideItem(
                            AppConfig.getListAppIcon("middle"),
                            container,
                            itemSize,
                            fontSize,
                            isLeft
                        )
                    }
                }
                addSlideItem(
                    AppSettings.indexLetters[i].toString(),
                    container,
                    itemSize,
                    fontSize,
                    isLeft
                )
            }
        }
        if (SlideSpec.slideLikeBottom) {
            addSlideItem(
                AppConfig.getListAppIcon("bottom"),
                container,
                itemSize,
                fontSize,
                isLeft
            )
        }
        val params: FrameLayout.LayoutParams = container.getLayoutParams() as FrameLayout.LayoutParams
        // Matches the y that applyTouchLayoutOffset uses for this strip's touch window.
        params.bottomMargin = edgePadding
        container.setLayoutParams(params)
        container.requestLayout()
        lastItemHeight = itemSize.toFloat()
        wordView?.charList = charList
        container.post({ callback() })
    }

    /**
     * Builds a portrait strip: an optional top item, one item per letter that has visible apps, an
     * optional middle item and an optional bottom item, all ITEM_HEIGHT dp tall. It then records
     * the sizes handleSlideMove relies on and posts the callback.
     */
    @SuppressLint(value = ["RtlHardcoded"])
    private fun buildSlideItems(
        container: LinearLayout,
        isLeft: Boolean,
        callback: () -> Unit
    ) {
        container.removeAllViews()
        if (!isLeft) {
            val gravityParams: FrameLayout.LayoutParams =
                container.getLayoutParams() as FrameLayout.LayoutParams
            gravityParams.gravity = Gravity.RIGHT
            container.setLayoutParams(gravityParams)
        }
        for (i: Int in 0 until AppSettings.indexLetters.size) {
            AppSettings.indexLetters[i] = if (SlideSpec.mBigWord) {
                Character.toUpperCase(AppSettings.indexLetters[i])
            } else {
                Character.toLowerCase(AppSettings.indexLetters[i])
            }
        }
        if (charList == null) {
            charList = LinkedList()
        }
        charList!!.clear()
        // ITEM_HEIGHT is in dp. The "modify_item_height" action changes it before calling
        // refreshSlides.
        val itemSize: Int = DensityUtil.dip2px(mContext, SlideSpec.ITEM_HEIGHT.toFloat())
        val fontSize: Int = SlideSpec.slideFontSize
        if (SlideSpec.slideLikeTop) {
            addSlideItem(
                AppConfig.getListAppIcon("top"),
                container,
                itemSize,
                fontSize,
                isLeft
            )
        }
        var index: Int = 0
        for (i: Int in 0 until AppSettings.indexLetters.size) {
            if (AppSettings.hasVisibleApps("" + AppSettings.indexLetters[i])) {
                if (SlideSpec.slideLikeMiddle) {
                    if (index++ == AppSettings.appMap.size / 2) {
                        addSlideItem(
                            AppConfig.getListAppIcon("middle"),
                            container,
                            itemSize,
                            fontSize,
                            isLeft
                        )
                    }
                }
                addSlideItem(
                    AppSettings.indexLetters[i].toString(),
                    container,
                    itemSize,
                    fontSize,
                    isLeft
                )
            }
        }
        if (SlideSpec.slideLikeBottom) {
            addSlideItem(
                AppConfig.getListAppIcon("bottom"),
                container,
                itemSize,
                fontSize,
                isLeft
            )
        }
        val params: FrameLayout.LayoutParams = container.getLayoutParams() as FrameLayout.LayoutParams
        params.bottomMargin = SlideSpec.slideBottomMargin
        container.setLayoutParams(params)
        container.requestLayout()
        itemHeight = itemSize.toFloat()
        // With 28 items of 60 px this is 1680. It is only correct while charList holds exactly
        // this strip's items.
        totalSlideHeight = itemHeight * charList!!.size
        wordView?.charList = charList
        container.post({ callback() })
    }

    /**
     * The fade always starts from 0, not from the current alpha. On blur devices the mask is made
     * visible at once.
     */
    private fun animateBackgroundAlpha(targetAlpha: Float) {
        val animator: ValueAnimator = ValueAnimator.ofFloat(0.0f, targetAlpha).apply {
            addUpdateListener({ bgView?.alpha = it.getAnimatedValue() as Float })
            if (isBlurSupported()) {
                blurMask?.visibility = View.VISIBLE
            }
            duration = SlideSpec.bgAnimDuration.toLong()
            interpolator = AccelerateInterpolator()
        }
        animator.start()
    }

    /**
     * Scales the view from 1 down to 0.8 and back over 2 s. repeatCount is 6000 / 2000 = 3, so the
     * pulse plays 4 times.
     */
    private fun pulseView(view: View) {
        val animator: ValueAnimator = ValueAnimator.ofFloat(
            1.0f,
            0.8f,
            1.0f
        ).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 2000L
            repeatCount = (displayDuration / 2000L).toInt()
            addUpdateListener({
                val scale: Float = it.getAnimatedValue() as Float
                view.scaleX = scale
                view.scaleY = scale
            })
        }
        animator.start()
    }

    /**
     * Shows the app's icon as a tappable window that launches it. It returns early within 10 s of
     * the last prompt or when the app or its icon cannot be found.
     */
    private fun showInstallPrompt(packageName: String) {
        if (System.currentTimeMillis() - lastInstallCheck < 10000L) {
            return
        }
        lastInstallCheck = System.currentTimeMillis()
        // A leading "package:" is removed, so package-change data and a bare package name resolve
        // the same way.
        val info: AppInfo? = AppSettings.getAppInfoByPackage(
            getApplicationContext(),
            packageName.replace("package:", "")
        )
        if (info == null || info.appDrawable == null) {
            return
        }
        Glide.with(getApplicationContext()).load(
            info.appDrawable
        ).into(installIcon)
        installIcon.setOnViewClick(
            {
                if (installHidden) {
                    return@setOnViewClick
                }
                WindowHelper.removeView(installContainer)
                installHidden = true
                appAdapter?.vibrate()
                AppSettings.launchApp(getApplicationContext(), info, false)
            }
        )
        WindowHelper.addView(installContainer, installParams)
        pulseView(installContainer)
        installHidden = false
        // The auto-hide uses lastingHandler, so a touch on a strip does not cancel it.
        lastingHandler.postDelayed(
            { hideInstallPrompt() },
            displayDuration
        )
    }

    /**
     * Takes down the windows besides the strips: the landscape strip, the install prompt, the tool
     * view, the backdrop and the blur mask. The worker shows the landscape strip again.
     */
    private fun removeOtherWindows() {
        hideHorizontal(true)
        hideInstallPrompt()
        if (packageToolsShown) {
            packageToolsShown = false
            WindowHelper.removeView(pkgToolsView)
        }
        WindowHelper.removeView(bgView)
        WindowHelper.removeView(blurMask)
    }

    /**
     * The flag check keeps repeated calls, from the timer, the click and removeOtherWindows, from
     * removing the window twice.
     */
    private fun hideInstallPrompt() {
        if (!installHidden) {
            WindowHelper.removeView(installContainer)
            installHidden = true
        }
    }

    /**
     * Registers four inputs: a listener for the app's own setting and visibility actions, package
     * changes, screen state, and headphone plugging. Most setting actions apply the value to live
     * views and also store it in SlideSpec or AppConfig so later rebuilds keep it.
     */
    private fun registerReceivers() {
        Analytics.register(
            this,
            listOf(
                object : BroadcastListener() {
                    // Time of the last "monitor" show, used to ignore a hide that follows within a
                    // second.
                    private var lastMonitorTime: Long = 0L
                    override fun onReceive(intent: Intent) {
                        when (intent.getAction().toString()) {
                            "action_modify_slide_text_color" -> {
                                // Every colour action builds ARGB from four extras that default to
                                // 0, so a missing alpha extra yields a fully transparent colour.
                                val color: Int = Color.argb(
                                    intent.getIntExtra("alpha", 0),
                                    intent.getIntExtra("red", 0),
                                    intent.getIntExtra("green", 0),
                                    intent.getIntExtra("blue", 0)
                                )
                                var i: Int = 0
                                // Only the portrait strips are recoloured. New items take their
                                // colour from slideTextColor when the strips are rebuilt.
                                while (i < mLeftSlideContainer.getChildCount()) {
                                    if (mLeftSlideContainer.getChildAt(i) is TextView) {
                                        (mLeftSlideContainer.getChildAt(i) as TextView).setTextColor(color)
                                    }
                                    i++
                                }
                                var i1: Int = 0
                                while (i1 < mRightSlideContainer.getChildCount()) {
                                    if (mRightSlideContainer.getChildAt(i1) is TextView) {
                                        (mRightSlideContainer.getChildAt(i1) as TextView).setTextColor(color)
                                    }
                                    i1++
                                }
                                AppConfig.slideTextColor = color
                            }
                            "slide_stop" -> {
                                stopForeground(true)
                                stopSelf()
                                // Not on mHandler: onDestroy clears it, and the launcher still
                                // has to hear of the stop.
                                Handler(Looper.getMainLooper()).postDelayed(
                                    { EventBus.getDefault().post(MainActivity.StartEvent()) },
                                    300L
                                )
                            }
                            "modify_slide" -> {
                                // A missing extra counts as off, which hides both strips.
                                slideEnabled = intent.getBooleanExtra("switch", false)
                                if (slideEnabled) {
                                    mRightSlide.alpha = 1.0f
                                    mLeftSlide.alpha = 1.0f
                                } else {
                                    mRightSlide.alpha = 0.0f
                                    mLeftSlide.alpha = 0.0f
                                }
                            }
                            "modify_item_height" -> {
                                // The new height is applied only if every item still fits the
                                // screen. For example, 28 items at 20 dp (60 px) plus a 100 px
                                // margin is 1780, which fits a 2340 px screen.
                                val newHeight: Int = intent.getIntExtra("value", 0)
                                if ((newHeight > 0) && ((charList!!.size *
                                        DensityUtil.dip2px(
                                            mContext,
                                            newHeight.toFloat()
                                        ) +
                                        SlideSpec.slideBottomMargin).toFloat() <=
                                        DensityUtil.getScreenHeight(mContext)
                                    )
                                ) {
                                    SlideSpec.ITEM_HEIGHT = newHeight
                                    refreshSlides()
                                    mLeftSlideContainer.requestLayout()
                                    mRightSlideContainer.requestLayout()
                                    AppConfig.slideItemHeight = newHeight
                                }
                            }
                            "modify_slide_spec" -> {
                                refreshSlides()
                                mLeftSlideContainer.requestLayout()
                                mRightSlideContainer.requestLayout()
                            }
                            "modify_slide_bottom" -> {
                                // Both settings stores are updated before refreshSlides, because
                                // the rebuild reads SlideSpec.slideBottomMargin and the touch
                                // layout reads AppConfig.slideBottomMargin.
                                val bottom: Int = intent.getIntExtra("value", 0)
                                val leftParams: FrameLayout.LayoutParams = (
                                    mLeftSlideContainer.getLayoutParams() as FrameLayout.LayoutParams
                                    )
                                val rightParams: FrameLayout.LayoutParams = (
                                    mRightSlideContainer.getLayoutParams() as FrameLayout.LayoutParams
                                    )
                                leftParams.bottomMargin = bottom
                                rightParams.bottomMargin = bottom
                                SlideSpec.slideBottomMargin = bottom
                                mLeftSlideContainer.requestLayout()
                                mRightSlideContainer.requestLayout()
                                AppConfig.slideBottomMargin = bottom
                                refreshSlides()
                            }
                            "modify_slide_color" -> {
                                val bgColor: Int = Color.argb(
                                    intent.getIntExtra("alpha", 0),
                                    intent.getIntExtra("red", 0),
                                    intent.getIntExtra("green", 0),
                                    intent.getIntExtra("blue", 0)
                                )
                                var colorBackground: GradientDrawable =
                                    mLeftSlideContainer.getBackground() as GradientDrawable
                                colorBackground.setColor(bgColor)
                                colorBackground = mRightSlideContainer.getBackground() as GradientDrawable
                                colorBackground.setColor(bgColor)
                                SlideSpec.slideBgColor = bgColor
                                AppConfig.slideBgColor = bgColor
                            }
                            "modify_container_color" -> {
                                val colorContainer: Int = Color.argb(
                                    intent.getIntExtra("alpha", 0),
                                    intent.getIntExtra("red", 0),
                                    intent.getIntExtra("green", 0),
                                    intent.getIntExtra("blue", 0)
                                )
                                (chooseContainer!!.getBackground() as GradientDrawable).setColor(colorContainer)
                                SlideSpec.containerBgColor = colorContainer
                                AppConfig.containerBgColor = colorContainer
                            }
                            "modify_slide_padding" -> {
                            }
                            "modify_word_big" -> {
                                // Case is applied in the builders, so a rebuild is needed.
                                SlideSpec.mBigWord = intent.getBooleanExtra("big", false)
                                refreshSlides()
                            }
                            "LEFT_SWITCH" -> {
                                // These switches add or remove one side's pair directly. The
                                // parent checks prevent double adds, and leftSlideShown is left
                                // untouched.
                                if (intent.getBooleanExtra("switch", false)) {
                                    if (mLeftSlide.getParent() == null) {
                                        WindowHelper.addView(mLeftSlide, leftSlideParams)
                                    }
                                    if (touchViewLeft.getParent() == null) {
                                        WindowHelper.addView(touchViewLeft, leftTouchParams)
                                    }
                                } else {
                                    if (mLeftSlide.getParent() != null) {
                                        WindowHelper.removeView(mLeftSlide)
                                    }
                                    if (touchViewLeft.getParent() != null) {
                                        WindowHelper.removeView(touchViewLeft)
                                    }
                                }
                            }
                            "RIGHT_SWITCH" -> {
                                if (intent.getBooleanExtra("switch", false)) {
                                    if (mRightSlide.getParent() == null) {
                                        WindowHelper.addView(mRightSlide, rightSlideParams)
                                    }
                                    if (touchViewRight.getParent() == null) {
                                        WindowHelper.addView(touchViewRight, rightTouchParams)
                                    }
                                } else {
                                    if (mRightSlide.getParent() != null) {
                                        WindowHelper.removeView(mRightSlide)
                                    }
                                    if (touchViewRight.getParent() != null) {
                                        WindowHelper.removeView(touchViewRight)
                                    }
                                }
                            }
                            "ACTION_TOUCH_SHOW_COLOR" -> {
                                val touchColor: Int = intent.getIntExtra("color", 0)
                                touchViewLeft.setBackgroundColor(touchColor)
                                touchViewRight.setBackgroundColor(touchColor)
                            }
                            "ACTION_SLIDE_ALL_SHOW" -> {
                                // Passed by the worker to shouldDisplay on its next poll.
                                SlideSpec.allShow = intent.getBooleanExtra("switch", false)
                            }
                            "ACTION_FINISH_TRANS" -> {
                                hideChoose()
                            }
                            "ACTION_CURSOR_COLOR" -> {
                                val cursorColor: Int = Color.argb(
                                    intent.getIntExtra("alpha", 0),
                                    intent.getIntExtra("red", 0),
                                    intent.getIntExtra("green", 0),
                                    intent.getIntExtra("blue", 0)
                                )
                                AppConfig.cursorColor = cursorColor
                                leftCursor.setBackgroundColor(cursorColor)
                                rightCursor.setBackgroundColor(cursorColor)
                                horizontalLeftCursor.setBackgroundColor(cursorColor)
                            }
                            "ACTION_CURSOR_WIDTH" -> {
                                val value: Int = intent.getIntExtra("value", 0)
                                leftCursor.setWidth(value)
                                rightCursor.setWidth(value)
                                horizontalLeftCursor.setWidth(value)
                            }
                            "ACTION_CURSOR_HEIGHT" -> {
                                val cursorHeight: Int = DensityUtil.dip2px(
                                    intent.getIntExtra("value", 0).toFloat()
                                )
                                leftCursor.setHeight(cursorHeight)
                                rightCursor.setHeight(cursorHeight)
                                horizontalLeftCursor.setHeight(cursorHeight)
                            }
                            "ACTION_TOUCH_HORIZONTAL_COLOR" -> {
                                val horizontalTouchColor: Int = intent.getIntExtra("color", 0)
                                horizontalLeftTouch.setBackgroundColor(horizontalTouchColor)
                            }
                            "ACTION_PATH_TOOL_SHOW" -> {
                                // With show true and the tool view down, it is added. Any other
                                // request while it is up takes it down, including a second show
                                // request.
                                if (intent.getBooleanExtra("show", false) && !packageToolsShown) {
                                    packageToolsShown = true
                                    WindowHelper.addView(
                                        pkgToolsView,
                                        packageToolsParams
                                    )
                                } else if (packageToolsShown) {
                                    packageToolsShown = false
                                    WindowHelper.removeView(pkgToolsView)
                                }
                            }
                            "ACTION_UPDATE_TOOL_DATA" -> {
                                val packageName: String? = intent.getStringExtra("package")
                                pkgToolsView.setToolTexts(
                                    packageName,
                                    intent.getStringExtra("activity")
                                )
                            }
                            "ACTION_HORIZONTAL_SHOW" -> {
                                // force is passed through, so a forced show resets the strip's
                                // alpha.
                                if (intent.getBooleanExtra("show", false)) {
                                    showHorizontal(intent.getBooleanExtra("force", false))
                                } else {
                                    hideHorizontal(intent.getBooleanExtra("force", false))
                                }
                            }
                            "ACTION_TOUCH_NOTICE" -> {
                                // Adds or removes the notice only when the requested state differs
                                // from noticeShown.
                                val curShown: Boolean = intent.getBooleanExtra("show", false)
                                if (curShown && !noticeShown) {
                                    WindowHelper.addView(noticeView, noticeParams)
                                    noticeShown = true
                                } else if (!curShown && noticeShown) {
                                    WindowHelper.removeView(noticeView)
                                    noticeShown = false
                                }
                            }
                            "ACTION_FORCE_HIDE" -> {
                                hideSlides(false)
                            }
                            "ACTION_UPDATE_CONTAINER_MARGIN" -> {
                            }
                            "ACTION_SCREEN_MARGIN" -> {
                                val margin: Int = DensityUtil.dip2px(
                                    intent.getIntExtra("value", 0).toFloat()
                                )
                                applySlideMargin(margin)
                            }
                            "ACTION_UPDATE_SLIDE_CIRCLE_RADIUS" -> {
                                updateCircleRadius()
                            }
                            "action_modify_category_color" -> {
                                val categoryBgColor: Int = Color.argb(
                                    intent.getIntExtra("alpha", 0),
                                    intent.getIntExtra("red", 0),
                                    intent.getIntExtra("green", 0),
                                    intent.getIntExtra("blue", 0)
                                )
                                (wordView!!.getBackground() as GradientDrawable).setColor(
                                    categoryBgColor
                                )
                                AppConfig.containerCategoryColor = categoryBgColor
                            }
                            "action_modify_category_app_color" -> {
                                val categoryAppColor: Int = Color.argb(
                                    intent.getIntExtra("alpha", 0),
                                    intent.getIntExtra("red", 0),
                                    intent.getIntExtra("green", 0),
                                    intent.getIntExtra("blue", 0)
                                )
                                AppConfig.categoryAppColor = categoryAppColor
                                mAppContainerName.setTextColor(categoryAppColor)
                            }
                            "action_modify_category_text_color" -> {
                                val categoryTextColor: Int = Color.argb(
                                    intent.getIntExtra("alpha", 0),
                                    intent.getIntExtra("red", 0),
                                    intent.getIntExtra("green", 0),
                                    intent.getIntExtra("blue", 0)
                                )
                                AppConfig.categoryTextColor = categoryTextColor
                                wordView?.setTextColor(categoryTextColor)
                            }
                            "action_modify_app_title_color" -> {
                                val titleColor: Int = Color.argb(
                                    intent.getIntExtra("alpha", 0),
                                    intent.getIntExtra("red", 0),
                                    intent.getIntExtra("green", 0),
                                    intent.getIntExtra("blue", 0)
                                )
                                (mAppContainerName.getBackground() as GradientDrawable).setColor(
                                    titleColor
                                )
                                AppConfig.containerAppTitleColor = titleColor
                            }
                            "action_modify_container_text_color" -> {
                                val containerTextColor: Int = Color.argb(
                                    intent.getIntExtra("alpha", 0),
                                    intent.getIntExtra("red", 0),
                                    intent.getIntExtra("green", 0),
                                    intent.getIntExtra("blue", 0)
                                )
                                AppConfig.containerTextColor = containerTextColor
                                // Only apps whose view has already been created are recoloured.
                                for ((_, appList) in AppSettings.appMap) {
                                    for (info: AppInfo in appList) {
                                        val view: View? = info.view
                                        if (view != null) {
                                            val nameView: TextView? = view.findViewById(R.id.tv_app_name)
                                            nameView?.setTextColor(containerTextColor)
                                        }
                                    }
                                }
                            }
                            "action_modify_sensitive" -> {
                                // The slider value is stored inverted: 40 gives sensitiveValue 60,
                                // so 120 px of travel is needed. AppConfig gets 100 - 60 = 40, the
                                // raw value, back.
                                SlideSpec.sensitiveValue = (
                                    100 -
                                        intent.getIntExtra("value", 40)
                                )
                                AppConfig.slideSensitiveValue = (
                                    100 -
                                        SlideSpec.sensitiveValue
                                    )
                            }
                            "action_modify_image_bg_color" -> {
                                val imgBgColor: Int = Color.argb(
                                    intent.getIntExtra("alpha", 0),
                                    intent.getIntExtra("red", 0),
                                    intent.getIntExtra("green", 0),
                                    intent.getIntExtra("blue", 0)
                                )
                                bgView?.findViewById<View>(R.id.bg_color)?.setBackgroundColor(
                                    imgBgColor
                                )
                                AppConfig.imageBgColor = imgBgColor
                            }
                            "action_modify_container_radius" -> {
                                val conRadius: Int = intent.getIntExtra("value", 0)
                                AppConfig.containerRadius = conRadius
                                (chooseContainer!!.getBackground() as GradientDrawable).setCornerRadius(
                                    conRadius
                                            .toFloat()
                                )
                            }
                            "action_modify_category_radius" -> {
                                val categoryRadius: Int = intent.getIntExtra("value", 0)
                                AppConfig.categoryRadius = categoryRadius
                                (wordView!!.getBackground() as GradientDrawable).setCornerRadius(
                                    categoryRadius
                                            .toFloat()
                                )
                            }
                            "action_modify_category_app_radius" -> {
                                val appRadius: Int = intent.getIntExtra("value", 0)
                                AppConfig.categoryAppRadius = appRadius
                                (mAppContainerName.getBackground() as GradientDrawable).setCornerRadius(
                                    appRadius
                                            .toFloat()
                                )
                            }
                            "action_modify_slide_radius" -> {
                                val slideRadius: Int = intent.getIntExtra("value", 0)
                                AppConfig.slideRadius = slideRadius
                                (mLeftSlideContainer.getBackground() as GradientDrawable).setCornerRadius(
                                    slideRadius
                                            .toFloat()
                                )
                                (mRightSlideContainer.getBackground() as GradientDrawable).setCornerRadius(
                                    slideRadius
                                            .toFloat()
                                )
                            }
                            "action_show_container_word" -> {
                                SlideSpec.showContainerWord = intent.getBooleanExtra(
                                    "boolean",
                                    false
                                )
                                if (SlideSpec.showContainerWord) {
                                    mAppContainerName.setVisibility(View.VISIBLE)
                                } else {
                                    mAppContainerName.setVisibility(View.INVISIBLE)
                                }
                                AppConfig.showContainerName =
                                    SlideSpec.showContainerWord
                            }
                            "auto_switch" -> {
                                // true hides both strips (alpha 0) and false shows them.
                                val hideSlide: Boolean = intent.getBooleanExtra("switch", false)
                                mRightSlide.alpha = if (hideSlide) {
                                    0.0f
                                } else {
                                    1.0f
                                }
                                mLeftSlide.alpha = if (hideSlide) {
                                    0.0f
                                } else {
                                    1.0f
                                }
                            }
                            "ACTION_RELOAD_VIEW" -> {
                                // The rebuild waits a second on lastingHandler, so touches cannot
                                // cancel it.
                                postShowSlides()
                            }
                            "monitor" -> {
                                // A hide that arrives within 1000 ms of the last show is dropped.
                                // For example, a show at 0 ms followed by a hide at 800 ms keeps
                                // the strips.
                                if (intent.getBooleanExtra("show", false)) {
                                    lastMonitorTime = System.currentTimeMillis()
                                    showSlides(false)
                                } else if (System.currentTimeMillis() -
                                    lastMonitorTime > 1000
                                    ) {
                                    hideSlides(false)
                                }
                            }
                            "action_force_show" -> {
                                postShowState()
                            }
                            "action_hide_container" -> {
                                hideChoose()
                            }
                            "action_update_touch" -> {
                                // Re-sizes both portrait touch windows from the containers'
                                // current heights and the touch settings.
                                postTouchLayout(
                                    mLeftSlideContainer,
                                    touchViewLeft,
                                    leftTouchParams!!
                                )
                                postTouchLayout(
                                    mRightSlideContainer,
                                    touchViewRight,
                                    rightTouchParams!!
                                )
                            }
                        }
                    }
                }
            )
        )
        // Prompts for changed packages only when adviceInstall is on. Other broadcasts reload the
        // app list and then rebuild the strips, so letters follow installs and removals.
        AppInstallReceiver.register(
            this,
            object : AppInstallReceiver.Callback {
                override fun onPackageChanged(packageName: String) {
                    if (!SlideSpec.adviceInstall) {
                        return
                    }
                    showInstallPrompt(packageName)
                }

                override fun onBroadcast() {
                    AppSettings.loadApps(
                        mContext,
                        {
                            refreshSlides()
                        }
                    )
                }
            }
        )
        ScreenBroadcastReceiver.register(
            this,
            object : ScreenBroadcastReceiver.Listener {
                override fun onScreenOff() {
                    // Set without the lock. The worker checks it again under pauseLock before
                    // waiting.
                    paused = true
                }

                override fun onUserPresent() {
                    // Clearing the flag and notifying under the same lock the worker waits on
                    // wakes a waiting worker.
                    synchronized(pauseLock) {
                        paused = false
                        (pauseLock as java.lang.Object).notify()
                    }
                }
            }
        )
        // When a headphone event arrives and adviceConnect is on, this prompts for the first
        // installed app from a fixed list of package names. A configured radioApp is checked
        // first.
        HeadPhonePlugReceiver.register(
            this,
            {
                if (!SlideSpec.adviceConnect) {
                    return@register
                }
                val supportedApps: MutableList<String> = mutableListOf(
                    "com.netease.cloudmusic",
                    "com.tencent.qqmusic",
                    "com.kugou.android",
                    "cn.kuwo.player"
                )
                val radioApp: String? = SlideSpec.radioApp
                if (!radioApp.isNullOrBlank()) {
                    supportedApps.add(0, radioApp)
                }
                // Only the first installed package is prompted. showInstallPrompt's 10 s throttle
                // still applies.
                for (pkg: String in supportedApps) {
                    if (AppSettings.isPackageInstalled(this, pkg)) {
                        showInstallPrompt(pkg)
                        break
                    }
                }
            }
        )
    }

    /**
     * Posted rather than run at once, because the container's height still holds its old value
     * right after removeAllViews and requestLayout. For example, a 1500 px container with 30 px
     * top and 20 px bottom touch margins gives a 1450 px window at y = slideBottomMargin + 20.
     */
    private fun postTouchLayout(
        container: LinearLayout,
        touchView: View,
        params: WindowManager.LayoutParams
    ) {
        container.post({
            params.height = container.height - SlideSpec.touchBottomMargin -
                SlideSpec.touchTopMargin
            params.y = AppConfig.slideBottomMargin + SlideSpec.touchBottomMargin
            params.width = SlideSpec.touchWidth
            WindowHelper.updateViewLayout(
                touchView,
                params
            )
        })
    }

    private fun postHorizontalTouchLayout(
        container: LinearLayout,
        touchView: View,
        params: WindowManager.LayoutParams
    ) {
        container.post({ applyTouchLayoutOffset(params, container, touchView) })
    }

    /**
     * Same sizing as postTouchLayout, except the window is lifted by edgePadding, the landscape
     * strip's bottom margin, instead of the slide bottom margin.
     */
    private fun applyTouchLayoutOffset(
        params: WindowManager.LayoutParams,
        container: LinearLayout,
        touchView: View
    ) {
        params.height = container.height - SlideSpec.touchBottomMargin -
            SlideSpec.touchTopMargin
        params.y = (edgePadding + SlideSpec.touchBottomMargin)
        params.width = SlideSpec.touchWidth
        WindowHelper.updateViewLayout(
            touchView,
            params
        )
    }

    private fun postCursorLayout(
        container: LinearLayout,
        cursorView: View,
        isLeft: Boolean
    ) {
        container.post {
            applyCursorLayout(cursorView, isLeft)
        }
    }

    /**
     * Places the cursor at the container's side margin so it sits on the strip's edge. The
     * landscape cursor reads the left portrait container's margin, which applySlideMargin sets to
     * the same value.
     */
    private fun applyCursorLayout(cursorView: View, isLeft: Boolean) {
        cursorView.setWidth(SlideSpec.cursorWidth)
        if (isLeft) {
            cursorView.setLeftMargin(
                mLeftSlideContainer.getLeftMargin()
            )
        } else {
            cursorView.setRightMargin(
                mRightSlideContainer.getRightMargin()
            )
        }
    }

    private fun postMonitorState() {
        mHandler.post({ sendMonitorState() })
    }

    /**
     * Asks for both the portrait strips and the landscape strip to be hidden.
     */
    private fun sendMonitorState() {
        Analytics.send("monitor", mapOf("show" to false))
        Analytics.send("ACTION_HORIZONTAL_SHOW", mapOf("show" to false))
    }

    private fun postShowState() {
        mHandler.post({ sendShowState() })
    }

    // Portrait shows the vertical slides, landscape the horizontal one while its switch is on.
    private fun sendShowState() {
        if (!DensityUtil.isHorizontalScreen(this)) {
            Analytics.send("monitor", mapOf("show" to true))
            Analytics.send("ACTION_HORIZONTAL_SHOW", mapOf("show" to false))
        } else {
            Analytics.send("ACTION_HORIZONTAL_SHOW", mapOf("show" to SlideSpec.horizontalSwitch, "force" to true))
            Analytics.send("monitor", mapOf("show" to false))
        }
    }

    /**
     * Only on Android 8 and later does the service become foreground, with a minimum-importance
     * channel. Earlier versions start it as a plain service through start().
     */
    private fun startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel: NotificationChannel =
                NotificationChannel("4535", "channelName", NotificationManager.IMPORTANCE_MIN)
            channel.setDescription("description")
            val builder: NotificationCompat.Builder = NotificationCompat.Builder(this, "4535")
            builder.setSmallIcon(R.drawable.icon_notify)
                .setColor(Color.GRAY)
                .setContentText("slide service is running")
                .setOngoing(true)
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(channel)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android 10 a foreground service type is passed. That type must also be
                // declared for this service in the manifest.
                startForeground(4535, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
            } else {
                startForeground(4535, builder.build())
            }
        }
    }

    // Horizontal swipes on the touch strip trigger nothing.
    private fun onSlideStart() {
    }

    /**
     * Called on every touch down. The panel's x follows the touched side, and its width leaves
     * both margins free. Cell sizes are recomputed so the grid math matches the current screen
     * width.
     */
    private fun layoutContainer(isLeft: Boolean) {
        chooseParams!!.x = if (isLeft) {
            SlideSpec.containerLeftMargin
        } else {
            SlideSpec.containerRightMargin
        }
        chooseParams!!.width = (
            DensityUtil.getScreenWidth(mContext) -
                SlideSpec.containerLeftMargin -
                SlideSpec.containerRightMargin
            ).toInt()
        columnWidth = (
            chooseParams!!.width - 2 * DensityUtil.dip2px(mContext, 6.0f)
            ) / columnCount
        cellSize = DensityUtil.dip2px(mContext, 85.0f)
    }

    /**
     * Polls once a second until running is cleared. Exceptions from a check are printed and the
     * loop continues. After a wake from the pause wait, one check still runs before running is
     * read again.
     */
    private fun runWorkerLoop() {
        while (running) {
            try {
                if (paused) {
                    // The wait sits inside the try, so an InterruptedException ends the pause and
                    // the loop goes on polling. The flag is checked again under the lock, so an
                    // unlock just before the wait is not missed.
                    synchronized(pauseLock) {
                        if (paused && running) (pauseLock as java.lang.Object).wait()
                    }
                }
                checkForegroundApp()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The sleep is outside the first try, so an interrupt only shortens one pause between
            // polls.
            try {
                Thread.sleep(1000L)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Gives each item a side margin from its centre's distance to y, which bends the strip into an
     * arc around the finger.
     */
    private fun applyCircleMargins(container: LinearLayout, y: Float, isLeft: Boolean) {
        for (i: Int in 0 until container.getChildCount()) {
            val child: View = container.getChildAt(i)
            val params: LinearLayout.LayoutParams = (
                child.getLayoutParams() as LinearLayout.LayoutParams
                )
            if (isLeft) {
                params.leftMargin = computeCircleOffset(
                    child.y + (child.height / 2),
                    y
                ).toInt()
            } else {
                params.rightMargin = computeCircleOffset(
                    child.y + (child.height / 2),
                    y
                ).toInt()
            }
            child.setLayoutParams(params)
        }
    }

    private fun postShowSlides() {
        lastingHandler.postDelayed(
            { rebuildAndShow() },
            1000L
        )
    }

    /**
     * Takes every window down before setupViews. setupViews builds new views and adds the backdrop
     * and blur windows again, so showSlides(true) must follow to attach the new strips.
     */
    private fun rebuildAndShow() {
        hideSlides(false)
        removeOtherWindows()
        setupViews()
        showSlides(true)
    }

    /**
     * Returns how far an item sticks out. With radius 100, radius*(1-slideCircleCenter) at 50, and
     * a distance of 60, this is sqrt(10000 - 3600) - 50 = 30. At distance 0 it is 50. Past the
     * radius, sqrt of a negative is NaN, the comparison is false, and slidePadding is returned, as
     * it is for any value at or below slidePadding.
     */
    private fun computeCircleOffset(centerY: Float, offsetY: Float): Float {
        val radius: Int = SlideSpec.slideCircleRadius
        val delta: Float = Math.abs(centerY - offsetY)
        val rawDelta: Float = Math.sqrt(
            (radius * radius - delta * delta).toDouble()
        ).toFloat() - radius * (1 - SlideSpec.slideCircleCenter)
        return if (rawDelta > SlideSpec.slidePadding) {
            rawDelta
        } else {
            SlideSpec.slidePadding.toFloat()
        }
    }

    /**
     * Runs 500 ms after hideChoose. It makes all four strip views visible again but transparent.
     */
    private fun showSlideViewsAfterHide() {
        touchViewRight.setVisibility(View.VISIBLE)
        touchViewLeft.setVisibility(View.VISIBLE)
        mLeftSlide.setVisibility(View.VISIBLE)
        mRightSlide.setVisibility(View.VISIBLE)
        mRightSlide.alpha = 0.0f
        mLeftSlide.alpha = 0.0f
    }

    /**
     * Fades the backdrop from its current alpha to 0, then runs remaining. The end listener is
     * attached right after start(), in the same main-thread turn, so it is in place before the
     * animation can finish.
     */
    private fun animateBackgroundThen(remaining: () -> Unit) {
        val animator: ValueAnimator = ValueAnimator.ofFloat(
            bgView?.alpha ?: 0.0f,
            0.0f
        ).apply {
            addUpdateListener({ bgView?.alpha = it.getAnimatedValue() as Float })
            duration = SlideSpec.bgAnimDuration.toLong()
            interpolator = AccelerateInterpolator()
        }
        animator.start()
        animator.addListener(
            object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    remaining()
                }
            }
        )
    }

    companion object {
        /**
         * Grid columns, read when the panel is built and for every column-width calculation. Only
         * this class can change it.
         */
        var columnCount: Int = 5
            private set

        /**
         * One monitor shared by the worker's pause wait, the user-present notify and onDestroy's
         * wake-up.
         */
        private val pauseLock = Any()

        /**
         * On Android 8 and later the service is started as a foreground service, which is why
         * onCreate calls startForeground on those versions.
         */
        private fun start(context: Context) {
            val intent: Intent = Intent(
                context,
                FloatWindowService::class.java
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        /**
         * Asks ServiceUtils whether a service with this class's canonical name is running.
         */
        fun isRunning(): Boolean {
            return ServiceUtils.isServiceRunning(
                SlideApplication.getContext(),
                FloatWindowService::class.java.getCanonicalName()
            )
        }

        /**
         * With reloadApps, the app list is loaded first and the service starts from the load
         * callback, so the first strip build sees fresh data.
         */
        fun startChecked(context: Context, reloadApps: Boolean) {
            if (reloadApps) {
                AppSettings.loadApps(
                    context,
                    { start(context) }
                )
            } else {
                start(context)
            }
        }
    }

    /**
     * EventBus event with no data. onVibrateEvent handles it by making the grid adapter vibrate.
     */
    class VibrateEvent
}
