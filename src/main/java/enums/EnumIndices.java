/*
 * Converts between stored int codes and ordinals: code 1 is ordinal 0, code 3 ordinal 2.
 */
package enums;

/**
 * Enums kept as int codes: 0 stands for null, the constants count from 1 in declaration order.
 */
public final class EnumIndices {

    /**
     * The constant's ordinal; code 0 (null) throws NullPointerException.
     */
    public static int ordinal(int code) {
        if (code == 0) {
            throw new NullPointerException();
        }
        // No upper bound is checked, so a code past the last constant gives an ordinal past the
        // end, and a negative code a negative ordinal.
        return code - 1;
    }

    /**
     * The codes of an enum with count constants: 1 to count.
     */
    public static int[] values(int count) {
        // Zero gives an empty array; a negative count throws NegativeArraySizeException.
        int[] codes = new int[count];
        for (int i = 0; i < count; i++) {
            codes[i] = i + 1;
        }
        return codes;
    }
}
