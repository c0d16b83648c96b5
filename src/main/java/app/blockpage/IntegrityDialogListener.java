package app.blockpage;

import com.telteno.ms.ui.AppDialog;

/* package */ final class IntegrityDialogListener implements AppDialog.IDialogListener {
	/*
	 * (non-Javadoc)
	 * @see com.telteno.ms.ui.AppDialog.IDialogListener#onDialogAction(int, java.lang.String)
	 */
	@Override
	public void onDialogAction(final int which, final String action) {
		switch (which) {
			case 2: {
				// Restarts the check period from now.
				IntegrityChecker.lastCheckTime = System.currentTimeMillis();
			} break;
			default: break;
		}
	}
	/*
	 * (non-Javadoc)
	 * @see com.telteno.ms.ui.AppDialog.IDialogListener#onDialogDismissed(int, java.lang.String)
	 */
	@Override
	public void onDialogDismissed(final int dialogId,
		final String origin) {}
}
