/*
 * Runs one launcher, admin unless the launcher system property is user, and records up to two
 * screens. The first is the splash itself; the second is the activity the splash started within
 * three seconds, if any, opened as the system would open it. For each screen, show walks the
 * visible view tree for text that is not blank, prints it, and writes a PNG of the decor view
 * under target.
 */
package com.galnodex.datamobile.trade

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galnodex.datamobile.trade.forms.admin.AdminSplash
import com.galnodex.datamobile.trade.forms.common.Splash
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command, not one of the tests: runs the launcher named by -Dlauncher (admin or user) as a
 * new user would meet it, with the back-end stand-in started, prints what each screen shows and saves a
 * screenshot of it to target/screen-<launcher>-<n>.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartLauncher : AppTest() {

    @Test
    fun start() {
        val launcher = System.getProperty("launcher", "admin")
        grantPermissions()
        var screen: Activity = Robolectric.buildActivity(
            if (launcher == "user") Splash::class.java else AdminSplash::class.java
        ).setup().get()
        idleUntil(3_000) { shadowOf(screen).peekNextStartedActivity() != null }
        show(launcher, 1, screen)
        if (shadowOf(screen).peekNextStartedActivity() != null) {
            screen = follow(screen)
            // The condition never holds, so this just runs the main looper for one second and lets
            // the second screen finish its start work.
            idleUntil(1_000) { false }
            show(launcher, 2, screen)
        }
    }

    private fun show(launcher: String, n: Int, activity: Activity) {
        val root = activity.window.decorView
        val lines = mutableListOf<String>()
        collect(root, lines)
        val file = File("target/screen-$launcher-$n.png")
        // Bitmap.createBitmap rejects a zero width or height, so a view that has not been laid out
        // still gets a 1x1 bitmap.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== ${activity.javaClass.simpleName} (${activity.title}) — screenshot ${file.path}")
        lines.forEach { println("  $it") }
    }

    private fun collect(view: View, lines: MutableList<String>) {
        // A hidden or gone view ends the walk for its whole subtree.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) lines += "[${view.javaClass.simpleName}] ${view.text}"
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), lines)
    }
}
