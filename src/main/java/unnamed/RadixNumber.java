/*
 * Splits a number literal into its digit string and a radix chosen from its prefix.
 */
package unnamed;

public final class RadixNumber {
    public final int radix;
    public final String digits;

    public RadixNumber(int radix, String digits) {
        this.radix = radix;
        this.digits = digits;
    }

    /**
     * Example: "0x1F" gives "1F" radix 16, "#ff" gives "ff" radix 16, "017" gives "17" radix 8,
     * and "0" or "42" stay radix 10; a bare "0x" or "#" leaves empty digits. The digits are not
     * checked against the radix.
     */
    public static RadixNumber parse(String src) {
        int radix;
        String substring;
        // Empty input goes to Require.fail; null is returned only if that call returns.
        if (src.length() == 0) {
            Require.fail("empty string");
            return null;
        }
        char charAt = src.charAt(0);
        if (src.startsWith("0x") || src.startsWith("0X")) {
            substring = src.substring(2);
            radix = 16;
        } else if (charAt == '#') {
            substring = src.substring(1);
            radix = 16;
        } else if (charAt == '0' && src.length() > 1) {
            substring = src.substring(1);
            radix = 8;
        } else {
            substring = src;
            radix = 10;
        }
        return new RadixNumber(substring, radix);
    }

    /**
     * Sets the same fields as the other constructor with the arguments in the opposite order;
     * parse uses this one.
     */
    public RadixNumber(String digits, int radix) {
        this.digits = digits;
        this.radix = radix;
    }
}
