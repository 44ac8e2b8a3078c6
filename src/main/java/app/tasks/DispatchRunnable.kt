/*
 * A Runnable whose run() selects one of fifteen actions by kind, with the last action also
 * covering any kind above 14. Each branch casts target and argument to its own expected types.
 * Several branches complete an asynchronous result: kinds 6 and 7 finish a TaskSource with a value
 * or the caught exception, and kinds 3 and 4 finish a future through the completer. The rest
 * forward to library handlers or adjust view, window or module state.
 */
package app.tasks

import android.app.Activity
import android.app.job.JobParameters
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.facebook.react.uimanager.IllegalViewOperationException
import com.facebook.react.uimanager.NativeViewHierarchyManager
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.firebase.messaging.FirebaseMessaging
import com.mapbox.bindgen.Expected
import com.mapbox.common.BatteryMonitorObserver
import com.mapbox.common.battery.AndroidBatteryMonitor
import com.mapbox.common.location.BaseLiveTrackingClient
import com.mapbox.common.location.LiveTrackingState
import com.mapbox.maps.MapView
import com.mapbox.maps.renderer.MapboxRenderer
import com.mapbox.maps.renderer.RendererError
import com.mapbox.maps.renderer.egl.EGLCore
import ha.`j_2$a`
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import androidx.core.view.WindowInsetsControllerCompat
import wa.s_2
import wa.u_2

public class DispatchRunnable public constructor(@JvmField public val kind: Int, @JvmField public val target: Any?, @JvmField public val argument: Any?) : Runnable {
    /**
     * Requests deletion with the "delete" flag, then removes the locally stored entry keyed by
     * subtype and sender id.
     */
    private fun deleteToken() {
        val messaging: FirebaseMessaging = target as FirebaseMessaging
        val completion: TaskSource<Void?> = argument as TaskSource<Void?>
        try {
            val rpc = messaging.e
            val bundle: Bundle = Bundle()
            bundle.putString("delete", "1")
            // Tasks.await blocks until the request finishes and throws on failure, which sends
            // control to the catch. The await is not allowed on the main thread.
            com.google.android.gms.tasks.Tasks.await(rpc.a(rpc.c(u_2.c(rpc.a), "*", bundle)))
            val store = FirebaseMessaging.d(messaging.d)
            val subtype = messaging.e()
            val senderId = u_2.c(messaging.a)
            // The removal runs under the store's lock, and commit writes synchronously before
            // completion is signalled.
            synchronized(store) {
                val key = com.google.firebase.messaging.a_2.a(subtype, senderId)
                val editor = store.a.edit()
                editor.remove(key)
                editor.commit()
            }
            // Completion is signalled only after the removal. An exception skips the removal and
            // reaches completion.setException instead.
            completion.setResult(null)
        } catch (e: Exception) {
            completion.setException(e)
        }
    }

