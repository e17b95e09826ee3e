/*
 * Stand-in for the native audio/video module that plays the room's anchors. There is no native
 * code and no media server here: Init keeps the stream settings and answers success, each output
 * is a plain ImageView placed in the layout it is given and showing the placeholder frame
 * (SetBitmap, RGB 565), and the per-user video and audio switches are only kept.
 */
package com.TianGe9158;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

public class AVModule {
    private final Context context;
    private final Map<Integer, ImageView> outputs = new HashMap<Integer, ImageView>();
    private final Map<Integer, Integer> videoStatus = new HashMap<Integer, Integer>();
    private final Map<Integer, Integer> audioStatus = new HashMap<Integer, Integer>();
    private String serverIp;
    private int serverPort;
    private int roomId;
    private int userId;
    private int width;
    private int height;
    private Bitmap frame;

    public AVModule(Context context) {
        this.context = context;
    }

    public boolean Init(String ip, int port, int roomId, int userId, int timeout,
            int videoCodec, int width, int height, int fps, int videoBitrate, int videoFlag,
            int audioCodec, int sampleRate, int channels, int audioBitrate, int bits, int audioFlag) {
        this.serverIp = ip;
        this.serverPort = port;
        this.roomId = roomId;
        this.userId = userId;
        this.width = width;
        this.height = height;
        return true;
    }

    /** The frame shown until video arrives: width x height pixels, 2 bytes each (RGB 565). */
    public void SetBitmap(byte[] pixels) {
        if (width <= 0 || height <= 0 || pixels.length < width * height * 2) {
            return;
        }
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            int p = (pixels[2 * i] & 0xff) | (pixels[2 * i + 1] & 0xff) << 8; // little-endian 565
            int r = p >> 11 & 0x1f, g = p >> 5 & 0x3f, b = p & 0x1f;
            argb[i] = 0xff000000 | (r << 3 | r >> 2) << 16 | (g << 2 | g >> 4) << 8 | (b << 3 | b >> 2);
        }
        frame = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        for (ImageView output : outputs.values()) {
            output.setImageBitmap(frame);
        }
    }

    public void InsertOutput(int userId, ViewGroup parent, ViewGroup.LayoutParams params) {
        DeleteOutput(userId);
        ImageView output = new ImageView(context);
        output.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (frame != null) {
            output.setImageBitmap(frame);
        }
        parent.addView(output, params);
        outputs.put(userId, output);
    }

    public View GetOutput(int userId) {
        return outputs.get(userId);
    }

    public void DeleteOutput(int userId) {
        ImageView output = outputs.remove(userId);
        if (output != null && output.getParent() instanceof ViewGroup) {
            ((ViewGroup) output.getParent()).removeView(output);
        }
        videoStatus.remove(userId);
        audioStatus.remove(userId);
    }

    /** 1 opens the user's video, 0 closes it. */
    public void SetVideoStatus(int userId, int status) {
        videoStatus.put(userId, status);
    }

    /** 1 opens the user's sound, 0 mutes it. */
    public void SetAudioStatus(int userId, int status) {
        audioStatus.put(userId, status);
    }

    public void Close() {
        for (Integer id : outputs.keySet().toArray(new Integer[0])) {
            DeleteOutput(id);
        }
        videoStatus.clear();
        audioStatus.clear();
        frame = null;
    }
}
