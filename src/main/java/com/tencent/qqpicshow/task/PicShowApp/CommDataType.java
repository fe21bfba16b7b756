/*
 * Defines three payload encodings, Binary (0), Json (1) and Text (2), as typesafe constants that
 * convert to and from their int codes and names. Each constant registers itself in a shared array
 * as it is built, and both convert methods search that array.
 */
package com.tencent.qqpicshow.task.PicShowApp;

import java.io.Serializable;

public final class CommDataType implements Serializable
{
    public static final int _Binary = 0;
    public static final int _Json = 1;
    public static final int _Text = 2;
    /**
     * This must stay declared before the constants. Static initializers run top to bottom, and
     * each constructor stores into this array, so moving it below them would hit a null array.
     */
    private static CommDataType[] __values = new CommDataType[3];
    public static final CommDataType Binary = new CommDataType(0,_Binary,"Binary");
    public static final CommDataType Json = new CommDataType(1,_Json,"Json");
    public static final CommDataType Text = new CommDataType(2,_Text,"Text");

    public int value()
    {
        return __value;
    }

    /**
     * Searches for the matching code one entry at a time. An unknown code such as 7 falls through
     * and returns null when assertions are disabled.
     */
    public static CommDataType convert(int val)
    {
        for(int __i = 0; __i < __values.length; __i++)
        {
            if(__values[__i].value() == val)
            {
                return __values[__i];
            }
        }
        assert false;
        return null;
    }

    /**
     * Matches on the exact, case-sensitive name returned by toString, so "json" does not match
     * Json.
     */
    public static CommDataType convert(String val)
    {
        for(int __i = 0; __i < __values.length; __i++)
        {
            if(__values[__i].toString().equals(val))
            {
                return __values[__i];
            }
        }
        assert false;
        return null;
    }


    public String toString()
    {
        return __T;
    }

    /**
     * The index is the constant's slot in __values and val is its wire code; the two coincide for
     * all three constants here.
     */
    private CommDataType(int index, int val, String s)
    {
        __T = s;
        __value = val;
        __values[index] = this;
    }

    private String __T;
    private int __value;
}
