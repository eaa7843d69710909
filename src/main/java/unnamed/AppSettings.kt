/*
 * Keeps the process-wide catalogue the slide panel draws from. The catalogue holds launchable
 * installed apps in letter buckets, custom paths, liked extras and the top, middle and bottom
 * lists. loadApps scans the package manager on a pool thread and fills a fresh map. It then sorts
 * the buckets by launch count, merges custom and special entries into that map, copies it into
 * appMap and reports the result on the main thread. Launches go through buildLaunchIntent and the
 * LaunchHelper given to setHelper, and each launch bumps a count saved through AppConfig and
 * re-sorts one bucket. shouldDisplay reads the latest usage event to decide whether the panel may
 * show over the foreground app.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.evlania.hz_common_lib.DensityUtil
import com.evlania.slide.R
import com.evlania.slide.activity.PathDetailActivity
import com.evlania.slide.app.AppConfig
import com.evlania.slide.app.SlideApplication
import com.evlania.slide.model.AppInfo
import com.evlania.slide.model.CustomInfo
import com.evlania.slide.model.ThemeInfo
import com.evlania.slide.service.FloatWindowService
import com.evlania.slide.util.SlideSpec
import kotlin.jvm.internal.Ref.BooleanRef
import org.greenrobot.eventbus.EventBus
import kotlin.math.roundToInt
import java.util.LinkedList
import java.util.Locale

object AppSettings {
    /**
     * Assigned on every loadApps call and used by the loader, so loadApps must run before
     * loadAllApps.
     */
    private lateinit var mPackageManager: PackageManager
    /**
     * Timestamp of the last usage event handled by updateCurrentApp; it becomes the start of the
     * next query window.
     */
    private var lastUsageTime: Long = 0
    /**
     * Packages that answer the home intent, filled during loading; null before that or when none
     * resolve, in which case shouldDisplay treats no package as home.
     */
    private var homePackages: List<String>? = null
    /**
     * Null until setHelper runs; while it is null launchApp starts nothing but still records the
     * launch.
     */
    private var helper: LaunchHelper? = null
    /**
     * Set on the caller's thread and cleared on the pool thread, hence volatile.
     */
    @Volatile private var loading = false

    /**
     * Keys are the letters a to z and "#", plus whatever AppConfig.getListAppIcon returns for the
     * three special lists; letter buckets are sorted most launched first.
     */
    val appMap = HashMap<String, MutableList<AppInfo>>()
    val allApps = LinkedList<AppInfo>()

    /**
     * Foreground package and activity, overwritten by updateCurrentApp.
     */
    val currentApp = AppInfo()
    /**
     * In the little-window case shouldDisplay hides the panel only for these packages; insertion
     * order is kept.
     */
    val specialPackages = LinkedHashSet<String>()
    /**
     * These three lists are rebuilt by loadSpecialApps from the comma-joined signs AppConfig
     * stores per tag.
     */
    val topApps = LinkedList<AppInfo>()
    val middleApps = LinkedList<AppInfo>()
    val bottomApps = LinkedList<AppInfo>()
    /**
     * Liked entries from the asset file plus saved custom paths that found an icon; findAppBySign
     * searches this list before appMap.
     */
    val extraApps = LinkedList<AppInfo>()
    /**
     * Custom paths whose package supplied an icon, rebuilt by loadCustomApps.
     */
    val customApps = LinkedList<AppInfo>()

    /**
     * Package of the last little-window launch; shouldDisplay keeps showing while it is in front
     * and clears it once another package is.
     */
    private var lastLaunchedPackage = ""

    /**
     * The same keys addAppToMap produces when it derives a key itself.
     */
    val indexLetters = charArrayOf(
        'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
        'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
        'u', 'v', 'w', 'x', 'y', 'z', '#'
    )

    /**
     * Launch count per AppInfo.sign; read from AppConfig on load, bumped by recordLaunch, and read
     * by sortByLaunchCount.
     */
    private val launchCounts = HashMap<String, Int>()
    var themeList: List<ThemeInfo> = emptyList()

    /**
     * The apps where the slide does not show while it shows in every app (AppConfig.blackAppList).
     */
    fun getBlackList(): MutableSet<String> = specialPackages

    /**
     * Starts an asynchronous reload; the callback runs on the main thread with false if a load was
     * already running or the scan threw, otherwise true.
     */
    fun loadApps(context: Context, callback: ((Boolean) -> Unit)?) {
        mPackageManager = context.packageManager
        // Lets the pool thread hand its failure flag back to the finally block.
        val haveException = BooleanRef()
        // A call made during a running load is not queued; it only reports false.
        if (loading) {
            MainThread.post {
                notifyFailure(callback)
            }
            return
        }
        // Set here, before the thread starts, so a second call right after this one sees it.
        loading = true
        AsyncTask.THREAD_POOL_EXECUTOR.execute { loadAllApps(context, haveException, callback) }
    }

    /**
     * Everything is built into newAppMap first; appMap is cleared and refilled only after the
     * scan, custom and special steps have run on the new map.
     */
    private fun loadAllApps(context: Context, haveException: BooleanRef, callback: ((Boolean) -> Unit)?) {
        try {
            try {
                val packages = mPackageManager.getInstalledPackages(0)
                // Returning here still runs finally, so the callback gets true while appMap keeps
                // its old buckets.
                if (packages.isEmpty()) {
                    return
                }

                homePackages = getHomePackages(context)
                val newAppMap = HashMap<String, MutableList<AppInfo>>()
                // Matching is exact on the package name; blocked apps stay in the buckets but are
                // flagged, and hasVisibleApps ignores them.
                val blockedSet = AppConfig.blockList.split(",").toList()

                for (pkg in packages) {
                    val appInfo = AppInfo()
                    appInfo.name = pkg.applicationInfo.loadLabel(mPackageManager).toString()
                    appInfo.packageName = pkg.packageName
                    appInfo.isBlock = blockedSet.contains(appInfo.packageName)
                    // A package whose icon fails to load is left out entirely.
                    try {
                        appInfo.appDrawable = pkg.applicationInfo.loadIcon(mPackageManager)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        continue
                    }

                    // Apps without a launcher intent are skipped; package and activity come from
                    // that intent's component.
                    val launchIntent =
                        mPackageManager.getLaunchIntentForPackage(appInfo.packageName) ?: continue
                    val component = launchIntent.component
                    val packageName = component?.packageName
                    val className = component?.className
                    if (className == null || packageName == null) {
                        continue
                    }
                    appInfo.packageName = packageName
                    appInfo.activityName = className

                    // addAppToMap also builds the row view for the entry.
                    addAppToMap(newAppMap, appInfo, context)
                }

                appMap.clear()
                allApps.clear()
                // Counts are read and buckets sorted before custom and special entries are
                // appended, so those later additions sit after the sorted apps; both later steps
                // look up icons in newAppMap.
                updateLaunchCounts(newAppMap)
                loadCustomApps(context, newAppMap)
                loadSpecialApps(context, newAppMap)
                // appMap was cleared above, so it ends up with exactly the new buckets.
                appMap.putAll(newAppMap)
            } catch (e: Exception) {
                e.printStackTrace()
                haveException.element = true
            }
        } finally {
            // Posting the result and clearing the flag happen even after an exception.
            MainThread.post {
                notifyLoadFinished(callback, haveException)
            }
            System.gc()
            loading = false
        }
    }

    private fun notifyFailure(callback: ((Boolean) -> Unit)?) {
        callback?.invoke(false)
    }

    private fun notifyLoadFinished(callback: ((Boolean) -> Unit)?, haveException: BooleanRef) {
        callback?.invoke(!haveException.element)
    }

    /**
     * An explicit key is used as given, which is how the special lists get their own bucket;
     * entries with no name or drawable are dropped, and nothing stops the same AppInfo from being
     * added twice.
     */
    fun addAppToMap(
        map: HashMap<String, MutableList<AppInfo>>,
        appInfo: AppInfo,
        context: Context,
        key: String? = null
    ) {
        if (TextUtils.isEmpty(appInfo.name) || appInfo.appDrawable == null) {
            return
        }
        val resolvedKey = key ?: run {
            // Only the first character of the name is converted; an empty result drops the app
            // without building a view, because return leaves addAppToMap.
            val pinyin = PinyinUtil.getPinyin("${appInfo.name[0]}", false)
            if (pinyin.isNullOrEmpty()) {
                return
            }
            val letter = pinyin[0]
            // Anything outside 'a'..'z' goes to "#": a result starting with 'm' gives key "m",
            // while one starting with 'M' or a digit gives "#".
            if (letter > 'z' || letter < 'a') '#'.toString() else letter.toString()
        }
        if (map.containsKey(resolvedKey)) {
            map[resolvedKey]?.add(appInfo)
        } else {
            map[resolvedKey] = ArrayList<AppInfo>().apply { add(appInfo) }
        }
        // Each add builds a new row and replaces any view the entry already had.
        createItemView(context, appInfo)
    }

    /**
     * Builds an 85dp-high row; a tap launches in the default mode, and a long press passes
     * SlideSpec.littleWindow, which launchApp weighs against littleWindowDefault.
     */
    fun createItemView(context: Context, appInfo: AppInfo) {
        val itemView = View.inflate(context, R.layout.item_app, null)
        val container = itemView.findViewById<View>(R.id.ll_app_container)
        val icon = itemView.findViewById<ImageView>(R.id.iv_app_icon)
        val name = itemView.findViewById<TextView>(R.id.tv_app_name)
        name.text = appInfo.name
        name.setTextColor(SlideSpec.containerTextColor)
        icon.setImageDrawable(appInfo.appDrawable)
        itemView.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 85.0f))
        container.setOnViewClick {
            launchApp(context, appInfo, false)
            sendFinishAction(context)
            EventBus.getDefault().post(FloatWindowService.VibrateEvent())
        }
        container.setOnViewLongClick {
            launchApp(context, appInfo, SlideSpec.littleWindow)
            sendFinishAction(context)
        }
        appInfo.view = itemView
    }

    /**
     * Replaces launchCounts wholesale, so counts for apps no longer in the map are dropped from
     * memory but stay in AppConfig.
     */
    fun updateLaunchCounts(appMap: HashMap<String, MutableList<AppInfo>>) {
        val counts = HashMap<String, Int>()
        for (list in appMap.values) {
            for (item in list) {
                counts[item.sign] = AppConfig.getAppNumber(item.sign)
            }
        }
        launchCounts.clear()
        launchCounts.putAll(counts)
        for (list in appMap.values) {
            list.sortByLaunchCount(launchCounts)
        }
    }

    /**
     * On a parse failure the stored list is wiped, so later loads start empty; each custom entry
     * borrows the icon of the installed app with the same package and is dropped if none exists.
     */
    fun loadCustomApps(context: Context, appMap: HashMap<String, MutableList<AppInfo>>) {
        val customInfos: List<CustomInfo> = try {
            val rawList = AppConfig.customInfoList
            if (rawList != null && rawList.isNotEmpty()) {
                JsonHelper.instance().fromJson<List<CustomInfo>>(rawList, CustomInfoListToken().type)
            } else {
                ArrayList()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppConfig.customInfoList = ""
            ArrayList()
        }
        customApps.clear()
        val mapped = ArrayList<AppInfo>(customInfos.size)
        for (customInfo in customInfos) {
            val appInfo = AppInfo()
            appInfo.name = customInfo.name
            appInfo.packageName = customInfo.packageName
            appInfo.uri = customInfo.uri
            appInfo.activityName = customInfo.activityName ?: ""
            appInfo.type = AppInfo.TYPE_CUSTOM
            appInfo.appDrawable = findDrawable(appMap, customInfo.packageName)
            appInfo.extras = customInfo.extras
            appInfo.action = customInfo.action
            appInfo.selected = customInfo.selected
            mapped.add(appInfo)
        }
        customApps.addAll(mapped.filter { it.appDrawable != null })
        // Removes every bucket entry that equals a custom entry under AppInfo's equals; only the
        // selected ones go back in, under their derived letter.
        for (appInfo in customApps) {
            for (list in appMap.values) {
                list.remove(appInfo)
            }
        }
        for (appInfo in customApps.filter { it.selected }) {
            addAppToMap(appMap, appInfo, context)
        }
    }

    /**
     * The three special buckets are removed first because loadListApps re-creates them by adding
     * under each list's icon key.
     */
    fun loadSpecialApps(context: Context, appMap: HashMap<String, MutableList<AppInfo>>) {
        appMap.remove(AppConfig.getListAppIcon("top"))
        appMap.remove(AppConfig.getListAppIcon("middle"))
        appMap.remove(AppConfig.getListAppIcon("bottom"))
        topApps.clear()
        middleApps.clear()
        bottomApps.clear()
        extraApps.clear()

        // If the asset cannot be read or parsed, extraApps stays empty even when custom paths
        // exist.
        val likeApps: MutableList<CustomInfo>? = try {
            val json = AssetUtils.readText(context, "likeapps.json")
            JsonHelper.instance().fromJson<MutableList<CustomInfo>>(json, LikeAppsListToken().type)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // The custom list is parsed again here; a failure also clears it in AppConfig.
        val customInfos: List<CustomInfo> = try {
            val rawList = AppConfig.customInfoList
            if (rawList != null && rawList.isNotEmpty()) {
                JsonHelper.instance().fromJson<List<CustomInfo>>(rawList, CustomInfoListReloadToken().type)
            } else {
                ArrayList()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppConfig.customInfoList = ""
            ArrayList()
        }

        if (likeApps != null) {
            likeApps.addAll(customInfos)
            // Drops duplicates by CustomInfo equality and keeps first-seen order; the selected
            // flag is not copied into these entries.
            val resolved = likeApps.toSet().toList()
            val mapped = ArrayList<AppInfo>(resolved.size)
            for (customInfo in resolved) {
                val appInfo = AppInfo()
                appInfo.name = customInfo.name
                appInfo.packageName = customInfo.packageName
                appInfo.uri = customInfo.uri
                appInfo.activityName = customInfo.activityName ?: ""
                appInfo.type = AppInfo.TYPE_CUSTOM
                appInfo.appDrawable = findDrawable(appMap, customInfo.packageName)
                appInfo.extras = customInfo.extras
                appInfo.action = customInfo.action
                mapped.add(appInfo)
            }
            extraApps.addAll(mapped.filter { it.appDrawable != null })
        }

        // An app named in several lists is added to each of them.
        loadListApps(context, appMap, topApps, "top")
        loadListApps(context, appMap, middleApps, "middle")
        loadListApps(context, appMap, bottomApps, "bottom")
    }

    /**
     * A missing package makes getPackageInfo throw, which is caught and reported as false.
     */
    fun isPackageInstalled(context: Context, pkg: String): Boolean {
        val packageManager = context.packageManager
        return try {
            packageManager.getPackageInfo(pkg, 0) != null
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * With no marketPkg the system picks the handler; failures, including no handler, are only
     * logged.
     */
    fun openMarketPage(mContext: Context, appPkg: String, marketPkg: String?) {
        try {
            if (TextUtils.isEmpty(appPkg)) {
                return
            }
            val uri = Uri.parse("market://details?id=$appPkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The small window is used when isLittleWindow differs from littleWindowDefault: with the
     * default off, a long press with littleWindow on gives the small window, and with the default
     * on, a plain tap does.
     */
    @SuppressLint("WrongConstant")
    fun launchApp(context: Context, info: AppInfo, isLittleWindow: Boolean) {
        val intent = buildLaunchIntent(info) ?: return
        val littleWindowDefault = SlideSpec.littleWindowDefault
        try {
            if ((littleWindowDefault && !isLittleWindow)
                || (!littleWindowDefault && isLittleWindow)
            ) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        // Launch flags for the small window, with or without multiple tasks
                        if (SlideSpec.littleWindowMulti) {
                            // Both branches overwrite the flags buildLaunchIntent set, so the
                            // fallback start below reuses these flags.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_NO_ANIMATION or
                                Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT
                        } else {
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or
                                Intent.FLAG_ACTIVITY_NO_ANIMATION
                        }
                        // Bounds come from getLittleWindowRect, and any exception from it lands in
                        // the fallback below.
                        val options = createLaunchOptions()
                        options?.setLaunchBounds(getLittleWindowRect(context))
                        helper?.startActivity(context, intent, options?.toBundle())
                        // Remembered so shouldDisplay keeps the panel over this app.
                        lastLaunchedPackage = info.packageName
                    } catch (e: Exception) {
                        e.printStackTrace()
                        helper?.startActivity(context, intent)
                    }
                } else {
                    helper?.startActivity(context, intent)
                }
            } else {
                helper?.startActivity(context, intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "error:$e", Toast.LENGTH_SHORT).show()
        }
        // Counted even when the start failed or no helper is set.
        recordLaunch(info)
    }

    /**
     * A missing package throws and shows the catch toast; an installed one without a launcher
     * intent shows the other toast.
     */
    fun launchPackage(context: Context, pkg: String) {
        val packageManager = context.packageManager
        try {
            val packageInfo = packageManager.getPackageInfo(pkg, 0)
            val resolvedPackage = packageInfo?.packageName
            val launchIntent = packageManager.getLaunchIntentForPackage(resolvedPackage ?: "")
            if (launchIntent != null) {
                launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(launchIntent)
            } else {
                Toast.makeText(context, "应用不存在", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(context, "暂时无法分享", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * NEW_TASK lets a non-Activity context start the chooser.
     */
    fun share(context: Context, text: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * Reports true when the slide is switched on but its window service is not running.
     */
    fun checkAlive(context: Context, callback: (Boolean) -> Unit) {
        callback(AppConfig.slideSwitch && !FloatWindowService.isRunning())
    }

    /**
     * Started from the application context, which needs NEW_TASK.
     */
    fun openUrl(url: String) {
        try {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            SlideApplication.getContext().startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Moves a bucket to a new key; a missing old key adds nothing, and passing the same key twice
     * ends up removing the bucket.
     */
    fun renameKey(oldChar: String, newChar: String) {
        val list = appMap[oldChar]
        if (list != null) {
            appMap[newChar] = list
        }
        appMap.remove(oldChar)
    }

    /**
     * Increments the in-memory count, saves it, then re-sorts only the bucket derived from the
     * first character of the name.
     */
    fun recordLaunch(appInfo: AppInfo) {
        try {
            val sign = appInfo.sign
            launchCounts[sign] = (launchCounts[sign] ?: 0) + 1
            launchCounts[sign]?.let { AppConfig.setAppNumber(sign, it) }
            // An empty name throws here after the count is already saved; the exception is only
            // logged.
            val pinyin = PinyinUtil.getPinyin("${appInfo.name[0]}", false)
            val letter = pinyin[0]
            val key = if (letter > 'z' || letter < 'a') '#' else letter
            val apps = appMap[key.toString()] ?: return
            if (apps.isNotEmpty()) {
                apps.sortByLaunchCount(launchCounts)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The context argument is not used.
     */
    private fun sendFinishAction(context: Context) {
        Analytics.send("ACTION_FINISH_TRANS")
    }

    fun setHelper(helper: LaunchHelper) {
        this.helper = helper
    }

    // Bubble sort, most launched first
    fun MutableList<AppInfo>.sortByLaunchCount(launchCounts: HashMap<String, Int>) {
        // Bubble sort, largest count first; a pair swaps only when both signs have counts and the
        // left one is strictly smaller, so equal counts keep their order. Counts 2, 5, 3 become 5,
        // 2, 3, then 5, 3, 2 after the first pass, and the second pass changes nothing.
        for (i in 0 until size - 1) {
            for (j in 0 until (size - 1 - i)) {
                val leftSign = this[j].sign
                val rightSign = this[j + 1].sign
                val leftCount = launchCounts[leftSign]
                val rightCount = launchCounts[rightSign]
                if (leftCount != null && rightCount != null && leftCount < rightCount) {
                    val temp = this[j]
                    this[j] = this[j + 1]
                    this[j + 1] = temp
                }
            }
        }
    }

    /**
     * Reports through an EventBus ResultEvent; any exception while building the intent or starting
     * it is posted as a failure carrying the exception text.
     */
    fun verifyPath(context: Context, info: AppInfo) {
        val intent = buildLaunchIntent(info)
        try {
            context.startActivity(intent)
            val event = PathDetailActivity.ResultEvent(true, "验证通过")
            EventBus.getDefault().post(event)
        } catch (e: Exception) {
            val event = PathDetailActivity.ResultEvent(false, "错误：\n$e")
            EventBus.getDefault().post(event)
        }
    }

    fun getAppsByLetter(letter: String): MutableList<AppInfo>? {
        // Locale.ROOT keeps the lowercasing the same on every device locale, so "M" always finds
        // "m".
        val key = letter.lowercase(Locale.ROOT)
        return appMap[key]
    }

    /**
     * True only when the bucket has at least one entry that is not blocked.
     */
    fun hasVisibleApps(letter: String?): Boolean {
        if (letter.isNullOrEmpty()) {
            return false
        }
        val key = letter.lowercase(Locale.ROOT)
        val apps = appMap[key] ?: return false
        return apps.any { !it.isBlock }
    }

    /**
     * Both reloads run on the calling thread against the live appMap.
     */
    fun saveCustomInfoList(context: Context, list: List<CustomInfo>) {
        AppConfig.customInfoList = JsonHelper.toJson(list)
        loadCustomApps(context, appMap)
        // extraApps holds the custom paths too, for the shortcut picker.
        loadSpecialApps(context, appMap)
    }

    /**
     * Stores the signs comma-joined under the tag; an empty list stores an empty string.
     */
    fun saveAppList(
        context: Context,
        list: List<AppInfo>,
        tag: String
    ) {
        val joined = list.joinToString(",") { it.sign }
        AppConfig.setListAppList(joined, tag)
        loadSpecialApps(context, appMap)
        System.gc()
    }

    /**
     * Signs that match no entry are skipped, and extraApps wins over installed apps; the found
     * object is also added to the bucket under the list's icon key, alongside its letter bucket.
     */
    fun loadListApps(
        context: Context,
        appMap: HashMap<String, MutableList<AppInfo>>,
        target: LinkedList<AppInfo>,
        type: String
    ) {
        // An empty stored value splits into one empty sign, which matches only an entry whose sign
        // is empty.
        val appSignList = AppConfig.getListAppList(type).split(",")
        val iconPkg = AppConfig.getListAppIcon(type)
        try {
            for (sign in appSignList) {
                val appInfo = findAppBySign(appMap, sign) ?: continue
                target.add(appInfo)
                addAppToMap(appMap, appInfo, context, iconPkg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateCurrentApp() {
        val now = System.currentTimeMillis()
        // The query runs from the last handled event to 2.5 s ahead of now; when lastUsageTime is
        // -1 or not in the past it covers the last minute instead.
        val searchBegin = if (lastUsageTime == -1L || lastUsageTime >= now) {
            now - 1000 * 60
        } else {
            lastUsageTime
        }
        val event = UsageStatsHelper.queryLastEvent(searchBegin, now + 2500)
        val component = event?.component
        // With no event, currentApp keeps its previous values.
        if (event != null && component != null) {
            val packageName = component.packageName
            val className = component.className
            if (SlideSpec.showPathTool) {
                Analytics.send(
                    "ACTION_UPDATE_TOOL_DATA",
                    hashMapOf(
                        "package" to packageName,
                        "activity" to className
                    )
                )
            }
            lastUsageTime = event.timeStamp
            currentApp.packageName = packageName
            currentApp.activityName = className
        }
    }

    /**
     * Checks run in order: without usage access the panel always shows; then the normal panel is
     * hidden for any package name containing "setting"; then the little window shows outside
     * specialPackages; then the last launched package; then this app; then only home packages. For
     * example, "com.android.settings" with isLittleWindow false returns false.
     */
    fun shouldDisplay(context: Context, isLittleWindow: Boolean): Boolean {
        val hasPermission = PermissionStatus.hasUsageAccess(context)
        if (!hasPermission) {
            return true
        }
        updateCurrentApp()
        val packageName = currentApp.packageName
        if (!isLittleWindow && packageName.contains("setting")) {
            return false
        }
        if (isLittleWindow && !specialPackages.contains(packageName)) {
            return true
        }
        if (packageName == lastLaunchedPackage) {
            return true
        }
        lastLaunchedPackage = ""
        return if (TextUtils.isEmpty(packageName)) {
            false
        } else if (packageName.contains("com.evlania.slide")
            && !packageName.contains("android.settings")
        ) {
            // This app's own screens
            true
        } else {
            homePackages?.contains(packageName) ?: false
        }
    }

    /**
     * Extras other than Boolean, String, Int and Float are dropped; the intent is null unless
     * there is an activity name or a URI.
     */
    fun buildLaunchIntent(appInfo: AppInfo): Intent? {
        val intent = Intent()
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val hasAction = !appInfo.action.isNullOrBlank()
        if (hasAction) {
            intent.action = appInfo.action
        }
        appInfo.extras?.let { extras ->
            for ((key, value) in extras) {
                when (value) {
                    is Boolean -> intent.putExtra(key, value)
                    is String -> intent.putExtra(key, value)
                    is Int -> intent.putExtra(key, value)
                    is Float -> intent.putExtra(key, value)
                }
            }
        }
        val hasComponent = !appInfo.activityName.isNullOrEmpty()
        if (hasComponent) {
            // Non-null because of the check above.
            intent.component = ComponentName(appInfo.packageName, appInfo.activityName!!)
        }
        val hasUri = !appInfo.uri.isNullOrEmpty()
        if (hasUri) {
            intent.data = Uri.parse(appInfo.uri)
        }
        // An action alone is not enough to launch
        return if (hasComponent || hasUri) intent else null
    }

    /**
     * The windowing-mode setter is looked up by reflection; if that fails, the plain options are
     * still returned. Below M the result is null.
     */
    fun createLaunchOptions(): ActivityOptions? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val options = ActivityOptions.makeBasic()
            try {
                val setLaunchWindowingMode = ActivityOptions::class.java.getMethod(
                    "setLaunchWindowingMode",
                    Int::class.javaPrimitiveType
                )
                setLaunchWindowingMode.invoke(options, 5)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            options
        } else {
            null
        }
    }

    /**
     * The returned entry has no name, so addAppToMap would drop it.
     */
    fun getAppInfoByPackage(context: Context, pkg: String): AppInfo? {
        val packageManager = context.packageManager
        return try {
            val packageInfo = packageManager.getPackageInfo(pkg, 0)
            val appInfo = AppInfo()
            appInfo.appDrawable = packageInfo.applicationInfo.loadIcon(packageManager)
            val launchIntent = packageManager.getLaunchIntentForPackage(pkg)
            val component = launchIntent?.component
            val resolvedPackage = component?.packageName
            val className = component?.className
            if (resolvedPackage == null || className == null) {
                null
            } else {
                appInfo.packageName = resolvedPackage
                appInfo.activityName = className
                appInfo
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * A missing package makes getPackageInfo throw, and nothing here catches it.
     */
    @Suppress("DEPRECATION")
    fun getVersionName(context: Context, pkg: String): String? {
        val packageManager = context.packageManager
        val packageInfo = packageManager.getPackageInfo(pkg, 0)
        return packageInfo?.versionName
    }

    /**
     * A package with several home activities appears more than once.
     */
    fun getHomePackages(context: Context): List<String>? {
        val packages = ArrayList<String>()
        val intent = Intent(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_HOME)
        }
        val packageManager = context.packageManager
        val resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        for (resolveInfo in resolveInfoList) {
            val packageName = resolveInfo.activityInfo.packageName
            packages.add(packageName)
        }
        return if (packages.isEmpty()) null else packages
    }

    /**
     * Returns the first match in HashMap iteration order; a null package matches only entries
     * whose packageName is null.
     */
    fun findDrawable(
        list: HashMap<String, MutableList<AppInfo>>,
        packageName: String?
    ): Drawable? {
        for (apps in list.values) {
            for (appInfo in apps) {
                if (appInfo.packageName == packageName) {
                    return appInfo.appDrawable
                }
            }
        }
        return null
    }

    /**
     * extraApps is searched first, so a liked or custom entry beats an installed app with the same
     * sign.
     */
    fun findAppBySign(
        appMap: HashMap<String, MutableList<AppInfo>>,
        sign: String?
    ): AppInfo? {
        for (appInfo in extraApps) {
            if (appInfo.sign == sign) {
                return appInfo
            }
        }
        for (apps in appMap.values) {
            for (appInfo in apps) {
                if (appInfo.sign == sign) {
                    return appInfo
                }
            }
        }
        return null
    }

    /**
     * In landscape the box starts at (50,50), is 1.5 times a width of getFixedWidth minus 20, and
     * is that width high: 720 gives Rect(50,50,1100,750). In portrait it reads
     * "left,top,rightMargin,height": "40,200,40,900" on a 1080 by 2340 screen gives
     * Rect(40,200,1040,1100).
     */
    fun getLittleWindowRect(context: Context): Rect {
        var left: Int
        var top: Int
        var right: Int
        var bottom: Int
        if (DensityUtil.isHorizontalScreen(context)) {
            val screenWidth = (DensityUtil.getFixedWidth(context) - 20).toFloat()
            left = 50
            right = (left + screenWidth * 1.5).roundToInt()
            top = 50
            bottom = (top + screenWidth).roundToInt()
        } else {
            // Location is stored as "left,top,rightMargin,height"
            val locationValues = SlideSpec.littleWindowLocation.split(",")
                .map { it.toInt() }
                .toIntArray()
            left = locationValues[0]
            top = locationValues[1]
            right = (Math.min(
                DensityUtil.getScreenWidth(context),
                DensityUtil.getScreenHeight(context)
            ) - locationValues[2]).toInt()
            bottom = locationValues[3] + top
        }
        return Rect(left, top, right, bottom)
    }
}
