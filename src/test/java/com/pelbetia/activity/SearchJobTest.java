/*
 * Runs three Robolectric scenarios of the search screens against the local server that AppRun
 * starts before each test and stops after it. Each test first calls HomeRun.start(true), then
 * launches one screen, types or clicks through its views, and checks the shown text, the next
 * started Intent and what the server store recorded. The mixed search test also checks the
 * search-history preference and the search statistics posted once a result is opened.
 */
package com.pelbetia.activity;

import static com.pelbetia.AppRun.assertShows;
import static com.pelbetia.AppRun.clickListRow;
import static com.pelbetia.AppRun.clickRow;
import static com.pelbetia.AppRun.texts;
import static com.pelbetia.AppRun.toast;
import static com.pelbetia.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pelbetia.AppRun;
import com.pelbetia.manager.SPManager;
import com.pelbetia.vipprivilege.TehuiDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zjtr.client.android.R;

/** J09 search (doctors, clinics, goods; a doctor by name) and J10 hot topics. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

	/**
	 * Each test starts its own server run, so store records written by one test are checked only
	 * within that test.
	 */
	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
	}

	@After
	public void tearDown() {
		// Stops the server started in setUp, so the next test's setUp can start it again.
		AppRun.stopServer();
	}

	@Test
	public void searchFindsDoctorsAndClinicsAndOpensTheChosenDoctor() throws Exception {
		HomeRun.start(true);
		final MixSearchActivity search = AppRun.launch(MixSearchActivity.class, new Intent());
		assertShows(search, "膏方");
		// The hot-search grid holds exactly three entries from the server data.
		assertEquals(3, ((GridView) search.findViewById(R.id.gv_hot_search)).getAdapter().getCount());

		((EditText) search.findViewById(R.id.et_mix_search)).setText("脾胃");
		// The search icon runs the query on whatever text the field holds at the time of the
		// click.
		search.findViewById(R.id.iv_mix_search).performClick();
		assertShows(search, "王仲和");
		assertTrue(texts(search).contains("百草堂国医馆"));
		assertTrue(texts(search).contains("中医脾胃病重点专科"));
		// Uses contains, not equals, because the stored history string can hold other words
		// besides this one.
		assertTrue(search.getSharedPreferences(SPManager.sp_history_name, 0).getString(SPManager.sp_key_history, "").contains("脾胃"));

		clickRow(search.getWindow().getDecorView(), "王仲和");
		// getNextStartedActivity takes the queued Intent without starting the detail screen, so
		// only its target class and uuid extra are checked.
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(DoctorExpertDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("d1001", next.getStringExtra("uuid"));
		// The statistics post is asynchronous, so waitUntil polls; exactly one record shows that
		// opening one result reported one stat, tagged with the search word and the signed-in
		// user.
		assertTrue(waitUntil(() -> AppRun.server.store.all("swstats").size() == 1));
		JsonObject stat = AppRun.server.store.find("swstats", "oid", "d1001");
		assertEquals("脾胃", stat.get("sw").getAsString());
		assertEquals("u1001", stat.get("uid").getAsString());
		// The search word itself is also recorded on the server under "searchwords".
		assertEquals("脾胃", AppRun.server.store.find("searchwords", "sw", "脾胃").get("sw").getAsString());

		// A word nothing holds: the empty view.
		((EditText) search.findViewById(R.id.et_mix_search)).setText("无此词条");
		search.findViewById(R.id.iv_mix_search).performClick();
		// A query with no matches shows ll_public_no_data once the reply arrives, which is why
		// this waits rather than checking at once.
		assertTrue(waitUntil(() -> search.findViewById(R.id.ll_public_no_data).getVisibility() == View.VISIBLE));
		// The earlier results are cleared, not left under the empty view.
		assertFalse(texts(search).contains("王仲和"));
	}

	@Test
	public void doctorByNameNeedsTwoCharactersAndFindsTheDoctor() throws Exception {
		HomeRun.start(true);
		final SearchDocByNameActivity byName = AppRun.launch(SearchDocByNameActivity.class, new Intent());
		EditText name = (EditText) byName.findViewById(R.id.et_docname);
		name.setText("王");
		byName.findViewById(R.id.search_ib).performClick();
		// The one-character check gives its toast at once, so no waitUntil is needed here.
		assertEquals("请输入至少2个搜索文字", toast());

		name.setText("王仲");
		byName.findViewById(R.id.search_ib).performClick();
		assertShows(byName, "王仲和");
		// Only doctors matching the typed name are listed.
		assertFalse(texts(byName).contains("李淑芬"));
		clickRow(byName.getWindow().getDecorView(), "王仲和");
		Intent next = shadowOf(byName).getNextStartedActivity();
		assertEquals(DoctorExpertDetailActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void hotTopicsListGoodsClinicsAndDoctorsOfTheChosenTag() throws Exception {
		HomeRun.start(true);
		final HotDiseaseActivity hot = AppRun.launch(HotDiseaseActivity.class, new Intent());
		assertShows(hot, "冬令膏方");
		assertTrue(texts(hot).contains("黄芪当归膏"));
		assertTrue(texts(hot).contains("针灸"));
		// The row is looked up only inside fl_content, the pane holding the goods list.
		clickRow(hot.findViewById(R.id.fl_content), "冬令膏方");
		Intent goods = shadowOf(hot).getNextStartedActivity();
		assertEquals(TehuiDetailActivity.class.getName(), goods.getComponent().getClassName());
		// The goods detail receives the chosen row's name as its "title" extra.
		assertEquals("冬令膏方", goods.getStringExtra("title"));

		// The assertions show rb_3 switches the screen to the clinics of the current tag.
		hot.findViewById(R.id.rb_3).performClick();
		assertShows(hot, "百草堂国医馆");
		// Choosing another tag in lv_left reloads the clinic list, so the first tag's clinic
		// disappears.
		clickListRow((ListView) hot.findViewById(R.id.lv_left), "针灸");
		assertShows(hot, "天一堂中医门诊");
		assertTrue(texts(hot).contains("仁和中医诊所"));
		assertFalse(texts(hot).contains("百草堂国医馆"));

		// The assertions show rb_2 switches to doctors, filtered by the tag chosen above.
		hot.findViewById(R.id.rb_2).performClick();
		assertShows(hot, "陈志远");
		assertFalse(texts(hot).contains("王仲和"));
	}
}
