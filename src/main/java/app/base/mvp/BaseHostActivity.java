package app.base.mvp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An activity of the host: its content is made by doCreate once the host is ready, and released by
 * doDestroy.
 */
public abstract class BaseHostActivity<V extends MvpView> extends AppCompatActivity {
	private final ActivityController controller;
	private boolean ready;

	public BaseHostActivity(ActivityController controller) {
		this.controller = controller;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller.whenReady(() -> {
			doCreate(savedInstanceState);
			// Set only after doCreate returns, so doDestroy never runs for an activity whose
			// content was not made.
			ready = true;
			return kotlin.Unit.INSTANCE;
		});
	}

	@Override
	protected void onDestroy() {
		if (ready) {
			// Cleared first, so doDestroy runs at most once.
			ready = false;
			doDestroy();
		}
		super.onDestroy();
	}

	public boolean isReady() {
		return ready;
	}

	protected abstract void doCreate(Bundle savedInstanceState);

	protected void doDestroy() {
	}
}
