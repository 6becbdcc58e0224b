package com.tallarix.webcam.rice;

import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.elementfactories.swing.AbstractElementFactory;
import com.tallarix.common.util.stringfixers.StringFixerRegistry;
import com.tallarix.webcam.WebcamService;
import com.tallarix.webcam.WebcamUtils;
import com.tallarix.webcam.panel.WebcamHandlerPanel;

import java.awt.Component;

import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Element;

/**
 * Builds the Swing panel for a webcam tag. Each attribute that is present goes through the string
 * fixer with the element's context. Absent attributes stay null, and mirror stays false.
 */
public class WebcamElementFactory extends AbstractElementFactory {

	public static final String TAG_NAME = "webcam";
	
	@Override
	public Component[] getStyledElement(Element element, IStyledElementContext<Component> context) throws OGLMLException {
		// getting values of the attributes if any
		String sourceName = null;
		if (element.hasAttribute(WebcamAttribute.SOURCE.getValue())) {
			sourceName = StringFixerRegistry.getSingleton().fixID(element.getAttribute(WebcamAttribute.SOURCE.getValue()), context);
		}
		String resolution = null;
		if (element.hasAttribute(WebcamAttribute.RESOLUTION.getValue())) {
			resolution = StringFixerRegistry.getSingleton().fixID(element.getAttribute(WebcamAttribute.RESOLUTION.getValue()),
					context);
			// The fixed resolution is only applied on linux.
			String fixedResolution = fixResolution(sourceName, resolution);
			// fixResolution runs on every OS and may ask the webcam service for a fallback, but
			// only linux uses its result. Elsewhere the fixed attribute text is kept as written.
			if (fixedResolution != null && Platform.getOS().equals(Platform.OS_LINUX)) {
				resolution = fixedResolution;
			}
		}
		String fillMode = null;
		if (element.hasAttribute(WebcamAttribute.FILL_MODE.getValue())) {
			fillMode = StringFixerRegistry.getSingleton().fixID(element.getAttribute(WebcamAttribute.FILL_MODE.getValue()), context);
		}
		boolean mirror = false;
		if (element.hasAttribute(WebcamAttribute.MIRROR.getValue())) {
			// Boolean.valueOf gives true only for "true" in any letter case, so any other text
			// disables mirroring.
			mirror = Boolean.valueOf(StringFixerRegistry.getSingleton()
					.fixID(element.getAttribute(WebcamAttribute.MIRROR.getValue()), context));
		}

		WebcamHandlerPanel webcamHandlerPanel = new WebcamHandlerPanel(context, sourceName,
				resolution, fillMode, mirror);

		fixComponentStyle(element, context, webcamHandlerPanel);

		// A single component is returned: the panel after the element's container attributes are
		// applied.
		return new Component[] { applyContainerAttributes(element, context, webcamHandlerPanel) };
	}

	/**
	 * Checks if the existing resolution can be parsed. If it can, it is returned
	 * unchanged; otherwise the highest supported resolution of the source is
	 * returned.
	 * 
	 * @param sourceName The source name to use.
	 * @param resolution The resolution to be checked.
	 * @return The given resolution if valid, otherwise the highest supported resolution.
	 */
	private String fixResolution(String sourceName, String resolution) {
		// Only an IllegalArgumentException from parsing triggers the fallback. A resolution that
		// parses is returned unchanged even if the source does not list it.
		try {
			WebcamUtils.parseResolution(resolution);
		} catch (IllegalArgumentException e) {
			// not a valid resolution, fall back to the highest supported one
			return WebcamService.getInstance().getHighestSupportedResolution(sourceName);
		}
		return resolution;
	}
}
