package com.tallarix.common.graphnav.ui.editor;

/**
 * Stand-in for the host application's framework: a fixer that is valid unless a subclass says
 * otherwise.
 */
public abstract class AbstractValidatingReplacementFixer implements IValidatingReplacementFixer, IReplacementFixer {

	private boolean dirty;

	@Override
	public String getStateMessage() {
		return null;
	}

	@Override
	public void markDirty() {
		dirty = true;
	}

	@Override
	public void markClean() {
		dirty = false;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}
}
