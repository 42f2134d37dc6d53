/*
 * Stand-in for the AIR runtime's FREObject (the AIR runtime is not to be had here): an
 * ActionScript value held in Java, either a String or an Object with named properties.
 */
package com.adobe.fre;

import java.util.LinkedHashMap;
import java.util.Map;

public class FREObject {

	private final String value;
	private final Map<String, FREObject> properties = new LinkedHashMap<String, FREObject>();

	private FREObject(String value) {
		this.value = value;
	}

	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	/** A new instance of an ActionScript class; this stand-in knows only Object. */
	public static FREObject newObject(String className, FREObject[] constructorArgs) throws FREWrongThreadException {
		if (!"Object".equals(className)) {
			throw new IllegalArgumentException("unknown class " + className);
		}
		return new FREObject(null);
	}

	public String getAsString() {
		if (value == null) {
			throw new IllegalStateException("not a String");
		}
		return value;
	}

	public FREObject getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, FREObject property) {
		properties.put(name, property);
	}
}
