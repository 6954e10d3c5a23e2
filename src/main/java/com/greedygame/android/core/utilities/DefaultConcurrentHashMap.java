package com.greedygame.android.core.utilities;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's concurrent map.
 */
public class DefaultConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V> {
}
