package com.cloud.ls.ui.newui.crm.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cloud.ls.ui.newui.crm.util.CRMUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The customer module's scope rules: role codes to participants, and the scope and refresh broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class CustomerScopeRulesTest {

	private Activity screen;

	@Before
	public void setUp() {
		screen = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Role codes (the JSON list GlobalVar keeps) decide the title options and the participants value sent. */
	@Test
	public void roleCodesGiveParticipants() {
		// title dialog: 1 "all customers", 3 "customers I manage", others no selector
		assertEquals(1, CRMUtils.operatorAccessjudge("[256,262144]"));
		assertEquals(3, CRMUtils.operatorAccessjudge("[4,256,1024,2048]"));
		assertEquals(0, CRMUtils.operatorAccessjudge("[2048,524288]"));
		assertEquals(4, CRMUtils.operatorAccessjudge("[1024,2048,131072]"));
		assertEquals(-1, CRMUtils.operatorAccessjudge("[4,1024]"));
		assertEquals(-1, CRMUtils.operatorAccessjudge(""));
		// my customers / the wider scope
		assertEquals(4, CRMUtils.getLowParticipants("[4,256,1024,2048]"));
		assertEquals(3, CRMUtils.getUpParticipants("[4,256,1024,2048]"));
		assertEquals(-1, CRMUtils.getLowParticipants("[256,262144]"));
		assertEquals(1, CRMUtils.getUpParticipants("[256,262144]"));
	}

	/** A scope switch reaches the registered list once per change; a broadcast from elsewhere is ignored. */
	@Test
	public void scopeSwitchReloadsListsOncePerChange() {
		CusPowerBroadCast.initCusPowerReceiver(screen);
		try {
			final List<Boolean> reloads = new ArrayList<>();
			CusPowerBroadCast.getPowerChangingStatus(reloads::add);
			assertEquals(1, reloads.size());
			assertFalse(reloads.get(0));

			Intent foreign = new Intent("ltools.intent.action.IsCustomerManager").putExtra("IsCustomerManager", true)
					.putExtra("Participants", 1).setPackage(screen.getPackageName());
			screen.sendBroadcast(foreign);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, reloads.size());

			CusPowerBroadCast.sendBroadCast(screen, true, 1);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(2, reloads.size());
			assertTrue(reloads.get(1));
			assertEquals(1, CusPowerBroadCast.getCurrParticipants());
			assertFalse(CusPowerBroadCast.isMyClient());

			// the same scope again (a tab change resends it): no reload
			CusPowerBroadCast.sendBroadCast(screen, true, 1);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(2, reloads.size());
		} finally {
			CusPowerBroadCast.sendBroadCast(screen, false, -1);
			shadowOf(Looper.getMainLooper()).idle();
			CusPowerBroadCast.destroyCusPowerReceiver(screen);
		}
	}

	/** Only the customer edit screens mark the tabs for reload; another sender clears the mark. */
	@Test
	public void refreshMarkComesFromCustomerScreensOnly() {
		RefrushBroadCast.initIsCustomerManagerReceiver(screen);
		try {
			Activity edit = Robolectric.buildActivity(com.cloud.ls.ui.newui.crm.activity.NewCustomerFollowAddActivity.class).get();
			RefrushBroadCast.sendBroadCast(edit, true);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(RefrushBroadCast.getRefrush());

			RefrushBroadCast.sendBroadCast(screen, true);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(RefrushBroadCast.getRefrush());

			screen.sendBroadcast(new Intent("ltools.intent.action.FragmentRefrush").putExtra("ClsName", "NewEntCustomerAddActivity")
					.putExtra("NeedRefrush", true).setPackage(screen.getPackageName()));
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(RefrushBroadCast.getRefrush());
		} finally {
			RefrushBroadCast.destroyBroadCast(screen);
		}
	}
}
