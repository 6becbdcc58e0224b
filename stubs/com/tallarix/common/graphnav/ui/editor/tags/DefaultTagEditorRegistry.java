package com.tallarix.common.graphnav.ui.editor.tags;

import com.tallarix.common.graphnav.serializer.dnd.event.ISelectionDropEvent;
import com.tallarix.common.graphnav.ui.ISelectionAcceptor;
import com.tallarix.common.graphnav.ui.editor.IOGLMLEditor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host application's framework: the tag editors that the host asks in turn.
 */
public class DefaultTagEditorRegistry {

	private static final DefaultTagEditorRegistry DEFAULT = new DefaultTagEditorRegistry();

	private final List<ITagEditorProvider> editorProviders = new CopyOnWriteArrayList<>();

	public static DefaultTagEditorRegistry getDefault() {
		return DEFAULT;
	}

	public void registerEditorProvider(ITagEditorProvider editorProvider) {
		editorProviders.add(editorProvider);
	}

	/**
	 * @return The first provider that can edit the editor's tag, or null.
	 */
	public ITagEditorProvider getEditorProvider(IOGLMLEditor editor, ISelectionAcceptor target, ISelectionDropEvent existingParams) {
		for (ITagEditorProvider editorProvider : editorProviders) {
			if (editorProvider.canEdit(editor, target, existingParams)) {
				return editorProvider;
			}
		}
		return null;
	}
}
