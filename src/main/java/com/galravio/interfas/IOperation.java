/*
 * Callback taking one string; the date picker passes its chosen text.
 */
package com.galravio.interfas;

public interface IOperation {
	void operation(String info);
}
