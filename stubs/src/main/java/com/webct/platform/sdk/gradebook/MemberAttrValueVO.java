package com.webct.platform.sdk.gradebook;

/**
 * Stand-in for the WebCT Vista SDK (outside code that cannot be had): the value of one member in
 * one gradebook column.
 */
public class MemberAttrValueVO {

    private long sectionColumnId;
    private long memberId;
    private String value;

    public long getSectionColumnId() {
        return sectionColumnId;
    }

    public void setSectionColumnId(long sectionColumnId) {
        this.sectionColumnId = sectionColumnId;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
