/*
 * Taps the system-setting row on the personal info screen and follows the started intent into
 * SettingActivity. That screen must show version 1.0 and exactly four menu rows in the expected
 * order. Clicking each row must toast that row's own title.
 */
package cn.com.quamelio.runman.activity.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quamelio.runman.AppTestCase;
import cn.com.quamelio.runman.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingActivityTest extends AppTestCase {

	@Test
	public void settingsShowTheMenuAndTheVersion() throws Exception {
		login("1001", "123456");
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		info.findViewById(R.id.rl_system_setting).performClick();
		Intent intent = started(info);
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		assertEquals("1.0", ((TextView) settings.findViewById(R.id.tv_version_name)).getText().toString());
		ListView menu = (ListView) settings.findViewById(R.id.lv_setting);
		String[] titles = {"消息通知", "清除缓存", "意见反馈", "关于我们"};
		assertEquals(titles.length, menu.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			// getView with no recycled view builds a fresh row, whose tv_title is read.
			TextView row = (TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.tv_title);
			assertEquals(titles[i], row.getText().toString());
			// Passes the position as the id as well; the toast is checked right after each click.
			menu.performItemClick(row, i, i);
			assertEquals(titles[i], toast(settings));
		}
	}
}
