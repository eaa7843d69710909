/*
 * Relays a launch: it shows only a 1×1 blank view, and on resume starts the Intent from the
 * "intent" extra, using the "bundle" extra as start options when present, then finishes.
 */
package com.evlania.slide.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

class TransActivity : SlideBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val v = View(this)
        v.layoutParams = ViewGroup.LayoutParams(1, 1)
        setContentView(v)
    }

    override fun onResume() {
        super.onResume()
        val target = intent.extras?.get("intent") as? Intent
        val options = intent.extras?.get("bundle") as? Bundle
        target?.let {
            try {
                if(options == null){
                    startActivity(it)
                }else{
                    startActivity(it,options)
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
            // This runs even if the launch threw, but only when a target was given.
            finish()
        }
    }
}
