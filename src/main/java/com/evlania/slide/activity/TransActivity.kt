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
        val intent = intent.extras?.get("intent")
        val bundle = this.intent.extras?.get("bundle")
        val i = if (intent is Intent) {
            intent
        } else{
            null
        }
        val b = if (bundle is Bundle) {
            bundle
        } else{
            null
        }
        i?.let {
            try {
                if(b == null){
                    startActivity(it)
                }else{
                    startActivity(it,b)
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
            finish()
        }
    }
}
