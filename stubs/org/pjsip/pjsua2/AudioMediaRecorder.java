// Stand-in for pjsua2's AudioMediaRecorder (a conference port that records to a WAV file: silence here).
package org.pjsip.pjsua2;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class AudioMediaRecorder extends AudioMedia {
    /** 16 kHz mono 16-bit PCM, the conference bridge's default format. */
    private static final int CLOCK_RATE = 16000;

    private RandomAccessFile mFile;
    private long mStartMillis;

    public void createRecorder(String fileName) throws Exception {
        Endpoint endpoint = endpoint();
        mFile = new RandomAccessFile(fileName, "rw");
        mFile.setLength(0);
        writeHeader(0);
        mStartMillis = System.currentTimeMillis();
        endpoint.addPort(this);
    }

    /** Closes the file: it then holds as much (silent) audio as the recording lasted. */
    public void delete() {
        if (mFile == null) {
            return;
        }
        try {
            // The length comes from wall-clock time, not from frames the bridge delivered: 1500 ms
            // gives 24000 samples, 48000 data bytes.
            long samples = (System.currentTimeMillis() - mStartMillis) * CLOCK_RATE / 1000;
            byte[] silence = new byte[8192];
            for (long left = samples * 2; left > 0; left -= silence.length) {
                mFile.write(silence, 0, (int) Math.min(left, silence.length));
            }
            writeHeader((int) (samples * 2));
            mFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mFile = null;
        Endpoint endpoint = Endpoint.sCurrent;
        if (endpoint != null) {
            endpoint.removePort(this);
        }
    }

    private void writeHeader(int dataBytes) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataBytes)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(CLOCK_RATE).putInt(CLOCK_RATE * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataBytes);
        mFile.seek(0);
        mFile.write(header.array());
    }
}
