/*
 * Checks, under Robolectric so that a real Bundle is available, that the putBinder, putSize and
 * putSizeF helpers store values that the matching Bundle getters read back. A null Size is stored
 * as an entry of its own, so the key exists and reads back as null.
 */
package app.bundles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;
import android.util.Size;
import android.util.SizeF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BundleHelpersTest {
    @Test
    public void helpersStoreValuesAndNullsUnderTheirKeys() {
        Bundle bundle = new Bundle();
        Binder binder = new Binder();
        BundleBinderKt.putBinder(bundle, "binder", binder);
        BundleSizeKt.putSize(bundle, "size", new Size(3, 4));
        BundleSizeKt.putSizeF(bundle, "sizeF", new SizeF(1.5f, 2f));
        BundleSizeKt.putSize(bundle, "none", null);

        // assertSame because the binder must come back as the same object, not an equal copy.
        assertSame(binder, bundle.getBinder("binder"));
        assertEquals(new Size(3, 4), bundle.getSize("size"));
        assertEquals(new SizeF(1.5f, 2f), bundle.getSizeF("sizeF"));
        // containsKey tells a stored null from a missing key, which getSize alone could not, since
        // both read as null.
        assertTrue(bundle.containsKey("none"));
        assertNull(bundle.getSize("none"));
    }
}
