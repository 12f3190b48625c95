/*
 * Ordered list of key/value pairs that builds a URL query string: put appends one Entry, putAll
 * appends another instance's entries, and toQueryString encodes them in insertion order.
 */
package ly.persona.sdk.d;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import ly.persona.sdk.util.CollectionUtils;

/**
 * 用于链接参数的封装结构
 */
public final class QueryParams<K, V>{

    /**
     * Duplicates are kept, so the same key can appear more than once in the query.
     */
    private final List<Entry> entries = new ArrayList<>();

    public void put(K key, V object) {
        entries.add(new Entry(key, object));
    }

    /**
     * Adds the other instance's Entry objects themselves rather than copies; a null or empty
     * argument is ignored.
     */
    public void putAll(QueryParams<K, V> queryParams) {
        if (queryParams != null && !CollectionUtils.isEmpty(queryParams.getEntries())) {
            entries.addAll(queryParams.getEntries());
        }
    }

    /**
     * Returns the live backing list, so changes made through it alter this instance.
     */
    public List<Entry> getEntries() {
        return entries;
    }

    public final String toQueryString() {
        StringBuilder builder = new StringBuilder();
        if (CollectionUtils.isNotEmpty(entries)) {
            builder.append("?");
            for (Entry entry : entries) {
                // Pairs with a null key or value are skipped without notice.
                if (entry != null && entry.key != null && entry.value != null) {
                    try {
                        builder.append(URLEncoder.encode(String.valueOf(entry.key), "UTF-8"))
                                .append("=")
                                .append(URLEncoder.encode(String.valueOf(entry.value), "UTF-8"))
                                .append("&");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            // 去掉末尾多余的分隔符
            if (builder.length() != 0) {
                // Drops the trailing '&'; if every pair was skipped it removes the lone '?'. For
                // example, [(a,1),(b,null)] builds "?a=1&" and returns "?a=1", while [(b,null)]
                // returns an empty string.
                builder.deleteCharAt(builder.length() - 1);
            }
        }

        return builder.toString();
    }

    public final class Entry {
        K key;
        V value;

        Entry(K key, V value) {
            this.key = key;
            this.value = value;
        }
    }

}
