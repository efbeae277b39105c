package com.selnotro.atwork.modules.wallet.model;

/**
 * One row of the wallet home: its type, title and icon. Rows of the same type are equal.
 */
public class WalletFunction {

    public MyWalletFunctionType type;

    public int mNameResId;

    public int mIconId;

    public static WalletFunction newInstance() {
        return new WalletFunction();
    }

    public WalletFunction setType(MyWalletFunctionType type) {
        this.type = type;
        return this;
    }

    public WalletFunction setTitleRes(int titleRes) {
        this.mNameResId = titleRes;
        return this;
    }

    public WalletFunction setIconRes(int iconRes) {
        this.mIconId = iconRes;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WalletFunction && type == ((WalletFunction) o).type;
    }

    @Override
    public int hashCode() {
        return null == type ? 0 : type.hashCode();
    }
}
