/*
 * Base for list adapters that hold items and filter them by prefix; subclasses supply getView and
 * read rows through getItem. addAll, clear and sort change a list under lock and then notify
 * observers. The first filter pass copies the current items into filteredItems, which from then on
 * is the base list that filtering and the mutators use. items then holds the latest filter result,
 * which getCount and getItem read.
 */
package com.veldavex.sdk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter that stores its items and filters them by the prefix of the item text or of any of its words.
 */
public abstract class FilterableListAdapter<T> extends BaseAdapter implements Filterable {
    /**
     * Guards items and filteredItems between the filter's background pass and the mutators.
     */
    protected final Object lock = new Object();
    private List<T> items;
    private ArrayList<T> filteredItems;
    protected Context context;
    /**
     * Read only by the mutators; notifyDataSetChanged sets it back to true.
     */
    private boolean notifyOnChange = true;
    private ItemFilter filter;

    protected FilterableListAdapter(Context context) {
        init(context, new ArrayList<T>());
    }

    /**
     * Casts the found view to whatever type the caller assigns it to. A mismatched type fails with
     * ClassCastException at the assignment.
     */
    public <T> T findView(View convertView, int viewId) {
        //noinspection unchecked
        return (T) convertView.findViewById(viewId);
    }

    public void addAll(Collection<? extends T> collection) {
        synchronized (lock) {
            // After a filter pass has run, new items go into the base list and appear among the
            // shown items only once the next pass copies from it.
            if (filteredItems != null) {
                filteredItems.addAll(collection);
            } else {
                items.addAll(collection);
            }
        }

        if (notifyOnChange) notifyDataSetChanged();
    }

    public void clear() {
        synchronized (lock) {
            if (filteredItems != null) {
                filteredItems.clear();
            } else {
                items.clear();
            }
        }

        if (notifyOnChange) notifyDataSetChanged();
    }

    public void sort(Comparator<? super T> comparator) {
        synchronized (lock) {
            if (filteredItems != null) {
                Collections.sort(filteredItems, comparator);
            } else {
                Collections.sort(items, comparator);
            }
        }

        if (notifyOnChange) notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        notifyOnChange = true;
    }

    private void init(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Counts the shown list, which after filtering is the last result, not the base list.
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused, so every call gets the same filter.
        if (filter == null) {
            filter = new ItemFilter();
        }
        return filter;
    }

    /**
     * clear and addAll each notify observers, so a replacement reports two changes. A null values
     * leaves the list empty.
     */
    public void replaceAll(List<T> values) {
        // clearing
        clear();

        // adding
        if (values != null) addAll(values);
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence modelStr) {
            // Runs on the Filter's worker thread; copies are taken under lock, so the matching
            // loop works on a snapshot.
            FilterResults filterResults = new FilterResults();

            // preparing
            if (filteredItems == null) {
                synchronized (lock) {
                    // First pass only: snapshots the current items as the base list for this pass
                    // and later ones.
                    filteredItems = new ArrayList<T>(items);
                }
            }

            // performing
            if (modelStr == null || modelStr.length() == 0) {
                ArrayList<T> list;
                synchronized (lock) {
                    list = new ArrayList<T>(filteredItems);
                }
                filterResults.values = list;
                filterResults.count = list.size();
            } else {
                ArrayList<T> list;
                // Lower-casing both sides in the default locale makes matching case-insensitive.
                String prefixString = modelStr.toString().toLowerCase();
                synchronized (lock) {
                    list = new ArrayList<T>(filteredItems);
                }
                ArrayList<T> matches = new ArrayList<T>();
                for (T item : list) {
                    String itemStr = item.toString().toLowerCase();
                    if (itemStr.startsWith(prefixString)) {
                        matches.add(item);
                    } else {
                        // Otherwise any space-separated word may match: "bo" matches "Daily Bonus
                        // Quiz" through "bonus" but not "Daily Prize". The break keeps an item
                        // from being added twice.
                        String[] words = itemStr.split(" ");
                        for (String word : words) {
                            if (word.startsWith(prefixString)) {
                                matches.add(item);
                                break;
                            }
                        }
                    }
                }
                filterResults.values = matches;
                filterResults.count = matches.size();
            }

            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and swaps in the result list as the shown items.
            items = (List<T>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                // An empty result invalidates the data instead of reporting a change.
                notifyDataSetInvalidated();
            }
        }
    }
}
