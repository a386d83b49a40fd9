/*
 * Stand-in for struts-layout, which no registry serves; a real deployment uses the real jar.
 */
package fr.improve.struts.taglib.layout.skin;

import java.io.Serializable;

/**
 * The look a user's pages are rendered with, kept in the session (see LayoutUtils.getSkin).
 */
public class Skin implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	public Skin(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
