/*
 * Builds the attribute panel for a webcam tag: combo boxes for source, resolution and fill mode, a
 * mirror checkbox and a reload button, each paired with a replacement fixer that writes its
 * current choice into the saved element. Sources load on a background SwingWorker, and choosing a
 * source refills the resolution list from the webcam service. Each widget's listener marks its
 * fixer dirty or clean by comparing the current choice with the value read from the existing
 * element. Every addAttributesToEditor call overwrites the widget fields, and the fixers and
 * listeners read the widgets through these fields.
 */
package com.tallarix.webcam.rice;

import com.tallarix.common.graphnav.serializer.dnd.event.ISelectionDropEvent;
import com.tallarix.common.graphnav.ui.ISelectionAcceptor;
import com.tallarix.common.graphnav.ui.editor.AbstractOGLMLEditor;
import com.tallarix.common.graphnav.ui.editor.AbstractValidatingReplacementFixer;
import com.tallarix.common.graphnav.ui.editor.IOGLMLEditor;
import com.tallarix.common.graphnav.ui.editor.IReplacementFixer;
import com.tallarix.common.graphnav.ui.editor.IValidatingReplacementFixer;
import com.tallarix.common.graphnav.ui.editor.tags.ITagEditorProvider;
import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.util.stringfixers.StringFixerRegistry;
import com.tallarix.webcam.WebcamService;
import com.tallarix.webcam.WebcamUtils;

