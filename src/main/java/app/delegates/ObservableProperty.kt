package app.delegates

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Delegate holding a value; [beforeChange] may veto an assignment and [afterChange] runs after an accepted one.
 */
abstract class ObservableProperty<V>(
    value: V
) : ReadWriteProperty<Any?, V> {

    private var value = value

    open fun beforeChange(property: KProperty<*>, oldValue: V, newValue: V): Boolean = true

    open fun afterChange(property: KProperty<*>, oldValue: V, newValue: V) {}

    override fun getValue(thisRef: Any?, property: KProperty<*>): V {
        return value
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        val oldValue = this.value
        // A vetoed assignment keeps the old value and skips afterChange.
        if (!beforeChange(property, oldValue, value)) {
            return
        }
        this.value = value
        // The new value is already stored here, so getValue inside afterChange returns it.
        afterChange(property, oldValue, value)
    }
}
