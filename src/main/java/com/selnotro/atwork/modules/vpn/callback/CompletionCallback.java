/*
 * Single no-argument callback that a caller invokes when an operation has finished.
 */
package com.selnotro.atwork.modules.vpn.callback;

/**
 * 回调完成
 */

public interface CompletionCallback {
     void onComplete();
}
