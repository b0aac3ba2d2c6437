/*
 * Holds RetryCounter objects by tag in a concurrent map and drives them from one daemon scheduled
 * thread created with the singleton. Every 60 seconds, tick() increments each registered counter;
 * a counter whose count has reached its capacity is refreshed and then reset. register replaces
 * any counter under the same tag, so a tag names at most one counter.
 */
package com.tencent.ysdk.framework.counter;

import com.tencent.ysdk.libware.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Registry of the periodic RetryCounter tasks, keyed by tag. A daemon ticker runs every 60 s: each
 * tick increments every counter, and a counter whose count reached its capacity is refreshed and
 * reset.
 */
public class ModuleRegistry {
    private static final String TAG = "YSDK_COUNTER";
    private static final long TICK_SECONDS = 60;

    private static volatile ModuleRegistry instance = null;

    private final Map<String, RetryCounter> counters = new ConcurrentHashMap<String, RetryCounter>();

    public static ModuleRegistry getInstance() {
        if (instance == null) {
            synchronized (ModuleRegistry.class) {
                if (instance == null) {
                    instance = new ModuleRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * The ticker starts at the first getInstance call and its first tick runs 60 s later; as a
     * daemon thread it does not block process exit.
     */
    private ModuleRegistry() {
        ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "YSDK_Counter");
                t.setDaemon(true);
                return t;
            }
        });
        ticker.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, TICK_SECONDS, TICK_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Replaces a counter registered earlier under the same tag.
     */
    public void register(RetryCounter counter) {
        if (counter == null || counter.getTag() == null) {
            return;
        }
        counters.put(counter.getTag(), counter);
    }

    public void unregister(String tag) {
        if (tag != null) {
            counters.remove(tag);
        }
    }

    /**
     * The counter registered under tag, or null.
     */
    public RetryCounter find(String tag) {
        return tag == null ? null : counters.get(tag);
    }

    private void tick() {
        // Iteration over a ConcurrentHashMap is weakly consistent, so register or unregister from
        // other threads during a tick neither throws nor blocks; a counter added mid-tick may or
        // may not be visited this round.
        for (RetryCounter counter : counters.values()) {
            counter.increment();
            if (counter.getCount() >= counter.getCapacity()) {
                // Refresh failures are caught because an exception escaping a scheduleAtFixedRate
                // run cancels every later tick; reset still runs after a failed refresh.
                try {
                    counter.refresh();
                } catch (Exception e) {
                    Logger.error(TAG, "refresh of " + counter.getTag() + " failed: " + e);
                }
                counter.reset();
            }
        }
    }
}
