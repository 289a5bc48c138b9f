/*
 * Holds an ordered list of sort keys, each with a direction, for test record queries. Callers
 * chain addAsc and addDesc, and a consumer walks indices 0 to size()-1 with getItem and isAsc. The
 * first key added is the primary sort.
 */
package com.tallezo.mapleta.persistence.utils;

import java.util.LinkedList;
import java.util.List;

public class TestRecordOrderSpec {

    public final static OrderItem ASSIGNMENT = new OrderItem("t.assignmentid");
    public final static OrderItem USER = new OrderItem("t.userid");
    public final static OrderItem SCORE = new OrderItem("t.score");
    public final static OrderItem START = new OrderItem("t.start");
    public final static OrderItem DURATION = new OrderItem("t.duration");
    public final static OrderItem ORDER = new OrderItem("ac.order_id");


    /**
     * The constructor is private, so the six constants above are the only instances. toString
     * yields the stored column text.
     */
    public static class OrderItem {
        
        private String field;
        private OrderItem( String f) {
            field = f;
        }
        
        @Override
        public String toString() {
            return field;
        }
    }

    private static class OrderPlusDirection {
        private OrderItem field;
        private boolean asc;
        
        OrderPlusDirection( OrderItem i, boolean b) {
            field = i;
            asc = b;
        }
    }

    /**
     * Keeps keys in insertion order and allows duplicates.
     */
    private List<OrderPlusDirection> list;


    public TestRecordOrderSpec() {
        list = new LinkedList<OrderPlusDirection>();
    }

    public TestRecordOrderSpec addAsc( OrderItem i) {
        list.add( new OrderPlusDirection( i, true));
        return this;
    }

    public TestRecordOrderSpec addDesc( OrderItem i) {
        list.add( new OrderPlusDirection( i, false));
        return this;
    }
    
    public int size() {
        return list.size();
    }
    
    /**
     * An index outside 0 to size()-1 throws IndexOutOfBoundsException from the list; isAsc behaves
     * the same way.
     */
    public OrderItem getItem( int i) {
        return list.get( i).field;
    }
    
    public boolean isAsc( int i) {
        return list.get( i).asc;
    }


}
