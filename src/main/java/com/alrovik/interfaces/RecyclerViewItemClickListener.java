package com.alrovik.interfaces;

/**
 * A row tap in a list: the row's position and its item. Java, so that Kotlin callers may override
 * it with either {@code data: Any} or {@code data: Any?} (the parameter has a platform type).
 */
public interface RecyclerViewItemClickListener {
    /**
     * data can be null. A Kotlin override declaring data: Any throws when it gets null.
     */
    void onItemClick(int position, Object data);
}
