/*
 * Models a closed set of picture file kinds as fixed instances that pair an int code with a name.
 * A lookup from either one returns its instance through a shared table that the private
 * constructor fills.
 */
package ObriVel;

public final class PIC_FILE_TYPE implements java.io.Serializable {
    public final static int _ePic_png = 0;

    public final static int _ePic_jpg = 1;

    public final static int _ePic_gif = 2;

    public final static int _ePic_end = 2;

    /**
     * Must be declared above the constants, because static initializers run in order and each
     * constructor stores itself here, so the array has to exist first.
     */
    private static PIC_FILE_TYPE[] __values = new PIC_FILE_TYPE[4];
    public final static PIC_FILE_TYPE ePic_png = new PIC_FILE_TYPE(0, _ePic_png, "ePic_png");
    public final static PIC_FILE_TYPE ePic_jpg = new PIC_FILE_TYPE(1, _ePic_jpg, "ePic_jpg");
    public final static PIC_FILE_TYPE ePic_gif = new PIC_FILE_TYPE(2, _ePic_gif, "ePic_gif");
    public final static PIC_FILE_TYPE ePic_end = new PIC_FILE_TYPE(3, _ePic_end, "ePic_end");

    public int value() {
        return __value;
    }

    public static PIC_FILE_TYPE convert(int val) {
        // Searches in index order, so with ePic_gif and ePic_end both holding 2, convert(2)
        // returns ePic_gif.
        for (int i = 0; i < __values.length; i++) {
            if (__values[i].value() == val) {
                return __values[i];
            }
        }
        // Unknown input trips the assertion when assertions are on, and otherwise null is
        // returned.
        assert false;
        return null;
    }

    public static PIC_FILE_TYPE convert(String val) {
        for (int i = 0; i < __values.length; i++) {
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

    private PIC_FILE_TYPE(int index, int val, String s) {
        __T = s;
        __value = val;
        __values[index] = this;
    }

    private String __T = new String();
    private int __value;
}
