/*
 * A single callback object that implements several unrelated callback interfaces. kind, target and
 * argument are fixed at construction. a(), run() and onSuccess() switch on kind, while then() and
 * invoke() ignore it. Each branch casts target and argument to the types that branch expects, so a
 * kind paired with the wrong objects fails with ClassCastException when the callback fires. Map
 * query results are packed into a WritableNativeMap and dispatched as an event keyed by the
 * callback id.
 */
package app.tasks

import android.location.Location
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableNativeMap
import com.mapbox.bindgen.Expected
import com.mapbox.common.location.BaseLiveTrackingClient
import com.mapbox.common.location.GoogleLiveTrackingClient
import com.mapbox.common.location.LocationClientStartStopCallback
import com.mapbox.common.location.LocationServiceImpl
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.maps.FeatureExtensionValue
import com.mapbox.maps.QueriedFeature
import com.mapbox.maps.QueryFeatureExtensionCallback
import com.mapbox.maps.QueryFeaturesCallback
import com.reactlibrary.HeightAlgoModule
import java.util.LinkedList
import com.google.android.gms.tasks.Task
import w6.s_2
import wa.b0_2

public class CallbackAdapter public constructor(@JvmField public val kind: Int, @JvmField public val target: Any?, @JvmField public val argument: Any?) :
    e7.b_2.a_2<Any?>, com.google.android.gms.tasks.Continuation<Any?, Any?>, Expected.Transformer<Any?, Any?>, QueryFeatureExtensionCallback,
    QueryFeaturesCallback, com.google.android.gms.tasks.OnSuccessListener<Any?> {
    override fun a(): Any? {
        return when (kind) {
            // Kind 0 returns whatever target.c.B produces for the given argument.
            0 -> {
                val uploader: c7.n_2 = target as c7.n_2
                val transportContext: s_2 = argument as s_2
                uploader.c.B(transportContext)
            }
            // Kind 1 hands the events to target.c.i and returns null.
            1 -> {
                val uploader: c7.n_2 = target as c7.n_2
                val events: Iterable<Nothing> = argument as Iterable<Nothing>
                uploader.c.i(events)
                null
            }
            else -> {
                // Every other kind treats argument as a map. For each entry, the Int value is
                // widened to Long and passed to i.C with the INVALID_PAYLOD reason and the string
                // key. For example, the entry "x" to 3 becomes C(3L, INVALID_PAYLOD, "x"). A value
                // that is not an Int throws ClassCastException.
                val uploader: c7.n_2 = target as c7.n_2
                val droppedCounts: Map<*, *> = argument as Map<*, *>
                for (entry in droppedCounts.entries) {
                    val count: Long = (entry.value as Int).toLong()
                    val reason = z6.c_2.a_2.INVALID_PAYLOD
                    val key: String = entry.key as String
                    uploader.i.C(count, reason, key)
                }
                null
            }
        }
    }

    /**
     * Ignores kind. While holding target's monitor it removes the key from target.b, then returns
     * the incoming task unchanged, so the continuation passes the original outcome along.
     */
    public override fun then(task: Task<Any?>): Any? {
        val deduplicator: b0_2 = target as b0_2
        val key: String = argument as String
        synchronized(deduplicator) {
            deduplicator.b.remove(key)
            return task
        }
    }

    /**
     * The key stays "data" unless the default branch takes its error path.
     */
    public override fun run(expected: Expected<*, *>): Unit {
        var key = "data"
        when (kind) {
            // Kind 5 handles a success by serialising the feature collection as GeoJSON under
            // "data" and dispatching it through source.z. On an error it passes the message, or
            // "Unknown error" when there is none, to source.o along with the operation label.
            5 -> {
                val source: fc.h_2 = target as fc.h_2
                val callbackId: String = argument as String
                if (expected.isValue) {
                    val value = expected.value
                    val features: List<Feature>? = (value!! as FeatureExtensionValue).featureCollection
                    val payload = WritableNativeMap()
                    payload.putString("data", FeatureCollection.fromFeatures(features!!).toJson())
                    val event = hc.b_2(source, payload, callbackId)
                    source.z.handleEvent(event)
                } else {
                    val error = expected.error as String?
                    source.o(callbackId, error ?: "Unknown error", "getClusterLeaves/getGeoJsonClusterLeaves")
                }
            }
            else -> {
                // Every other kind uses a single payload key. On error it is "error" with the
                // error text. On success it is "data" with a FeatureCollection built from each
                // QueriedFeature's feature, in order. Both outcomes are dispatched through
                // mapView.F.
                val mapView: fc.j_2 = target as fc.j_2
                val callbackId: String = argument as String
                val payload = WritableNativeMap()
                val text: String?
                if (expected.isError) {
                    text = expected.error as String?
                    key = "error"
                } else {
                    val features = LinkedList<Feature>()
                    val value = expected.value
                    for (queried in value!! as List<QueriedFeature>) {
                        features.add(queried.feature)
                    }
                    text = FeatureCollection.fromFeatures(features).toJson()
                }
                payload.putString(key, text)
                val event = hc.b_2(mapView, payload, callbackId)
                mapView.F.handleEvent(event)
            }
        }
    }

    /**
     * Ignores kind and forwards target, argument and the lifecycle mode to LocationServiceImpl.a.
     */
    public override fun invoke(value: Any?): Any? {
        return LocationServiceImpl.a(target as LocationServiceImpl, argument as String, value as BaseLiveTrackingClient.LifecycleMode)
    }

    /**
     * Kind 0 goes to GoogleLiveTrackingClient.e and kind 1 to GoogleLiveTrackingClient.j. Every
     * other kind reports a possibly null location to the HeightAlgoModule together with the stored
     * Callback.
     */
    public override fun onSuccess(result: Any?): Unit {
        when (kind) {
            0 -> GoogleLiveTrackingClient.e(target as GoogleLiveTrackingClient, argument as LocationClientStartStopCallback, result as Void?)
            1 -> GoogleLiveTrackingClient.j(target as GoogleLiveTrackingClient, argument as LocationClientStartStopCallback, result as Void?)
            else -> (target as HeightAlgoModule).onLocationRetrieved(argument as Callback, result as Location?)
        }
    }
}
