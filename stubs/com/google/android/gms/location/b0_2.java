// Stand-in for play-services-location's internal ILocationCallback binder interface (obfuscated name).
package com.google.android.gms.location;

import android.os.IInterface;

public interface b0_2 extends IInterface {
    void onLocationResult(LocationResult result);

    void onLocationAvailability(LocationAvailability availability);

    /** The service removed the callback. */
    void e();
}
