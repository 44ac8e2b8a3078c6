/*
 * Serves as one implementation of many callback interfaces from the map, location, telemetry,
 * Firebase component, window-inset, task and event-store APIs. The integer fixed at construction
 * picks the branch inside the methods that several of those interfaces share. Most methods forward
 * straight to a static helper. The ones with their own logic do four things: trim the top window
 * inset, return installer or minimum-SDK text, build component instances, and run small database
 * and cursor steps. Apart from that integer the class keeps no state, so each caller must
 * construct it with the number its branch expects.
 */
package app.telemetry

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.view.View

import androidx.core.graphics.Insets

import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.messaging.FirebaseMessagingRegistrar
import com.mapbox.bindgen.Expected
import com.mapbox.common.EventsServiceError
import com.mapbox.common.EventsServiceResponseCallback
import com.mapbox.common.FlushOperationResultCallback
import com.mapbox.common.TelemetryUtilsResponseCallback
import com.mapbox.common.location.BaseLiveTrackingClient
import com.mapbox.common.location.GoogleLiveTrackingClient
import com.mapbox.common.location.LocationClientStartStopCallback
import com.mapbox.common.location.LocationError
import com.mapbox.common.location.LocationServiceImpl
import com.mapbox.maps.MapProvider
import com.mapbox.maps.module.telemetry.MapTelemetryImpl

import d7.EventStore

import e7.StoreException

import ga.ComponentContainer
import ga.ComponentFactory

import java.util.concurrent.ScheduledExecutorService

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.OnApplyWindowInsetsListener

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Continuation

import ya.UserAgentBuilder
import ya.VersionComponents
import ya.VersionEntry
import ya.VersionRegistry

