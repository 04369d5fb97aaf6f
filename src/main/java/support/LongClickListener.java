package support;

import android.view.View;

public class LongClickListener implements View.OnLongClickListener {

	// Consumes the long press, so a remote opens no selection or menu.
	@Override
	public boolean onLongClick(View v) {
		return true;
	}
}
