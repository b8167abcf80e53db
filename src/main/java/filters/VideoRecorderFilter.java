package filters;

import android.media.MediaRecorder;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import java.io.IOException;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Records the filtered preview with the microphone's sound into an MP4. As the last filter of the
 * chain it draws each frame to the screen and, while recording, a second time into the
 * MediaRecorder's input surface, on GPUImage's GL thread with the preview's EGL context.
 */
public class VideoRecorderFilter extends BaseFilter {
    private MediaRecorder recorder;
    private EGLDisplay display;
    private EGLSurface recorderSurface;
    private int width, height;

    public VideoRecorderFilter() {
        this(new RecorderDrawFilter());
    }

    private VideoRecorderFilter(RecorderDrawFilter drawFilter) {
        super(drawFilter);
        drawFilter.owner = this;
    }

    /**
     * This is synchronized with drawToRecorder, so the GL thread only sees the recorder after
     * start() returns.
     */
    public synchronized void startRecording(String path, int width, int height) {
        this.width = width;
        this.height = height;
        recorder = new MediaRecorder();
        // MediaRecorder needs the sources before setOutputFormat, the encoders and sizes after it,
        // and prepare before start. Otherwise it throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoSize(width, height);
        recorder.setVideoFrameRate(30);
        // 8 bits per pixel per second: 1280x720 gives 7,372,800 bps.
        recorder.setVideoEncodingBitRate(width * height * 8);
        recorder.setOutputFile(path);
        try {
            recorder.prepare();
        } catch (IOException e) {
            // The error is rethrown unchecked, so callers need not handle IOException.
            throw new IllegalStateException(e);
        }
        recorder.start();
    }

    public synchronized void stopRecording() {
        // the GL thread holds the lock while this surface is current, so it is free here
        if (recorderSurface != null) {
            EGL14.eglDestroySurface(display, recorderSurface);
            recorderSurface = null;
        }
        // stop() comes before release(). After release() the recorder cannot be used again.
        recorder.stop();
        recorder.release();
        // A null recorder makes drawToRecorder skip. The next recording creates a new surface
        // because recorderSurface was cleared above.
        recorder = null;
    }

    /**
     * Draws the frame once more into the recorder's surface; runs on the GL thread.
     */
    private synchronized void drawToRecorder(RecorderDrawFilter drawFilter, int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Without a recording, only the screen draw from onDraw happens.
        if (recorder == null) {
            return;
        }
        // The preview's surfaces are saved so they can be made current again after the recorder
        // draw.
        EGLContext context = EGL14.eglGetCurrentContext();
        EGLSurface drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        // The surface is created lazily on the first frame, on the GL thread, because it needs the
        // current display and context.
        if (recorderSurface == null) {
            display = EGL14.eglGetCurrentDisplay();
            // the recorder's surface takes the config of the preview's context
            int[] configId = new int[1];
            int[] count = new int[1];
            EGLConfig[] configs = new EGLConfig[1];
            EGL14.eglQueryContext(display, context, EGL14.EGL_CONFIG_ID, configId, 0);
            EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_CONFIG_ID, configId[0], EGL14.EGL_NONE}, 0,
                    configs, 0, 1, count, 0);
            recorderSurface = EGL14.eglCreateWindowSurface(display, configs[0], recorder.getSurface(),
                    new int[]{EGL14.EGL_NONE}, 0);
        }
        // The preview's context is kept, so the frame's texture is usable on the recorder surface.
        EGL14.eglMakeCurrent(display, recorderSurface, recorderSurface, context);
        GLES20.glViewport(0, 0, width, height);
        drawFilter.drawFrame(textureId, cubeBuffer, textureBuffer);
        // The frame's time in nanoseconds, taken when it is drawn, sets its timestamp in the
        // video.
        EGLExt.eglPresentationTimeANDROID(display, recorderSurface, System.nanoTime());
        EGL14.eglSwapBuffers(display, recorderSurface);
        EGL14.eglMakeCurrent(display, drawSurface, readSurface, context);
        // Restores the screen's viewport after the video-sized one.
        GLES20.glViewport(0, 0, drawFilter.getOutputWidth(), drawFilter.getOutputHeight());
    }

    /**
     * The group's drawing filter: GPUImage calls onDraw only on the filters that a group holds.
     */
    private static class RecorderDrawFilter extends GPUImageFilter {
        /**
         * Set once, by the enclosing constructor.
         */
        private VideoRecorderFilter owner;

        @Override
        public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
            // The screen is drawn first, then the recorder copy.
            super.onDraw(textureId, cubeBuffer, textureBuffer);
            owner.drawToRecorder(this, textureId, cubeBuffer, textureBuffer);
        }

        private void drawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
            // This calls GPUImageFilter's onDraw directly, so the recorder draw does not recurse
            // into drawToRecorder.
            super.onDraw(textureId, cubeBuffer, textureBuffer);
        }
    }
}
