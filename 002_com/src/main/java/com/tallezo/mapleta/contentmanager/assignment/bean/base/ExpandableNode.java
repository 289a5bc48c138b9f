package com.tallezo.mapleta.contentmanager.assignment.bean.base;

/**
 * A node of a tree shown to the user, which can be expanded to show the nodes under it. It is
 * known by its id and shown by its name.
 */
public abstract class ExpandableNode {

	private long id;
	private String name;
	private boolean expanded;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * True when the nodes under this one are shown.
	 */
	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
