/*
 * Stand-in for the AIR runtime's FREExtension interface (the AIR runtime is not to be had here).
 */
package com.adobe.fre;

public interface FREExtension {

	FREContext createContext(String contextType);

	void dispose();

	void initialize();
}
