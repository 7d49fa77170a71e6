/*
 * Reports the outcome of a comment action. It carries a success flag that is true by default, an
 * error message, the resulting CommentItem when there is one, and an addAfter int that stays -2
 * until setAddAfter is called.
 */
package com.soldeno.feedster.data.model;

public class CommentStatusItem {
	private boolean isSuccess = true;
	private String errorMessage = "";
	private CommentItem commentItem = null;
	private int addAfter = -2;


	public CommentStatusItem() {
	}

	/**
	 * The error message stays empty unless the two-argument constructor or setErrorMessage sets
	 * it.
	 */
	public CommentStatusItem(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public CommentStatusItem(boolean isSuccess, String errorMessage) {
		this.isSuccess = isSuccess;
		this.errorMessage = errorMessage;
	}

	public void setCommentItem(CommentItem commentItem) {
		this.commentItem = commentItem;
	}

	public void setAddAfter(int addAfter) {
		this.addAfter = addAfter;
	}

	public void setSuccess(boolean success) {
		isSuccess = success;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public CommentItem getCommentItem() {
		return commentItem;
	}

	public int getAddAfter() {
		return addAfter;
	}
}
