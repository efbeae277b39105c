/*
 * Lists wallet functions as CommonItemView rows, one per WalletFunction. Rows are built in code
 * rather than inflated, using the context given to the constructor, and bindItem sets each row's
 * vertical margins, icon and name from the function's resource ids.
 */
package com.selnotro.atwork.modules.wallet.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.component.recyclerview.BaseQuickAdapter;
import com.selnotro.atwork.component.recyclerview.BaseViewHolder;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.modules.common.component.CommonItemView;
import com.selnotro.atwork.modules.wallet.model.WalletFunction;

import java.util.List;

public class MyWalletFunctionAdapter extends BaseQuickAdapter {
    private Context mContext;

    public MyWalletFunctionAdapter(Context context, @Nullable List<WalletFunction> data) {
        super(data);
        mContext = context;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem((MyWalletFunctionItemViewHolder) helper, (WalletFunction) item);
    }

    protected MyWalletFunctionItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The view is created with the stored context, not the parent's, and no layout params are
        // set here.
        CommonItemView itemView = new CommonItemView(mContext);
        return new MyWalletFunctionItemViewHolder(itemView);
    }

    protected void bindItem(MyWalletFunctionItemViewHolder holder, WalletFunction item) {
        // 25 dp is converted to pixels for the screen density on every bind and used for both the
        // top and bottom margin.
        int marginTopAndBottom = DensityUtil.dip2px(AtworkApplication.baseContext, 25.0F);
        holder.itemView.setWalletItemAreaMargin(marginTopAndBottom, marginTopAndBottom);
        holder.itemView.setCommonImage(item.mIconId);
        holder.itemView.setCommonName(AtworkApplication.getResourceString(item.mNameResId));
    }


    public static class MyWalletFunctionItemViewHolder extends BaseViewHolder {
        /**
         * This field hides the base holder's itemView with a CommonItemView reference to the same
         * view, so bindItem can call its methods without a cast.
         */
        public CommonItemView itemView;

        public MyWalletFunctionItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = (CommonItemView) itemView;
        }
    }
}
