package com.tallarix.common.oglml;

/**
 * Stand-in for the host application's framework: the error of rendering or editing a tag.
 */
public class OGLMLException extends Exception {

	private static final long serialVersionUID = 1L;

	public OGLMLException(String message) {
		super(message);
	}
}
