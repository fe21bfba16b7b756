/*
 * Holds only a public integer type for a suit.
 */
package com.tencent.qqpicshow.model;

public class Suit {
	public  int type;
	
}
