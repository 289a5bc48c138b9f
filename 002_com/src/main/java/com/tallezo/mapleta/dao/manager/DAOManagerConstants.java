package com.tallezo.mapleta.dao.manager;

/**
 * Constants shared by the data access objects.
 */
public class DAOManagerConstants {

    /**
     * Where a search value must match a text column: the whole value, its start, its end, or
     * anywhere in it.
     */
    public static enum QUERY_MODE { EXACT, START, END, ANYWHERE }
}
