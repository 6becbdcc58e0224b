package com.tallarix.common.graphnav.serializer.dnd.event;

/**
 * Stand-in for the host application's framework: what was dropped to start an insert. The plug-in
 * only hands it on.
 */
public interface ISelectionDropEvent {
}
