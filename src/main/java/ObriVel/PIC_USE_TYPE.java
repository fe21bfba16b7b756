/*
 * Fixed set of six picture use kinds, each pairing a code from 0 to 5 with its name. convert maps
 * a code or a name back to the matching instance by a linear scan of the table the constructor
 * fills.
 */
package ObriVel;

public final class PIC_USE_TYPE implements java.io.Serializable {
    public final static int _ePic_Use_PicShow = 0;

    public final static int _ePic_Use_CharmValue = 1;

    public final static int _ePic_Use_Expression = 2;

    public final static int _ePic_Use_Muti_Expression = 3;

    public final static int _ePic_Use_Operation = 4;

    public final static int _ePic_Use_end = 5;

    /**
     * Sized 6 to take indices 0 to 5, and declared before the constants because each constructor
     * writes into it while the class is set up.
     */
    private static PIC_USE_TYPE[] __values = new PIC_USE_TYPE[6];
    public final static PIC_USE_TYPE ePic_Use_PicShow = new PIC_USE_TYPE(0, _ePic_Use_PicShow, "ePic_Use_PicShow");
    public final static PIC_USE_TYPE ePic_Use_CharmValue = new PIC_USE_TYPE(1, _ePic_Use_CharmValue, "ePic_Use_CharmValue");
    public final static PIC_USE_TYPE ePic_Use_Expression = new PIC_USE_TYPE(2, _ePic_Use_Expression, "ePic_Use_Expression");
    public final static PIC_USE_TYPE ePic_Use_Muti_Expression = new PIC_USE_TYPE(3, _ePic_Use_Muti_Expression, "ePic_Use_Muti_Expression");
    public final static PIC_USE_TYPE ePic_Use_Operation = new PIC_USE_TYPE(4, _ePic_Use_Operation, "ePic_Use_Operation");
    public final static PIC_USE_TYPE ePic_Use_end = new PIC_USE_TYPE(5, _ePic_Use_end, "ePic_Use_end");

    public int value() {
        return __value;
    }

    public static PIC_USE_TYPE convert(int val) {
        for (int i = 0; i < __values.length; i++) {
            // Here the index and the code match for every constant, so convert(3) stops at the
            // fourth slot, ePic_Use_Muti_Expression.
            if (__values[i].value() == val) {
                return __values[i];
            }
        }
        assert false;
        return null;
    }

    public static PIC_USE_TYPE convert(String val) {
        for (int i = 0; i < __values.length; i++) {
            // Name lookup is exact and case-sensitive, as String.equals is, and a null val matches
            // nothing, so it ends in the assertion or null.
            if (__values[i].toString().equals(val)) {
                return __values[i];
            }
        }
        assert false;
        return null;
    }

    public String toString() {
        return __T;
    }

    private PIC_USE_TYPE(int index, int val, String s) {
        __T = s;
        __value = val;
        __values[index] = this;
    }

    private String __T = new String();
    private int __value;
}
