/*
 * Starts the app for a person to inspect rather than to assert. It launches against the server
 * given by the "server" system property and waits until statistics arrive. It then prints the
 * notice, the title, the grid, notes and stats, and writes the screen as a PNG. The qualifiers fix
 * the screen at 400 by 800 dp.
 */
package com.example.vahta4.ui.main

import android.graphics.Bitmap
import android.graphics.Canvas
import com.example.vahta4.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start, not a test (its name keeps it out of `mvn test`): stubs/start.sh runs it with -Dserver,
 * the file server's address. It launches MainActivity in Robolectric, the app's host here, waits for
 * the downloads, prints label1 and the page on show, and saves the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class StartApp {
    @Test
    fun start() {
        val activity = launch(System.getProperty("server"))
        // The statistics store is filled by a later download, so this waits for it before drawing.
        waitUntil { prefs("dateStatistika").all.isNotEmpty() }
        val page = page(activity)
        println("label1: " + label(activity))
        println(text(page, R.id.title))
        // Each cell is printed on one line, padded to six characters, so the columns line up.
        for (row in cells(page)) println(row.joinToString("") { it.replace("\n", " ").padEnd(6) })
        println(text(page, R.id.notes) + "\n" + text(page, R.id.stats))
        val screen = activity.window.decorView
        // The bitmap takes the laid-out size of the decor view that is drawn into it.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // PNG is lossless, so the quality argument 100 is ignored.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
