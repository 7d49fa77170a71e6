/*
 * Reports how an action turned out: a success flag, an error message, an optional comment produced
 * by it and an int addAfter.
 */
package com.soldeno.feedster.items;

public class StatusItem {

    private boolean isSuccess;
    private String errorMessage;
    private CommentItem commentItem;
    private int addAfter;

    /**
     * Every constructor starts with no comment and addAfter at -2; the no-argument one assumes
     * success with an empty error message.
     */
    public StatusItem() {
        this.isSuccess = true;
        this.errorMessage = "";
        this.commentItem = null;
        this.addAfter = -2;
    }

    public StatusItem(boolean isSuccess) {
        this.isSuccess = isSuccess;
        this.errorMessage = "";
        this.commentItem = null;
        this.addAfter = -2;
    }

    /**
     * errorMessage is stored as given, so a null argument makes getErrorMessage return null.
     */
    public StatusItem(boolean isSuccess, String errorMessage) {
        this.isSuccess = isSuccess;
        this.errorMessage = errorMessage;
        this.commentItem = null;
        this.addAfter = -2;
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
