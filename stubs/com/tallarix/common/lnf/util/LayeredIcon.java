package com.tallarix.common.lnf.util;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Stand-in for the host application's framework: an icon that paints its overlay over its base.
 */
public class LayeredIcon implements Icon {

	private final Icon base;
	private final Icon overlay;

	public LayeredIcon(Icon base, Icon overlay) {
		this.base = base;
		this.overlay = overlay;
	}

	@Override
	public void paintIcon(Component component, Graphics graphics, int x, int y) {
		base.paintIcon(component, graphics, x, y);
		overlay.paintIcon(component, graphics, x, y);
	}

	@Override
	public int getIconWidth() {
		return Math.max(base.getIconWidth(), overlay.getIconWidth());
	}

	@Override
	public int getIconHeight() {
		return Math.max(base.getIconHeight(), overlay.getIconHeight());
	}
}
