package cn.com.quamelio.runman.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.com.quamelio.runman.AppTestCase;
import cn.com.quamelio.runman.R;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;



/** The field jobs' tests: engineer 1001 taps an order of today's list on the home page (AppTestCase). */
public abstract class FieldTestCase extends AppTestCase {

	/** The action of the last broadcast the app sent. */
	protected String lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}

	/** The corners of each polygon on the screen's map. */
	protected static List<List<LatLng>> polygons(Activity screen) {
		List<List<LatLng>> polygons = new ArrayList<>();
		for (Overlay overlay : ((MapView) screen.findViewById(R.id.mapView)).getMap().getOverlays()) {
			if (overlay instanceof Polygon) {
				polygons.add(((Polygon) overlay).getPoints());
			}
		}
		return polygons;
	}
}
