package cn.com.quamelio.runman.widget.calendar.models;

/**
 * Stub <code>ViewHolder</code> that does nothing on animate or finish.
 */
public class StubViewHolder extends AbstractViewHolder {

	/**
	 * Both hooks are no-ops, so progress and direction are ignored.
	 */
	@Override
	protected void onAnimate(float progress) {
		
	}

	@Override
	public void onFinish(boolean in) {
		
	}
}
