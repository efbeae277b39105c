/*
 * Fills a horizontal RecyclerView with bottom-pop items, each showing an icon and a title, and
 * reports taps as the item's action. setItems supplies the list and refreshes the view; it must be
 * called before the list is laid out, because getItemCount reads the list directly. Item width
 * depends on the stored item count, not on the list size.
 */
package com.selnotro.atwork.modules.main.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.modules.main.model.MainFabBottomPopItem;
import com.melletix.k9.activity.setup.DisplayUtil;

import java.util.List;

public class FabBottomAdapter extends RecyclerView.Adapter {

    private final LayoutInflater mInflater;

    private List<MainFabBottomPopItem> items;

    private OnItemClickListener2 clickListener;

    public Activity activity;

    public FabBottomAdapter(Activity activity) {
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_fab_main_bottom_item, viewGroup, false);

        // More than 3 items keep the layout's width and add 10 dp of side padding. With 3 or
        // fewer, each item takes a quarter of the screen width: for example, 270 px on a 1080 px
        // screen.
        if (3 < AppSettings.getInstance().getFabItemCount(activity)) {
            int padding = DensityUtil.dip2px(activity, 10.0F);
            view.setPadding(padding, 0, padding, 0);
        } else {
            view.getLayoutParams().width = DisplayUtil.getScreenWidth(activity) / 4;
        }

        final ItemHolder itemHolder = new ItemHolder(view);

        view.setOnClickListener((v) -> {
            // The position is read at click time, so the item matches the current list.
            // NO_POSITION, for a holder that is no longer bound, is ignored.
            int position = itemHolder.getAdapterPosition();
            if (RecyclerView.NO_POSITION == position) {
                return;
            }
            MainFabBottomPopItem item = items.get(position);
            // With no listener set, taps are dropped.
            if (null != clickListener) {
                clickListener.onItemClick(item.mAction);
            }
        });
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemHolder itemHolder = (ItemHolder) viewHolder;
        MainFabBottomPopItem item = items.get(position);

        itemHolder.titleView.setText(item.mTitle);
        itemHolder.iconView.setImageResource(item.mIconResId);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    private static class ItemHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;

        public ItemHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.iv_fab_item);
            titleView = (TextView) view.findViewById(R.id.tv_fab_item);
        }

    }

    public void setClickListener(OnItemClickListener2 clickListener) {
        this.clickListener = clickListener;
    }

    public void setItems(List<MainFabBottomPopItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener2 {

        void onItemClick(MainFabBottomPopItem.MainFabBottomAction action);
    }
}
