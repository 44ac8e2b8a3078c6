/*
 * The contract has three parts: createIntent builds the launch intent, getSynchronousResult may
 * answer without launching (null by default), and parseResult turns the result code and data into
 * the output.
 */
package app.result

import android.content.Intent
import androidx.activity.ComponentActivity

public abstract class ResultContract<I, O> {

    public abstract fun createIntent(input: I, context: ComponentActivity): Intent

    public open fun getSynchronousResult(
        input: I,
        context: ComponentActivity
    ): SyncResult<O>? = null

    public abstract fun parseResult(intent: Intent?, resultCode: Int): O

    public class SyncResult<T>(@JvmField public val value: T)
}
