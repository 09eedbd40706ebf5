/*
 * Stands in a test for a new start of the app by resetting and dropping AppUtils.store and then
 * calling loadConfig as a start does.
 */
package com.dorvaren.yonkinlib;

import org.robolectric.RuntimeEnvironment;

/**
 * What a new start of the app does with the database: the process's drawings are dropped and
 * loaded again from the database file.
 */
public final class AppReload {

    public static void reloadFromDatabase() {
        AppUtils.store.reset();
        // Set to null after reset, so loadConfig finds no store left from before.
        AppUtils.store = null;
        AppUtils.loadConfig(RuntimeEnvironment.getApplication());
    }
}
