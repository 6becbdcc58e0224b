package com.tallarix.common.graphnav.ui.editor.tags;

import com.tallarix.common.graphnav.serializer.dnd.event.ISelectionDropEvent;
import com.tallarix.common.graphnav.ui.ISelectionAcceptor;
import com.tallarix.common.graphnav.ui.editor.IOGLMLEditor;

/**
 * Stand-in for the host application's framework: fills the editor with a tag's attributes.
 */
public interface ITagEditorProvider {

	boolean addAttributesToEditor(IOGLMLEditor editor, ISelectionAcceptor target, ISelectionDropEvent existingProperties);

	boolean canEdit(IOGLMLEditor editor, ISelectionAcceptor target, ISelectionDropEvent existingParams);
}
