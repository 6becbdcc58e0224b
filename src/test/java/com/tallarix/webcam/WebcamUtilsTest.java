/*
 * Checks that parseResolution accepts only WIDTHxHEIGHT text, and that getDrawMode matches
 * draw-mode names in any letter case and falls back to FIT.
 */
package com.tallarix.webcam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Dimension;

import org.junit.jupiter.api.Test;

class WebcamUtilsTest {

	@Test
	void parsesWidthxHeightTextOnly() {
		assertEquals(new Dimension(640, 480), WebcamUtils.parseResolution("640x480"));
		// "0x480" fails because each number must start with 1 to 9, and "640X480" fails because
		// the separator must be a lower-case x. "99999999999x1" passes the pattern, but
		// Integer.parseInt throws NumberFormatException, which is an IllegalArgumentException.
		for (String invalid : new String[] { null, "", "640", "640X480", "640x480x2", "0x480", "x480", " 640x480", "99999999999x1" }) {
			assertThrows(IllegalArgumentException.class, () -> WebcamUtils.parseResolution(invalid), invalid);
		}
	}

	@Test
	void drawModeIgnoresLetterCaseAndDefaultsToFit() {
		assertEquals("FILL", WebcamUtils.getDrawMode("fIlL"));
		assertEquals("NONE", WebcamUtils.getDrawMode("none"));
		assertEquals("FIT", WebcamUtils.getDrawMode("stretch"));
		assertEquals("FIT", WebcamUtils.getDrawMode(null));
	}
}
