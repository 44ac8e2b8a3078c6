/*
 * A single multi-interface callback that holds kind and target. a(), b(), d() and onFailure() use
 * kind to pick a branch, while c() treats kind as the expected response code. then() and both
 * run() overloads ignore kind. The target is cast to the type each branch expects, so it must
 * match the kind it was built with.
 */
package app.tasks

import android.content.Context
import androidx.appcompat.widget.SearchView
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.uimanager.a0_2
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.mapbox.bindgen.Expected
import com.mapbox.common.BatteryMonitorObserver
import com.mapbox.common.battery.AndroidBatteryMonitor
import com.mapbox.common.movement.GoogleActivityRecognition
import com.mapbox.maps.SnapshotCompleteCallback
import com.mapbox.maps.Snapshotter
import com.reactlibrary.HeightAlgoModule
import ga.t_2
import ga.u_2
import java.util.concurrent.Executor
import w6.s_2
import wa.f0_2
import wa.i0_2

public class CallbackHandler public constructor(@JvmField public val kind: Int, @JvmField public val target: Any?) :
    e7.b_2.a_2<Any?>, l0.d, SuccessContinuation<Any?, Void?>, Expected.Action<Any?>, SnapshotCompleteCallback, SearchView.l_2,
    OnFailureListener, ga.d<Any?>, q2.e_2, t1.f_2.g_2 {
    public override fun a(): Any? {
        return when (kind) {
            0 -> {
                // Kind 0 returns the result of target.h().
                val store: d7.d = target as d7.d
                store.h()
            }
            1 -> {
                // Kind 1 calls i.l() and returns null.
                val uploader: c7.n_2 = target as c7.n_2
                uploader.i.l()
                null
            }
            else -> {
                // Every other kind passes each element from b.r() to c.a with the value 1, and
                // returns null.
                val initializer: c7.p_2 = target as c7.p_2
                for (transportContext: s_2 in initializer.b.r()) {
                    initializer.c.a(transportContext, 1)
                }
                null
            }
        }
    }

    public override fun b(container: u_2): Any? {
        return when (kind) {
            // Kind 0 returns the stored target itself and never touches the container.
            0 -> target
            else -> {
                // Other kinds build an oa.d from five container lookups. The stored target serves
                // as the qualifier used to fetch the Executor.
                val qualified: t_2<*> = target as t_2<*>
                oa.d(
                    container.a(Context::class.java),
                    container.a(ba.e_2::class.java).f(),
                    container.f(oa.e_2::class.java),
                    container.d(ya.g_2::class.java),
                    container.e(qualified) as Executor
                )
            }
        }
    }

    public override fun c(billingResult: com.android.billingclient.api.c_2, purchaseToken: String?): Unit {
        val promise: Promise = target as Promise
        val responseCode: Int = billingResult.a
        // Here kind is the response code treated as success. With kind 0 and billingResult.a equal
        // to 0, w7.a_2.S is called with true. Any other code is mapped through a0_2.b, and its two
        // fields go to w7.a_2.Q.
        if (responseCode != kind) {
            val error: t2.a_2 = a0_2.b(responseCode)
            w7.a_2.Q(promise, error.a, error.b)
        } else {
            w7.a_2.S(promise, true)
        }
    }

    public override fun d(): Boolean {
        return when (kind) {
            // Kind 8 returns the listener's d() result, or false when no listener is set. If
            // backHandler.c is set, it cancels every entry in b.b and clears the flag, so those
            // cancellations run once until the flag is set again.
            8 -> {
                val searchBar: id.a_2 = target as id.a_2
                val listener: SearchView.l_2? = searchBar.A0
                val handled: Boolean = if (listener != null) listener.d() else false
                val backHandler: id.d = searchBar.C0
                if (backHandler.c) {
                    for (cancellable in backHandler.b.b) {
                        cancellable.cancel()
                    }
                    backHandler.c = false
                }
                handled
            }
            else -> {
                // Other kinds call k_2.f on the target and report the event as not handled.
                com.swmansion.rnscreens.k_2.f(target as com.swmansion.rnscreens.k_2)
                false
            }
        }
    }

    /**
     * Ignores kind. It adds operation "U" for the topic to the queue while holding the queue's
     * lock. It then attaches a fresh TaskSource to the operation before calling h(), and the
     * returned task completes through that source.
     */
    public override fun then(scope: Any?): Task<Void?> {
        val topic: String = target as String
        val topicsStore: i0_2 = scope as i0_2
        val operation = f0_2("U", topic)
        val queue = topicsStore.h
        synchronized(queue) {
            queue.b.a(operation.c)
        }
        val completion = TaskSource<Void?>()
        topicsStore.a(operation, completion)
        val task: Task<Void?> = completion.task
        topicsStore.h()
        return task
    }

    /**
     * Kind 0 reports the failure with the target string to GoogleActivityRecognition. Every other
     * kind passes it to onLocationFailure with the stored Callback.
     */
    public override fun onFailure(exception: Exception): Unit {
        when (kind) {
            0 -> GoogleActivityRecognition.Companion.a(target as String, exception)
            else -> HeightAlgoModule.onLocationFailure(target as Callback, exception)
        }
    }

    /**
     * Like the String overload below, this ignores kind and forwards straight to a static handler.
     */
    public override fun run(expected: Expected<*, *>): Unit {
        Snapshotter.a(target as Snapshotter, expected)
    }

    public override fun run(value: Any?): Unit {
        AndroidBatteryMonitor.Companion.a(target as BatteryMonitorObserver, value as String)
    }
}
