/*
 * Collects top-level helpers that map between integer codes and names, build share handlers and
 * map-style expressions, and concatenate strings. Name lookups are case-sensitive and number from
 * 1: shareTargetFromName turns a name into a code from 1 to 18, createShareHandler passes that
 * code through EnumIndices.ordinal to pick a handler, and toShareTargetName turns a code back into
 * its name. The code-to-name functions handle unknown codes in one of two ways, returning the
 * string "null" or throwing NullPointerException, so callers must know which kind they call. Two
 * functions return one-element iterators of coroutine service providers and wrap any failure to
 * build them in ServiceConfigurationError.
 */
@file:JvmName("AppUtils")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
package app.util

import com.facebook.react.bridge.ReactApplicationContext
import com.mapbox.maps.extension.style.expressions.generated.Expression
import kotlinx.coroutines.internal.MainDispatcherFactory as DispatcherFactoryProvider
import enums.EnumIndices
import kotlinx.coroutines.CoroutineExceptionHandler as ExceptionHandlerProvider
import java.util.ArrayList
import java.util.Arrays
import java.util.ServiceConfigurationError
import kotlin.jvm.internal.Intrinsics
import kotlinx.coroutines.android.AndroidDispatcherFactory
import kotlinx.coroutines.android.AndroidExceptionPreHandler
import requests.Request
import share.ShareHandler

/**
 * Resolves the name to its code, converts it with EnumIndices.ordinal and selects a handler by the
 * result. The branches cover 0 through 17, eighteen cases for the eighteen names accepted, and any
 * other result yields null. Unknown or null names never reach the when, because
 * shareTargetFromName throws first. Several branches build the same handler class and differ only
 * in the integer arguments passed.
 */
fun createShareHandler(context: ReactApplicationContext, targetName: String): ShareHandler? {
    return when (EnumIndices.ordinal(shareTargetFromName(targetName))) {
        0  -> share.SocialShareHandler(context, 1)
        1  -> share.AppShareHandler(context, 1)
        2  -> share.GenericShareHandler(context)
        3  -> share.AppShareHandler(context, 0, 0)
        4  -> share.AppShareHandler(context, 6, 0)
        5  -> share.SocialShareHandler(context, 7)
        6  -> share.AppShareHandler(context, 7, 0)
        7  -> share.SocialShareHandler(context, 2)
        8  -> share.AppShareHandler(context, 3)
        9  -> share.AppShareHandler(context, 2, 0)
        10 -> share.SocialShareHandler(context, 0)
        11 -> share.SocialShareHandler(context, 4)
        12 -> share.AppShareHandler(context, 4, 0)
        13 -> share.AppShareHandler(context, 5, 0)
        14 -> share.SmsShareHandler(context)
        15 -> share.SocialShareHandler(context, 3)
        16 -> share.SocialShareHandler(context, 5)
        17 -> share.SocialShareHandler(context, 6)
        else -> null
    }
}

fun newExpressionBuilder(
    factoryName: String,
    dummy: Array<out Expression>,
    id: String
): Expression.ExpressionBuilder {
    // checkNotNullParameter receives the array, with factoryName as the parameter name to report,
    // so a null array from a Java caller fails with an NPE that names factoryName. Only id
    // configures the returned builder.
    Intrinsics.checkNotNullParameter(dummy, factoryName)
    return Expression.ExpressionBuilder(id)
}

fun buildExpression(
    builderName: String,
    block: Expression.ExpressionBuilder.() -> Unit,
    id: String
): Expression {
    Intrinsics.checkNotNullParameter(block, builderName)
    val builder = Expression.ExpressionBuilder(id)

    // The block runs with the new builder as its receiver, so the operations it adds are recorded
    // before build() turns them into the expression.
    block.invoke(builder)

    return builder.build()
}

fun getItemFromEnd(
    list: ArrayList<*>,
    indexFromEnd: Int
): Any? {
    // Counts from the end, with 1 as the last element: size 5 and indexFromEnd 2 read index 3. An
    // indexFromEnd of 0 or one above the size gives an out-of-range index and throws
    // IndexOutOfBoundsException.
    return list[list.size - indexFromEnd]
}

/**
 * StringBuilder.append(Int) writes the decimal form, so appendInt("id", 42) gives "id42".
 */
