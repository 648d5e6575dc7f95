package com.alrovik.interfaces;

/** A list row was tapped; data is the row's item (Java, so Kotlin callers may take it as Any or Any?). */
public interface RecyclerViewItemClickListener {
    void onItemClick(int position, Object data);
}
