/*
 * Contract for a view that can be hidden and shown on demand.
 */
package cn.com.quamelio.runman.widget.expandtabview;

public interface ViewBaseAction {

	void hide();

	void show();

}
