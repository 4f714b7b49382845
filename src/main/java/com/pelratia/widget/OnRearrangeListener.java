/*
 * Declares a single callback that receives an old index and a new index.
 */
package com.pelratia.widget;

public interface OnRearrangeListener {
    public abstract void onRearrange(int oldIndex, int newIndex);
}
