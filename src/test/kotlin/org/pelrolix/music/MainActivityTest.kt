/*
 * Boots MainActivity under Robolectric with native graphics and checks that its semantics tree
 * shows the player button text. It then draws the decor view into an ARGB bitmap and saves it as
 * start.png. The class setup reads StandIn.base first, which starts the server and sets its
 * address property before any activity is built.
 */
package org.pelrolix.music

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { StandIn.base }
    }

    @Test
    fun startsAndShowsItsFirstScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val decor = activity.window.decorView
        val shown = texts(decor)
        assertTrue("texts=$shown", "Перейти в плеер" in shown)

        val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bmp))
        // The screenshotDir property picks the folder, with target/screenshots as the default;
        // mkdirs leaves an existing folder as it is.
        val dir = File(System.getProperty("screenshotDir", "target/screenshots")).apply { mkdirs() }
        FileOutputStream(File(dir, "start.png")).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
