package com.pelbetia.scoreshop;

import static com.pelbetia.vipprivilege.MemberRun.*;

import android.app.Activity;
import android.content.Intent;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbetia.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zjtr.client.android.R;

@RunWith(RobolectricTestRunner.class)
public class J53DebugTest {
	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		AppRun.signIn(RuntimeEnvironment.getApplication(), "u1001", "s-u1001", "13800000001");
	}
	@After
	public void tearDown() { AppRun.stopServer(); }
	@Test
	public void dbg() throws Exception {
		final Activity score = AppRun.launch(MyScoreActivity.class, new Intent());
		for (int i = 0; i < 30; i++) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(60);
			PullToRefreshListView p = (PullToRefreshListView) score.findViewById(R.id.pull_refresh_list);
			System.out.println("DBG " + i + " state=" + p.getState() + " vis=" + p.getVisibility() + " h=" + p.getHeight() + " count=" + p.getRefreshableView().getAdapter().getCount() + " child=" + p.getRefreshableView().getChildCount() + " scrollY=" + p.getScrollY() + " texts=" + texts(score).replace('\n', '|'));
		}
	}
}
