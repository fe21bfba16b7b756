/*
 * Emulates an enum of share targets. Six fixed instances each pair a wire int with a name and
 * register themselves in a static array by slot index. The two convert methods scan that array to
 * map an int or a name back to its instance.
 */
package com.tencent.qqpicshow.server.jce.PicShowApp;

import java.io.Serializable;

public final class E_ShareType implements Serializable
{
	public static final int _E_ShareTypeBegin = -1;
	public static final int _E_ShareShuoshuo = 0;
	public static final int _E_ShareTxWeibo = 1;
	public static final int _E_ShareFriendCircle = 2;
	public static final int _E_ShareQzone = 3;
	public static final int _E_ShareTypeEnd = 4;

	// must be initialized before the instances below register themselves in it
	private static E_ShareType[] __values = new E_ShareType[6];

	/**
	 * Slot index and value differ by one: E_ShareTypeBegin sits in slot 0 with value -1, and
	 * E_ShareShuoshuo in slot 1 with value 0.
	 */
	public static final E_ShareType E_ShareTypeBegin = new E_ShareType(0, _E_ShareTypeBegin, "E_ShareTypeBegin");
	public static final E_ShareType E_ShareShuoshuo = new E_ShareType(1, _E_ShareShuoshuo, "E_ShareShuoshuo");
	public static final E_ShareType E_ShareTxWeibo = new E_ShareType(2, _E_ShareTxWeibo, "E_ShareTxWeibo");
	public static final E_ShareType E_ShareFriendCircle = new E_ShareType(3, _E_ShareFriendCircle, "E_ShareFriendCircle");
	public static final E_ShareType E_ShareQzone = new E_ShareType(4, _E_ShareQzone, "E_ShareQzone");
	public static final E_ShareType E_ShareTypeEnd = new E_ShareType(5, _E_ShareTypeEnd, "E_ShareTypeEnd");

	public int value()
	{
		return __value;
	}

	/**
	 * Scans every slot in turn. With no match, for example convert(7), an AssertionError is raised
	 * if assertions are on; otherwise null comes back.
	 */
	public static E_ShareType convert(int value)
	{
		for (int i = 0; i < __values.length; ++i)
		{
			if (__values[i].value() == value)
				return __values[i];
		}
		assert false;
		return null;
	}

	/**
	 * Matches the exact, case-sensitive name returned by toString.
	 */
	public static E_ShareType convert(java.lang.String value)
	{
		for (int i = 0; i < __values.length; ++i)
		{
			if (__values[i].toString().equals(value))
				return __values[i];
		}
		assert false;
		return null;
	}


	@Override
	public java.lang.String toString()
	{
		return __T;
	}

	private E_ShareType(int index, int value, java.lang.String s)
	{
		__T = s;
		__value = value;
		__values[index] = this;
	}

	private java.lang.String __T = new java.lang.String();
	private int __value;
}
