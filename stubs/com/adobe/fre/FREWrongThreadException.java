/*
 * Stand-in for the AIR runtime's FREWrongThreadException (the AIR runtime is not to be had here).
 */
package com.adobe.fre;

public class FREWrongThreadException extends Exception {

	private static final long serialVersionUID = 1L;
}
