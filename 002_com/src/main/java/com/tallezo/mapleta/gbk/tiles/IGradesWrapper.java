package com.tallezo.mapleta.gbk.tiles;

/**
 * A row of a gradebook query seen through named getters. Every row carries the user it belongs to
 * and the class it was found in.
 */
public interface IGradesWrapper {

    public Integer getUserId();

    public String getGivenName();

    public String getMi();

    public String getSn();

    public String getUid();

    public String getEmail();

    public String getStudentID();

    public Integer getClassId();

    public String getClassName();
}
