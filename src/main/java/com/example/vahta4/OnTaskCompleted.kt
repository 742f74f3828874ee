/*
 * A single callback, so one listener can tell its downloads apart by the type it passed in.
 */
package com.example.vahta4

/** Receives a download's result, or null when it failed, with the type that it was started with. */
interface OnTaskCompleted {
    fun onTaskCompleted(string: String?, type: Int)
}
