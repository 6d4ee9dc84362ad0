/*
 * Checked exception with no members beyond a serial version id.
 */
package com.lanrinix.taswak.api;

public class UriBuilderException extends Exception {

	private static final long serialVersionUID = 1884216652249296785L;

}
