package com.evlania.slide.service

import android.content.Intent

/**
 * A listener on the in-app action channel (unnamed.Analytics), registered through withActionFilter.
 */
interface ActionReceiver {
    fun onActionReceive(intent: Intent)
}