import java.awt.Dimension;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class WebcamTagEditor implements ITagEditorProvider {

	private static final Logger LOG = LoggerFactory.getLogger(WebcamTagEditor.class);

	private static final String TAG_EDITOR_TITLE = "Webcam Tag Attributes";

	/**
	 * Widgets of the panel built by the latest addAttributesToEditor call; the helper methods
	 * treat a null field as not yet built.
	 */
	private JComboBox<String> sourceNameChoices;
	private JComboBox<WebcamResolutionComboItem> resolutionChoices;
	private JComboBox<String> fillModeChoices;
	private JCheckBox mirrorCheckBox;

	/**
	 * Kept so that a second source load is not started while one is still running; it is shared by
	 * every panel this instance builds.
	 */
	private SwingWorker<String[], Void> swingWorker;

	@Override
	public boolean addAttributesToEditor(IOGLMLEditor editor, ISelectionAcceptor target, ISelectionDropEvent existingProperties) {

		JPanel editorPanel = editor.getComponentForCategory("Tag Attributes",
				TAG_EDITOR_TITLE);

		// Order matters: the source combo must exist before addResolutionAttribute asks for the
		// selected source, though it is still empty then because sources load asynchronously; the
		// source combo's action listener fills the resolution list later.
		addSourceNameAttribute(editor, target, editorPanel);
		addResolutionAttribute(editor, target, editorPanel);
		addFillModeAttribute(editor, target, editorPanel);
		addMirrorAttribute(editor, editorPanel);
		addReloadSourcesButton(editorPanel);

		return true;
	}

	private void addSourceNameAttribute(IOGLMLEditor editor, ISelectionAcceptor target,
			JPanel editorPanel) {
		String selectedSourceName = null;
		if (editor.getExistingElement() != null) {
			selectedSourceName = StringFixerRegistry.getSingleton()
					.fixID(editor.getExistingElement().getAttribute(WebcamAttribute.SOURCE.getValue()),
							target.getContext());
		}

		sourceNameChoices = new JComboBox<String>();
		sourceNameChoices.setPreferredSize(new Dimension(300, 26));
		// Starts the background load; the combo stays empty until the worker's done step fills it
		// and selects the stored source.
		loadSourceNameChoices(selectedSourceName);
		// Fires when the selection changes, including when loaded sources are added; it rereads
		// the stored resolution each time, so returning to the original source preselects it
		// again.
		sourceNameChoices.addActionListener((event) -> {
			String selectedResolution = null;
			if (editor.getExistingElement() != null) {
				selectedResolution = StringFixerRegistry.getSingleton()
						.fixID(editor.getExistingElement().getAttribute(WebcamAttribute.RESOLUTION.getValue()),
								target.getContext());
			}
			updateResolutionChoices(getSelectedSourceName(), selectedResolution);
			
		});

		// What this fixer does:
		// 	* Sets the selected source name as this tag's source name.
		// 	* Reports an error state while no source is selected, e.g. when no
		// 	webcams are available.
		IValidatingReplacementFixer fixer = new AbstractValidatingReplacementFixer() {
			// Writes no source attribute when nothing is selected; getStateMessage then reports
			// the problem.
			public Element fixReplacement(IOGLMLEditor editor, Element replacement)
					throws OGLMLException {

				String selectedSourceName = getSelectedSourceName();
				if (selectedSourceName != null) {
					replacement.setAttribute(WebcamAttribute.SOURCE.getValue(), selectedSourceName);
				}

				return replacement;
			}

			@Override
			public String getStateMessage() {
				String selectedSourceName = getSelectedSourceName();
				if (selectedSourceName == null) {
					return "Please select a webcam source. Try connecting a webcam and pressing \"Reload Sources\".";
				}
				return null;
			}
		};

		editor.addReplacementFixer((IReplacementFixer) fixer);

		// Captured for the dirty check: a selection equal to the stored source counts as
		// unchanged, and two absent values also count as equal.
		final String initialSelection = selectedSourceName;
		// Item events arrive for both the deselected and the selected item; reading the combo's
		// current selection gives the same result for either event.
		sourceNameChoices.addItemListener(itemEvent -> {
			String currentSelection = sourceNameChoices.getSelectedItem() != null ?
						sourceNameChoices.getSelectedItem().toString() :
						null;
			
			if (!Objects.equals(initialSelection, currentSelection)) {
				fixer.markDirty();
			} else {
				fixer.markClean();
			}
		});

		AbstractOGLMLEditor.addParameter(editorPanel, WebcamAttribute.SOURCE.getName(), sourceNameChoices,
				true, false);
	}

	private void addResolutionAttribute(IOGLMLEditor editor, ISelectionAcceptor target,
			JPanel editorPanel) {
		String selectedResolution = null;
		if (editor.getExistingElement() != null) {
			selectedResolution = StringFixerRegistry.getSingleton().fixID(editor.getExistingElement().getAttribute(WebcamAttribute.RESOLUTION.getValue()),
							target.getContext());
		}

		resolutionChoices = new JComboBox<>();
		resolutionChoices.setPreferredSize(new Dimension(300, 26));
		// Usually does nothing here, since no source is selected until the background load
		// finishes.
		updateResolutionChoices(getSelectedSourceName(), selectedResolution);

		IValidatingReplacementFixer fixer = new AbstractValidatingReplacementFixer() {
			public Element fixReplacement(IOGLMLEditor editor, Element replacement)
					throws OGLMLException {

				String selectedResolution = getSelectedResolution();
				// No attribute is written while the list is empty, for example before a source is
				// chosen.
				if (selectedResolution != null) {
					replacement.setAttribute(WebcamAttribute.RESOLUTION.getValue(),
							selectedResolution);
				}

				return replacement;
			}
		};

		editor.addReplacementFixer((IReplacementFixer) fixer);

		final String initialSelection = selectedResolution;
		// Compares by resolution value rather than label, so the custom entry counts as unchanged
		// only when its value equals the stored one.
		resolutionChoices.addItemListener(itemEvent -> {
			String currentSelection = resolutionChoices.getSelectedItem() != null ?
					((WebcamResolutionComboItem) resolutionChoices.getSelectedItem()).getResolutionValue() :
					null;

			if (!Objects.equals(initialSelection, currentSelection)) {
				fixer.markDirty();
			} else {
				fixer.markClean();
			}
		});

		AbstractOGLMLEditor.addParameter(editorPanel, WebcamAttribute.RESOLUTION.getName(), resolutionChoices,
				true, false);
	}

	private void addFillModeAttribute(IOGLMLEditor editor, ISelectionAcceptor target,
			JPanel editorPanel) {
		String selectedFillMode = null;
		if (editor.getExistingElement() != null) {
			selectedFillMode = StringFixerRegistry.getSingleton().fixID(editor.getExistingElement().getAttribute(WebcamAttribute.FILL_MODE.getValue()),
							target.getContext());
		}

		fillModeChoices = new JComboBox<String>();
		fillModeChoices.setPreferredSize(new Dimension(300, 26));
		// Fill mode choices come straight from the webcam service, so unlike the sources they load
		// synchronously.
		updateFillModeChoices(selectedFillMode);

		IValidatingReplacementFixer fixer = new AbstractValidatingReplacementFixer() {
			public Element fixReplacement(IOGLMLEditor editor, Element replacement)
					throws OGLMLException {

				String selectedFillMode = getSelectedFillMode();
				if (selectedFillMode != null) {
					replacement.setAttribute(WebcamAttribute.FILL_MODE.getValue(), selectedFillMode);
				}

				return replacement;
			}
		};

		editor.addReplacementFixer((IReplacementFixer) fixer);
		final String initialSelection = selectedFillMode;
		fillModeChoices.addItemListener(itemEvent -> {
			String currentSelection = fillModeChoices.getSelectedItem() != null ?
					fillModeChoices.getSelectedItem().toString() :
					null;

			if (!Objects.equals(initialSelection, currentSelection)) {
				fixer.markDirty();
			} else {
				fixer.markClean();
			}
		});

		AbstractOGLMLEditor.addParameter(editorPanel, WebcamAttribute.FILL_MODE.getName(), fillModeChoices,
				true, false);
	}

	private void addMirrorAttribute(IOGLMLEditor editor, JPanel editorPanel) {
		boolean mirrorEnabled = false;
		if (editor.getExistingElement() != null) {
			// Any attribute text other than "true", ignoring case, reads as unchecked.
			mirrorEnabled = Boolean
					.valueOf(editor.getExistingElement().getAttribute(WebcamAttribute.MIRROR.getValue()));
		}

		mirrorCheckBox = new JCheckBox();
		mirrorCheckBox.setSelected(mirrorEnabled);
		
		IValidatingReplacementFixer fixer = new AbstractValidatingReplacementFixer() {
			public Element fixReplacement(IOGLMLEditor editor, Element replacement)
					throws OGLMLException {

				// Always writes the attribute, so a saved tag carries an explicit true or false.
				boolean mirrorEnabled = mirrorCheckBox.isSelected();
				replacement.setAttribute(WebcamAttribute.MIRROR.getValue(), Boolean.toString(mirrorEnabled));

				return replacement;
			}
		};

		editor.addReplacementFixer((IReplacementFixer) fixer);

		final boolean initialSelection = mirrorEnabled;
		// Toggling back to the stored state marks the fixer clean again.
		mirrorCheckBox.addActionListener(actionEvent -> {
			if (initialSelection != mirrorCheckBox.isSelected()) {
				fixer.markDirty();
			} else {
				fixer.markClean();
			}
		});
		
		AbstractOGLMLEditor.addParameter(editorPanel, WebcamAttribute.MIRROR.getName(), mirrorCheckBox,
				false, false);
	}

	private void addReloadSourcesButton(JPanel editorPanel) {
		JButton reloadSourcesButton = new JButton("Reload Sources");
		reloadSourcesButton.addActionListener((event) -> {
			// Passes the current selection so it stays selected if the reloaded list still
			// contains it.
			loadSourceNameChoices(getSelectedSourceName());
		});

		AbstractOGLMLEditor.addParameter(editorPanel, "", reloadSourcesButton, false, false);
	}

	private void loadSourceNameChoices(final String selectedSourceName) {
		// A load still in progress is left to finish; its own preselected source wins, and this
		// call's selection is dropped.
		if (swingWorker != null && !swingWorker.isDone()) {
			// don't start another load while one is still running
			return;
		}
		swingWorker = new SwingWorker<String[], Void>() {
			@Override
			protected String[] doInBackground() throws Exception {
				// Runs off the event thread, so a slow webcam query does not freeze the editor.
				List<String> webcamSourceNames = WebcamService.getInstance().getAvailableWebcams();
				return webcamSourceNames.toArray(new String[0]);
			}

			@Override
			protected void done() {
				// done runs on the event thread; get rethrows a failure of doInBackground wrapped
				// in ExecutionException, and the combo then keeps its old items.
				try {
					updateSourceNameChoices(get(), selectedSourceName);
				}
				catch (InterruptedException | ExecutionException exception) {
					LOG.error("Failed to retrieve webcams.", exception);
				}
			}
		};
		swingWorker.execute();
	}

	private void updateSourceNameChoices(String[] webcamSourceNames, String existingSelection) {
		if (sourceNameChoices == null) {
			return;
		}

		// Refilling changes the selection, which refills the resolution list through the source
		// combo's action listener.
		sourceNameChoices.removeAllItems();

		for (int i = 0; i < webcamSourceNames.length; ++i) {
			final String webcamSourceName = webcamSourceNames[i];
			sourceNameChoices.addItem(webcamSourceName);
			// When no name matches, the first added name stays selected, because the default combo
			// model selects the first item added to an empty list.
			if (webcamSourceName.equals(existingSelection)) {
				sourceNameChoices.setSelectedIndex(i);
			}
		}
	}

	private void updateResolutionChoices(String webcamName, String existingSelection) {
		// Ignored until the resolution combo exists and a source is selected.
		if (resolutionChoices == null || webcamName == null) {
			return;
		}

		resolutionChoices.removeAllItems();
		List<String> webcamResolutions = WebcamService.getInstance().getWebcamResolutions(webcamName);

		boolean foundResolution = webcamResolutions.contains(existingSelection);
		boolean useCustomResolution = false;

		if (Platform.getOS().equals(Platform.OS_LINUX)) {
			// On linux a custom resolution that is not in the supported list
			// is offered as an extra first choice.
			useCustomResolution = handleLinuxCustomResolution(existingSelection, webcamResolutions, webcamName,
					resolutionChoices);
		}

		
		populateResolutionChoices(webcamResolutions, resolutionChoices);

		// Example: list [A, B, C] with stored B selects index 1, and with no matching stored value
		// it selects index 2, the last entry. When a custom entry was added in front, the combo
		// holds four items and index 0 is chosen. An empty list skips this step.
		if (!webcamResolutions.isEmpty()) {
			int selectedIndex;
			if (useCustomResolution) {
				// the added custom resolution takes precedence
				selectedIndex = 0;
			} else if (foundResolution) {
				// indexOf matches combo positions only because no custom entry was added on this
				// path.
				selectedIndex = webcamResolutions.indexOf(existingSelection);
			} else {
				// default to the last resolution
				selectedIndex = webcamResolutions.size() - 1;
			}
			resolutionChoices.setSelectedIndex(selectedIndex);
		}
	}

	private boolean handleLinuxCustomResolution(String existingSelection, List<String> webcamResolutions,
			String webcamName, JComboBox<WebcamResolutionComboItem> resolutionChoices) {
		try {
			// check if the selection is a parsable resolution
			// if not then use default path
			WebcamUtils.parseResolution(existingSelection);

			if (webcamResolutions.contains(existingSelection)) {
				// resolution found despite being custom
				// use default path
				return false;
			}

			final String customResolutionLabel = "Custom Resolution";
			// The added entry carries the resolution the service reports as active for this
			// source, not necessarily the stored value.
			final String activeCustomResolution = WebcamService.getInstance().getWebcamResolution(webcamName);

			final String displayInformation;
			// The label tells whether the active resolution is the stored one or a substitute for
			// it.
			if (existingSelection.equals(activeCustomResolution)) {
				// non-perfect match on custom resolution
				displayInformation = customResolutionLabel;
			} else {
				// unrelated resolution from element
				// hence the warning
				displayInformation = String.format("%s - %s", customResolutionLabel, "Best Supported Match");
			}

			// Added before populateResolutionChoices runs, so it sits at index 0.
			resolutionChoices.addItem(new WebcamResolutionComboItem(activeCustomResolution, displayInformation));

			// this resolution should be used by default
			return true;
		} catch (IllegalArgumentException e) {
			// non custom/invalid resolution
			return false;
		}
	}

	private void populateResolutionChoices(List<String> resolutions, JComboBox<WebcamResolutionComboItem> resolutionChoices) {
		for (String resolution : resolutions) {
			resolutionChoices.addItem(new WebcamResolutionComboItem(resolution));
		}
	}

	private void updateFillModeChoices(String existingSelection) {
		// The stored text is mapped through getDrawMode first, so the preselection compares
		// against the mapped value rather than the raw attribute.
		String correctFill = WebcamUtils.getDrawMode(existingSelection);
		if (fillModeChoices == null) {
			return;
		}

		fillModeChoices.removeAllItems();
		List<String> fillModes = WebcamService.getInstance().getWebcamFillModes();
		String[] fillOptions = fillModes.toArray(new String[0]);

		for (int i = 0; i < fillOptions.length; ++i) {
			final String fillOption = fillOptions[i];
			fillModeChoices.addItem(fillOption);
			// If nothing matches, the first option stays selected by default.
			if (fillOption.equals(correctFill)) {
				fillModeChoices.setSelectedIndex(i);
			}
		}
	}

	private String getSelectedSourceName() {
		if (sourceNameChoices == null) {
			return null;
		}

		Object selectedSourceNameValue = sourceNameChoices.getSelectedItem();
		return selectedSourceNameValue != null ? selectedSourceNameValue.toString() : null;
	}

	/**
	 * Returns the value behind the combo item rather than its label, which for a custom entry
	 * includes bracketed text.
	 */
	private String getSelectedResolution() {
		if (resolutionChoices == null) {
			return null;
		}

		Object selectedResolutionValue = resolutionChoices.getSelectedItem();
		return selectedResolutionValue != null ?
				((WebcamResolutionComboItem) selectedResolutionValue).getResolutionValue() :
				null;
	}

	private String getSelectedFillMode() {
		if (fillModeChoices == null) {
			return null;
		}

		Object selectedFillModeValue = fillModeChoices.getSelectedItem();
		return selectedFillModeValue != null ? selectedFillModeValue.toString() : null;
		
	}
	
	@Override
	public boolean canEdit(IOGLMLEditor editor, ISelectionAcceptor target,	ISelectionDropEvent existingParams) {
		// Only an existing element whose tag is webcam can be edited here; a new insertion has no
		// existing element and gets false.
		if ((editor.getExistingElement() != null) && (editor.getExistingElement().getTagName().equals(WebcamElementFactory.TAG_NAME))) {
			return true;
		}
		return false;
	}
}