fun appendInt(prefix: String, value: Int): String =
    StringBuilder(prefix).append(value).toString()

fun appendIntAndString(prefix: String, value: Int, suffix: String): String =
    StringBuilder(prefix).append(value).append(suffix).toString()

fun appendIntStringInt(
    value0: String,
    value1: Int,
    value2: String,
    value3: Int
): String =
    StringBuilder(value0)
        .append(value1)
        .append(value2)
        .append(value3)
        .toString()

fun concat2(
    value0: String,
    value1: String
): String =
    value0 + value1

/**
 * Does nothing for any nonzero state. A state of 0 raises a NullPointerException whose message
 * names paramName and the method found just past the Intrinsics frames on the current thread's
 * stack.
 */
fun checkParameterNotNull(paramName: String, state: Int) {
    if (state == 0) {
        val stackTrace = Thread.currentThread().stackTrace
        var i = 0
        val className: String = Intrinsics::class.java.getName()

        // Skip past the Intrinsics frames to reach the calling method.
        while (!stackTrace[i].className.equals(className)) i++
        while (stackTrace[i].className.equals(className)) i++

        val caller = stackTrace[i]

        // The text follows the wording the Kotlin runtime uses when a non-null parameter receives
        // null.
        val message =
            "Parameter specified as non-null is null: method " +
                    caller.className + "." +
                    caller.methodName + ", parameter " +
                    paramName

        val npe = NullPointerException(message)
        // sanitizeStackTrace is looked up by reflection and made accessible, then called
        // statically with a null receiver, to drop Intrinsics frames from the exception's trace.
        // If the reflective call fails, that failure escapes in place of the NPE.
        Intrinsics::class.java.getDeclaredMethod("sanitizeStackTrace", Throwable::class.java, String::class.java).apply { isAccessible = true }.invoke(null, npe, Intrinsics::class.java.getName())
        throw npe
    }
}

fun appendDouble(
    sb: StringBuilder,
    prefix: String,
    value: Double,
    suffix: String
) {
    // Appends in place, and the double takes Java's Double.toString form, so 1.0 appears as "1.0",
    // not "1".
    sb.append(prefix)
    sb.append(value)
    sb.append(suffix)
}

fun addFourStrings(
    target: ArrayList<String>,
    a: String,
    b: String,
    c: String,
    d: String
) {
    // Adds in argument order, so d ends up last; entries already in target are neither checked nor
    // replaced.
    target.add(a)
    target.add(b)
    target.add(c)
    target.add(d)
}

fun matchesId(
    request: Request,
    id: String
): Boolean {
    // Reads the id through info() on every call and compares it with equals, so the result follows
    // whatever equality the id's type defines.
    return request.info().id().equals(id)
}

/**
 * Codes start at 1. A code of 0 or above 4 yields the literal string "null", not a null reference.
 */
fun toTaskStatusName(value: Int): String {
    return when (value) {
        1 -> "IDLE"
        2 -> "QUEUING"
        3 -> "QUEUED"
        4 -> "RUNNING"
        else -> "null"
    }
}

/**
 * Inverse of httpMethodFromName: 5 gives "PATCH", and httpMethodFromName("PATCH") gives 5.
 */
fun toHttpMethodName(value: Int): String {
    return when (value) {
        1 -> "GET"
        2 -> "POST"
        3 -> "PUT"
        4 -> "DELETE"
        5 -> "PATCH"
        6 -> "HEAD"
        7 -> "OPTIONS"
        8 -> "TRACE"
        else -> "null"
    }
}

fun toOptionName(value: Int): String {
    return when (value) {
        1 -> "ccpzcross"
        2 -> "lplinezcross"
        3 -> "linezpeak"
        4 -> "poszrise"
        else -> "null"
    }
}

fun toPolicyName(value: Int): String {
    return when (value) {
        1 -> "LEGACY"
        2 -> "LATEST"
        else -> "null"
    }
}

/**
 * Inverse of edgeModeFromName for codes 1 to 3.
 */
fun toEdgeModeName(value: Int): String {
    return when (value) {
        1 -> "OFF"
        2 -> "ADDITIVE"
        3 -> "MAXIMUM"
        else -> "null"
    }
}

