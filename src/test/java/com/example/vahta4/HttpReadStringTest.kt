/*
 * Runs HttpReadString against three targets: a local file server that has the file, one that
 * answers 404, and an address where nothing listens. The callback records the type and the result.
 */
package com.example.vahta4

import com.example.vahta4.ui.main.FileServer
import com.example.vahta4.ui.main.NOWHERE
import com.example.vahta4.ui.main.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpReadStringTest {
    @Test
    fun bodyOn200NullOnAnyOtherStatusOrFailure() {
        val url = FileServer(mutableMapOf("a.txt" to "a;1>\nb;2>\n")).url
        val results = ArrayList<String>()
        // Each download must report before the next one starts, so the results stay in request
        // order.
        for ((i, uri) in listOf("${url}a.txt", "${url}b.txt", "${NOWHERE}a.txt").withIndex()) {
            HttpReadString(uri, 2, object : OnTaskCompleted {
                override fun onTaskCompleted(string: String?, type: Int) {
                    results.add("$type $string")
                }
            }).execute()
            waitUntil { results.size > i }
        }
        // The body's newlines are gone from the result. The type 2 comes back unchanged whether
        // the download worked or failed.
        assertEquals(listOf("2 a;1>b;2>", "2 null", "2 null"), results)
    }
}
