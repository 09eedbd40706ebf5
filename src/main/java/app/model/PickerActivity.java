/*
 * Activity subclass adding a constant active flag and a protected loaded flag.
 */
package app.model;

import android.app.Activity;

public class PickerActivity extends Activity {

    private final boolean active = true;
    protected boolean loaded = false;
}
