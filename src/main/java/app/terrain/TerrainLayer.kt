/*
 * Maps a style map from the React side onto map terrain. On attach it creates a Terrain for the
 * set source, applies the style's exaggeration and binds the terrain to the saved style if one
 * exists. On detach it removes terrain from that style. The source id and the style must both be
 * set before attach.
 */
package app.terrain

import android.content.Context
import bc.StylePropertyReader
import com.facebook.react.bridge.ReadableMap
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.extension.style.terrain.generated.Terrain
import com.mapbox.maps.extension.style.terrain.generated.TerrainUtils
import fc.BaseLayer
import ub.DetachContext
import zb.MapViewHolder

class TerrainLayer(context: Context) : BaseLayer(context) {
    var mSourceID: String? = null
    private var layerId: String? = null
    var mTerrain: Terrain? = null
    private var mapboxMap: MapboxMap? = null
    private var reactStyle: ReadableMap? = null

    fun setID(id: String?) {
        layerId = id
    }

    override fun getID(): String? = layerId

    fun setSourceID(source: String?) {
        mSourceID = source
    }

    fun setReactStyle(style: ReadableMap?) {
        reactStyle = style
        // Before attach mTerrain is null, so the style is only stored here and is applied later by
        // onAttach.
        if (mTerrain != null) {
            applyExaggeration()
        }
    }

    override fun onAttach(mapView: MapViewHolder) {
        super.onAttach(mapView)
        mapboxMap = mapView.mapboxMap

        // Throws unless setSourceID supplied a non-null id before attach.
        mTerrain = Terrain(mSourceID!!)

        // Must run after mapboxMap is assigned above, because the reader dereferences it.
        applyExaggeration()

        mapView.savedStyle?.let { s ->
            mTerrain?.bindTo(s)
        }
    }

    fun applyExaggeration() {
        val reader = StylePropertyReader(context, reactStyle!!, mapboxMap!!)
        val keys = reader.keys()
        if (keys.size != 0) {
            keys.forEach { key ->
                val prop = reader.property(key)
                // Only the exaggeration key is acted on. Every other key is read and ignored.
                when (key) {
                    "exaggeration" -> {
                        // A constant value is applied as it is, and any other value is evaluated
                        // first.
                        if (prop.constant) {
                            mTerrain?.exaggeration(prop.value)
                        } else {
                            mTerrain?.exaggeration(prop.evaluate())
                        }
                    }
                }
            }
        }
    }

    override fun onDetach(mapView: MapViewHolder, context: DetachContext?): Boolean {
        mapView.savedStyle?.let { s ->
            TerrainUtils.removeTerrain(s)
        }
        mapboxMap = null
        super.onDetach(mapView, context)
        return true
    }
}
