// Stand-in for Agora's engine implementation class; setVideoCamera picks the camera.
package io.agora.rtc.internal;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

public class RtcEngineImpl extends RtcEngine {

    private int camera;

    public RtcEngineImpl(IRtcEngineEventHandler handler) {
        super(handler);
    }

    public int setVideoCamera(int camera) {
        this.camera = camera;
        return 0;
    }
}
