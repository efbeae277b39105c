package com.selnotro.atwork.modules.search.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.modules.search.fragment.SearchFragment;
import com.selnotro.atwork.modules.search.fragment.SearchFragment2;
import com.selnotro.atwork.modules.search.model.NewSearchControlAction;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class NewSearchActivity extends SingleFragmentActivity{

    /**
     * The action is stored under the key DATA_NEW_SEARCH_CONTROL_ACTION, so whatever reads it must
     * use that same key.
     */
    public static Intent createIntent(Context context, NewSearchControlAction newSearchControlAction) {
        Intent intent = new Intent(context, NewSearchActivity.class);
        intent.putExtra("DATA_NEW_SEARCH_CONTROL_ACTION", newSearchControlAction);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        // SearchFragment is used only when the config flag is on; otherwise SearchFragment2 is
        // used.
        if(AppConfig2.config.useSearchFragment()) {
            return new SearchFragment();
        }

        return new SearchFragment2();

    }
}
