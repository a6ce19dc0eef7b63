package com.lanvozo.cwd.stubs;

import android.app.Notification;
import android.app.Service;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

/**
 * Host stand-in: Android takes startForeground(0, null) as "not in the foreground", while
 * Robolectric's ShadowService throws on the null notification. This shadow returns instead.
 */
@Implements(Service.class)
public class ShadowLenientService extends ShadowService {

	@Implementation
	@Override
	protected void startForeground(int id, Notification notification) throws Exception {
		if (notification == null)
			return;
		super.startForeground(id, notification);
	}
}
