/*
 * Stand-in for the AIR runtime's FREFunction interface (the AIR runtime is not to be had here).
 */
package com.adobe.fre;

public interface FREFunction {

	FREObject call(FREContext context, FREObject[] args);
}
