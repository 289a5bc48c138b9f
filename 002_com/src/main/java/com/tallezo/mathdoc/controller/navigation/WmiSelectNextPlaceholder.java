package com.tallezo.mathdoc.controller.navigation;

/**
 * This class implements a command which moves the caret forward to
 * the next placeholder.
 */
public class WmiSelectNextPlaceholder extends WmiSelectPlaceholder {
	public WmiSelectNextPlaceholder() {
		super("select.placeholder.next");
	}

	/**
	 * Returns a boolean value indicating if the search for
	 * placeholders runs forwards, as opposed to a reverse
	 * traversal.
	 * 
	 * @return boolean value indicating if a forward search should be
	 *         made.
	 */
	protected boolean scanForwards() {
		// Returning true makes the inherited placeholder search run forward rather than in reverse
		// traversal.
		return true;
	}
}
