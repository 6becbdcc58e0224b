package com.tallarix.common.graphnav.ui.editor;

import com.tallarix.common.oglml.OGLMLException;

import org.w3c.dom.Element;

/**
 * Stand-in for the host application's framework: writes an editor field into the replacement tag.
 */
public interface IReplacementFixer {

	Element fixReplacement(IOGLMLEditor editor, Element replacement) throws OGLMLException;
}
