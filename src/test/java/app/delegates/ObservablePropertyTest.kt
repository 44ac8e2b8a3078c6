/*
 * Checks the order of ObservableProperty's hooks: beforeChange runs first, and false keeps the old
 * value and skips afterChange, while afterChange runs after the new value is stored.
 */
package app.delegates

import kotlin.reflect.KProperty
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ObservablePropertyTest {
    private val changes = mutableListOf<String>()

    // Negative values are vetoed; afterChange records the change and what the property reads then.
    private var level: Int by object : ObservableProperty<Int>(1) {
        override fun beforeChange(property: KProperty<*>, oldValue: Int, newValue: Int) = newValue >= 0

        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            // Reading level here gives the new value, which is how "reads 5" shows the store
            // happened first.
            changes += "${property.name} $oldValue->$newValue reads $level"
        }
    }

    @Test
    fun vetoKeepsTheOldValueAndSkipsAfterChange() {
        level = 5
        // -1 fails newValue >= 0, so no entry is recorded and level stays 5.
        level = -1
        assertEquals(5, level)
        assertEquals(listOf("level 1->5 reads 5"), changes)
    }
}
