package com.selnotro.atwork.modules.search.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.search.fragment.SearchFragment2;
import com.selnotro.atwork.modules.search.model.NewSearchControlAction;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class NewSearchActivity extends SingleFragmentActivity{

    private String finishChainTag;

    /**
     * Marks this screen as part of a chain (a pick flow) that finishes together.
     */
    public void setFinishChainTag(String finishChainTag) {
        this.finishChainTag = finishChainTag;
    }

    public String getFinishChainTag() {
        return finishChainTag;
    }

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
        // SearchFragment2 is the one search fragment built; SearchFragment, its copy, stays out.
        return new SearchFragment2();

    }
}
