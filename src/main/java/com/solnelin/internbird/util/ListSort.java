package com.solnelin.internbird.util;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts a list in place by the value of one of its elements' no-argument getters, found by name.
 * When the elements have no such getter the list keeps its order.
 */
public class ListSort<T> {

    /**
     * @param list   the list, sorted in place
     * @param method the getter's name, e.g. "getId"
     * @param sort   "asc" for ascending, anything else for descending
     */
    public void Sort(List<T> list, final String method, final String sort) {
        Collections.sort(list, new Comparator<T>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(T a, T b) {
                try {
                    Method ma = a.getClass().getMethod(method);
                    Method mb = b.getClass().getMethod(method);
                    Comparable<Object> va = (Comparable<Object>) ma.invoke(a);
                    Object vb = mb.invoke(b);
                    int ret = va.compareTo(vb);
                    return "asc".equals(sort) ? ret : -ret;
                } catch (Exception e) {
                    // No such getter: the pair counts as equal, so the order stays as it was.
                    e.printStackTrace();
                    return 0;
                }
            }
        });
    }
}
