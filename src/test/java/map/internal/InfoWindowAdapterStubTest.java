/*
 * Calls InfoWindowAdapter as a Binder the way a remote caller would. transact() writes the
 * interface token and a marker binder into a Parcel, calls adapter.transact and returns the reply.
 * The delegate records each MarkerHandle it is asked about and returns whichever of window or
 * contents the test has set. This lets the tests check three things: codes 1 and 2 reach
 * getInfoWindow and getInfoContents, the view comes back as a wrapped binder, and any other code
 * leaves the reply empty.
 */
package map.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;
import android.view.View;

import callbacks.InfoWindowAdapter;
import com.google.android.gms.dynamic.ObjectWrapper;
import model.MarkerHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InfoWindowAdapterStubTest {
    /**
     * Every marker the delegate was asked about, in call order.
     */
    private final List<MarkerHandle> asked = new ArrayList<>();
    private View window;
    private View contents;
    private final InfoWindowAdapter adapter = new InfoWindowAdapter(new InfoWindowAdapter.Delegate() {
        @Override public View getInfoWindow(MarkerHandle marker) { asked.add(marker); return window; }
        @Override public View getInfoContents(MarkerHandle marker) { asked.add(marker); return contents; }
    });

    // One transaction as the map service sends it: the interface token, then the marker's binder.
    private Parcel transact(int code, Binder marker, boolean handled) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.gms.maps.internal.IInfoWindowAdapter");
        data.writeStrongBinder(marker);
        // transact must return true for codes 1 and 2 and false otherwise.
        assertTrue(handled == adapter.transact(code, data, reply, 0));
        // Only data is recycled here; the reply is returned for the test to read.
        data.recycle();
        return reply;
    }

    @Test
    public void codesOneAndTwoReplyWithTheAdapterViews() throws Exception {
        window = new View(RuntimeEnvironment.getApplication());
        contents = new View(RuntimeEnvironment.getApplication());
        Binder marker = new Binder();

        Parcel reply = transact(1, marker, true);
        // The reply starts with the exception header, so that is read before the binder.
        reply.readException();
        // ObjectWrapper.unwrap gives back the exact View the delegate returned for code 1.
        assertSame(window, ObjectWrapper.unwrap((ObjectWrapper<?>) reply.readStrongBinder()));
        reply = transact(2, marker, true);
        reply.readException();
        assertSame(contents, ObjectWrapper.unwrap((ObjectWrapper<?>) reply.readStrongBinder()));

        // The adapter saw the marker the caller sent, once per call.
        assertSame(marker, asked.get(0).delegate.asBinder());
        assertSame(marker, asked.get(1).delegate.asBinder());
    }

    @Test
    public void unknownCodeIsUnhandledAndWritesNoReply() throws Exception {
        Parcel reply = transact(3, new Binder(), false);
        assertTrue(asked.isEmpty());
        // An empty reply: not even an exception header was written.
        assertFalse(reply.dataSize() > 0);
    }
}
