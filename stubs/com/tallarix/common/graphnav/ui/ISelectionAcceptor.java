package com.tallarix.common.graphnav.ui;

import com.tallarix.common.oglml.context.IStyledElementContext;

import java.awt.Component;

import org.w3c.dom.Document;

/**
 * Stand-in for the host application's framework: the place in a document that a tag is inserted
 * into or edited in.
 */
public interface ISelectionAcceptor {

	Document getDocument();

	IStyledElementContext<Component> getContext();
}
