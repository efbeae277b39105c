package com.selnotro.atwork.support;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain list screen: items loaded in the background, shown by their titles under a title bar,
 * with an empty tip when there are none.
 */
public abstract class SimpleListActivity<T extends ShowListItem> extends AtworkBaseActivity {

    protected abstract CharSequence getListTitle();

    /**
     * Runs in the background; null is an empty list.
     */
    protected abstract List<T> loadItems();

    /**
     * A tap on an item; nothing by default.
     */
    protected void onItemPicked(T item) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_simple_list);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> onBackPressed());
        TextView titleView = findViewById(R.id.title_bar_common_title);
        titleView.setText(getListTitle());

        final ListView listView = findViewById(R.id.contact_simple_list);
        final View emptyView = findViewById(R.id.tv_contact_simple_empty);
        new AsyncTask<Void, Void, List<T>>() {
            @Override
            protected List<T> doInBackground(Void... params) {
                List<T> items = loadItems();
                return null == items ? new ArrayList<>() : new ArrayList<>(items);
            }

            @Override
            protected void onPostExecute(List<T> items) {
                if (isFinishing()) {
                    return;
                }
                List<String> names = new ArrayList<>();
                for (T item : items) {
                    names.add(item.getTitle());
                }
                emptyView.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
                listView.setAdapter(new ArrayAdapter<>(SimpleListActivity.this, android.R.layout.simple_list_item_1, names));
                listView.setOnItemClickListener((parent, view, position, id) -> onItemPicked(items.get(position)));
            }
        }.execute();
    }
}
