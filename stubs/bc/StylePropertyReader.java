// Stand-in for the React Native map library's style reader (RNMBXStyle): the keys and values of a React style.
package bc;

import android.content.Context;
import com.facebook.react.bridge.ReadableMap;
import com.mapbox.maps.MapboxMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StylePropertyReader {

	private final Map<String, Object> style;

	public StylePropertyReader(Context context, ReadableMap style, MapboxMap map) {
		this.style = style.toHashMap();
	}

	public List<String> keys() {
		return new ArrayList<>(style.keySet());
	}

	public StyleValue property(String key) {
		return new StyleValue(style.get(key));
	}
}
