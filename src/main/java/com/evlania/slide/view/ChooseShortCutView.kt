/*
 * Edits one of three stored shortcut lists, chosen by the view's tag ("top", "middle" or
 * "bottom"), together with the icon text linked to that list. The list is shown in a RecyclerView
 * where items can be deleted or moved by touch, and an add dialog appends new apps; each of these
 * changes writes the list back through AppSettings under currentTag. Tapping the icon area opens a
 * numeric input whose value is stored through AppConfig unless it is already in use.
 */
package com.evlania.slide.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evlania.slide.R
import com.evlania.slide.app.AppConfig
import com.evlania.slide.model.AppInfo
import unnamed.AddShortcutDialog
import unnamed.AppSettings
import unnamed.AppShortcutAdapter
import unnamed.Analytics
import unnamed.InputTextDialog
import unnamed.ItemTouchCallback
import unnamed.setOnViewClick

/**
 * 选中的快捷方式
 */
class ChooseShortCutView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * 切换icon布局
     */
    private val changeIconLayout by lazy {
        findViewById<FrameLayout>(R.id.fl_change_icon)
    }
    /**
     * 添加快捷方式按钮
     */
    private val addText by lazy {
        findViewById<TextView>(R.id.tv_short_cut_add)
    }
    /**
     * icon显示 文字
     */
    private val iconText by lazy {
        findViewById<TextView>(R.id.tv_short_cut_icon)
    }
    /**
     * 列表显示
     */
    private val shortCutList by lazy {
        findViewById<RecyclerView>(R.id.rv_short_cut_list)
    }
    /**
     * 布局管理器
     */
    val linearManager = object :LinearLayoutManager(context){
        override fun canScrollVertically(): Boolean {
            return false
        }
    }

    var adapter: AppShortcutAdapter?=null
    /**
     * 当前显示的list
     */
    var currentList: MutableList<AppInfo>?=null

    /**
     * 当前显示的图标
     */
    var currentIcon: String =""
    /**
     * 当前标识
     * 用来区分列表类型
     */
    var currentTag: String = "top"

    init {
        LayoutInflater.from(context).inflate(R.layout.view_choose_short_cut, this)
        orientation = LinearLayout.VERTICAL
        // applyTag must run before the adapter and touch helper are built, since both take
        // currentList, and before iconText is filled from currentIcon.
        applyTag()
        changeIconLayout.setOnViewClick {
            showIconDialog()
        }
        addText.setOnViewClick {
            showAddDialog()
        }
        iconText.text = currentIcon
        adapter = AppShortcutAdapter(context, currentList?: listOf(), true)
        shortCutList.layoutManager = linearManager
        shortCutList.adapter = adapter
        // A null currentList is replaced by an empty list for the callback; after a drag the
        // callback saves currentList under currentTag.
        adapter?.let { shortcutAdapter ->
            val itemTouchCallback = ItemTouchCallback(context, shortcutAdapter, currentList?: listOf() ) {
                saveList(currentList)
            }
            val touchHelper = ItemTouchHelper(itemTouchCallback)
            touchHelper.attachToRecyclerView(shortCutList)
        }
        // Deleting edits currentList in place, saves it and redraws the list; with a null list
        // nothing happens.
        adapter?.setOnDeleteClickListener { appInfo ->
            currentList?.let {
                it.remove(appInfo)
                AppSettings.saveAppList(context, it, currentTag)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * 布局来源标识组装
     */
    fun applyTag(){
        // tag.toString() turns a null tag into "null", which matches no branch, so currentList
        // keeps its previous value.
        currentTag = tag.toString()
        when (currentTag) {
            "top" -> {
                currentList = AppSettings.topApps
            }
            "middle" -> {
                currentList = AppSettings.middleApps
            }
            "bottom" -> {
                currentList = AppSettings.bottomApps
            }
        }
        currentIcon = AppConfig.getListAppIcon(currentTag)
    }

    /**
     * 添加dialog
     */
    fun showAddDialog(){
        // Outside a FragmentActivity the dialog is not shown and the call does nothing; the add
        // callback skips apps already in the list by equality, so duplicates are not saved.
        if (context is FragmentActivity) {
            val addShortcutDialog = AddShortcutDialog()
            addShortcutDialog.setOnAddListener {
                currentList?.let {list->
                    if (list.contains(it).not()) {
                        list.add(it)
                        saveList(list)
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
            addShortcutDialog.setList(currentList)
            addShortcutDialog.show((context as FragmentActivity).supportFragmentManager, "AddShortcutDialog")
        }
    }

    fun showIconDialog(){
        if (context is FragmentActivity) {
            val inputTextDialog = InputTextDialog()
            // Input is limited to numbers and starts from the current icon text.
            inputTextDialog.setInputType(EditorInfo.TYPE_CLASS_NUMBER)
            inputTextDialog.setDefaultText(currentIcon)
            inputTextDialog.setOnConfirm {
                changeIcon(it)
            }
            inputTextDialog.show((context as FragmentActivity).supportFragmentManager, "InputTextDialog")
        }
    }
    /**
     * 保存list
     */
    fun saveList(list: MutableList<AppInfo>?){
        // A null list is ignored; otherwise it is written under currentTag, so the tag decides
        // which stored list is replaced.
        list?.let {
            AppSettings.saveAppList(context,it, currentTag)
        }
    }

    /**
     * 修改icon
     */
    fun changeIcon(text: String){
        //重复的不做处理
        if (AppSettings.appMap.containsKey(text)){
            Toast.makeText(context, context.getString(R.string.icon_used), Toast.LENGTH_SHORT).show()
            return
        }
        // Past the duplicate check, the label, the field and the stored config are updated
        // together and an analytics event is logged.
        iconText.text = text
        currentIcon = text
        AppConfig.setListAppIcon(currentIcon, currentTag)
        Analytics.logEvent("modify_slide_spec")
    }

    companion object
}
