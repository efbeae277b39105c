/*
 * Shows a list of language codes in a RecyclerView and tracks which one the user picks. The
 * selection starts from the stored language setting, changes in memory when a row is tapped, and
 * is read back through getSelectedLanguage; nothing is saved here. Each row shows the name for its
 * code, with the marker icon visible only on the selected row.
 */
package com.selnotro.atwork.modules.setting.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.ScreenLockSettings;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter {

    public Context mContext;
    private final LayoutInflater mInflater;
    private List<Integer> languages;
    /**
     * Language code of the checked row, compared with each row's code in onBindViewHolder.
     */
    private int selectedLanguage;

    public LanguageAdapter(Context context, List<Integer> languages) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.languages = languages;
        this.selectedLanguage = ScreenLockSettings.getLanguageSetting(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_language_setting, viewGroup, false);
        LanguageViewHolder viewHolder = new LanguageViewHolder(view);
        // The listener is attached once per holder, so the position is read at click time rather
        // than captured when the holder is created.
        view.setOnClickListener(v -> {
            int layoutPosition = viewHolder.getAdapterPosition();
            // NO_POSITION means the holder no longer maps to an adapter item, for example while an
            // update is pending, so the tap is ignored.
            if (layoutPosition == RecyclerView.NO_POSITION) {
                return;
            }
            selectedLanguage = languages.get(layoutPosition);
            // Rebinds every row so the old selection's marker hides and the new one shows. With
            // codes [-1, 0, 1, 2], tapping the last row sets 2, and only the English row keeps its
            // marker.
            notifyDataSetChanged();
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LanguageViewHolder languageHolder = (LanguageViewHolder) holder;
        final int type = languages.get(position);
        String title = getLanguageName(type);
        languageHolder.mTvTitle.setText(title);
        if(type == selectedLanguage){
            languageHolder.arrowRight.setVisibility(View.VISIBLE);
        }else{
            languageHolder.arrowRight.setVisibility(View.GONE);
        }
    }

    @NonNull
    private String getLanguageName(int type) {
        String title = "";
        if (-1 == type) {
            title = mContext.getString(R.string.auto_system_language);
        } else if (type == 0) {
            title = mContext.getString(R.string.simplified_chinese);
        } else if (1 == type) {
            title = mContext.getString(R.string.traditional_chinese);
        }else if(2 == type){
            title = mContext.getString(R.string.english);
        }
        return title;
    }


    public int getSelectedLanguage(){
        return selectedLanguage;
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    private static class LanguageViewHolder extends RecyclerView.ViewHolder {
        public TextView mTvTitle;
        public ImageView arrowRight;
        public LanguageViewHolder(View view) {
            super(view);
            mTvTitle = view.findViewById(R.id.tv_title);
            arrowRight = view.findViewById(R.id.arrow_right);
        }
    }
}
