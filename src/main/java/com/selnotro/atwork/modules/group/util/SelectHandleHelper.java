package com.selnotro.atwork.modules.group.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.group.module.SelectToHandleAction;

/**
 * Hands a picked item back to the picker's caller, with the action it asked to be done.
 */
public class SelectHandleHelper {

    public static final SelectHandleHelper INSTANCE = new SelectHandleHelper();

    public void handleSelect(Activity activity, SelectToHandleAction action, ShowListItem item) {
        Intent data = new Intent();
        data.putExtra("DATA_SEARCH_SELECT_RESULT", (Parcelable) item);
        data.putExtra("DATA_SELECT_TO_HANDLE_ACTION", action);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
