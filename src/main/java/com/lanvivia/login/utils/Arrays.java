/*
 * Reports whether an array holds an element equal to the given object, comparing with each
 * element's equals method; a null or empty array gives false.
 */
package com.lanvivia.login.utils;

public class Arrays {
	public static boolean contain(Object[] os, Object o) {
		if (os == null || os.length == 0) {
			return false;
		}
		boolean flag = false;
		for (Object obj : os) {
			if (obj.equals(o)) {
				flag = true;
				break;
			}
		}
		return flag;
	}
}
