/*
 * Filters a disk's files by name and returns a folder to open. Each text change runs search. An
 * empty keyword shows the stored keyword history. Any other keyword fetches the source's file list
 * on the request executor, keeps names that contain the keyword, caches them in DropboxRepository
 * and posts them to the main thread. Tapping a result moves its keyword to the head of a history
 * saved in shared preferences for that source type and id, then finishes with the folder.
 * currentKeyword is only read and written on the main thread, which lets stale replies be dropped
 * safely.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.dropbox.DropboxApi;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.util.JsonFieldParser;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.voip.DropboxConfig;
import com.selnotro.atwork.modules.dropbox.adapter.DropboxSearchHistoryAdapter;
import com.selnotro.atwork.modules.dropbox.adapter.DropboxSearchResultAdapter;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.velbevan.db.service.dao.DropboxRepository;
import com.velbevan.executor.ExecutorProvider;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Searches a disk by name. A picked folder, or the folder of a picked file, goes back as
 * "KEY_INTENT_SEARCH_DIR_SELECT", and the keyword that found it joins the disk's search history,
 * which the list shows while the box is empty; a tap on a kept keyword searches it again.
 */
public class DropboxSearchActivity extends AtworkBaseActivity {

    private DropboxSearchResultAdapter adapter;

    private DropboxSearchHistoryAdapter historyAdapter;

    /** The disk's search keywords, the latest first. */
    private final List<String> history = new ArrayList<>();

    private ListView listView;

    /**
     * Background results come back through this handler because the adapter and list may only be
     * touched on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The keyword of the latest search; results for any other keyword are dropped. */
    private String currentKeyword = "";

    public static Intent newIntent(Context context, String domainId, Dropbox.SourceType sourceType, String sourceId, DropboxConfig config) {
        Intent intent = new Intent(context, DropboxSearchActivity.class);
        intent.putExtra("KEY_INTENT_DOMAIN_ID", domainId);
        intent.putExtra("KEY_INTENT_SOURCE_ID", sourceId);
        intent.putExtra("KEY_INTENT_SOURCE_TYPE", sourceType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox_search);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> onBackPressed());
        EditText input = findViewById(R.id.dropbox_search_input);
        listView = findViewById(R.id.dropbox_search_list);
        adapter = new DropboxSearchResultAdapter(this);
        // History is stored as one string with keywords joined by newlines; a missing or empty
        // value is skipped, since splitting it would add one empty keyword.
        String saved = historyPreferences().getString(historyKey(), "");
        if (!saved.isEmpty()) {
            history.addAll(Arrays.asList(saved.split("\n")));
        }
        historyAdapter = new DropboxSearchHistoryAdapter(this, history);
        listView.setAdapter(historyAdapter);
        // One listener serves both adapters, and whichever adapter is set tells a history tap from
        // a result tap.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (historyAdapter == parent.getAdapter()) {
                // Setting the text fires afterTextChanged, which runs the search and swaps the
                // list to results.
                input.setText(historyAdapter.getHistoryKeyword(position));
                return;
            }
            String keyword = input.getText().toString().trim();
            // Removing and then inserting at 0 keeps each keyword once, latest first: history [b,
            // a] with keyword a becomes [a, b].
            history.remove(keyword);
            history.add(0, keyword);
            historyPreferences().edit().putString(historyKey(), TextUtils.join("\n", history)).apply();
            Dropbox found = adapter.getResult(position);
            // A file is replaced by its parent folder, looked up in the local repository by
            // mParentId rather than on the server, so the caller gets the folder that holds it.
            Dropbox dir = found.mIsDir ? found : DropboxRepository.getInstance().queryDropboxByFileId(found.mParentId);
            setResult(RESULT_OK, new Intent().putExtra("KEY_INTENT_SEARCH_DIR_SELECT", dir));
            finish();
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
    }

    private SharedPreferences historyPreferences() {
        return getSharedPreferences("dropbox_search_history", MODE_PRIVATE);
    }

    /** The history is kept per disk. */
    private String historyKey() {
        return getIntent().getSerializableExtra("KEY_INTENT_SOURCE_TYPE") + "/" + getIntent().getStringExtra("KEY_INTENT_SOURCE_ID");
    }

    private void search(String keyword) {
        // This is set before the empty check, so clearing the box also makes any reply still in
        // flight for an earlier keyword get dropped.
        currentKeyword = keyword;
        if (keyword.isEmpty()) {
            adapter.clearData();
            listView.setAdapter(historyAdapter);
            return;
        }
        // The adapter is swapped only when the history is showing, so the list is not reset on
        // every keystroke.
        if (adapter != listView.getAdapter()) {
            listView.setAdapter(adapter);
        }
        // The context and extras are captured on the main thread before the task starts, so the
        // background code reads only these locals.
        Context context = getApplicationContext();
        String domainId = getIntent().getStringExtra("KEY_INTENT_DOMAIN_ID");
        String sourceId = getIntent().getStringExtra("KEY_INTENT_SOURCE_ID");
        Dropbox.SourceType sourceType = (Dropbox.SourceType) getIntent().getSerializableExtra("KEY_INTENT_SOURCE_TYPE");
        ExecutorProvider.getRequestExecutor().execute(() -> {
            // Every keystroke sends its own request for the source's files, and the keyword filter
            // runs locally on the reply.
            ApiResponse response = DropboxApi.getInstance().getFilesBySource(context, domainId, sourceType, sourceId, "-1");
            List<Dropbox> found = new ArrayList<>();
            try {
                // A failure in the request or parsing jumps to the catch, and whatever matched
                // before it, possibly nothing, is still posted.
                JSONArray array = new JSONArray(JsonFieldParser.extractResult(response.result));
                for (int i = 0; i < array.length(); i++) {
                    Dropbox dropbox = Dropbox.parseFromJson(array.getJSONObject(i));
                    dropbox.mDomainId = domainId;
                    // Matching is a case-insensitive substring test in the default locale: keyword
                    // "Rep" matches "report.pdf".
                    if (dropbox.mFileName.toLowerCase().contains(keyword.toLowerCase())) {
                        DropboxRepository.getInstance().insertOrUpdate(dropbox);
                        found.add(dropbox);
                    }
                }
            } catch (Exception e) {
                // a failed search shows no results
            }
            mainHandler.post(() -> {
                // Replies can arrive out of order: after typing "re" then "rep", a late reply for
                // "re" fails this test and is ignored.
                if (keyword.equals(currentKeyword)) {
                    adapter.setResults(found, keyword);
                }
            });
        });
    }
}
