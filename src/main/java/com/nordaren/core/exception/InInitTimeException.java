/*
 * Checked exception carrying only a message; callers must catch or declare it.
 */
package com.nordaren.core.exception;

public class InInitTimeException extends Exception {
	public InInitTimeException(String message) {
		super(message);
	}
}
