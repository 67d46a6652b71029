/*
 * Stand-in for the native (JNI) LAME MP3 encoder: hands the work on to the pure-Java LAME port
 * de.sciss:jump3r.
 */
package com.ccl.ndk.lamemp3;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

public class LameUtil {

    /**
     * Encodes little-endian signed PCM (after a 44-byte WAV header when hasWavHeader) into an MP3
     * file. Returns the MP3 size in bytes.
     */
    public static int pcm2mp3withParm(String inPath, boolean hasWavHeader, String mp3Path,
                                      int channels, int sampleRate, int bitsPerSample, int quality) throws IOException {
        AudioFormat format = new AudioFormat(sampleRate, bitsPerSample, channels, true, false);
        LameEncoder encoder = new LameEncoder(format, LameEncoder.BITRATE_AUTO,
                channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_AUTO, quality, false);
        InputStream in = new FileInputStream(inPath);
        OutputStream out = new FileOutputStream(mp3Path);
        int total = 0;
        try {
            if (hasWavHeader) {
                in.skip(44);
            }
            byte[] pcm = new byte[encoder.getPCMBufferSize()];
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            int len;
            while ((len = in.read(pcm)) > 0) {
                int n = encoder.encodeBuffer(pcm, 0, len, mp3);
                out.write(mp3, 0, n);
                total += n;
            }
            int n = encoder.encodeFinish(mp3);
            out.write(mp3, 0, n);
            total += n;
        } finally {
            encoder.close();
            in.close();
            out.close();
        }
        return total;
    }
}
