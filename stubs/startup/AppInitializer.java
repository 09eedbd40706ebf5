// Stand-in for the Firebase start-up initializer (not served): it only records that the app
// initialized Firebase, which FirebaseDatabase.getInstance requires, as the real one does.
package startup;

import android.content.Context;

public final class AppInitializer {

    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return appContext != null;
    }
}
