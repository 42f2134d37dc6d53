/*
 * Stand-in for the AIR runtime's FREContext (the AIR runtime is not to be had here). The
 * runtime that loads an extension gives its context the Android activity and receives the
 * status events that the extension dispatches.
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {

	/** Where the runtime takes status events: (code, level). */
	public interface StatusEventListener {
		void onStatusEvent(String code, String level);
	}

	private Activity activity;
	private StatusEventListener listener;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		if (listener != null) {
			listener.onStatusEvent(code, level);
		}
	}

	/** Called by the runtime when it creates the context. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** Called by the runtime when it creates the context. */
	public void setStatusEventListener(StatusEventListener listener) {
		this.listener = listener;
	}
}
