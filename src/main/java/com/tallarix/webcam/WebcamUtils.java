package com.tallarix.webcam;

import com.github.sarxos.webcam.WebcamPanel.DrawMode;

import java.awt.Dimension;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the text of the webcam tag's resolution and fill mode attributes.
 */
public final class WebcamUtils {

	private static final Pattern RESOLUTION = Pattern.compile("([1-9][0-9]*)x([1-9][0-9]*)");

	private WebcamUtils() {
	}

	/**
	 * @param resolution The resolution as "WIDTHxHEIGHT" text.
	 * @return Its width and height.
	 * @throws IllegalArgumentException If the text is null or of any other form.
	 */
	public static Dimension parseResolution(String resolution) {
		Matcher matcher = RESOLUTION.matcher(resolution == null ? "" : resolution);
		if (!matcher.matches()) {
			throw new IllegalArgumentException("Not a resolution: " + resolution);
		}
		return new Dimension(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)));
	}

	/**
	 * @param fillMode The stored fill mode text, in any letter case.
	 * @return The name of the draw mode that the text names, or of the view's default, FIT.
	 */
	public static String getDrawMode(String fillMode) {
		for (DrawMode drawMode : DrawMode.values()) {
			if (drawMode.name().equalsIgnoreCase(fillMode)) {
				return drawMode.name();
			}
		}
		return DrawMode.FIT.name();
	}
}
