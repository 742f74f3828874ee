/*
 * Shared test helpers. A local HTTP file server counts the requests it gets, and NOWHERE is a dead
 * address. Other helpers read preferences, drain the main looper, and poll until a condition
 * holds. launch stores the server address, builds MainActivity and waits for its notice. The rest
 * find views by text and read the resumed page's title, notes, stats and grid.
 */
package com.example.vahta4.ui.main

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.vahta4.R
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

/** A file server on 127.0.0.1 for the tests: [files] by name, 404 for any other; counts the requests. */
class FileServer(val files: MutableMap<String, String>) {
    /**
     * The handler runs on the server's own thread, hence the concurrent map. Names that get a 404
     * are counted too.
     */
    val requests = ConcurrentHashMap<String, Int>()
    /**
     * Port 0 lets the system pick a free port, and backlog 0 takes the system default.
     */
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            val name = exchange.requestURI.path.substring(1)
            requests.merge(name, 1, Int::plus)
            val body = files[name]?.toByteArray()
            // A length of -1 tells HttpExchange there is no body.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let(exchange.responseBody::write)
            exchange.close()
        }
        server.start()
    }
}

/** An address on this machine where nothing listens. */
val NOWHERE = FileServer(HashMap()).run { server.stop(0); url }

fun prefs(name: String) = RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Polls every 10 ms for up to 10 seconds, draining the main looper each round so results posted to
 * the main thread get handled.
 */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
        idle()
    }
}

/** Starts MainActivity with its downloads pointed at [server] and waits for the notice. */
fun launch(server: String): MainActivity {
    // commit writes the value synchronously, so the activity built next reads this server.
    prefs("mSettings").edit().putString("server", server).commit()
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // The label turns non-empty with either the notice or the no-data text.
    waitUntil { label(activity).isNotEmpty() }
    return activity
}

fun click(activity: MainActivity, text: Int) {
    val found = ArrayList<View>()
    activity.window.decorView.findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT)
    // single() fails unless exactly one view shows that text.
    found.single().performClick()
    idle()
}

/** The page on show: BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes it alone. */
fun page(activity: MainActivity): View {
    // Draining first lets a pending page change finish resuming its fragment.
    idle()
    return activity.supportFragmentManager.fragments.single { it.isResumed }.requireView()
}

fun text(page: View, id: Int) = page.findViewById<TextView>(id).text.toString()

fun label(activity: MainActivity) = text(activity.window.decorView, R.id.label1)

/** The grid's rows of cells: weekday names, blanks, then "day\nmark". */
fun cells(page: View) = children(page.findViewById(R.id.grid)).map { row -> children(row as ViewGroup).map { (it as TextView).text.toString() } }

private fun children(group: ViewGroup) = (0 until group.childCount).map { group.getChildAt(it) }

/**
 * Only day cells contain a newline; weekday names and blanks are skipped.
 */
fun marks(page: View) = cells(page).flatten().filter { "\n" in it }.map { it.substringAfter("\n") }
