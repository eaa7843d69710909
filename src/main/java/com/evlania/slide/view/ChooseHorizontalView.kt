/*
 * Shows apps in a four-column RecyclerView grid and forwards taps: a tap on an app item goes to
 * onAppClick with that AppInfo, and a tap elsewhere on the view goes to onRootClick. setApps
 * replaces the whole list and redraws the grid.
 */
package com.evlania.slide.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evlania.slide.R
import com.evlania.slide.model.AppInfo
import unnamed.setOnViewClick

/**
 * 横向抽屉选项
 */
class ChooseHorizontalView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var onRootClick: (() -> Unit)? = null

    /**
     * The setter copies each new callback into the adapter; the adapter was built in init while
     * this property was still null, so without the copy app taps would reach nothing.
     */
    var onAppClick: ((AppInfo) -> Unit)? = null
        set(value) {
            field = value
            adapter.clickListener = value
        }

    private val appList by lazy {
        findViewById<RecyclerView>(R.id.rv_horizontal_app)
    }

    private val wordLayout by lazy {
        findViewById<LinearLayout>(R.id.ll_horizontal_word)
    }
    private val containerLayout by lazy {
        findViewById<FrameLayout>(R.id.fl_horizontal_container)
    }
    private val scrollView by lazy {
        findViewById<ScrollView>(R.id.sv_scroll_horizontal)
    }

    private var adapter: AppAdapter

    init {
        LayoutInflater.from(context).inflate(R.layout.view_horizontal_choose, this, true)
        adapter = AppAdapter(context, onAppClick)
        appList.adapter = adapter
        appList.layoutManager = GridLayoutManager(context, 4)
        this.setOnViewClick {
            onRootClick?.invoke()
        }
    }

    fun setApps(apps: List<AppInfo>) {
        adapter.setItems(apps)
    }

    class AppAdapter(
        private val context: Context,
        var clickListener: ((AppInfo) -> Unit)?
    ) : RecyclerView.Adapter<AppAdapter.AppViewHolder>() {

        private val items: MutableList<AppInfo> = ArrayList()

        /**
         * Clears and refills the list in place, then redraws every item; an empty input leaves an
         * empty grid.
         */
        fun setItems(apps: List<AppInfo>) {
            items.clear()
            items.addAll(apps)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_app, null)
            return AppViewHolder(view)
        }

        /**
         * Left empty because binding happens in the payload overload below, which RecyclerView
         * calls and which here does not delegate to this one.
         */
        override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        }

        override fun onBindViewHolder(
            holder: AppViewHolder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            val app = items[position]
            holder.icon.setImageDrawable(app.appDrawable)
            holder.name.text = app.name
            // clickListener is read at tap time, so a callback set after binding still applies to
            // already bound items.
            holder.itemView.setOnViewClick {
                clickListener?.invoke(app)
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val icon = itemView.findViewById<ImageView>(R.id.iv_app_icon)
            val name = itemView.findViewById<TextView>(R.id.tv_app_name)
        }
    }
}
