/*
 * Indexes ResourceModel items both in list order and by their getSId value, and parses each item
 * once at construction. put keeps the two views in step: it replaces an item with the same id in
 * place or appends a new one.
 */
package com.tencent.qqpicshow.model;

import android.util.SparseArray;

import java.util.List;

public class ResourceList<T extends ResourceModel> {

    SparseArray<T> sparseList;
    List<T> flatList;

    /**
     * The given list is kept, not copied, so changes made by put also show in the caller's list.
     * With duplicate ids, every item stays in flatList but sparseList keeps only the last one.
     */
    public ResourceList(List<T> l) {
        flatList = l;
        sparseList = new SparseArray<T>();
        for (int i = 0; i < l.size(); i++) {
            T item = l.get(i);
            item.parse();
            sparseList.put(item.getSId(), item);
        }
    }

    /**
     * The item is filed under id even if its own getSId differs, and unlike the constructor, put
     * does not call parse.
     */
    public void put(int id, T item) {
        sparseList.put(id, item);
        // Only the first item with a matching id is replaced, at the same index; e.g. ids [3,7,9]
        // with put(7,x) give [3,x,9].
        for (int i = 0; i < flatList.size(); i++) {
            if (flatList.get(i).getSId() == id) {
                flatList.remove(flatList.get(i));
                flatList.add(i, item);
                return;
            }
        }
        flatList.add(item);
    }

    public List<T> getList() {
        return flatList;
    }

    public T get(int id) {
        return sparseList.get(id);
    }

    public int size() {
        return flatList.size();
    }
}
