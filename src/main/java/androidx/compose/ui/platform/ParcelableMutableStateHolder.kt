/*
 * Wraps a MutableState so that it can be written to and restored from a Parcel. writeToParcel
 * writes the current value and then an int code for the state's snapshot equality policy. The
 * parcel constructor reads them back in the same order and builds a fresh state with
 * mutableStateOf. Only the structural, referential and never-equal policies are supported; any
 * other policy on write, or an unknown code on read, throws.
 */
package androidx.compose.ui.platform

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SnapshotMutationPolicy
import androidx.compose.runtime.snapshots.SnapshotMutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.referentialEqualityPolicy
import androidx.compose.runtime.structuralEqualityPolicy

/**
 * Contains a [MutableState], but preserves its value and policy during
 * save instance state.
 */
@SuppressLint("BanParcelableUsage")
internal class ParcelableMutableStateHolder : Parcelable {

    val state: MutableState<*>

    constructor(state: MutableState<*>) {
        this.state = state
    }

    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel, loader: ClassLoader?) {
        // Falls back to this class's own loader when the creator gets none, so readValue can still
        // resolve the stored value's class.
        val value = parcel.readValue(
            loader ?: ParcelableMutableStateHolder::class.java.classLoader
        )
        // Codes must mirror writeToParcel; for example, a state built with
        // referentialEqualityPolicy is written as 1 and restored with that same policy.
        val policy = when (val policyId = parcel.readInt()) {
            0 -> structuralEqualityPolicy<Any?>()
            1 -> referentialEqualityPolicy<Any?>()
            2 -> neverEqualPolicy<Any?>()
            else -> error("Restored an incorrect MutableState policy $policyId")
        }
        state = mutableStateOf(value, policy as SnapshotMutationPolicy<Any?>)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(state.value)
        // Any MutableState that is not a SnapshotMutableState makes this cast throw, and the when
        // matches by equality against each known policy instance.
        val policyId = when ((state as SnapshotMutableState<*>).policy) {
            structuralEqualityPolicy<Any?>() -> 0
            referentialEqualityPolicy<Any?>() -> 1
            neverEqualPolicy<Any?>() -> 2
            else -> error(
                "Only known types of MutableState's SnapshotMutationPolicy " +
                    "are supported"
            )
        }
        // The policy code is written after the value because the constructor reads in that order.
        parcel.writeInt(policyId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.ClassLoaderCreator<ParcelableMutableStateHolder> {
        override fun createFromParcel(
            parcel: Parcel,
            loader: ClassLoader
        ): ParcelableMutableStateHolder {
            return ParcelableMutableStateHolder(parcel, loader)
        }

        override fun createFromParcel(parcel: Parcel): ParcelableMutableStateHolder {
            return ParcelableMutableStateHolder(parcel, null)
        }

        override fun newArray(size: Int): Array<ParcelableMutableStateHolder?> {
            return arrayOfNulls(size)
        }
    }
}
