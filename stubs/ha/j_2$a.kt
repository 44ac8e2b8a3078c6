// Stand-in for Firebase concurrent's DelegatingScheduledFuture completer (the anonymous class $1): its future and setException.
package ha

public class `j_2$a` public constructor(@JvmField public val `this$0`: p.a_2<*>) : j_2.b_2<Any?> {
    public fun a(e: Throwable): Boolean {
        if (p.a_2.v.b(`this$0`, null, p.a_2.Failure(e))) {
            p.a_2.g(`this$0`)
            return true
        }
        return false
    }
}
