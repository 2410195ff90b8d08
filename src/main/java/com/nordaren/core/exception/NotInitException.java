/*
 * Checked exception carrying only a message; callers must catch or declare it.
 */
package com.nordaren.core.exception;

public class NotInitException extends Exception {
	public NotInitException(String message) {
		super(message);
	}
}
