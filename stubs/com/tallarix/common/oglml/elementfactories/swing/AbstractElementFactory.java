package com.tallarix.common.oglml.elementfactories.swing;

import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.context.IStyledElementContext;

import java.awt.Component;

import org.w3c.dom.Element;

/**
 * Stand-in for the host application's framework: renders a tag as Swing components. The host
 * applies the tag's style and container attributes; the stand-in leaves the component as it is.
 */
public abstract class AbstractElementFactory {

	public abstract Component[] getStyledElement(Element element, IStyledElementContext<Component> context)
			throws OGLMLException;

	protected void fixComponentStyle(Element element, IStyledElementContext<Component> context, Component component) {
	}

	protected Component applyContainerAttributes(Element element, IStyledElementContext<Component> context,
			Component component) {
		return component;
	}
}
