package com.tallarix.webcam.rice;

/**
 * The attributes of the webcam tag: getValue() is the attribute's name in the tag, getName() the
 * label that the tag editor shows beside its field.
 */
public enum WebcamAttribute {

	SOURCE("source", "Source"),
	RESOLUTION("resolution", "Resolution"),
	FILL_MODE("fillMode", "Fill Mode"),
	MIRROR("mirror", "Mirror");

	private final String value;
	private final String name;

	private WebcamAttribute(String value, String name) {
		this.value = value;
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return name;
	}
}
