// Stands in for the Kotlin Android Extensions plugin's synthetic properties (kotlinx.android.synthetic, removed
// from Kotlin): each property finds its view of layout common_fragment_arts_with_categories by R.id, on the Activity whose content or the Fragment whose view holds it. Like the plugin's, a property
// of a view that is not there (no view, or a fragment without its view) reads as null: a safe call skips,
// any other use throws NullPointerException.
@file:JvmName("CommonFragmentArtsWithCategoriesKt")

package kotlinx.android.synthetic.main.common_fragment_arts_with_categories

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.treeview.TreeView

/** Hands back the view found (or null) under the declared type, as the plugin's platform-typed properties did. */
@Suppress("UNCHECKED_CAST")
private fun <T> found(view: View?): T = view as T

val Activity.llRootViewArts: LinearLayout
    get() = found(findViewById<View>(R.id.llRootViewArts))

val Fragment.llRootViewArts: LinearLayout
    get() = found(view?.findViewById<View>(R.id.llRootViewArts))

val Activity.llRootViewCategories: LinearLayout
    get() = found(findViewById<View>(R.id.llRootViewCategories))

val Fragment.llRootViewCategories: LinearLayout
    get() = found(view?.findViewById<View>(R.id.llRootViewCategories))

val Activity.lldminArtCharsState: View
    get() = found(findViewById<View>(R.id.lldminArtCharsState))

val Fragment.lldminArtCharsState: View
    get() = found(view?.findViewById<View>(R.id.lldminArtCharsState))

val Activity.pgAdminArtCharsState: ProgressBar
    get() = found(findViewById<View>(R.id.pgAdminArtCharsState))

val Fragment.pgAdminArtCharsState: ProgressBar
    get() = found(view?.findViewById<View>(R.id.pgAdminArtCharsState))

val Activity.pgFragmentCategoriesState: ProgressBar
    get() = found(findViewById<View>(R.id.pgFragmentCategoriesState))

val Fragment.pgFragmentCategoriesState: ProgressBar
    get() = found(view?.findViewById<View>(R.id.pgFragmentCategoriesState))

val Activity.rvFragmentArtChars: RecyclerView
    get() = found(findViewById<View>(R.id.rvFragmentArtChars))

val Fragment.rvFragmentArtChars: RecyclerView
    get() = found(view?.findViewById<View>(R.id.rvFragmentArtChars))

val Activity.treeViewCategories: TreeView
    get() = found(findViewById<View>(R.id.treeViewCategories))

val Fragment.treeViewCategories: TreeView
    get() = found(view?.findViewById<View>(R.id.treeViewCategories))

val Activity.tvAdminArtCharsState: TextView
    get() = found(findViewById<View>(R.id.tvAdminArtCharsState))

val Fragment.tvAdminArtCharsState: TextView
    get() = found(view?.findViewById<View>(R.id.tvAdminArtCharsState))

val Activity.vArtsSeparator: View
    get() = found(findViewById<View>(R.id.vArtsSeparator))

val Fragment.vArtsSeparator: View
    get() = found(view?.findViewById<View>(R.id.vArtsSeparator))
