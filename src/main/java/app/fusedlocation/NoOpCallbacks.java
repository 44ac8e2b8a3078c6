/*
 * Declares no members of its own beyond the interface it implements.
 */
package app.fusedlocation;

public final class NoOpCallbacks implements com.google.android.gms.location.a_2 {
}
