package com.selnotro.atwork.modules.dropbox.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.modules.dropbox.adapter.DropboxPagerAdapter;
import com.selnotro.atwork.modules.dropbox.fragment.OrgDropboxFragment;
import com.selnotro.atwork.modules.dropbox.fragment.UserDropboxFragment;

import java.util.Arrays;

/**
 * A disk: the user's own, an org's or a discussion's shared files, with its title and subtitle.
 */
public class OrgDropboxActivity extends DropboxBaseActivity {

    public static final String KEY_INTENT_SOURCE_TYPE = "KEY_INTENT_SOURCE_TYPE";
    public static final String KEY_INTENT_SOURCE_ID = "KEY_INTENT_SOURCE_ID";
    public static final String KEY_INTENT_DOMAIN_ID = "KEY_INTENT_DOMAIN_ID";
    public static final String KEY_INTENT_TITLE = "KEY_INTENT_TITLE";
    public static final String KEY_INTENT_SUB_TITLE = "KEY_INTENT_SUB_TITLE";
    public static final String KEY_INTENT_FILE_TYPE = "KEY_INTENT_FILE_TYPE";
    public static final String KEY_INTENT_KEYWORD = "KEY_INTENT_KEYWORD";
    public static final String KEY_INTENT_NEED_INIT_ROOT_PATH = "KEY_INTENT_NEED_INIT_ROOT_PATH";
    public static final String KEY_INTENT_SELECT_MODE = "KEY_INTENT_SELECT_MODE";

    /**
     * @param parentDropbox    the folder to open, null for the root (only the root is shown for now)
     * @param fileType         only files of this type, null for all
     * @param keyword          a search keyword, null for none
     * @param needInitRootPath whether the file space's root path is not stored yet
     * @param selectMode       whether files are picked rather than browsed
     */
    public static Intent createIntent(Context context, Dropbox.SourceType sourceType, String sourceId, String domainId,
                                      String title, String subTitle, Dropbox parentDropbox, String fileType, String keyword,
                                      boolean needInitRootPath, boolean selectMode) {
        Intent intent = new Intent(context, OrgDropboxActivity.class);
        intent.putExtra(KEY_INTENT_SOURCE_TYPE, sourceType);
        intent.putExtra(KEY_INTENT_SOURCE_ID, sourceId);
        intent.putExtra(KEY_INTENT_DOMAIN_ID, domainId);
        intent.putExtra(KEY_INTENT_TITLE, title);
        intent.putExtra(KEY_INTENT_SUB_TITLE, subTitle);
        intent.putExtra(KEY_INTENT_FILE_TYPE, fileType);
        intent.putExtra(KEY_INTENT_KEYWORD, keyword);
        intent.putExtra(KEY_INTENT_NEED_INIT_ROOT_PATH, needInitRootPath);
        intent.putExtra(KEY_INTENT_SELECT_MODE, selectMode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userDropboxFragment = new UserDropboxFragment();
        currentFragment = userDropboxFragment;
        if (Dropbox.SourceType.User == sourceType) {
            showPages();
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.dropbox_fragment_container, userDropboxFragment, UserDropboxFragment.TAG).commitNow();
        }
        if (getIntent().getBooleanExtra(KEY_INTENT_SELECT_MODE, false)) {
            setDisplayMode(DisplayMode.Select);
        }
    }

    /**
     * The user's own disk has two pages, the user's files and the orgs' group files, switched by the
     * tabs above them.
     */
    private void showPages() {
        orgDropboxFragment = new OrgDropboxFragment();
        ViewPager pager = findViewById(R.id.dropbox_view_pager);
        pager.setVisibility(View.VISIBLE);
        pager.setAdapter(new DropboxPagerAdapter(getSupportFragmentManager(), Arrays.asList(userDropboxFragment, orgDropboxFragment)));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentFragment = 0 == position ? userDropboxFragment : orgDropboxFragment;
                updateTabs(position);
            }
        });
        myFileBtn.setOnClickListener(v -> pager.setCurrentItem(0));
        orgFileBtn.setOnClickListener(v -> pager.setCurrentItem(1));
        orgSwitchLayout.setVisibility(View.VISIBLE);
        updateTabs(0);
    }

    @Override
    public void onBackPressed() {
        if (DisplayMode.Normal != displayMode) {
            setDisplayMode(DisplayMode.Normal);
            return;
        }
        if (currentFragment == orgDropboxFragment || !userDropboxFragment.goBack()) {
            super.onBackPressed();
        }
    }
}
