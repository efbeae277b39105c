/*
 * Previews the camera on this surface and records an MP4 micro video from it. Callers call init,
 * which lets surfaceCreated open the camera and start the preview. startRecording then unlocks the
 * camera for a MediaRecorder, and stopRecording or cancelRecording finishes the recording.
 * releaseRecorder always locks the camera back. Destroying the surface releases both the recorder
 * and the camera. Outcomes reach the RecordEventListener as start, too short, finish or camera
 * error.
 */
package com.selnotro.atwork.modules.chat.component;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.selnotro.atwork.infrastructure.utils.FileUtils;

import java.io.File;

/**
 * The camera's picture while a micro video is recorded (hold to record). A recording shorter than
 * a second is too short; a camera that can't be opened is reported.
 */
public class RecordPreviewView extends SurfaceView implements SurfaceHolder.Callback {

    public interface RecordEventListener {
        void onRecordStart();

        void onRecordTooShort();

        void onRecordFinish();

        void onCameraError();
    }

    /**
     * In milliseconds; a recording stopped 800 ms after it started counts as too short.
     */
    private static final long MIN_DURATION = 1000;

    private Activity activity;
    private Camera camera;
    private MediaRecorder recorder;
    private File recordingFile;
    private long startTime;
    private RecordEventListener listener;

    public RecordPreviewView(Context context) {
        super(context);
    }

    public RecordPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setOnRecordListener(RecordEventListener listener) {
        this.listener = listener;
    }

    public void init() {
        // Until this is called, surfaceCreated never runs, so no camera is opened and
        // startRecording only reports an error.
        getHolder().addCallback(this);
    }

    public File getVideoRecordingFile() {
        return recordingFile;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            // Releases a camera that opened but failed later, for example in setPreviewDisplay, so
            // that the device is not left held.
            if (null != camera) {
                camera.release();
            }
            camera = null;
            if (null != listener) {
                listener.onCameraError();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }

    public void startRecording() {
        if (null == camera) {
            if (null != listener) {
                listener.onCameraError();
            }
            return;
        }
        try {
            // The file is named after the current time in milliseconds, such as "<millis>.mp4", in
            // the video directory of the activity, or of the view's context when no activity was
            // set.
            recordingFile = new File(FileUtils.getInstance().getVideoDirPath(null == activity ? getContext() : activity), System.currentTimeMillis() + ".mp4");
            // MediaRecorder can only use the camera after it is unlocked from this process;
            // releaseRecorder locks it again.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // MediaRecorder requires this order: sources first, then output format, then encoders,
            // output and prepare; calling them out of order throws.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setPreviewDisplay(getHolder().getSurface());
            recorder.setOutputFile(recordingFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
            if (null != listener) {
                listener.onRecordStart();
            }
        } catch (Exception e) {
            // Releases a half-built recorder and relocks the camera, so that the preview keeps
            // working after the failure.
            releaseRecorder();
            if (null != listener) {
                listener.onCameraError();
            }
        }
    }

    public void stopRecording() {
        if (null == recorder) {
            return;
        }
        // Measured before stop, so the time spent stopping does not count towards the length.
        boolean tooShort = System.currentTimeMillis() - startTime < MIN_DURATION;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when no valid data was recorded, which is treated the same as a clip
            // that was too short.
            tooShort = true;
        }
        releaseRecorder();
        if (null != listener) {
            if (tooShort) {
                listener.onRecordTooShort();
            } else {
                listener.onRecordFinish();
            }
        }
    }

    /**
     * Stops without telling the listener, and any exception from stop is ignored.
     */
    public void cancelRecording() {
        if (null != recorder) {
            try {
                recorder.stop();
            } catch (RuntimeException ignored) {
                // nothing was recorded
            }
        }
        releaseRecorder();
    }

    private void releaseRecorder() {
        if (null != recorder) {
            recorder.release();
            recorder = null;
        }
        if (null != camera) {
            camera.lock();
        }
    }

    /**
     * Called on surface destruction; the recorder goes first so that the camera is relocked before
     * it is released.
     */
    public void release() {
        releaseRecorder();
        if (null != camera) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
