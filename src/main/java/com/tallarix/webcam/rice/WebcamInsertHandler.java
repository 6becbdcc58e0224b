/*
 * Describes the webcam widget to the editor's insert machinery: its name, description and combined
 * icon, that any target accepts it, and that insertion starts from a bare webcam element.
 * Attribute editing goes to one WebcamTagEditor instance, which Activator also registers as a tag
 * editor provider, so both paths share that instance's widget fields.
 */
package com.tallarix.webcam.rice;

import com.tallarix.common.graphnav.serializer.dnd.event.ISelectionDropEvent;
import com.tallarix.common.graphnav.ui.ISelectionAcceptor;
import com.tallarix.common.graphnav.ui.editor.IOGLMLEditor;
import com.tallarix.common.graphnav.ui.editor.tags.ITagEditorProvider;
import com.tallarix.common.lnf.util.LayeredIcon;
import com.tallarix.rice.graphnav.videofeededitors.VideoFeedInsertHandler;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.w3c.dom.Element;

public class WebcamInsertHandler extends VideoFeedInsertHandler {
	
	public static final String WIDGET_NAME = "Webcam";
	private static final String WIDGET_TYPE_NAME = "Insert Webcam Video Monitor";
	private static final String ICON_FILEPATH    = "insert-webcam.png";
	private static final String OVERLAY_FILEPATH = "overlay-webcam.png";
	
	private ITagEditorProvider webcamGeneralTagEditor = new WebcamTagEditor();
	/**
	 * Combines the insert image and the overlay image, both loaded as resources relative to this
	 * class's package.
	 */
	private Icon typeIcon = new LayeredIcon(new ImageIcon(WebcamInsertHandler.class.getResource(ICON_FILEPATH)), new ImageIcon(WebcamInsertHandler.class.getResource(OVERLAY_FILEPATH)));
	
	public WebcamInsertHandler() {
	}

	public ITagEditorProvider getWebcamGeneralTagEditor() {
		return webcamGeneralTagEditor;
	}
	
	public boolean addAttributesToEditor(IOGLMLEditor editor,
			ISelectionAcceptor target, ISelectionDropEvent existingProperties) {
		return webcamGeneralTagEditor.addAttributesToEditor(editor, target, existingProperties);
	}

	public Icon getIcon() {
		return typeIcon;
	}

	public String getTypeDescription() {
		return WIDGET_TYPE_NAME;
	}

	/**
	 * Every target accepts a webcam widget.
	 */
	public boolean canInsert(ISelectionAcceptor target) {
		return true;
	}
	
	@Override 
	public Element createBaseTag(ISelectionAcceptor target) {
		return target.getDocument().createElement(WebcamElementFactory.TAG_NAME);
	}

	@Override
	public String getName() {
		return WIDGET_NAME;
	}

}
