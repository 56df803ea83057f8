/*
 * Null-tolerant emptiness checks for lists: a null list counts as empty, so isNotNullAndNotEmpty
 * returns false for it.
 */
package com.e2e.stingray.common.util;

import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    public static boolean isNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotNullAndNotEmpty(List<?> list) {
        return !isNullOrEmpty(list);
    }
}
