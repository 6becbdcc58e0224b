package com.tallarix.common.graphnav.ui.editor;

/**
 * Stand-in for the host application's framework: a fixer whose field the editor validates and
 * watches for changes.
 */
public interface IValidatingReplacementFixer {

	/**
	 * @return The message that refuses OK, or null while the field is valid.
	 */
	String getStateMessage();

	void markDirty();

	void markClean();

	boolean isDirty();
}
