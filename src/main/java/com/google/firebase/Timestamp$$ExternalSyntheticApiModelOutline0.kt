/*
 * Wraps three constructors in static methods that return a new Notification.Builder, PriorityQueue
 * or RouteDiscoveryPreference.Builder built from their arguments; the no-argument methods do
 * nothing.
 */
package com.google.firebase

import android.app.Notification
import android.content.Context
import android.media.RouteDiscoveryPreference
import java.util.Comparator
import java.util.PriorityQueue

/** Outlined constructor calls for API-level-specific classes, plus empty stubs. */
object `Timestamp$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(context: Context, str: String): Notification.Builder {
        // The second argument is the notification channel id.
        return Notification.Builder(context, str)
    }

    @JvmStatic
    fun <E> m(comparator: Comparator<E>): PriorityQueue<E> {
        // Order comes only from the comparator.
        return PriorityQueue(comparator)
    }

    @JvmStatic
    fun m(list: List<String>, z: Boolean): RouteDiscoveryPreference.Builder {
        // The list gives preferred features; the boolean requests active scanning.
        return RouteDiscoveryPreference.Builder(list, z)
    }

    @JvmStatic
    fun m() {
    }

    @JvmStatic
    fun `m$1`() {
    }

    @JvmStatic
    fun `m$2`() {
    }
}