    override fun run(): Unit {
        when (kind) {
            // Kind 0 ends the job with false, so the scheduler does not reschedule it.
            0 -> {
                val service: JobInfoSchedulerService = target as JobInfoSchedulerService
                val params: JobParameters = argument as JobParameters
                service.jobFinished(params, false)
            }
            1 -> {
                // Kind 1 works under target's lock. While b is null, the provider itself is added
                // to a and not evaluated. Once b exists, provider.get() runs and its value is
                // added to b.
                val lazySet: ga.p_2<*> = target as ga.p_2<*>
                val provider: qa.a_2<*> = argument as qa.a_2<*>
                var value: Any? = provider
                synchronized(lazySet) {
                    val values: MutableSet<Any?>
                    if (lazySet.b == null) {
                        values = lazySet.a as MutableSet<Any?>
                    } else {
                        values = lazySet.b as MutableSet<Any?>
                        value = provider.get()
                    }
                    values.add(value)
                }
            }
            2 -> {
                // Kind 2 delivers the event to the handler stored as the entry's key.
                val entry: Map.Entry<*, *> = target as Map.Entry<*, *>
                val event: na.a_2<Any?> = argument as na.a_2<Any?>
                (entry.key as na.b_2<Any?>).a(event)
            }
            // Kind 3 runs the callable. A null result is replaced with p.a_2.w, and g(future) runs
            // only when v.b(future, null, value) returns true. Any exception goes to completer.a.
            3 -> {
                val callable: Callable<*> = target as Callable<*>
                val completer: ha.j_2.b_2<*> = argument as ha.j_2.b_2<*>
                try {
                    val result = callable.call()
                    val future = (completer as `j_2$a`).`this$0`
                    val value = result ?: p.a_2.w
                    if (p.a_2.v.b(future, null, value)) {
                        p.a_2.g(future)
                    }
                } catch (e: Exception) {
                    (completer as `j_2$a`).a(e)
                }
            }
            // Kind 4 follows the same completion path as kind 3, but the stored value is always
            // p.a_2.w because a Runnable produces none.
            4 -> {
                val runnable: Runnable = target as Runnable
                val completer: ha.j_2.b_2<*> = argument as ha.j_2.b_2<*>
                try {
                    runnable.run()
                    val future = (completer as `j_2$a`).`this$0`
                    val value = p.a_2.w
                    if (p.a_2.v.b(future, null, value)) {
                        p.a_2.g(future)
                    }
                } catch (e: Exception) {
                    (completer as `j_2$a`).a(e)
                }
            }
            5 -> {
                // Kind 5 passes the intent to wa.m_2.a.
                val intent: Intent = argument as Intent
                wa.m_2.a(intent)
            }
            6 -> {
                deleteToken()
            }
            7 -> {
                // Kind 7 completes the TaskSource with rpc.f() or with the exception it throws.
                val rpc: s_2 = target as s_2
                val completion: TaskSource<Any?> = argument as TaskSource<Any?>
                try {
                    completion.setResult(rpc.f())
                } catch (e: Exception) {
                    completion.setException(e)
                }
            }
            8 -> {
                // Kinds 8 through 11 only forward target and argument to library static handlers.
                AndroidBatteryMonitor.a(target as BatteryMonitorObserver, argument as Expected<*, *>)
            }
            9 -> {
                BaseLiveTrackingClient.c(target as Map.Entry<*, *>, argument as LiveTrackingState)
            }
            10 -> {
                MapboxRenderer.a(target as MapView.OnSnapshotReady, argument as MapboxRenderer)
            }
            11 -> {
                EGLCore.b(target as HashSet<*>, argument as RendererError)
            }
            12 -> {
                // Kind 12 runs only while the weak reference still holds a manager and manager.e
                // is non-null. Each tag's view comes from cache d, or is resolved and then cached.
                // Tags that cannot be resolved are skipped.
                val manager: fd.a_2 = target as fd.a_2
                val reference: WeakReference<*> = argument as WeakReference<*>
                if ((reference.get() as fd.a_2?) != null && manager.e != null) {
                    val removableTags = HashSet<Int>()
                    for (tag in manager.e) {
                        val intValue: Int = tag
                        var view: View? = manager.d.get(intValue)
                        if (view == null) {
                            try {
                                view = manager.a.resolveView(intValue)
                                manager.d.put(intValue, view)
                            } catch (e: IllegalViewOperationException) {
                                continue
                            }
                        }
                        // Walk up the parents; remember the outermost view marked for removal
                        var removableTag = -1
                        // If an ancestor is Disappearing, the tag is dropped entirely. Otherwise
                        // the outermost ToRemove id is kept. For example, with view 5 (ToRemove)
                        // inside view 3 (ToRemove) inside view 1 (no state), 3 is kept. If view 1
                        // were Disappearing, nothing is kept.
                        while (true) {
                            if (view != null) {
                                val state = manager.c.get(view.id)
                                if (state == fd.a_2.a_3.Disappearing) {
                                    break
                                }
                                if (state == fd.a_2.a_3.ToRemove) {
                                    removableTag = view.id
                                }
                                if (view.parent is View) {
                                    view = view.parent as View
                                    continue
                                }
                            }
                            if (removableTag != -1) {
                                removableTags.add(removableTag)
                            }
                            break
                        }
                    }
                    // Removal happens only after every tag has been examined. The set collapses
                    // tags that share the same removable ancestor, and only views present in cache
                    // d are removed.
                    for (tag in removableTags) {
                        val view: View? = manager.d.get(tag)
                        if (view != null) {
                            manager.a(view, manager.e)
                        }
                    }
                }
            }
            13 -> {
                // Kind 13 passes the view to f on the target, which is cast to fd.d.
                val listener: NativeViewHierarchyManager = target as NativeViewHierarchyManager
                val view: View = argument as View
                (listener as fd.d).f(view)
            }
            14 -> {
                // With "dark", the status bar gets the light appearance, which draws dark icons.
                val activity: Activity = target as Activity
                val style: String = argument as String
                val decorView = activity.window.decorView
                val window = activity.window
                // Any style other than "dark" passes false.
                WindowInsetsControllerCompat(window, decorView).setAppearanceLightStatusBars(style == "dark")
            }
            else -> {
                // The branch for every remaining kind stores the possibly null flag in e before
                // calling c(), so c() sees the new value.
                val module: td.c_2 = target as td.c_2
                module.e = argument as Boolean?
                module.c()
            }
        }
    }
}
