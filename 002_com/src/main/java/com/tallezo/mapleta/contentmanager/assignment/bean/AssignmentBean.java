/*
 * Carries one assignment's display values from the code that builds the list to the page. Every
 * getter and setter only stores and returns a value; nothing is derived here. Dates are kept as
 * Strings, so the page prints them exactly as given. total is a Double and may be null, while the
 * primitive fields start at 0 or false when no setter is called.
 */
package com.tallezo.mapleta.contentmanager.assignment.bean;

/**
 * One row of the assignment list: what the page shows of an assignment of the class, with its
 * dates already formatted.
 */
public class AssignmentBean {

    /**
     * Starts at 0; the bean keeps the count only and derives no flag from it.
     */
    private int activeCounter;
    private long assignmentId;
    /**
     * A separate id from assignmentId, and nothing here keeps the two in step.
     */
    private long contentId;
    private String className;
    private String end;
    /**
     * inherited and hasParent are set independently; neither setter changes the other.
     */
    private boolean inherited;
    private boolean hasParent;
    private String lastSaved;
    private boolean locked;
    /**
     * The mode text and modeOrdinal are two separate fields with no link between them, so a caller
     * that changes one must set the other to match.
     */
    private String mode;
    private int modeOrdinal;
    private String name;
    private String ownerName;
    private String start;
    /**
     * Boxed, so it stays null until set, and the page must allow for a row with no total.
     */
    private Double total;
    private boolean used;
    private boolean visible;

    /**
     * Returns the raw count, with no check on its sign.
     */
    public int getActiveCounter() {
        return activeCounter;
    }

    public void setActiveCounter(int activeCounter) {
        this.activeCounter = activeCounter;
    }

    /**
     * The assignment class id, which the row's buttons send back.
     */
    public long getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(long assignmentId) {
        this.assignmentId = assignmentId;
    }

    public long getContentId() {
        return contentId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Returned exactly as stored; an unset end date is null, not empty.
     */
    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public boolean isInherited() {
        return inherited;
    }

    public void setInherited(boolean inherited) {
        this.inherited = inherited;
    }

    public boolean isHasParent() {
        return hasParent;
    }

    public void setHasParent(boolean hasParent) {
        this.hasParent = hasParent;
    }

    public String getLastSaved() {
        return lastSaved;
    }

    public void setLastSaved(String lastSaved) {
        this.lastSaved = lastSaved;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getModeOrdinal() {
        return modeOrdinal;
    }

    public void setModeOrdinal(int modeOrdinal) {
        this.modeOrdinal = modeOrdinal;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name of the class that owns the content.
     */
    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    /**
     * True when the class gradebook holds results of the assignment.
     */
    public boolean isUsed() {
        return used;
    }

    /**
     * Stores the flag as given; the bean does not look at the gradebook itself.
     */
    public void setUsed(boolean used) {
        this.used = used;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * The last property; like every other setter here it only stores the value.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
