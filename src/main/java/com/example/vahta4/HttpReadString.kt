/*
 * Runs an HTTP GET for a URL on a background thread and passes the result, with the caller's type
 * code, to the OnTaskCompleted sender on the main thread. httpGet returns the body only for a 200
 * response and null otherwise, so the callback must accept null.
 */
package com.example.vahta4

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HttpReadString(private val uri:String,
                         val type: Int,
                         val sender: OnTaskCompleted) {
    fun execute() {
        // Launch a new coroutine for the asynchronous task
        CoroutineScope(Dispatchers.IO).launch {
            val result = httpGet(uri)

            // After the IO operation is complete, switch to the Main dispatcher
            // to send the result back to the UI
            withContext(Dispatchers.Main) {
                sender.onTaskCompleted(result, type)
            }
        }
    }
    private fun httpGet(uriParam: String): String? {
        var body: String = ""
        var reader: BufferedReader? = null
        var urlConnection: HttpURLConnection? = null
        try {
            val url = URL(uriParam)
            urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.setRequestMethod("GET")
            urlConnection.setConnectTimeout(5000) //set timeout to 5 seconds
            urlConnection.setReadTimeout(5000)
            val httpResult: Int = urlConnection.responseCode
            // Any status other than 200, such as 404 or 500, yields null without reading the body.
            return if (httpResult == HttpURLConnection.HTTP_OK) {
                reader = BufferedReader(
                    InputStreamReader(urlConnection.inputStream, "UTF-8")
                )
                var line: String?
                while ((reader.readLine().also { line = it }) != null) {
                    // readLine strips line terminators, so a body "a\nb" comes back as "ab".
                    body += line
                }
                body
            } else {
                null
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // Closing here releases the stream whether reading finished, threw, or never began, in
            // which case reader is still null.
            try {
                reader?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            urlConnection?.disconnect()
        }
        // Reached only after a caught exception, since both branches above return.
        return null
    }
}
