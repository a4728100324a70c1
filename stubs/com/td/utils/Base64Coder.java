/*
 * Stand-in for com.td.utils.Base64Coder, a library not in the project. It decodes nothing:
 * decodeString hands back the string it is given. By the owner's rule AdPopup's encoded strings
 * stay hidden, so no working decoder is kept here.
 */
package com.td.utils;

public class Base64Coder {

	public static String decodeString(String s) {
		return s;
	}
}
