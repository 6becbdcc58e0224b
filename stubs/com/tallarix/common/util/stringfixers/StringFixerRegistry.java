package com.tallarix.common.util.stringfixers;

import com.tallarix.common.oglml.context.IStyledElementContext;

/**
 * Stand-in for the host application's framework. The host resolves ids in attribute text; the
 * stand-in hands the text back as written.
 */
public class StringFixerRegistry {

	private static final StringFixerRegistry SINGLETON = new StringFixerRegistry();

	public static StringFixerRegistry getSingleton() {
		return SINGLETON;
	}

	public String fixID(String text, IStyledElementContext<?> context) {
		return text;
	}
}
