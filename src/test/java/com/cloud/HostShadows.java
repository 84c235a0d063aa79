package com.cloud;

import android.widget.TabHost;
import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Empty shadows (src/test/resources/robolectric.properties lists them): they replace Robolectric's own shadows of
 * these framework classes, so the framework's code runs as on a device. Robolectric's TabHost and TabSpec add no
 * indicator views (getTabWidget().getChildAt(i) is null), and its ViewAnimator.setDisplayedChild does not wrap round.
 */
public final class HostShadows {

	private HostShadows() {
	}

	@Implements(TabHost.class)
	public static class DeviceTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class DeviceTabSpec {
	}

	@Implements(ViewAnimator.class)
	public static class DeviceViewAnimator extends ShadowViewGroup {
	}
}
