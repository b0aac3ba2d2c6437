package com.tencent.ysdk.module;

/**
 * Base of the SDK modules that ModuleManager creates by reflection (public no-argument
 * constructor), initialises and, in test mode, self-checks. Subclasses set name.
 */
public abstract class BaseModule {
    /**
     * The module's key; ModuleManager uses it when it registers a module without a key.
     */
    protected String name;

    public void init() {
    }

    /**
     * Test-mode check of the module's manifest and configuration; nothing to check here.
     */
    protected void selfCheck() {
    }
}
