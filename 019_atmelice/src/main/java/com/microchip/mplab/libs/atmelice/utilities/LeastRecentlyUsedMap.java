package com.microchip.mplab.libs.atmelice.utilities;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map holding at most a fixed number of entries; when a put goes beyond it, the entry that was
 * used (read or written) longest ago is dropped.
 */
public class LeastRecentlyUsedMap<K, V> extends LinkedHashMap<K, V> {

  private static final long serialVersionUID = 1L;

  private final int maxEntries;

  public LeastRecentlyUsedMap(final int maxEntries) {
    // Access order, so get() moves an entry to the most recently used end.
    super(16, 0.75f, true);
    this.maxEntries = maxEntries;
  }

  @Override
  protected boolean removeEldestEntry(final Map.Entry<K, V> eldest) {
    // LinkedHashMap calls this after each put, and returning true drops the least recently used
    // entry. With maxEntries 0 or less, every new entry is dropped at once.
    return size() > maxEntries;
  }
}
