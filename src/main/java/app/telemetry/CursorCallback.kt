/*
 * Maps every remaining row of the cursor to an s_2 built from columns 1 to 3 and returns them all
 * in one list. The type passed to the constructor is stored in callbackType, but apply does not
 * read it.
 */
package app.telemetry

import android.database.Cursor
import android.util.Base64

import d7.EventStore

import w6.s_2

// Row mapper handed to EventStore.readCursor. Type 3, the only one made, reads transport contexts.
class CursorCallback : EventStore.Operation {
    @JvmField
    val callbackType: Int
    constructor(type: Int) {
        callbackType = type
    }

    override fun apply(input: Any?): Any? {
        // Anything other than a Cursor throws ClassCastException; rows are read from the cursor's
        // current position and the cursor is left open.
        val cursor = input as Cursor
        // Each row is _id, backend_name, priority, extras; extras are stored Base64-encoded.
        val contexts = ArrayList<s_2>()
        while (cursor.moveToNext()) {
            val extras = cursor.getString(3)
            // Base64.decode throws IllegalArgumentException on malformed text, which ends the
            // whole read.
            contexts.add(s_2(cursor.getString(1), cursor.getInt(2), if (extras == null) null else Base64.decode(extras, Base64.DEFAULT)))
        }
        return contexts
    }
}
