/*
 * Runs one modal progress dialog until three flags are all set: data loaded, draw update done, and
 * online, which start sets at once for pro users. Each callback sets its flag, turns its status
 * row green where it has one, and calls dismissIfReady, which dismisses the dialog once all three
 * hold. All state is static, so only one dialog is tracked at a time. start must run before
 * onDataLoaded or onUpdateComplete, because both write to text views that start creates.
 */
package app.model;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public final class LoadingDialog {

    /**
     * Cleared after dismissal, so showIfPending cannot show a dialog that has already finished.
     */
    private static AlertDialog dialog;
    private static TextView loadingText;
    private static TextView updatingText;
    private static TextView licenceText;
    private static String message;
    private static boolean dataLoaded;
    private static boolean updateDone;
    private static boolean online;

    /**
     * Builds the loading dialog with three status rows: loading data, updating draws, and checking licence.
     * The licence row starts hidden when {@code online} is set. Tapping Cancel dismisses the dialog and finishes the activity.
     */
    private static void buildDialog(final Context context) {

        final ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        final LinearLayout col = LayoutFactory.createLinearLayout(context);
        col.setOrientation(android.widget.LinearLayout.VERTICAL);
        loadingText = new TextView(context);
        loadingText.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
        loadingText.setId(8338);
        loadingText.setText("Loading...");
        loadingText.setTextColor(Color.YELLOW);
        col.addView(loadingText);
        updatingText = new TextView(context);
        updatingText.setId(8340);
        updatingText.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
        updatingText.setText("Updating...");
        updatingText.setTextColor(Color.YELLOW);
        col.addView(updatingText);
        licenceText = new TextView(context);
        licenceText.setId(8342);
        licenceText.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
        // Green means no licence check is pending; the next line also hides the row in that case.
        licenceText.setTextColor(LoadingDialog.online ? Color.GREEN : Color.YELLOW);
        licenceText.setText("Checking Licence...");
        col.addView(licenceText);
        licenceText.setVisibility(LoadingDialog.online ? View.GONE : View.VISIBLE);
        col.addView(spinner);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable by back or outside taps, so Cancel is the only way to close the dialog
        // before it completes, and doing so also finishes the activity.
        builder.setTitle("PowerBall Picker").setCancelable(false).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                ((Activity) context).finish();
            }
        }).setView(col);
        dialog = builder.create();
    }

    /**
     * Dismisses only when all three flags are true; otherwise nothing happens.
     */
    private static void dismissIfReady() {

        if (online && dataLoaded && updateDone) {
            LoadingDialog.dismiss();
        }
    }

    public static void dismiss() {

        // Only a showing dialog is dismissed and cleared, so a dialog that was built but never
        // shown stays referenced.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Builds the dialog but does not show it; showIfPending does that.
     */
    public static void start(Context context, boolean isProUser, String loadMessage) {
        message = loadMessage;
        online = isProUser;
        // A new start waits for its own load and update.
        dataLoaded = updateDone = false;
        buildDialog(context);
    }

    /**
     * wasUpdated true means an update is still to come, so updateDone is set false here,
     * overwriting any earlier onUpdateComplete. An update therefore counts only if
     * onUpdateComplete arrives after this call. With online already set, onDataLoaded(false)
     * dismisses at once.
     */
    public static void onDataLoaded(boolean wasUpdated) {
        dataLoaded = true;
        loadingText.setTextColor(Color.GREEN);
        updateDone = !wasUpdated;
        if (updateDone) updatingText.setTextColor(Color.GREEN);
        dismissIfReady();
    }

    public static void onUpdateComplete() {

        updateDone = true;
        updatingText.setTextColor(Color.GREEN);
        dismissIfReady();
    }

    /**
     * Sets the flag only; the licence row keeps its colour and visibility.
     */
    public static void onOnline() {

        online = true;
        dismissIfReady();
    }

    /**
     * Shows only a built dialog that is not already showing and still has a flag outstanding.
     */
    public static void showIfPending() {
        if (dialog != null && !dialog.isShowing() && !(dataLoaded && online && updateDone)) {
            dialog.show();
        }
    }

    public static boolean isDataLoaded() {
        return dataLoaded;
    }

    /**
     * Same condition dismissIfReady uses to dismiss.
     */
    public static boolean isReady() {
        return online && updateDone && dataLoaded;
    }
}
