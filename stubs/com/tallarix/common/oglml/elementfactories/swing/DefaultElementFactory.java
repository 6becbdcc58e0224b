package com.tallarix.common.oglml.elementfactories.swing;

import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.context.IStyledElementContext;

import java.awt.Component;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;

/**
 * Stand-in for the host application's framework: renders each tag through the factory registered
 * for its name.
 */
public class DefaultElementFactory extends AbstractElementFactory {

	private static final DefaultElementFactory DEFAULT = new DefaultElementFactory();

	private final Map<String, AbstractElementFactory> factories = new ConcurrentHashMap<>();

	public static DefaultElementFactory getDefault() {
		return DEFAULT;
	}

	public void setElementFactory(String tagName, AbstractElementFactory factory) {
		factories.put(tagName, factory);
	}

	/**
	 * Removes the tag's factory when it is of the given factory's class.
	 */
	public void unsetElementFactory(String tagName, AbstractElementFactory factory) {
		factories.computeIfPresent(tagName, (name, registered) -> registered.getClass() == factory.getClass() ? null : registered);
	}

	@Override
	public Component[] getStyledElement(Element element, IStyledElementContext<Component> context) throws OGLMLException {
		AbstractElementFactory factory = factories.get(element.getTagName());
		if (factory == null) {
			throw new OGLMLException("No element factory for the tag " + element.getTagName());
		}
		return factory.getStyledElement(element, context);
	}
}
