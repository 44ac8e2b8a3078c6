/*
 * Tests the location service proxy and the callback classes against LocationService, an in-process
 * Binder that reads each request from the parcel and calls back before the transaction returns.
 * Because everything crosses real Parcels, the tests also check descriptors, the order of fields
 * and the parcelable formats. The current-location tests follow a request into a TaskSource and a
 * cancel token; the update tests follow a LocationReceiver's binder through a listener holder on
 * the main looper to the user's LocationCallback or LocationListener; the last two check parceling
 * of LocationRequestInternal and StatusResult and the immutability of the attributions list.
 */
package app.fusedlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import app.cancel.CancelToken;
import app.tasks.TaskSource;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ListenerHolders;
import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.Priority;

import delegates.ParcelHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FusedLocationExampleTest {
    /** Stand-in for Google Play services' location service: answers codes 87 and 88 as the host does. */
    static final class LocationService extends Binder {
        /**
         * Tests change this before requesting to make the service report a failure.
         */
        Status status = Status.RESULT_SUCCESS;
        /**
         * The same Location is sent with every answer; tests set its coordinates before the
         * request.
         */
        final Location fix = new Location("fused");
        final List<Integer> cancelCalls = new ArrayList<>();
        /**
         * Records each transaction code it receives, so a test can see how often and with which
         * code the proxy's token was cancelled.
         */
        final Binder cancelToken = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.google.android.gms.common.internal.ICancelToken");
                cancelCalls.add(code);
                return true;
            }
        };

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // enforceInterface throws SecurityException when the proxy wrote another descriptor,
            // so every request also checks the token.
            data.enforceInterface("com.google.android.gms.location.internal.IGoogleLocationManagerService");
            if (code == 87) {
                // Fields are read in the order the proxy must write them: the request, then the
                // callback binder.
                CurrentLocationRequest request = ParcelHelper.createTypedObject(data, CurrentLocationRequest.CREATOR);
                assertEquals(Priority.PRIORITY_HIGH_ACCURACY, request.getPriority());
                IBinder callback = data.readStrongBinder();
                // The reply holds no exception and then the cancel token's binder, which the proxy
                // turns into the CancelToken.
                reply.writeNoException();
                reply.writeStrongBinder(cancelToken);
                // Status and fix go in one call with code 1, before the transaction returns, so
                // the task is already complete when requestCurrentLocation returns.
                call(callback, "com.google.android.gms.location.internal.ILocationStatusCallback", 1, status, fix);
                return true;
            }
            if (code == 88) {
                // Read order for this code: receiver, request, status callback binder.
                LocationReceiver receiver = ParcelHelper.createTypedObject(data, LocationReceiver.CREATOR);
                // Read only to move past the request; without it the binder read would start
                // inside the request's bytes.
                ParcelHelper.createTypedObject(data, LocationRequest.CREATOR);
                IBinder statusCallback = data.readStrongBinder();
                reply.writeNoException();
                // The status callback is answered before any fix, so the request task completes
                // first.
                call(statusCallback, "com.google.android.gms.common.api.internal.IStatusCallback", 1, status);
                if (receiver.type == LocationReceiver.TYPE_LISTENER) {
                    call(receiver.binder, "com.google.android.gms.location.ILocationListener", 1, fix);
                } else {
                    // A result, the removal (code 3), then a result that no longer reaches the callback.
                    LocationResult result = LocationResult.create(Collections.singletonList(fix));
                    call(receiver.binder, "com.google.android.gms.location.ILocationCallback", 1, result);
                    call(receiver.binder, "com.google.android.gms.location.ILocationCallback", 3);
                    call(receiver.binder, "com.google.android.gms.location.ILocationCallback", 1, result);
                }
                return true;
            }
            // Any other code goes to Binder's default handling, which does not recognize it and
            // returns false.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Writes the descriptor and each value with ParcelHelper.writeTypedObject and transacts
         * one-way with no reply parcel; a local Binder target runs its onTransact at once on this
         * thread.
         */
        static void call(IBinder binder, String descriptor, int code, Parcelable... values) throws RemoteException {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(descriptor);
            for (Parcelable value : values) {
                ParcelHelper.writeTypedObject(data, value);
            }
            binder.transact(code, data, null, IBinder.FLAG_ONEWAY);
            // Recycled after transact returns, which for a local target is after the callee has
            // read it.
            data.recycle();
        }
    }

    /**
     * A new service and proxy per test, since JUnit creates a fresh instance for each test method.
     */
    private final LocationService service = new LocationService();
    private final GoogleLocationManagerServiceProxy proxy = new GoogleLocationManagerServiceProxy(service);

    private CancelToken requestCurrentLocation(TaskSource<Location> task) {
        // Set before the request, since the service sends the fix during the call.
        service.fix.setLatitude(46.5);
        service.fix.setLongitude(7.25);
        CurrentLocationRequest request = new CurrentLocationRequest.Builder().setPriority(Priority.PRIORITY_HIGH_ACCURACY).build();
        // The holder completes the given TaskSource from the status and fix; the returned token is
        // what the proxy made of the reply's binder.
        return proxy.getCurrentLocationToken(request, new StatusCallbackHolder(task));
    }

    @Test
    public void currentLocationReachesTheTaskAndCanBeCancelled() throws Exception {
        TaskSource<Location> task = new TaskSource<>();
        CancelToken token = requestCurrentLocation(task);

        // getResult needs no waiting because the task is already complete; on an incomplete task
        // it would throw IllegalStateException.
        assertEquals(46.5, task.getTask().getResult().getLatitude(), 0);
        assertEquals(7.25, task.getTask().getResult().getLongitude(), 0);
        // The cancel must reach the service's token binder as exactly one transaction with code 2.
        token.cancel();
        assertEquals(Collections.singletonList(2), service.cancelCalls);
    }

    @Test
    public void currentLocationFailsWithTheServiceStatus() {
        // Code 8 must reach the task as an ApiException with the same status code.
        service.status = new Status(8, "internal error");
        TaskSource<Location> task = new TaskSource<>();
        requestCurrentLocation(task);

        assertFalse(task.getTask().isSuccessful());
        assertEquals(8, ((ApiException) task.getTask().getException()).getStatusCode());
    }

    @Test
    public void locationUpdatesReachTheCallbackUntilRemoved() {
        service.fix.setLatitude(12.5);
        List<Location> results = new ArrayList<>();
        LocationCallback user = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                results.add(result.getLastLocation());
            }
        };
        // The holder is bound to the main looper, so results are posted there and reach the user
        // only after the idle below.
        LocationCallbackImpl callback = new LocationCallbackImpl(new LocationCallbackRegistration(
                ListenerHolders.createListenerHolder(user, Looper.getMainLooper(), "LocationCallback")));
        TaskSource<Object> requested = new TaskSource<>();
        LocationRequest request = LocationRequest.create().setPriority(Priority.PRIORITY_HIGH_ACCURACY);

        // TYPE_CALLBACK makes the service send a result, the removal and another result; a single
        // delivery shows the removal took effect.
        proxy.requestLocationUpdates(new LocationReceiver(LocationReceiver.TYPE_CALLBACK, callback.asBinder()), request,
                new ModeCallbackRequest(null, requested));
        // Runs the posted deliveries; without it results would still be empty.
        shadowOf(Looper.getMainLooper()).idle();

        // The status was RESULT_SUCCESS, so the request task succeeds.
        assertTrue(requested.getTask().isSuccessful());
        assertEquals(1, results.size());
        assertEquals(12.5, results.get(0).getLatitude(), 0);
    }

    @Test
    public void locationUpdatesReachTheListener() {
        service.fix.setLatitude(-33.75);
        List<Location> changes = new ArrayList<>();
        // LocationListener has a single abstract method, so a method reference that adds to the
        // list serves as the listener.
        LocationListener user = changes::add;
        FusedLocationListenerImpl listener = new FusedLocationListenerImpl(new LocationCallbackRegistration(
                ListenerHolders.createListenerHolder(user, Looper.getMainLooper(), "LocationListener")));
        TaskSource<Object> requested = new TaskSource<>();
        LocationRequest request = LocationRequest.create().setPriority(Priority.PRIORITY_HIGH_ACCURACY);

        proxy.requestLocationUpdates(new LocationReceiver(LocationReceiver.TYPE_LISTENER, listener.asBinder()), request,
                new ModeCallbackRequest(null, requested));
        // Same idle as above: the listener holder posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(requested.getTask().isSuccessful());
        assertEquals(-33.75, changes.get(0).getLatitude(), 0);
    }

    /**
     * Writes with flags 0 and rewinds to position 0 before reading, since a Parcel reads from its
     * current position.
     */
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void parcelablesRoundTrip() {
        LocationRequestInternal parent = new LocationRequestInternal(1000, 1, "com.prisavan", null, null, 0,
                Collections.emptyList(), null);
        LocationRequestInternal identity = new LocationRequestInternal(10123, 4242, "com.prisavan", "com.prisavan.gps",
                "jump", 3, Arrays.asList(new Feature("location_updates_with_callback", 1L)), parent);

        LocationRequestInternal copy = roundTrip(identity, LocationRequestInternal.CREATOR);
        assertEquals(identity, copy);
        // The last string appears in toString only as the hex of its hashCode, computed here
        // rather than written out.
        assertEquals("10123/com.prisavan[.gps]/" + Integer.toHexString("jump".hashCode()), copy.toString());
        // The attributions survive the round trip in order and compare equal to a newly built
        // Feature with the same name and version.
        assertEquals(Collections.singletonList(new Feature("location_updates_with_callback", 1L)), copy.attributions);

        StatusResult result = roundTrip(new StatusResult(new Status(13, "error")), StatusResult.CREATOR);
        // StatusResult keeps both the code and the message across the parcel.
        assertEquals(13, result.getStatus().getStatusCode());
        assertEquals("error", result.getStatus().getStatusMessage());
    }

    @Test
    public void attributionsAreAnImmutableCopy() {
        Feature a = new Feature("a", 1L);
        Feature b = new Feature("b", 2L);
        List<Feature> given = new ArrayList<>(Arrays.asList(a, b));
        // The list is taken at construction; clearing given afterwards must not change it.
        ImmutableList list = new LocationRequestInternal(1, 2, "p", null, null, 0, given, null).attributions;
        given.clear();

        // An ImmutableList compares equal to an ordinary List with the same elements, so
        // Arrays.asList serves as the expected value.
        assertEquals(Arrays.asList(a, b), list);
        // Every mutator, the iterator's remove included, throws UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> list.add(a));
        assertThrows(UnsupportedOperationException.class, () -> list.set(0, b));
        assertThrows(UnsupportedOperationException.class, () -> list.remove(0));
        assertThrows(UnsupportedOperationException.class, list::clear);
        assertThrows(UnsupportedOperationException.class, () -> list.iterator().remove());

        // A partial view is copied into a list of its own.
        ImmutableList copied = new LocationRequestInternal(1, 2, "p", null, null, 0, list.subList(1, 2), null).attributions;
        assertTrue(copied instanceof RegularImmutableList);
        // The copy holds just b, the one element of the subList(1, 2) view.
        assertEquals(Collections.singletonList(b), copied);

        // A null element rejects the whole list, and the message names its position: index 1, the
        // second element.
        NullPointerException e = assertThrows(NullPointerException.class,
                () -> new LocationRequestInternal(1, 2, "p", null, null, 0, Arrays.asList(a, null), null));
        assertEquals("at index 1", e.getMessage());
    }
}
