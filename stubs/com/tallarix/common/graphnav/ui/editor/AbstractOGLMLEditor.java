package com.tallarix.common.graphnav.ui.editor;

import com.tallarix.common.oglml.OGLMLException;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.w3c.dom.Element;

/**
 * Stand-in for the host application's framework: the editor of a tag's attributes, with a panel
 * for each category and the fixers that write its fields into the replacement tag.
 */
public abstract class AbstractOGLMLEditor implements IOGLMLEditor {

	private final Element existingElement;
	private final Element baseTag;
	private final Map<String, JPanel> categories = new LinkedHashMap<>();
	private final List<IReplacementFixer> fixers = new ArrayList<>();

	/**
	 * @param existingElement The tag to edit, or null while inserting.
	 * @param baseTag The insert handler's base tag while inserting, else null.
	 */
	protected AbstractOGLMLEditor(Element existingElement, Element baseTag) {
		this.existingElement = existingElement;
		this.baseTag = baseTag;
	}

	@Override
	public JPanel getComponentForCategory(String category, String title) {
		return categories.computeIfAbsent(category, key -> {
			JPanel panel = new JPanel(new GridBagLayout());
			panel.setBorder(BorderFactory.createTitledBorder(title));
			return panel;
		});
	}

	@Override
	public void addReplacementFixer(IReplacementFixer fixer) {
		fixers.add(fixer);
	}

	@Override
	public Element getExistingElement() {
		return existingElement;
	}

	/**
	 * Adds a labelled field as the panel's next row.
	 */
	public static void addParameter(JPanel panel, String label, Component component, boolean fillHorizontal,
			boolean fillVertical) {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = panel.getComponentCount() / 2;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(2, 4, 2, 4);
		panel.add(new JLabel(label), constraints);
		constraints.gridx = 1;
		constraints.weightx = fillHorizontal ? 1 : 0;
		constraints.weighty = fillVertical ? 1 : 0;
		if (fillHorizontal) {
			constraints.fill = fillVertical ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
		} else if (fillVertical) {
			constraints.fill = GridBagConstraints.VERTICAL;
		}
		panel.add(component, constraints);
	}

	/**
	 * @return The replacement tag, a copy of the existing tag or the base tag handed through every
	 *         fixer, or null when no field has changed.
	 * @throws OGLMLException With the state message of a field that refuses OK.
	 */
	public Element okPressed() throws OGLMLException {
		boolean dirty = false;
		for (IReplacementFixer fixer : fixers) {
			if (fixer instanceof IValidatingReplacementFixer) {
				IValidatingReplacementFixer validatingFixer = (IValidatingReplacementFixer) fixer;
				if (validatingFixer.getStateMessage() != null) {
					throw new OGLMLException(validatingFixer.getStateMessage());
				}
				dirty |= validatingFixer.isDirty();
			}
		}
		if (!dirty) {
			return null;
		}
		Element replacement = existingElement != null ? (Element) existingElement.cloneNode(true) : baseTag;
		for (IReplacementFixer fixer : fixers) {
			replacement = fixer.fixReplacement(this, replacement);
		}
		return replacement;
	}

	/**
	 * Shows the editor until OK is accepted or it is cancelled.
	 *
	 * @return The replacement tag, or null when cancelled or unchanged.
	 */
	public Element showDialog(Component parent) {
		JPanel content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		categories.values().forEach(content::add);
		while (JOptionPane.showConfirmDialog(parent, content, "Edit Tag", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
			try {
				return okPressed();
			} catch (OGLMLException e) {
				JOptionPane.showMessageDialog(parent, e.getMessage(), "Edit Tag", JOptionPane.WARNING_MESSAGE);
			}
		}
		return null;
	}
}