// One object serving several unrelated callbacks; callbackType selects which body runs.
class CallbackDispatcher : GoogleLiveTrackingClient.Companion.ResolveSkipInvalidVersion,
        LocationClientStartStopCallback,
        Expected.Transformer<Any?, Any>,
        FlushOperationResultCallback,
        EventsServiceResponseCallback,
        TelemetryUtilsResponseCallback,
        OnApplyWindowInsetsListener,
        ComponentFactory,
        TextInputLayout.f_2,
        VersionComponents.Extractor,
        Continuation<Void?, Any>,
        EventStore.Operation
{
    // Set once in the constructor and never changed. Each method that branches on it tests only
    // the values it names, and every other value falls to that method's else branch.
    @JvmField
    val callbackType: Int
    constructor(type: Int) {
        callbackType = type
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Runs the view's default inset handling first, so the trimmed result is built from
        // whatever that step returns.
        val defaultInsets = ViewCompat.onApplyWindowInsets(view, insets)
        val sdk = Build.VERSION.SDK_INT
        // The top inset is zeroed either way. On API 30+ only the status bar type is rebuilt and the
        // other types are kept; older levels replace the combined insets.
        return if (sdk >= 30) {
            // 1 selects the status bar insets
            val statusBarInsets = defaultInsets.getInsets(1)
            val builder = WindowInsetsCompat.Builder(defaultInsets)
            // For example, status bar insets of left 0, top 63, right 0, bottom 0 become all zero.
            // Navigation bar and other types copied into the builder are left untouched.
            builder.setInsets(1, Insets.of(statusBarInsets.left, 0, statusBarInsets.right, statusBarInsets.bottom))
            builder.build()
        } else {
            // Example: system window insets 0, 63, 0, 126 become 0, 0, 0, 126.
            defaultInsets.replaceSystemWindowInsets(defaultInsets.getSystemWindowInsetLeft(), 0, defaultInsets.getSystemWindowInsetRight(), defaultInsets.getSystemWindowInsetBottom())
        }
    }

    // Type 14 forwards the error to MapTelemetryImpl.a, and every other type forwards it to
    // MapTelemetryImpl.c.
    override fun run(error: EventsServiceError) {
        when (callbackType)  {
            14 -> MapTelemetryImpl.a(error)
            else -> MapTelemetryImpl.c(error)
        }
    }

    // This method and the next three ignore callbackType and behave the same for every instance.
    override fun run(error: LocationError) {
        BaseLiveTrackingClient.a(error)
    }

    override fun run(expected: Expected<Any, Any>?) {
        MapProvider.c(expected)
    }

    override fun invoke(): Boolean {
        return GoogleLiveTrackingClient.g()
    }

    // The cast throws if the input is null or not a LocationError, rather than passing it on.
    override fun invoke(input: Any?): Any {
        return LocationServiceImpl.b(input as LocationError)
    }

    override fun getInstallSource(context: Context): String {
        return when (callbackType) {
            // Type 6 returns the app's declared minimum SDK as decimal text, e.g. 21 becomes "21".
            // Below API 24, or when there is no application info, it returns an empty string.
            6 -> {
                val applicationInfo = context.applicationInfo
                if (applicationInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    applicationInfo.minSdkVersion.toString()
                } else {
                    ""
                }
            }
            else -> {
                // Every other type asks the package manager which package installed this app. A
                // null answer yields an empty string, and the registrar helper is not called.
                val installerPackageName = context.packageManager.getInstallerPackageName(context.packageName)
                if (installerPackageName != null) FirebaseCommonRegistrar.a(installerPackageName) else ""
            }
        }
    }

    override fun then(task: Task<Void?>): Any {
        // Ignores the task and its outcome and always yields the same boxed constant.
        return 403
    }

    override fun getComponents(container: ComponentContainer): Any {
        return when (callbackType) {
            // Types 0 and 1 read two different holders on ExecutorsRegistrar, and the cast throws
            // if the stored object is not a ScheduledExecutorService.
            0 -> ExecutorsRegistrar.a.get() as ScheduledExecutorService
            1 -> ExecutorsRegistrar.b.get() as ScheduledExecutorService
            // Type 2 hands the whole container to the messaging registrar helper.
            2 -> FirebaseMessagingRegistrar.a(container)
            else -> {
                // Collects every VersionEntry component registered in the container. An empty set
                // is passed on unchanged.
                val set = container.setOf(VersionEntry::class.java)
                // lazily creates the shared registry
                var registry = VersionRegistry.instance
                if (registry == null) {
                    // Re-reads the instance under the class lock, so a thread that waited here
                    // reuses a registry another thread just stored instead of replacing it.
                    synchronized(VersionRegistry::class.java) {
                        registry = VersionRegistry.instance
                        if (registry == null) {
                            registry = VersionRegistry()
                            VersionRegistry.instance = registry
                        }
                    }
                }
                // By this point the registry is non-null, and every builder made here shares that
                // one instance.
                UserAgentBuilder(set, registry)
            }
        }
    }

    override fun apply(input: Any?): Any? {
        when (callbackType) {
            1 -> {
                val database = input as SQLiteDatabase
                // The join keeps only contexts referenced by at least one event. DISTINCT
                // collapses the repeated rows that a context with several events would otherwise
                // produce.
                val queryString = "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e " +
                        "WHERE e.context_id = t._id"
                return EventStore.readCursor(
                    database.rawQuery(
                        queryString, emptyArray()),
                        CursorCallback(3)
                    ) as MutableList<Any?>
            }
            2 -> {
                // Type 2 never returns. It rethrows with the input attached as the cause, so the
                // input must be a Throwable or the cast fails first.
                throw StoreException(
                    "Timed out while trying to open db.",
                    input as Throwable
                )
            }
            3 -> {
                // Type 3 advances the cursor one row and reports whether a row was there.
                return (input as Cursor).moveToNext()
            }
            else -> {
                val cursor = input as Cursor
                // Any other type reads column 0 of the next row as a Long, e.g. a row holding 42
                // yields 42. An empty or exhausted cursor yields null.
                return if (!cursor.moveToNext()) null else cursor.getLong(0)
            }
        }
     }
}
