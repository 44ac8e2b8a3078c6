// Stand-in for a play-services-location API interface whose members were all stripped (obfuscated name).
package com.google.android.gms.location;

public interface a_2 {
}
