package com.selnotro.atwork.infrastructure.model.wallet;

/**
 * 钱包账户
 */
public class WalletAccount {
}
