package cn.com.quamelio.runman.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.com.quamelio.runman.AppTestCase;

import java.util.List;



/** The field jobs' tests: engineer 1001 taps an order of today's list on the home page (AppTestCase). */
public abstract class FieldTestCase extends AppTestCase {

	/** The action of the last broadcast the app sent. */
	protected String lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}
}
