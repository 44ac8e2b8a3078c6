/*
 * Requests runtime permissions through the platform's permission-request intent and reports a map
 * from permission name to whether it was granted. getSynchronousResult answers without launching
 * when there is nothing to ask for or when every permission is already held. When it returns null,
 * the caller must launch the intent from createIntent. parseResult then rebuilds the map from the
 * returned name and grant-code arrays.
 */
package app.result

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat

/**
 * A [ResultContract] to request app permissions.
 */
public class PermissionsContract : ResultContract<Array<String>, Map<String, Boolean>>() {
    override fun createIntent(input: Array<String>, context: ComponentActivity): Intent {
        return Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
            .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input)
    }

    override fun getSynchronousResult(
        input: Array<String>,
        context: ComponentActivity
    ): SyncResult<Map<String, Boolean>>? {
        // An empty request is answered at once with an empty map, so no activity is launched.
        if (input.isEmpty()) {
            return SyncResult(emptyMap())
        }

        val allGranted = input.all { permission ->
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }

        // If even one permission is missing, null tells the caller to launch the intent and read
        // the outcome through parseResult.
        if (!allGranted) {
            return null
        }

        return SyncResult(input.associate { it to true })
    }

    override fun parseResult(
        intent: Intent?,
        resultCode: Int
    ): Map<String, Boolean> {
        // A cancelled request, missing data, or either array being absent gives an empty map
        // rather than an error.
        if (resultCode != Activity.RESULT_OK) return emptyMap()
        if (intent == null) return emptyMap()

        val permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")
        val grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")

        if (grantResults == null || permissions == null) return emptyMap()

        val results = grantResults.map { result ->
            result == PackageManager.PERMISSION_GRANTED
        }
        // zip stops at the shorter list, so three names with two grant codes give a two-entry map.
        return permissions.filterNotNull().zip(results).toMap()
    }
}
