package com.tallarix.webcam;

import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.WebcamPanel.DrawMode;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The program's one access to the cameras that webcam-capture finds. Resolutions are given as
 * "WIDTHxHEIGHT" text.
 */
public class WebcamService {

	private static final WebcamService INSTANCE = new WebcamService();

	private WebcamService() {
	}

	public static WebcamService getInstance() {
		return INSTANCE;
	}

	public List<String> getAvailableWebcams() {
		List<String> webcamNames = new ArrayList<>();
		for (Webcam webcam : Webcam.getWebcams()) {
			webcamNames.add(webcam.getName());
		}
		return webcamNames;
	}

	/**
	 * @return The sizes that the camera supports, smallest first; empty for a camera that isn't
	 *         there.
	 */
	public List<String> getWebcamResolutions(String webcamName) {
		List<String> resolutions = new ArrayList<>();
		Webcam webcam = findWebcam(webcamName);
		if (webcam != null) {
			Dimension[] sizes = webcam.getViewSizes().clone();
			Arrays.sort(sizes, Comparator.comparingInt((Dimension size) -> size.width * size.height));
			for (Dimension size : sizes) {
				resolutions.add(toText(size));
			}
		}
		return resolutions;
	}

	/**
	 * @return The size that the camera is set to now, or null for a camera that isn't there.
	 */
	public String getWebcamResolution(String webcamName) {
		Webcam webcam = findWebcam(webcamName);
		return webcam != null ? toText(webcam.getViewSize()) : null;
	}

	/**
	 * @return The largest size that the camera supports, or null for a camera that isn't there.
	 */
	public String getHighestSupportedResolution(String webcamName) {
		List<String> resolutions = getWebcamResolutions(webcamName);
		return resolutions.isEmpty() ? null : resolutions.get(resolutions.size() - 1);
	}

	public List<String> getWebcamFillModes() {
		List<String> fillModes = new ArrayList<>();
		for (DrawMode drawMode : DrawMode.values()) {
			fillModes.add(drawMode.name());
		}
		return fillModes;
	}

	private static Webcam findWebcam(String webcamName) {
		return webcamName != null ? Webcam.getWebcamByName(webcamName) : null;
	}

	private static String toText(Dimension size) {
		return size.width + "x" + size.height;
	}
}
