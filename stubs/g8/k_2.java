// Stand-in for Google Play services' fused location client (obfuscated g8.k_2): answers getCurrentLocation from the device's LocationManager.
package g8;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class k_2 extends FusedLocationProviderClient {

	private final Context context;

	public k_2(Context context) {
		super(context);
		this.context = context;
	}

	/** High accuracy asks the GPS provider, any other priority the network provider. */
	@Override
	public Task<Location> getCurrentLocation(int priority, CancellationToken cancellationToken) {
		TaskCompletionSource<Location> source = new TaskCompletionSource<>();
		String provider = priority == Priority.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// The cancellation token is ignored, so cancelling leaves this request running, unlike
			// the fused client, which cancels it.
			locationManager.getCurrentLocation(provider, null, context.getMainExecutor(), source::trySetResult);
		} catch (RuntimeException e) {
			source.trySetException(e);
		}
		return source.getTask();
	}
}
