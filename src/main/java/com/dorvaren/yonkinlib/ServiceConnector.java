/*
 * Binds to DrawCheckService with BIND_AUTO_CREATE and keeps the service reference it gets through
 * the local binder. bound stops a second bind and is set before bindService is called. unbind
 * calls unbindService only while bound is true, and a disconnect clears bound so a later bind runs
 * again.
 */
package com.dorvaren.yonkinlib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class ServiceConnector implements ServiceConnection {

	private final String tag;
	private DrawCheckService service;
	private boolean bound;

	public ServiceConnector(final String tag) {
		super();
		this.bound = false;
		this.tag = tag;
	}

	public final void bind(final Context ctx) {
		if (this.bound) {
			return;
		}

		this.bound = true;
		ctx.bindService(new Intent(ctx, DrawCheckService.class), this, Context.BIND_AUTO_CREATE);
	}

	public final void unbind(final Context ctx) {
		if (this.bound) {
			ctx.unbindService(this);
			this.bound = false;
		}
	}

	@Override
	public void onServiceConnected(final ComponentName name, final IBinder binder) {
		// The binder must be a DrawCheckService.LocalBinder, or the cast throws.
		this.service = ((DrawCheckService.LocalBinder) binder).getService();
		this.bound = true;
	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {
		this.bound = false;
	}
}
