/*
 * Preview item-state callback: for a non-negative position it casts the view to LockChooseItemView
 * and sets its chosen state; negative positions are ignored.
 */
package com.evlania.slide.activity

import android.view.View

import com.evlania.slide.view.LockChooseItemView

internal object ItemChooseListener : (View?, Int, Boolean) -> Unit {
    override fun invoke(view: View?, position: Int, state: Boolean) {
        updateItemChoose(view, position, state)
    }

    private fun updateItemChoose(view: View?, position: Int, state: Boolean) {
        if (position >= 0) {
            (view as LockChooseItemView).setItemChoose(state)
        }
    }

}
