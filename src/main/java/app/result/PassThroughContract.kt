package app.result

import android.content.Intent
import androidx.activity.ComponentActivity

/**
 * A [ResultContract] which doesn't do anything special, but just returns the input Intent
 * as the start activity for result intent.
 */
public class PassThroughContract : ResultContract<Intent, androidx.activity.result.ActivityResult>() {
    /**
     * The input intent is launched as is, and the context is not used.
     */
    override fun createIntent(input: Intent, context: ComponentActivity): Intent {
        return input
    }

    override fun parseResult(
        intent: Intent?,
        resultCode: Int
    ): androidx.activity.result.ActivityResult {
        // The result code and the intent are passed on unchanged, even when the intent is null.
        return androidx.activity.result.ActivityResult(resultCode, intent)
    }
}