fun toTokenTypeName(value: Int): String {
    return when (value) {
        1 -> "Doctype"
        2 -> "StartTag"
        3 -> "EndTag"
        4 -> "Comment"
        5 -> "Character"
        6 -> "EOF"
        else -> "null"
    }
}

/**
 * Matching is exact and case-sensitive, so "get" throws IllegalArgumentException. A null name
 * throws NullPointerException before any comparison.
 */
fun httpMethodFromName(name: String?): Int {
    if (name == null) throw NullPointerException("Name is null")
    return when {
        name.equals("GET") -> 1
        name.equals("POST") -> 2
        name.equals("PUT") -> 3
        name.equals("DELETE") -> 4
        name.equals("PATCH") -> 5
        name.equals("HEAD") -> 6
        name.equals("OPTIONS") -> 7
        name.equals("TRACE") -> 8
        else -> throw IllegalArgumentException("No enum constant org.jsoup.Connection.Method.$name")
    }
}

fun edgeModeFromName(name: String?): Int {
    if (name == null) throw NullPointerException("Name is null")
    return when {
        name.equals("OFF") -> 1
        name.equals("ADDITIVE") -> 2
        name.equals("MAXIMUM") -> 3
        else -> throw IllegalArgumentException("No enum constant com.th3rdwave.safeareacontext.SafeAreaViewEdgeModes.$name")
    }
}

/**
 * Codes follow the listed order, 1 for the first name through 18 for the last. toShareTargetName
 * maps them back, and createShareHandler consumes the result.
 */
fun shareTargetFromName(name: String?): Int {
    if (name == null) throw NullPointerException("Name is null")
    return when {
        name.equals("facebook") -> 1
        name.equals("facebookstories") -> 2
        name.equals("generic") -> 3
        name.equals("pagesmanager") -> 4
        name.equals("twitter") -> 5
        name.equals("whatsapp") -> 6
        name.equals("whatsappbusiness") -> 7
        name.equals("instagram") -> 8
        name.equals("instagramstories") -> 9
        name.equals("googleplus") -> 10
        name.equals("email") -> 11
        name.equals("pinterest") -> 12
        name.equals("messenger") -> 13
        name.equals("snapchat") -> 14
        name.equals("sms") -> 15
        name.equals("linkedin") -> 16
        name.equals("telegram") -> 17
        name.equals("viber") -> 18
        else -> throw IllegalArgumentException("No enum constant cl.json.RNShareModule.SHARES.$name")
    }
}

/**
 * The time picker lookup below accepts the same two names and returns the same codes 1 and 2.
 */
fun datePickerDisplayFromName(name: String?): Int {
    if (name == null) throw NullPointerException("Name is null")
    return when {
        name.equals("SPINNER") -> 1
        name.equals("DEFAULT") -> 2
        else -> throw IllegalArgumentException("No enum constant com.reactcommunity.rndatetimepicker.RNDatePickerDisplay.$name")
    }
}

fun timePickerDisplayFromName(name: String?): Int {
    if (name == null) throw NullPointerException("Name is null")
    return when {
        name.equals("SPINNER") -> 1
        name.equals("DEFAULT") -> 2
        else -> throw IllegalArgumentException("No enum constant com.reactcommunity.rndatetimepicker.RNTimePickerDisplay.$name")
    }
}

/**
 * The count 18 matches the number of names shareTargetFromName accepts.
 */
fun shareTargetCodes(): IntArray = EnumIndices.values(18)

/**
 * Only codes 1 through 8 are mapped, e.g. 3 gives true and 4 gives false. Any other code throws
 * NullPointerException instead of returning a default.
 */
fun toBooleanFlag(value: Int): Boolean {
    return when (value) {
        1 -> false
        2 -> true
        3 -> true
        4 -> false
        5 -> true
        6 -> false
        7 -> false
        8 -> false
        else -> throw NullPointerException()
    }
}

/**
 * Maps five codes to fixed values, e.g. 3 to 9. Codes outside 1 to 5 throw NullPointerException.
 */
fun mapCodeToValue(code: Int): Int {
    return when (code) {
        1 -> 10
        2 -> 4
        3 -> 9
        4 -> 2
        5 -> 11
        else -> throw NullPointerException()
    }
}

/**
 * Unlike the earlier name functions, an unknown code throws here. The string "unknown" comes only
 * from code 4.
 */
