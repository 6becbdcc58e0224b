/*
 * Combo box entry pairing a resolution value with optional extra text; the editor saves the value
 * while the list shows toString.
 */
package com.tallarix.webcam.rice;

public class WebcamResolutionComboItem {

	private String resolutionValue;
	private String displayedInformation;
	
	public WebcamResolutionComboItem(String resolutionValue, String displayedInformation) {
		this.resolutionValue = resolutionValue;
		this.displayedInformation = displayedInformation;
	}
	
	public WebcamResolutionComboItem(String resolutionValue) {
		this(resolutionValue, null);
	}
	
	@Override
	public String toString() {
		// Null or empty extra text shows the bare value; otherwise value V with text T shows as "V
		// [T]".
		return displayedInformation == null || displayedInformation.isEmpty() ?
				resolutionValue :
				String.format("%s [%s]", resolutionValue, displayedInformation);
	}
	
	public String getResolutionValue() {
		return resolutionValue;
	}
	
	public String getDisplayedInformation() {
		return displayedInformation;
	}
	
}
