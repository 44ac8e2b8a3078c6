/*
 * The builder keeps what is appended, so repeated calls grow it; a null value or suffix is
 * appended as the text "null".
 */
package helpers;

public final class StringHelper {

    /**
     * Appends both strings to the builder and returns its whole text.
     */
    public static String appendAndBuild(StringBuilder sb, String value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }
}