fun toDeviceTypeName(value: Int): String {
    return when (value) {
        1 -> "Handset"
        2 -> "Tablet"
        3 -> "Tv"
        4 -> "unknown"
        else -> throw NullPointerException()
    }
}

/**
 * Shifts value so that min maps to addition, then scales the offset: value 5, min 2, scale 3 and
 * addition 1 give (5 - 2) * 3 + 1 = 10.
 */
fun scaleAndOffset(
    value: Float,
    min: Float,
    scale: Float,
    addition: Float
): Float {
    return (value - min) * scale + addition
}

/**
 * Returns an iterator over a fixed one-element list holding a new AndroidExceptionPreHandler,
 * built on each call. Any failure while building it is rethrown as ServiceConfigurationError,
 * keeping the original cause and message.
 */
fun getExceptionHandlers(): Iterator<ExceptionHandlerProvider> {
    return try {
        Arrays.asList(
            *arrayOf<ExceptionHandlerProvider>(
                AndroidExceptionPreHandler()
            )
        ).iterator()
    } catch (cause: Throwable) {
        throw ServiceConfigurationError(cause.message, cause)
    }
}

// Always throws a NullPointerException.
fun throwUnsupported(
    index: Int,
    count: Int,
    type: Class<*>
) {
    throw NullPointerException()
}

// Always throws a NullPointerException.
fun throwNullObject(fieldNameClass: Any?) {
    throw NullPointerException()
}

// Always throws a NullPointerException.
fun throwNullWithArgs(
    fullTypeNameClass: Any?,
    fieldNullIndex: Int,
    fullTypeNameClass2: Int,
    fullTypeNameClass3: Int
) {
    throw NullPointerException()
}

/**
 * Follows the same pattern as getExceptionHandlers, yielding a single new AndroidDispatcherFactory
 * on each call.
 */
fun getDispatcherFactories(): Iterator<DispatcherFactoryProvider> {
    return try {
        Arrays.asList(
            *arrayOf<DispatcherFactoryProvider>(
                AndroidDispatcherFactory()
            )
        ).iterator()
    } catch (cause: Throwable) {
        throw ServiceConfigurationError(cause.message, cause)
    }
}

/**
 * Uses the same names as toHttpMethodName, but an unknown code throws NullPointerException instead
 * of returning "null".
 */
fun toRequestMethodName(value: Int): String {
    return when (value) {
        1 -> "GET"
        2 -> "POST"
        3 -> "PUT"
        4 -> "DELETE"
        5 -> "PATCH"
        6 -> "HEAD"
        7 -> "OPTIONS"
        8 -> "TRACE"
        else -> throw NullPointerException()
    }
}

/**
 * Only codes 1 to 4 have names; any other code throws.
 */
fun toJumpStateName(value: Int): String {
    return when (value) {
        1 -> "Initial"
        2 -> "WaitingForEnd"
        3 -> "Aborted"
        4 -> "ConfirmedJump"
        else -> throw NullPointerException()
    }
}

/**
 * Uses the same names as toPolicyName, but codes other than 1 and 2 throw.
 */
fun toVersionName(value: Int): String {
    return when (value) {
        1 -> "LEGACY"
        2 -> "LATEST"
        else -> throw NullPointerException()
    }
}

/**
 * Inverse of shareTargetFromName: 11 gives "email". Codes outside 1 to 18, including 0, throw.
 */
fun toShareTargetName(value: Int): String {
    return when (value) {
        1 -> "facebook"
        2 -> "facebookstories"
        3 -> "generic"
        4 -> "pagesmanager"
        5 -> "twitter"
        6 -> "whatsapp"
        7 -> "whatsappbusiness"
        8 -> "instagram"
        9 -> "instagramstories"
        10 -> "googleplus"
        11 -> "email"
        12 -> "pinterest"
        13 -> "messenger"
        14 -> "snapchat"
        15 -> "sms"
        16 -> "linkedin"
        17 -> "telegram"
        18 -> "viber"
        else -> throw NullPointerException()
    }
}

/**
 * Unknown codes yield the string "null" here instead of an exception.
 */
fun toTriStateName(value: Int): String {
    return when (value) {
        1 -> "YES"
        2 -> "NO"
        3 -> "UNSET"
        else -> "null"
    }
}
