// Stand-in for the 2.x API of the RecyclerView adapter helper (not served in that form): a list
// entry that is either a section header or an item.
package com.chad.library.adapter.base.entity;

public abstract class SectionEntity<T> {
    public boolean isHeader;
    public T t;
    public String header;

    /**
     * Unlike the library, this stub has no SectionEntity(T t) constructor.
     */
    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }
}
