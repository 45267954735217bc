// Stands in for the Kotlin Android Extensions plugin's synthetic properties (kotlinx.android.synthetic, removed
// from Kotlin): each property finds its view of layout common_fragment_atol_online_profiles by R.id, on the Activity whose content or the Fragment whose view holds it. Like the plugin's, a property
// of a view that is not there (no view, or a fragment without its view) reads as null: a safe call skips,
// any other use throws NullPointerException.
@file:JvmName("CommonFragmentAtolOnlineProfilesKt")

package kotlinx.android.synthetic.main.common_fragment_atol_online_profiles

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import com.galnodex.datamobile.trade.R

/** Hands back the view found (or null) under the declared type, as the plugin's platform-typed properties did. */
@Suppress("UNCHECKED_CAST")
private fun <T> found(view: View?): T = view as T

val Activity.rvAtolOnlineProfiles: RecyclerView
    get() = found(findViewById<View>(R.id.rvAtolOnlineProfiles))

val Fragment.rvAtolOnlineProfiles: RecyclerView
    get() = found(view?.findViewById<View>(R.id.rvAtolOnlineProfiles))
