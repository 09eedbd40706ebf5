package com.dorvaren.yonkinlib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.model.DrawDatabase;
import app.model.UpdateMode;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

/**Provides Firebase download of major draw results.
 * 
 */
public class DrawCheckService extends Service {

	private IBinder binder = new LocalBinder();

	/**Initialization flag, so the Firebase reference is set up only once.
	 */
	private static boolean initialized;
	
	private static Context	appContext;
	private static Thread loaderThread;

	private static int drawId;

	/**
	 * While this flag is set, requestCheck attaches no new listener. It is cleared on cancel, when
	 * the snapshot has no children, or at the end of handleSnapshot, on the loader thread.
	 */
	private static volatile boolean loading;

	private static int pending;

	private static ValueEventListener listener;

	/**A reference to a Firebase agent (for downloading winning results) */
	private static DatabaseReference dbRef;

	/**The query that the listener is attached to, which onDestroy removes it from */
	private static Query listenerQuery;

	private static void attachListener() {
		/* Listen for the draws of the current mode */
		dbRef = DrawDatabase.getDrawsReference(appContext);
		(listenerQuery = dbRef.startAt("" + UpdateMode.mode).orderByKey()).addListenerForSingleValueEvent(listener = new ValueEventListener() {
			@Override
			public void onCancelled(DatabaseError databaseError) {
				Log.d("XXBoundSvc", "onCancelled "
						+ databaseError.getCode() + " "
						+ databaseError.getMessage());
				listener = null;
				loading = false;
			}

			@Override
			public void onDataChange(final DataSnapshot snapshot) {
				// Processing runs on a separate thread. waitForThread joins it on unbind and on
				// destroy.
				loaderThread = new Thread() {
					@Override
					public void run() {
						// In this case loading is cleared with no save and no broadcast.
						if (snapshot.getChildrenCount() == 0L) {
							loading = false;
						} else {

							handleSnapshot(snapshot);
						}
					}
				};
				loaderThread.start();
			}
		});
	}
	
	/** 
	 * Attach a Firebase listener for the current mode, unless a load is
	 * already running; in that case decrement the pending counter.
	 */
	public static void requestCheck() {
		if (!loading) {
			// With mode -1 the request does nothing and loading stays false.
			if (UpdateMode.mode != -1) {
				drawId = UpdateMode.mode;
				loading = true;
				attachListener();
			}
		} else {
			// Requests made during a load are not queued; the only effect is this decrement.
			pending--;
		}
	}

	public static void initialize(Context context) {
		appContext = context;
		// The context is replaced on every call, but connect runs only on the first call.
		if (initialized)
			return;
		connect();
		initialized = true;
	}

	private static void connect() { 
		DrawDatabase.getDatabase(appContext);

		dbRef = DrawDatabase.getDrawsReference(appContext);
		dbRef.keepSynced(false);
	}

	private void waitForThread() {
		if (loaderThread != null) {
			if (loaderThread.isAlive()) {
				try {
					loaderThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// The reference is cleared even if the join was interrupted.
		loaderThread = null;
	}
	
	private static void handleSnapshot(DataSnapshot snapshot) {
		int updateCount = 0;
		for (DataSnapshot dsp : snapshot.getChildren()) {
			String datestamp = dsp.getKey();
			// The first 14 characters of the value's string form are dropped. A shorter string
			// throws StringIndexOutOfBoundsException.
			String data = dsp.getValue().toString().substring(14);
			if ((DrawingManager.updateDrawing(datestamp, data))) {
				updateCount += 1;
			}
		}
		// The store is saved only when at least one drawing changed. A save failure is printed,
		// and loading is still cleared and the broadcast still sent.
		if (updateCount > 0) {
			try {
				com.dorvaren.yonkinlib.DrawDatabase.saveFromIndex(drawId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		loading = false;
		sendDrawBroadcast();
	}

	private static void sendDrawBroadcast() {
			Intent intent = new Intent("com.dorvaren.powerballpicker.ActPowerBall.DrawReceiver");
			LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(appContext);
			broadcaster.sendBroadcast(intent);

	}

	@Override
	public boolean onUnbind(Intent intent) {
		waitForThread();
		// Returning true makes the system call onRebind for later binds instead of onBind.
		return true;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		waitForThread();

		Query query = listenerQuery;
		if (query != null && listener != null)
			query.removeEventListener(listener);
		listener = null;
		dbRef = null;
		setOnline(false);
	}

	private void setOnline(boolean onLine) {
		// The database exists once initialize has connected, whatever onDestroy cleared since.
		if (initialized)
			DrawDatabase.setOnline(onLine);
	}

	class LocalBinder extends Binder {
		public DrawCheckService getService() {
			return DrawCheckService.this;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		setOnline(true);
		return binder;
	}

	public static boolean isLoading() {
		return loading;
	}

}
