/*
 * Callback receiving an int index and an object through result.
 */
package com.galravio.interfas;

public interface PagerSelect {
	void result(int index, Object object);
}
