// Stand-in for the iFlytek MSC synthesizer: "speaks" by logging the text under tag TTS and saving a silent WAV.
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private final Map<String, String> params = new HashMap<>();

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechSynthesizer s = new SpeechSynthesizer();
        if (listener != null) listener.onInit(ErrorCode.SUCCESS);
        return s;
    }

    /** PARAMS with null clears all parameters. */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) params.clear();
        else params.put(key, value);
        return true;
    }

    /**
     * Both callbacks fire before this returns and nothing is played; onCompleted(null) means
     * success, and a set audio path gets 0.2 s of silence instead of the spoken text.
     */
    public int startSpeaking(String text, SynthesizerListener listener) {
        Log.i("TTS", text);
        listener.onSpeakBegin();
        String path = params.get(SpeechConstant.TTS_AUDIO_PATH);
        if (path != null && !path.isEmpty()) writeSilentWav(new File(path));
        listener.onCompleted(null);
        return ErrorCode.SUCCESS;
    }

    /**
     * Does nothing, since speaking has already ended inside startSpeaking.
     */
    public void stopSpeaking() {
    }

    public boolean destroy() {
        return true;
    }

    /** 0.2 s of 16 kHz 16-bit mono silence. */
    private static void writeSilentWav(File file) {
        int rate = 16000, bytes = rate / 5 * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(bytes);
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        } catch (IOException e) {
            Log.w("TTS", "cannot save " + file, e);
        }
    }
}
