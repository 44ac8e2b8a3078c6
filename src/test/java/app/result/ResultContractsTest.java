/*
 * Checks the permission and pass-through result contracts under Robolectric. The permission
 * contract answers at once only when nothing needs to be asked, and otherwise turns a returned
 * intent's grant array into a map from permission name to granted. The pass-through contract wraps
 * the result code and intent unchanged.
 */
package app.result;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ResultContractsTest {
    /**
     * JUnit builds a new instance for every test method, so each test gets its own contract and
     * freshly set-up activity.
     */
    private final PermissionsContract permissions = new PermissionsContract();
    private final ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();

    @Test
    public void synchronousResultOnlyWhenEveryPermissionIsAlreadyGranted() {
        // Denying both permissions and then granting one leaves CAMERA granted and RECORD_AUDIO
        // denied, which is the mix the three assertions below rely on.
        shadowOf(activity.getApplication()).denyPermissions(CAMERA, RECORD_AUDIO);
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);

        // An empty request needs no dialog, so an empty map comes back at once. One denied name
        // makes the whole answer null, so the request has to be launched. The duplicated CAMERA
        // collapses into a single map key.
        assertTrue(permissions.getSynchronousResult(new String[0], activity).value.isEmpty());
        assertNull(permissions.getSynchronousResult(new String[] {CAMERA, RECORD_AUDIO}, activity));
        assertEquals(Map.of(CAMERA, true), permissions.getSynchronousResult(new String[] {CAMERA, CAMERA}, activity).value);
    }

    @Test
    public void parseResultPairsNamesWithGrantResults() {
        // Grant results pair with the requested names by position: index 0 (GRANTED) belongs to
        // CAMERA and index 1 (DENIED) to RECORD_AUDIO.
        Intent intent = permissions.createIntent(new String[] {CAMERA, RECORD_AUDIO}, activity)
                .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS",
                        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertEquals(Map.of(CAMERA, true, RECORD_AUDIO, false), permissions.parseResult(intent, Activity.RESULT_OK));
        // A cancelled result and a null intent both give an empty map rather than null.
        assertTrue(permissions.parseResult(intent, Activity.RESULT_CANCELED).isEmpty());
        assertTrue(permissions.parseResult(null, Activity.RESULT_OK).isEmpty());
    }

    @Test
    public void passThroughKeepsTheIntentAndTheCode() {
        Intent intent = new Intent("pick");
        // The code 7 shows that any result code is kept as given, not only RESULT_OK.
        ActivityResult result = new PassThroughContract().parseResult(intent, 7);
        assertEquals(7, result.getResultCode());
        assertSame(intent, result.getData());
        assertNull(new PassThroughContract().parseResult(null, Activity.RESULT_CANCELED).getData());
    }
}
