/*
 * Callback for a fragment to report a selected path, passing itself along.
 */
package com.selnotro.atwork.modules.file.listener;

import android.support.v4.app.Fragment;

public interface FragmentPathListener {

  public void onPathSelected(Fragment fragment, String path);

}
