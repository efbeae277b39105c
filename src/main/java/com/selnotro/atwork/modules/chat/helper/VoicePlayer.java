/*
 * Plays voice clips and records new ones. Each play method stamps a fresh playToken, then, on
 * AsyncTask's serial executor, gains audio focus, sets routing, starts a MediaPlayer and polls it
 * until it finishes or the token changes. It then reuses that player for the raw playend resource,
 * whose completion releases it. Recording uses one static MediaRecorder. The constructor
 * configures it, and startRecording starts it along with a 60-second timeout thread and one second
 * of amplitude sampling. finishRecording or discardRecording stops it and clears recordToken so
 * the timeout thread exits.
 */
package com.selnotro.atwork.modules.chat.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.infrastructure.utils.AudioUtils;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.file.FileBytesReader;
import com.selnotro.atwork.infrastructure.utils.media.MediaFileResolver;
import com.selnotro.atwork.modules.bing.callback.SendTask;
import com.selnotro.atwork.modules.chat.fragment.BaseChatFragment;
import com.selnotro.atwork.modules.chat.listener.ChatStateCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class VoicePlayer {
	/**
	 * Static, so constructing another VoicePlayer replaces the recorder the previous one
	 * configured. getAmplitude and the timeout thread read this shared reference.
	 */
	private static MediaRecorder recorder;

	/**
	 * Temp file the recorder writes to; finishRecording copies it to audioOutputPath.
	 */
	private String audioFilePath;

	private String audioOutputPath;

	/**
	 * Filled by the sampler during the first second only (about ten entries each) and not cleared
	 * after construction. isSilent reads both lists.
	 */
	private List<Double> amplitudes = new ArrayList<>();

	private List<Long> fileSizes = new ArrayList<>();

	private RecordListener listener;

	/**
	 * Read by the playVoiceMessage loop, which restarts the clip and resets this to false.
	 */
	private static boolean stopRequested;

	private String msgId;

	/**
	 * Generation markers: a running task or timeout thread keeps the value it started with and
	 * stops once the static no longer equals it.
	 */
	private static String recordToken;
	private static String playToken;

	/**
	 * Only changes the token; the polling task notices within 300 ms and leaves its loop.
	 */
	public static void stopPlaying() {
		playToken = UUID.randomUUID().toString();
	}

	public static void requestStop(){
		stopRequested = true;
	}

	interface PlayEndCallback {
		void onEnd(MediaPlayer mediaPlayer);
	}

	/**
	 * The new token is passed as the task argument and compared with the static on each 300 ms
	 * poll. SERIAL_EXECUTOR runs these tasks one at a time, so a later call queues behind the
	 * current one, and its token change makes the current loop break. Whether the clip ended or
	 * was superseded, the playend resource then plays, and its completion fires onStateStop. If
	 * focus is refused, nothing plays and no callback runs.
	 */
	@SuppressLint("StaticFieldLeak")
	public static void playPath(Context context, String path, ChatStateCallback callback) {
		playToken = UUID.randomUUID().toString();
		new AsyncTask<String, Void, Void>() {
			@Override
			protected Void doInBackground(String... strings) {
				boolean setSuc = AudioFocusHelper.setAudioFocus(AtworkApplication.baseContext,true);
				String filePath = MediaFileResolver.getInstance().getPlayablePath(path, false);
				if (setSuc) {
					AudioFocusHelper.getInstance().applyAudioState(context);

					BaseChatFragment.refreshVoicePlayingView();

					if (null != callback) {
						callback.onStateStart();
					}

					// A player that failed to prepare is still returned; isPlaying() is then
					// false, so the loop is skipped.
					final MediaPlayer mediaPlayer = createPlayer(filePath);

					while (mediaPlayer.isPlaying()) {
						String token = strings[0];
						if (playToken.equals(token)) {
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							break;
						}
					}
					playWithCompletion(context, mediaPlayer, mp -> {
						mp.reset();
						mp.release();
						if (callback != null) {
							callback.onStateStop();
						}
					});
				}

				return null;
			}

		}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, playToken);
	}

	public static ChatMessage currentMessage;
	/**
	 * Same flow as playPath, but it marks the message as current and, after the playend resource
	 * completes, hands the message to sendTask.send.
	 */
	@SuppressLint("StaticFieldLeak")
	public static void playChatMessage(Context context, ChatMessage chatMessage, SendTask sendTask) {
		playToken = UUID.randomUUID().toString();
		new AsyncTask<String, Void, Void>() {
			@Override
			protected Void doInBackground(String... strings) {
				boolean setSuc = AudioFocusHelper.setAudioFocus(AtworkApplication.baseContext,true);
				String filePath = VoiceFileHelper.getVoicePath(context, chatMessage);
				if (setSuc) {
					AudioFocusHelper.getInstance().applyAudioState(context);

					setCurrentMessage(chatMessage);

					if (null != sendTask) {
						sendTask.start();
					}

					final MediaPlayer mediaPlayer = createPlayer(filePath);

					while (mediaPlayer.isPlaying()) {

						String token = strings[0];
						if (playToken.equals(token)) {
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							break;
						}

					}
					playWithCompletion(context ,mediaPlayer, mp->{
						mp.reset();
						mp.release();

						if (null != sendTask){
							sendTask.send(chatMessage);
						}
					});

				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, playToken);


	}

	/**
	 * Unlike the other two, a token change here skips the playend resource: the player is released
	 * at once and the fragment is told playback was interrupted. A natural end plays the resource,
	 * then broadcasts the message so the next voice can start. With isUsingInterruptible, the
	 * route is left as is. If focus is refused, only playing is cleared.
	 */
	@SuppressLint("StaticFieldLeak")
	public static void playVoiceMessage(Context context, VoiceChatMessage chatMessage, boolean isUsingInterruptible, ChatStateCallback chatStateCallback) {
		playToken = UUID.randomUUID().toString();
		new AsyncTask<String, Void, Void>() {
			@Override
			protected Void doInBackground(String... strings) {
				boolean setSuc  = AudioFocusHelper.setAudioFocus(AtworkApplication.baseContext,true);
				String filePath = VoiceFileHelper.getVoicePath(context, chatMessage);
				if (setSuc) {

					if (!isUsingInterruptible) {
						AudioFocusHelper.getInstance().applyAudioState(context);
					}

					setCurrentMessage(chatMessage);

					if(null != chatStateCallback){
						chatStateCallback.onStateStart();
					}

					MediaPlayer mediaPlayer = createPlayer(filePath);

					boolean interrupted = false;
					// stopRequested keeps the loop alive even after the clip has ended, so a
					// restart request is still honoured instead of falling through to completion.
					while (stopRequested || mediaPlayer.isPlaying()) {

						// restart playback from the beginning when requested
						if (stopRequested) {
							mediaPlayer.stop();
							mediaPlayer.release();
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							mediaPlayer = createPlayer(filePath);
							stopRequested = false;
						}

						String token = strings[0];
						if (playToken.equals(token)) {
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							interrupted = true;
							break;
						}


					}
					if (interrupted) {
						mediaPlayer.reset();
						mediaPlayer.release();
						chatMessage.playing = false;
						BurnReadHelper.onVoicePlayEnd();
						notifyPlaybackEnded();
					} else {
						playWithCompletion(context, mediaPlayer, mp -> {
							mp.reset();
							mp.release();
							chatMessage.playing = false;
							BurnReadHelper.onVoicePlayEnd();

							Intent intent = new Intent("plaing_next_voice");
							intent.putExtra("stop_playing_voice_content", chatMessage);
							LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
						});
					}

				} else {
					chatMessage.playing = false;
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, playToken);


	}

	private static void notifyPlaybackEnded() {
		BaseChatFragment.onVoicePlayInterrupted();
	}

	/**
	 * Publishes the message through the static field before the refresh, so the fragment sees the
	 * new value.
	 */
	private static void setCurrentMessage(ChatMessage chatMessage) {
		currentMessage = chatMessage;
		BaseChatFragment.refreshVoicePlayingView();
	}

	/**
	 * Reuses the voice player for the raw playend resource: stop if needed, reset, set the
	 * resource's offset and length, close the descriptor, then prepare synchronously and start.
	 * The completion listener is attached after start. On IOException only a stack trace is
	 * printed, and the callback is never attached.
	 */
	private static void playWithCompletion(Context context, MediaPlayer mediaPlayer, PlayEndCallback mediaPlayer1) {
		try {
			AssetFileDescriptor fileDescriptor = context.getResources().openRawResourceFd(R.raw.playend);
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(),
					fileDescriptor.getLength());
			fileDescriptor.close();
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(CompletionAdapter.create(mediaPlayer1));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@NonNull
	private static MediaPlayer createPlayer(String filePath) {
		final MediaPlayer mediaPlayer = new MediaPlayer();
		// The stream follows the speakerphone state at creation: on gives STREAM_MUSIC, off gives
		// STREAM_VOICE_CALL. So applyAudioState must run before this.
		mediaPlayer.setAudioStreamType(AudioUtils.isSpeakerphoneOn(AtworkApplication.baseContext) ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();

			Uri uri = Uri.fromFile(new File(filePath));
			mediaPlayer.setDataSource(uri.getPath());
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			// Any failure is logged and the unprepared player is still returned, never null.
			Log.e("error!", e.getMessage(), e);
		}
		return mediaPlayer;
	}

	/**
	 * Two threads shared by every instance for amplitude sampling.
	 */
	private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);
	private ScheduledFuture samplingTask;

	/**
	 * Each instance gets its own message id, which names both the temp recording file and the
	 * final audio file.
	 */
	public VoicePlayer() {
		amplitudes.clear();
		fileSizes.clear();
		msgId = UUID.randomUUID().toString();
		initRecorder(VoiceChatMessage.getAudioRecordingPath(AtworkApplication.baseContext, msgId), VoiceChatMessage.getAudioPath(AtworkApplication.baseContext, msgId));
	}

	private void deleteTempFile() {
		File file = new File(audioFilePath);
		if (file != null && file.exists()) {
			LogUtil.e("Audio", "temp file delete");
			file.delete();
		}
	}

	/**
	 * getMaxAmplitude reports the peak since the previous call (0 to 32767), here divided by
	 * 2700.0: 5400 gives 2.0, and the ceiling is about 12.1. Returns -1 when no recorder exists or
	 * the call throws.
	 */
	public static synchronized double getAmplitude() {
		if (recorder != null) {
			try {
				return (recorder.getMaxAmplitude() / 2700.0);

			} catch (Exception e) {
				return -1;
			}
		} else {
			return -1;
		}
	}

	/**
	 * MediaRecorder needs this order: source, then output format, then output file and encoder.
	 * prepare comes later, in startRecording.
	 */
	private void initRecorder(String filePath, String ouputFilePath) {
		this.audioFilePath = filePath;
		this.audioOutputPath = ouputFilePath;

		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setOutputFile(filePath);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setAudioSamplingRate(8000);
	}

	long recordStartTime;
	long recordEndTime;

	/**
	 * If prepare or start throws, the recorder is torn down, but the token, timeout thread and
	 * sampler still start. The timeout thread then exits on a null recorder, and getAmplitude
	 * yields -1.
	 */
	public void startRecording() {
		if (recorder == null) {
			return;
		}
		recordStartTime = System.currentTimeMillis();

		try {
			LogUtil.e("Audio", "prepare");
			recorder.prepare();

			LogUtil.e("Audio", "start");
			recorder.start();
		} catch (RuntimeException | IOException e) {
			if (recorder != null) {
				recorder.reset();
				recorder.release();
				recorder = null;
			}
		}

		recordToken = UUID.randomUUID().toString();
		RecordTimeoutThread recordTimeOutThread = new RecordTimeoutThread(listener, recordToken);
		recordTimeOutThread.start();

		try {
			scheduleAmplitudeSampling();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the token first so a pending timeout thread exits. Deletes only the temp file.
	 */
	public void discardRecording() {
		recordToken = null;
		deleteTempFile();
		cancelSampling();
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
			recorder.release();
			recorder = null;
		} catch (Exception localException) {
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
		}

	}

	/**
	 * Synchronized on the instance, which the timeout thread also locks, so a manual finish and
	 * the timeout cannot run together. The null check makes the second caller return.
	 */
	public synchronized void finishRecording() {
		if (recorder == null) {
			return;
		}
		recordToken = null;
		cancelSampling();


		recorder.setOnErrorListener(null);
		try {
			// stop() throws when no data was captured, as after a very short press. The recorder
			// is released either way, and the finally block still copies the temp file.
			recorder.stop();
			recorder.release();
			recorder = null;
		} catch (Exception localException) {
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
		} finally {
			FileBytesReader.copyFile(audioFilePath,audioOutputPath);
		}

		recordEndTime = System.currentTimeMillis();

		// Whole seconds, truncated: 900 ms gives 0 and reports too short, 1999 ms gives 1.
		// Anything over 60 is clamped to 60.
		int length = (int) ((recordEndTime - recordStartTime) / 1000);

		if (length < 1) {
			deleteTempFile();

			listener.onRecordTooShort();
		} else {
			if (length > 60) {
				length = 60;
			}
			// A silent recording gets neither onRecordFinished nor onRecordTooShort. The listener
			// must be set before finishing.
			if(!isSilent(audioOutputPath)){
				listener.onRecordFinished(msgId, length);
			}

		}
	}

	private Handler mHandler = new Handler();

	/**
	 * Every 100 ms after an initial 100 ms, logs the temp file size and stores it with the
	 * amplitude. At the tenth tick, when time reaches 1000, it checks for silence once and cancels
	 * itself.
	 */
	private void scheduleAmplitudeSampling() {
		if (scheduler.isShutdown()) {
			return;
		}
		samplingTask = scheduler.scheduleAtFixedRate(new Runnable() {

			int time = 0;

			public void run() {
				time += 100;

				double amplitude = getAmplitude();

				File file = new File(VoicePlayer.this.audioFilePath);
				LogUtil.e("record", "record  file size -> " + file.length());

				amplitudes.add(amplitude);
				fileSizes.add(file.length());
				if (1000 <= time) {/*after 1 second scheduling*/
					if (isSilent(audioFilePath)) {
						listener.onRecordSilent();
					}
					cancelSampling();
				}

			}
		}, 100, 100, TimeUnit.MILLISECONDS);
	}

	/**
	 * 1,声音为0的时候是静默
	 * */
	private boolean isSilent(String filePath) {
		// Silent when the file is missing or empty, or when every sampled amplitude is zero, which
		// includes when none was sampled. A -1 from a failed read counts as sound.
		File file = new File(filePath);
		if (!file.exists()) {
			return true;
		}
		if (0 == file.length()) {
			return true;
		}
		boolean amplitudeEmpty = true;
		for (double amplitude : amplitudes) {
			if (0 != amplitude) {
				amplitudeEmpty = false;
				break;
			}
		}

		if (amplitudeEmpty) {
			return true;
		}

		// Otherwise, sound is found only when a non-zero size differs from the non-zero size just
		// before it. Sizes [0, 6, 6, 38] return false at 38, while [0, 6, 6, 6] fall through to
		// true.
		long tempSize = 0;
		for (long size : fileSizes) {
			if (0 != size && 0 != tempSize) {
				if (tempSize != size) {
					return false;
				}
			}
			tempSize = size;
		}

		return true;
	}


	/**
	 * cancel(true) may interrupt a tick in progress; before sampling starts, this does nothing.
	 */
	public void cancelSampling() {
		if (samplingTask != null) {
			samplingTask.cancel(true);
		}
	}

	public void setRecordListener(RecordListener listener) {
		this.listener = listener;
	}

	public interface RecordListener {
		void onRecordTooShort();

		void timeout();

		void onRecordFinished(String voiceMsgId, int recordLength);

        void onRecordSilent();
    }

	/**
	 * Sleeps 55 s, then, if the same recording is still running, warns through timeout(). After 5
	 * more seconds it finishes the recording, for a 60 s cap matching the clamp in
	 * finishRecording. It keeps the listener set when recording started.
	 */
	public class RecordTimeoutThread extends Thread {

		private RecordListener listener;

		private String token;

		public RecordTimeoutThread(RecordListener listener, String token) {
			this.listener = listener;
			this.token = token;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(60 * 1000 - 5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (recorder == null) {
				return;
			}

			if (token.equals(recordToken) == false) {
				return;
			}

			if (listener != null) {
				listener.timeout();
			}
			try {
				Thread.sleep(5 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// After the warning the recorder and the token are checked again.
			synchronized (VoicePlayer.this) {
				if (recorder == null || !token.equals(recordToken)) {
					return;
				}
				finishRecording();
			}
		}

	}
}
