/*
 * A Runnable for the failure path on Audio358433. The edit fields and editDialogRequested are left
 * as they were.
 */
package com.mivorio.dev710560.app826776;

import android.widget.Toast;

final class Audio358433_TrackInfoErrorTask  implements Runnable {
final Audio358433 outer;
Audio358433_TrackInfoErrorTask(Audio358433 audioActivity) {outer=audioActivity; }
	  /**
	   * It only removes dialog 3 and shows a toast; no edit dialog is opened.
	   */
	  public final void run() {

      // The dialog is removed;
      // we simply present a long toast instead:
      outer.removeDialog(3);
      Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
