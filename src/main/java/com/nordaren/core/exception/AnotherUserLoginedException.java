/*
 * Checked exception carrying only a message; callers must catch or declare it.
 */
package com.nordaren.core.exception;

public class AnotherUserLoginedException extends Exception {
	public AnotherUserLoginedException(String message) {
		super(message);
	}
}
