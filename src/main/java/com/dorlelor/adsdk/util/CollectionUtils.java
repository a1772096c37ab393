package com.dorlelor.adsdk.util;

import java.util.ArrayList;
import java.util.Collection;

public class CollectionUtils {

    public static <T> ArrayList<T> clearOrCreate(ArrayList<T> list) {
        if (list == null) {
            return new ArrayList<>();
        }
        list.clear();
        return list;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
