// Stand-in for play-services-location's internal ILocationListener binder interface (obfuscated name).
package com.google.android.gms.location;

import android.location.Location;
import android.os.IInterface;

public interface y_2 extends IInterface {
    void onLocationChanged(Location location);

    /** The service removed the listener. */
    void i();
}
