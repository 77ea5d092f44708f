package com.quavaza.common;

import com.quavaza.model.FolderStats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stats of the media folders by their index in WhatsAppPaths.mediaDirs. MediaScanLoader writes
 * them on its thread; the home screen reads them on the main thread.
 */
public class FolderStatsCache {

    private static final FolderStatsCache instance = new FolderStatsCache();

    private final Map<Integer, FolderStats> stats = new ConcurrentHashMap<Integer, FolderStats>();

    public static FolderStatsCache getInstance() {
        return instance;
    }

    public Map<Integer, FolderStats> getStats() {
        return stats;
    }
}
