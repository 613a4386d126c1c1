package com.vallenex.xp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.ShadowXp.class, Host.ShadowOperateSdk.class})
public class XpTest {
	@Before
	public void clear() {
		Host.calls.clear();
	}

	@Test
	public void startsOnline() {
		xp activity = Robolectric.buildActivity(xp.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals("[InitFinish]", Host.calls.toString());
		System.out.println("xp created and resumed");
	}
}
