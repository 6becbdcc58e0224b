package com.tallarix.common.graphnav.ui.editor;

import javax.swing.JPanel;

import org.w3c.dom.Element;

/**
 * Stand-in for the host application's framework: the editor of a tag's attributes.
 */
public interface IOGLMLEditor {

	JPanel getComponentForCategory(String category, String title);

	void addReplacementFixer(IReplacementFixer fixer);

	/**
	 * @return The tag being edited, or null while inserting.
	 */
	Element getExistingElement();
}
