/*
 * Opens the account screen and taps its two bottom buttons, checking the pager page and the tapped
 * button's background colour. It then goes through both pager pages, checking the fragment type,
 * the first data row's comment text and that the page's achievements button starts
 * PerformanceStatisticsActivity. The intent from the last page opens that screen, whose down arrow
 * must be visible and whose title and right button each raise a toast.
 */
package cn.com.quamelio.runman.activity.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quamelio.runman.AppTestCase;
import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.fragment.WorkOrderFragment;
import cn.com.quamelio.runman.fragment.YesterdayIncomeFragment;
import cn.com.quamelio.runman.widget.pulldownview.PullDownView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountActivityTest extends AppTestCase {

	/**
	 * Reads the background as a ColorDrawable, so it only works while the buttons' backgrounds are
	 * plain colours.
	 */
	private static int color(AccountActivity account, int id) {
		return ((ColorDrawable) account.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void theBottomButtonsSwitchPagesAndBothOpenTheAchievements() throws Exception {
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		ViewPager pager = (ViewPager) account.findViewById(R.id.viewpage);
		int selected = account.getResources().getColor(R.color.account_tab_selected_gray);
		// Yesterday's income is page 1 and work orders page 0, and the tapped button takes the
		// selected grey.
		account.findViewById(R.id.btn_yesterday_income).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(selected, color(account, R.id.btn_yesterday_income));
		account.findViewById(R.id.btn_work_order).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(selected, color(account, R.id.btn_work_order));

		Class<?>[] pages = {WorkOrderFragment.class, YesterdayIncomeFragment.class};
		Intent intent = null;
		for (int i = 0; i < pages.length; i++) {
			// instantiateItem returns the fragment the adapter already holds for that position, so
			// its view is already inflated.
			Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
			assertEquals(pages[i], page.getClass());
			ListView rows = ((PullDownView) page.getView().findViewById(R.id.pulldownview)).getListView();
			// Asking for position getHeaderViewsCount() skips the list's header views and renders
			// the first data row.
			View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
			assertEquals("评价：8", ((TextView) row.findViewById(R.id.tv_comment_count)).getText().toString());
			page.getView().findViewById(R.id.btn_scan_achievements).performClick();
			// The intent is overwritten on each pass, so the one started from the second page is
			// the one used below.
			intent = started(account);
			assertEquals(PerformanceStatisticsActivity.class.getName(), intent.getComponent().getClassName());
		}
		PerformanceStatisticsActivity statistics = Robolectric.buildActivity(PerformanceStatisticsActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, statistics.findViewById(R.id.iv_down_arrow).getVisibility());
		statistics.findViewById(R.id.tv_topic).performClick();
		assertEquals("点击标题", toast(statistics));
		statistics.findViewById(R.id.iv_right).performClick();
		assertEquals("右侧按钮", toast(statistics));
	}
}
