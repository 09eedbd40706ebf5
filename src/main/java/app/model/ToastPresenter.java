package app.model;

import android.content.Context;

/**
 * Wraps toast display for user feedback notifications.
 */
public final class ToastPresenter {

    private Context context;

    /**
     * @param hostContext the Activity or Context used to render toasts
     */
    public ToastPresenter(Context hostContext) {
        this.context = hostContext;
    }

    /**
     * Always shows a long toast through LayoutFactory.makeToast.
     */
    public final void showToast(String message) {
        LayoutFactory.makeToast(message, this.context);
    }
}
