package com.zalsaza.mediarecord;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalsaza.api.process.MediaListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the media SDK's native FFmpeg command runner (MediaBase over libffmpeg), which
 * can't be had here. It reads the command line and does its work on the files in Java for the
 * inputs this host can read (pictures, also the pictures that the SkyMedia stand-in exports):
 * "-vframes 1" writes the input's frame as a JPEG/PNG picture, "crop=w:h:x:y" and
 * "scale=w=..:h=.." are applied to a picture; the audio of a PCM WAV input is cut by "-ss"/"-t",
 * and a "concat=" filter joins the audio of all its (WAV) inputs into one WAV; any other command
 * copies the input to the output.
 * An input that can't be read makes the command fail.
 */
public class MediaBase {
    private static final Pattern CROP = Pattern.compile("crop=(\\d+):(\\d+):(\\d+):(\\d+)");
    private static final Pattern SCALE = Pattern.compile("scale=w=(\\d+):h=(\\d+)");

    private MediaListener mListener;
    private int mCmdId;
    private volatile boolean mReleased;

    public void setMediaListener(MediaListener listener) {
        mListener = listener;
    }

    /** The kind of command this runner stands for (6 export, 9 media command). */
    public void setExcuteCmdId(int id) {
        mCmdId = id;
    }

    public int getExcuteCmdId() {
        return mCmdId;
    }

    public void release() {
        mReleased = true;
        mListener = null;
    }

    public boolean executeCmd(String cmd) {
        MediaListener listener = mListener;
        List<String> args = split(cmd);
        int in = args.indexOf("-i");
        if (mReleased || in < 0 || in + 1 >= args.size() || args.size() < in + 3) {
            if (listener != null) {
                listener.onError(-1, "bad command: " + cmd);
            }
            return false;
        }
        File input = new File(args.get(in + 1));
        File output = new File(args.get(args.size() - 1));
        try {
            if (!input.isFile()) {
                throw new IOException("no input " + input);
            }
            Bitmap picture = readWav(input) == null ? BitmapFactory.decodeFile(input.getPath()) : null;
            if (picture != null && (args.contains("-vframes") || cmd.contains("crop=") || cmd.contains("scale="))) {
                writePicture(filter(picture, cmd), output);
            } else if (readWav(input) != null || cmd.contains("concat=")) {
                writeAudio(args, cmd, output);
            } else if (!args.contains("-vframes")) {
                Files.copy(input.toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                throw new IOException("cannot read a frame of " + input);
            }
        } catch (IOException | RuntimeException e) {
            if (listener != null) {
                listener.onFailed(-2, String.valueOf(e.getMessage()));
            }
            return false;
        }
        if (listener != null) {
            listener.onProgress(1f);
            listener.onFinished();
        }
        return true;
    }

    private static Bitmap filter(Bitmap picture, String cmd) {
        Matcher crop = CROP.matcher(cmd);
        if (crop.find()) {
            int w = Integer.parseInt(crop.group(1));
            int h = Integer.parseInt(crop.group(2));
            int x = Integer.parseInt(crop.group(3));
            int y = Integer.parseInt(crop.group(4));
            int[] pixels = new int[w * h];
            picture.getPixels(pixels, 0, w, x, y, w, h);
            picture = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        }
        Matcher scale = SCALE.matcher(cmd);
        if (scale.find()) {
            int w = Integer.parseInt(scale.group(1));
            int h = Integer.parseInt(scale.group(2));
            int sw = picture.getWidth();
            int sh = picture.getHeight();
            int[] source = new int[sw * sh];
            picture.getPixels(source, 0, sw, 0, 0, sw, sh);
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = source[(int) ((long) y * sh / h) * sw + (int) ((long) x * sw / w)];
                }
            }
            picture = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        }
        return picture;
    }

    private static void writePicture(Bitmap picture, File output) throws IOException {
        Bitmap.CompressFormat format = output.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(output)) {
            if (!picture.compress(format, 95, out)) {
                throw new IOException("cannot write " + output);
            }
        }
    }

    /** The audio of the input, cut by -ss/-t (s), or of all inputs joined by a concat filter, as one WAV. */
    private static void writeAudio(List<String> args, String cmd, File output) throws IOException {
        byte[][] first = null;
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int i = 0; i + 1 < args.size(); i++) {
            if (!"-i".equals(args.get(i))) {
                continue;
            }
            byte[][] wav = readWav(new File(args.get(i + 1)));
            if (wav == null) {
                throw new IOException("cannot read the audio of " + args.get(i + 1));
            }
            first = first == null ? wav : first;
            joined.write(wav[1]);
            if (!cmd.contains("concat=")) {
                break;
            }
        }
        ByteBuffer fmt = ByteBuffer.wrap(first[0]).order(ByteOrder.LITTLE_ENDIAN);
        double byteRate = fmt.getInt(8);
        int block = Math.max(1, fmt.getShort(12));
        byte[] pcm = joined.toByteArray();
        int start = args.contains("-ss") ? (int) Math.min(pcm.length, Math.round(Double.parseDouble(args.get(args.indexOf("-ss") + 1)) * byteRate / block) * block) : 0;
        int end = args.contains("-t") ? (int) Math.min(pcm.length, start + Math.round(Double.parseDouble(args.get(args.indexOf("-t") + 1)) * byteRate / block) * block) : pcm.length;
        ByteBuffer wav = ByteBuffer.allocate(28 + first[0].length + end - start).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(wav.capacity() - 8).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(first[0].length).put(first[0])
                .put("data".getBytes()).putInt(end - start).put(pcm, start, end - start);
        Files.write(output.toPath(), wav.array());
    }

    /** The fmt and data chunks of a RIFF WAVE file, or null for any other file. */
    private static byte[][] readWav(File file) throws IOException {
        if (!file.isFile()) {
            return null;
        }
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.limit() < 12 || !"RIFF".equals(chunkId(wav, 0)) || !"WAVE".equals(chunkId(wav, 8))) {
            return null;
        }
        byte[][] chunks = new byte[2][];
        for (int at = 12; at + 8 <= wav.limit(); ) {
            int size = Math.min(wav.getInt(at + 4), wav.limit() - at - 8);
            byte[] body = Arrays.copyOfRange(wav.array(), at + 8, at + 8 + size);
            if ("fmt ".equals(chunkId(wav, at))) {
                chunks[0] = body;
            } else if ("data".equals(chunkId(wav, at))) {
                chunks[1] = body;
            }
            at += 8 + size + (size & 1);
        }
        return chunks[0] == null || chunks[1] == null ? null : chunks;
    }

    private static String chunkId(ByteBuffer wav, int at) {
        return new String(wav.array(), at, 4, StandardCharsets.US_ASCII);
    }

    /** Splits a command line at spaces, keeping "quoted parts" together. */
    private static List<String> split(String cmd) {
        List<String> args = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(cmd);
        while (m.find()) {
            args.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return args;
    }
}
