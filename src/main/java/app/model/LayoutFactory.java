/*
 * Builds Android views in code: buttons, text views, spinners and linear layouts, plus a root
 * split into two panes that sit side by side in landscape and stack vertically otherwise. The
 * first instance reads the screen density once and fills a table of pixel sizes for 1 to 24 dp,
 * which the margin helper and padded buttons index into. Buttons, and spinners created with a
 * listener, cast the context to the matching listener interface, so the context must implement it.
 * The static layout-parameter fields are replaced each time an instance is constructed.
 */
package app.model;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class LayoutFactory {

    /**
     * These four are null until the first instance is constructed, then hold the objects made by
     * the most recent constructor.
     */
    public static LinearLayout.LayoutParams wrapParams;
    public static LinearLayout.LayoutParams wrapFillParams;
    public static LinearLayout.LayoutParams fillWrapParams;
    public static LinearLayout.LayoutParams fillParams;

    /**
     * -1 means the density has not been read yet. The first constructor fills both density and
     * dpPixels, and later instances reuse them.
     */
    private static float density = -1;
    /**
     * dpPixels[i] holds the rounded pixel size of i + 1 dp; at density 2.0, index 7 holds 16.
     * Valid indexes are 0 to 23, and every entry is 0 until the first instance exists.
     */
    public static int[] dpPixels = new int[24];

    /**
     * Fixed at construction; buildPanes uses this value, while isLandscape reads the configuration
     * afresh.
     */
    public final boolean landscape;
    private Context context;
    public LinearLayout root;
    public LinearLayout firstPane;
    public LinearLayout secondPane;

    public LayoutFactory(Context context) {
        this.context = context;

        if (LayoutFactory.density == -1.0f) {

            LayoutFactory.density = this.context.getResources().getDisplayMetrics().density;

            for (int i = 0; i < LayoutFactory.dpPixels.length; i++) {
                LayoutFactory.dpPixels[i] = Math.round((i + 1) * LayoutFactory.density);
            }
        }
        // New objects are made on every construction; views already holding the old ones keep
        // them.
        wrapParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wrapFillParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fillWrapParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fillParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        landscape = this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Each margin argument is an index into dpPixels, not a dp value: passing 7 gives a margin of
     * 8 dp. An index outside 0 to 23 throws ArrayIndexOutOfBoundsException.
     */
    public static LinearLayout.LayoutParams createMarginParams(int width, int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(
                LayoutFactory.dpPixels[leftMargin],
                LayoutFactory.dpPixels[topMargin],
                LayoutFactory.dpPixels[rightMargin],
                LayoutFactory.dpPixels[bottomMargin]);
        return params;
    }

    /**
     * The id is set as both the view id and the tag. The cast requires the context to implement
     * View.OnClickListener, or ClassCastException is thrown.
     */
    public Button createButton(String label, int id) {
        Button button = new Button(this.context);
        button.setText(label);
        button.setGravity(Gravity.CENTER);
        button.setId(id);
        button.setTag(id);
        button.setOnClickListener((View.OnClickListener) this.context);
        return button;
    }

    /**
     * paddingIndex selects from dpPixels, so 3 means 4 dp of padding on every side.
     */
    public Button createPaddedButton(String label, int id, int paddingIndex) {
        Button button = new Button(this.context);
        button.setText(label);
        button.setGravity(Gravity.CENTER);
        button.setId(id);
        button.setTag(id);
        int padding = LayoutFactory.dpPixels[paddingIndex];
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener((View.OnClickListener) this.context);
        return button;
    }

    /**
     * Built through createButton, so the same listener cast applies; params replace the button's
     * layout parameters.
     */
    public Button createButtonWithParams(String label, int id, ViewGroup.LayoutParams params) {
        Button button = this.createButton(label, id);
        button.setGravity(Gravity.CENTER);
        button.setLayoutParams(params);
        return button;
    }

    public TextView createTextView(String text, int id) {
        TextView view = new TextView(this.context);
        view.setText(text);
        view.setId(id);
        view.setTag(id);
        return view;
    }

    /**
     * The adapter starts with no items. When addListener is true, the context must implement
     * AdapterView.OnItemSelectedListener for the cast to succeed. The color argument follows
     * tintBackground's rule, so 12345678 leaves the spinner untinted.
     */
    public Spinner createSpinner(int id, boolean addListener, int backgroundColor) {
        Spinner spinner = new Spinner(this.context);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this.context, android.R.layout.simple_spinner_item);
        spinner.setId(id);
        spinner.setAdapter(adapter);
        if (addListener)
            spinner.setOnItemSelectedListener((AdapterView.OnItemSelectedListener) this.context);
        this.tintBackground(spinner, backgroundColor);
        return spinner;
    }

    public LinearLayout createVerticalLayout() {
        LinearLayout layout = new LinearLayout(this.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    /**
     * Replaces root with a full-size layout of weight 1 and leaves firstPane and secondPane as
     * they were.
     */
    public final void initRoot() {
        this.root = new LinearLayout(this.context);
        this.root.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1.0f));
    }

    /**
     * Always replaces root. Both panes get width paneSize and height itemHeight, whatever the
     * orientation.
     */
    public void buildPanes(int paneSize, int itemHeight) {

        this.root = new LinearLayout(this.context);
        this.root.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1.0f));

        // -649 returns after creating root only; panes from an earlier call stay in their fields
        // but are not attached to the new root.
        if (paneSize == -649) return;

        this.root.setOrientation(this.landscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        LinearLayout.LayoutParams metricsParams = new LinearLayout.LayoutParams(paneSize,itemHeight);
        this.firstPane = new LinearLayout(this.context);
        this.firstPane.setLayoutParams(metricsParams);
        this.firstPane.setOrientation(LinearLayout.VERTICAL);

        this.secondPane = new LinearLayout(this.context);
        // Only the second pane has weight 1, so any spare space along the root's orientation goes
        // to it, while the first pane keeps its fixed size.
        this.secondPane.setLayoutParams(new LinearLayout.LayoutParams(paneSize,itemHeight, 1.0f));
        this.secondPane.setOrientation(LinearLayout.VERTICAL);

        this.root.addView(this.firstPane);
        this.root.addView(this.secondPane);
    }

    /**
     * Needs a view that has a background drawable. mutate comes before the filter so the tint
     * applies to this view's drawable and not to state shared with other views using the same
     * resource.
     */
    public void tintBackground(View view, int color) {
        // 12345678 means no tint
        if (color != 12345678) {
            Drawable background = view.getBackground();
            background.mutate();
            // MULTIPLY scales each colour channel of the background by the tint, so the result can
            // only keep or darken those channels.
            background.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        }
    }

    public static LinearLayout.LayoutParams createWrapParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static LinearLayout createLinearLayout(Context context) {
        return new LinearLayout(context);
    }

    public static LinearLayout.LayoutParams createSizedParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    public static LinearLayout.LayoutParams createWeightedParams(int width, int height, float weight) {
        return new LinearLayout.LayoutParams(width, height, weight);
    }

    /**
     * Static form for callers without an instance; it always uses the long duration, like
     * showLongToast.
     */
    public static void makeToast(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Logs at debug level only when show is true.
     */
    public static final void logDebug(String tag, boolean show, String message) {
        if (show) Log.d(tag, message);
    }

    public LinearLayout createLayout() {
        return new LinearLayout(this.context);
    }

    public LinearLayout createSizedLayout(int width, int height) {
        return new LinearLayout(this.context);
    }

    public final boolean isLandscape() {
        // Unlike the landscape field, this reads the configuration at call time.
        return this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Masks out the size bits, so large and xlarge both compare at or above
     * SCREENLAYOUT_SIZE_LARGE.
     */
    public final boolean isLargeScreen() {
        // Large and xlarge screens both pass.
        return (this.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void showShortToast(String message) {
        Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String message) {
        Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
    }

}
