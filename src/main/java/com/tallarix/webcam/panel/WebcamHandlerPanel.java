package com.tallarix.webcam.panel;

import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.WebcamPanel;
import com.github.sarxos.webcam.WebcamPanel.DrawMode;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.webcam.WebcamUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The view of a webcam tag: the named camera's live picture at the given resolution, drawn in the
 * given fill mode and mirrored when asked. A camera that isn't there shows as a message.
 */
public class WebcamHandlerPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public WebcamHandlerPanel(IStyledElementContext<Component> context, String sourceName, String resolution,
			String fillMode, boolean mirror) {
		super(new BorderLayout());
		Webcam webcam = sourceName != null ? Webcam.getWebcamByName(sourceName) : null;
		if (webcam == null) {
			add(new JLabel("Webcam not found: " + sourceName, SwingConstants.CENTER));
			return;
		}
		try {
			Dimension size = WebcamUtils.parseResolution(resolution);
			if (!size.equals(webcam.getViewSize())) {
				// A valid size that the camera doesn't list is set as a custom one. The size can
				// only change while the camera is closed, e.g. by an earlier view of this tag.
				if (!Arrays.asList(webcam.getViewSizes()).contains(size)) {
					webcam.setCustomViewSizes(size);
				}
				webcam.close();
				webcam.setViewSize(size);
			}
		} catch (IllegalArgumentException e) {
			// not a valid resolution, the camera keeps its size
		}
		WebcamPanel webcamPanel = new WebcamPanel(webcam, false);
		webcamPanel.setDrawMode(DrawMode.valueOf(WebcamUtils.getDrawMode(fillMode)));
		webcamPanel.setMirrored(mirror);
		webcamPanel.start();
		add(webcamPanel);
	}
}
