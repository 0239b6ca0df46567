package com.ralvelin.common;

public class OneComment {
	// true for a reply, shown on the left; false for a sent message, shown on the right
	public boolean left;
	public String comment;

	public OneComment(boolean left, String comment) {
		this.left = left;
		this.comment = comment;
	}

	/**
	 * Returns the same field as the public comment.
	 */
	public String getComment() {
		return comment;
	}
}
