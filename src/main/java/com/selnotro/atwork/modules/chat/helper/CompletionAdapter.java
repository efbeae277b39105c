/*
 * Adapts a VoicePlayer.PlayEndCallback into a MediaPlayer completion listener, forwarding the
 * finished player to onEnd so the callback can reset and release it.
 */
package com.selnotro.atwork.modules.chat.helper;

import android.media.MediaPlayer;

final class CompletionAdapter implements MediaPlayer.OnCompletionListener {

	private final VoicePlayer.PlayEndCallback callback;

	private CompletionAdapter(VoicePlayer.PlayEndCallback callback) {
		this.callback = callback;
	}

	static MediaPlayer.OnCompletionListener create(VoicePlayer.PlayEndCallback callback) {
		return new CompletionAdapter(callback);
	}

	@Override
	public void onCompletion(final MediaPlayer mp) {
		callback.onEnd(mp);
	}
}
