/*
 * Disposes the composition of its assigned AbstractComposeView when the observed lifecycle reports
 * ON_DESTROY and ignores every other event.
 */
package androidx.compose.ui.platform

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class DisposeOnDestroyObserver : LifecycleEventObserver {
    /**
     * Must be assigned before any lifecycle event arrives, or the lateinit read throws.
     */
    lateinit var view: AbstractComposeView
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            view.disposeComposition()
        }
    }
}
