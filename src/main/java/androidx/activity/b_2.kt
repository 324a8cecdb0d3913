package androidx.activity

import android.os.Bundle
import android.os.Parcelable

import java.util.ArrayList

class b_2 : androidx.savedstate.a_2.b_2 {
	val a: Int
	val b: Any // either the ComponentActivity or the saveable state registry

	constructor(target: ComponentActivity) {
		this.a = 0
		this.b = target
	}

	constructor(target: androidx.compose.runtime.saveable.d_2) {
		this.a = 1
		this.b = target
	}

	override fun a(): Bundle {
		// Mode 0 delegates to the activity's saved state; mode 1 writes one bundle entry per
		// registry key.
		if (a == 0) {
			val activity = b as ComponentActivity
			return ComponentActivity.q(activity)
		} else {
			val stateRegistry = b as androidx.compose.runtime.saveable.d_2
			val savedState = Bundle()
			for ((key, value) in stateRegistry.b()) {
				// Values that are not already an ArrayList are copied into one, because the bundle
				// stores only ArrayList values.
				val list = if (value is ArrayList<*>) value else ArrayList(value)
				@Suppress("UNCHECKED_CAST")
				savedState.putParcelableArrayList(key, list as ArrayList<Parcelable>)
			}
			return savedState
		}
	}
}
