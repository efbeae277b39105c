/*
 * A compound view that shows a voice clip's state with a status icon, a circular progress ring, a
 * seconds label and a delete icon. setStatus is the one place that swaps icons, visibility and
 * ring colour; the public actions pair it with starting or stopping a one-second ticker.
 * startRecording and play each schedule a ticker on a single-thread executor, and every tick posts
 * its counter and view updates to the view's handler. The length captured while recording is kept
 * in durationMillis, which play uses to scale progress and stop uses for the label. Every state
 * change first cancels the running ticker, so at most one ticker runs at a time.
 */
package com.selnotro.atwork.modules.bing.component;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.modules.bing.component.circleProgressBar.DonutProgress;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BingNewVoiceRecordView extends RelativeLayout {

    private ImageView deleteIcon;

    private ImageView statusIcon;

    private DonutProgress progressBar;

    private TextView timeText;

    /**
     * Single-thread scheduler that runs the per-second ticker; it is shut down and replaced on
     * detach.
     */
    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    /**
     * Handle of the running ticker, or null when none runs; cancelScheduledTask cancels it and
     * clears it.
     */
    private ScheduledFuture scheduledTask;

    /**
     * Milliseconds counted by the active ticker; zeroed when recording or playback starts.
     */
    private int elapsedMillis;

    /**
     * Length of the last recording in milliseconds, copied from elapsedMillis on each recording
     * tick and read by play and stop.
     */
    private int durationMillis;

    private Status status = Status.STILL;

    public BingNewVoiceRecordView(Context context) {
        super(context);
        initViews();
        setStatus(Status.STILL);
    }

    public BingNewVoiceRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        setStatus(Status.STILL);
    }

    /**
     * Inflating with this view as parent attaches the layout's children here; it must run before
     * setStatus, which touches all four child views.
     */
    private void initViews() {
        View viewRoot = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.component_bing_new_voice_record, this);

        statusIcon = (ImageView) viewRoot.findViewById(R.id.iv_record_status);
        timeText = (TextView) viewRoot.findViewById(R.id.tv_voice_time);
        progressBar = (DonutProgress) viewRoot.findViewById(R.id.v_circle_progress);
        deleteIcon = (ImageView) viewRoot.findViewById(R.id.iv_delete);
    }

    public void setMainClickListener(OnClickListener onClickListener) {
        statusIcon.setOnClickListener(onClickListener);
    }

    public void setDeleteClickListener(OnClickListener onClickListener) {
        deleteIcon.setOnClickListener(onClickListener);
    }

    /**
     * The time label is not cleared here, but the STILL state hides it.
     */
    public void resetRecord() {

        elapsedMillis = 0;
        durationMillis = 0;

        progressBar.setProgress(0);

        setStatus(Status.STILL);

        cancelScheduledTask();
    }

    public void startRecording() {
        elapsedMillis = 0;
        durationMillis = 0;
        setStatus(Status.RECORDING);
        cancelScheduledTask();
        timeText.setText(formatDuration(0));

        progressBar.setProgress(0);

        // The first tick comes after 1000 ms and then every 1000 ms; the counters and views change
        // inside the posted block on the UI thread, not on the executor thread.
        scheduledTask = executor.scheduleAtFixedRate(() -> {
            getHandler().post(() -> {
                elapsedMillis = elapsedMillis + 1000;
                durationMillis = elapsedMillis;

                timeText.setText(formatDuration(elapsedMillis));

                // The ring fills over 60 seconds, e.g. after 15 ticks 15000 * 100 / 60000 = 25.
                progressBar.setProgress(elapsedMillis * 100 / 60000);
            });
            LogUtil.e("recording ~~~  " +elapsedMillis);
        }, 1000, 1000, TimeUnit.MILLISECONDS);


    }

    public void setStillState() {
        setStatus(Status.STILL);
        cancelScheduledTask();

    }

    public void clearPlayback() {
        setStatus(Status.STILL);
        cancelScheduledTask();
    }

    /**
     * The argument is in seconds and is converted for formatDuration, e.g. 7 becomes 7000 and
     * shows 7"; durationMillis is left as it was.
     */
    public void setDone(int durationSeconds) {
        setStatus(Status.DONE);
        cancelScheduledTask();

        progressBar.setProgress(0);

        timeText.setText(formatDuration(durationSeconds * 1000));
    }

    public void play() {
        elapsedMillis = 0;
        setStatus(Status.PLAYING);
        cancelScheduledTask();

        // Delay 0 makes the first tick run at once; each tick shows the current count and then
        // advances it, so the label starts at 0". With durationMillis 4000 the ring shows 0, 25,
        // 50, 75, 100, and a zero length shows 0 instead of dividing by zero.
        scheduledTask = executor.scheduleAtFixedRate(() -> getHandler().post(() -> {

            timeText.setText(formatDuration(elapsedMillis));
            progressBar.setProgress(durationMillis > 0 ? elapsedMillis * 100 / durationMillis : 0);
            elapsedMillis = elapsedMillis + 1000;
        }), 0, 1000, TimeUnit.MILLISECONDS);

    }

    public void onStopClick() {
        stop();
    }

    /**
     * shutdownNow ends the executor thread, and a fresh pool is created so startRecording and play
     * still work if the view is attached again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelScheduledTask();
        executor.shutdownNow();
        executor = Executors.newScheduledThreadPool(1);
    }

    /**
     * Shows the DONE state with the recorded length, e.g. durationMillis 12000 shows 12".
     */
    public void stop() {
        setStatus(Status.DONE);
        cancelScheduledTask();

        progressBar.setProgress(0);

        timeText.setText(formatDuration(durationMillis));
    }

    /**
     * cancel(true) may interrupt a tick that is running; clearing the field makes repeated calls
     * do nothing.
     */
    private void cancelScheduledTask() {

        if (null != scheduledTask) {
            scheduledTask.cancel(true);
            scheduledTask = null;
        }
    }

    /**
     * Only the field and the visuals change here; the ticker is neither started nor stopped.
     * PLAYING draws the ring blue and RECORDING draws it green, while DONE and STILL keep whatever
     * stroke colour was last set.
     */
    public void setStatus(Status status) {
        this.status = status;

        if (Status.PLAYING == status) {
            statusIcon.setImageResource(R.mipmap.icon_bing_voice_new_stop);

            deleteIcon.setVisibility(VISIBLE);

            progressBar.setVisibility(VISIBLE);

            timeText.setVisibility(VISIBLE);

            progressBar.setFinishedStrokeColor(ContextCompat.getColor(getContext(), R.color.common_blue_bg));

        } else if (Status.RECORDING == status) {
            statusIcon.setImageResource(R.mipmap.icon_bing_voice_new_still);

            deleteIcon.setVisibility(GONE);

            progressBar.setVisibility(VISIBLE);

            timeText.setVisibility(VISIBLE);

            progressBar.setFinishedStrokeColor(ContextCompat.getColor(getContext(), R.color.bing_new_voice_recording_green));

        } else if (Status.DONE == status) {
            statusIcon.setImageResource(R.mipmap.icon_bing_voice_new_play);

            deleteIcon.setVisibility(VISIBLE);

            progressBar.setVisibility(VISIBLE);

            timeText.setVisibility(VISIBLE);


        } else {
            statusIcon.setImageResource(R.mipmap.icon_bing_voice_new_still);

            deleteIcon.setVisibility(GONE);

            progressBar.setVisibility(VISIBLE);

            timeText.setVisibility(GONE);



        }


    }

    /**
     * Integer division truncates, so 1999 ms shows 1"; a double-quote character is appended to the
     * seconds.
     */
    public String formatDuration(int ms) {

        return (ms / 1000) + "\"";
    }

    public enum Status {
        STILL, RECORDING, DONE, PLAYING
    }

    public Status getStatus() {
        return status;
    }

}
