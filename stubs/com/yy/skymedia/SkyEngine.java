package com.yy.skymedia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native SkyMedia engine (skycore). It keeps the timeline, its tracks, clips and
 * effects as Java objects behind the "native addresses" that the SDK's classes hold, and composes
 * a frame by drawing each video track's picture at that time, first track at the bottom, scaled
 * to the frame. Effects are kept with their parameters; of an effect package (the JSON file named
 * by the "effectPath" parameter) only the picture that a filter renders
 * ("filter_list"[].paramres.RenderFile.resName, beside the file), cut out by the filter's
 * SegmentMask, is drawn over its clip: as the app places it through the effect's "ofParam" keys of
 * that filter ("<index>:TextureWidth"/"TextureHeight" scaled by "Scale", turned by "Rotate",
 * moved by "TranslateX"/"TranslateY" from the frame's centre), else scaled to the frame. There is
 * no effect renderer here.
 */
public final class SkyEngine {
    private static final AtomicLong sNext = new AtomicLong(1);
    private static final Map<Long, Object> sObjects = new ConcurrentHashMap<>();
    /** Colours of the resources made by SkyResource.makeSolidColor. */
    static final Map<SkyResource, SkyColor> sSolidColors = Collections.synchronizedMap(new WeakHashMap<>());

    private SkyEngine() {
    }

    /** The engine side of a timeline. */
    static final class Timeline {
        final String cacheDirectory;
        SkyAudioParams audioParams;
        SkyVideoParams videoParams;
        final List<SkyTrack> tracks = new ArrayList<>();
        final List<SkyEffect> effects = new ArrayList<>();
        double currentTime;

        Timeline(String cacheDirectory, SkyAudioParams audioParams, SkyVideoParams videoParams) {
            this.cacheDirectory = cacheDirectory;
            this.audioParams = audioParams;
            this.videoParams = videoParams;
        }
    }

    /** The engine side of an effect. */
    static final class Effect {
        final SkyEffectDescriptor descriptor;
        final List<SkyEffect> owner;
        String params;
        SkyTimeRange timeRange;
        int priority;
        int disabledFlags;
        final List<SkyFrameDataDescriptor> frameDataDescriptors = new ArrayList<>();
        final Map<String, SkyCurve> curves = new ConcurrentHashMap<>();
        final SkyInputList inputList = new SkyInputList();
        final SkyOFWrapper ofWrapper = new SkyOFWrapper();

        Effect(SkyEffectDescriptor descriptor, List<SkyEffect> owner, String params) {
            this.descriptor = descriptor;
            this.owner = owner;
            this.params = params;
            this.timeRange = descriptor.timeRange != null ? descriptor.timeRange : new SkyTimeRange(0, -1);
        }
    }

    /** A player's renderer: the timeline it plays and its play state (1 = playing). */
    static final class Renderer {
        final long timeline;
        final double frameRate;
        int state;

        Renderer(long timeline, double frameRate, int state) {
            this.timeline = timeline;
            this.frameRate = frameRate;
            this.state = state;
        }
    }

    public static long register(Object object) {
        long address = sNext.getAndIncrement();
        sObjects.put(address, object);
        return address;
    }

    @SuppressWarnings("unchecked")
    static <T> T find(long address) {
        return (T) sObjects.get(address);
    }

    static void release(long address) {
        sObjects.remove(address);
    }

    static SkyEffect newEffect(SkyEffectDescriptor descriptor, List<SkyEffect> owner) {
        SkyEffect effect = new SkyEffect();
        String params = new com.google.gson.Gson().toJson(descriptor.params);
        effect.mNativeAddress = register(new Effect(descriptor, owner, params));
        return effect;
    }

    static double trackDuration(Timeline timeline, Class<? extends SkyTrack> kind) {
        double duration = 0;
        for (SkyTrack track : timeline.tracks) {
            if (kind.isInstance(track)) {
                duration = Math.max(duration, track.getDuration());
            }
        }
        return duration;
    }

    public static double getDuration(long timelineAddress) {
        Timeline timeline = find(timelineAddress);
        return timeline == null ? 0 : trackDuration(timeline, SkyTrack.class);
    }

    /** Frame size: the set video size, else the first picture's size. */
    static int[] frameSize(Timeline timeline) {
        if (timeline.videoParams.width > 0 && timeline.videoParams.height > 0) {
            return new int[]{timeline.videoParams.width, timeline.videoParams.height};
        }
        for (SkyTrack track : timeline.tracks) {
            for (SkyClip clip : track.clips) {
                SkyVideoStream stream = clip.getResource().firstVideoStream();
                if (stream != null && stream.width > 0 && stream.height > 0) {
                    return new int[]{stream.width, stream.height};
                }
            }
        }
        return new int[]{720, 1280};
    }

    /** Composes the timeline's picture at time (seconds); width/height 0 = the timeline's size. */
    public static Bitmap renderFrame(long timelineAddress, double time, int width, int height) {
        Timeline timeline = find(timelineAddress);
        if (timeline == null) {
            throw new IllegalStateException("no timeline " + timelineAddress);
        }
        if (width <= 0 || height <= 0) {
            int[] size = frameSize(timeline);
            width = size[0];
            height = size[1];
        }
        int[] pixels = new int[width * height];
        for (SkyTrack track : timeline.tracks) {
            if (!(track instanceof SkyVideoTrack)) {
                continue;
            }
            SkyClip clip = track.clipAt(time);
            if (clip == null) {
                continue;
            }
            SkyResource resource = clip.getResource();
            SkyColor color = sSolidColors.get(resource);
            if (color != null) {
                java.util.Arrays.fill(pixels, color.toArgb());
            } else if (resource.isStatic()) {
                Bitmap picture = BitmapFactory.decodeFile(resource.getPath());
                if (picture != null) {
                    drawScaled(picture, pixels, width, height, width / 2.0, height / 2.0, width, height, 0);
                }
            }
            for (SkyEffect effect : clip.effects) {
                drawEffectPictures(find(effect.getNativeAddress()), time, pixels, width, height);
            }
        }
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.setPixels(pixels, 0, width, 0, 0, width, height);
        return frame;
    }

    /**
     * Draws the picture that the effect's package renders (paramres.RenderFile of its filters),
     * cut out by the filter's SegmentMask when it has one, while the effect is on at time.
     */
    private static void drawEffectPictures(Effect effect, double time, int[] pixels, int width, int height) {
        if (effect == null || !effect.timeRange.contains(time)) {
            return;
        }
        Map<String, Object> params = new com.google.gson.Gson().fromJson(effect.params,
                new com.google.gson.reflect.TypeToken<Map<String, Object>>() {}.getType());
        Object path = params == null ? null : params.get("effectPath");
        Map<?, ?> place = params != null && params.get("ofParam") instanceof Map ? (Map<?, ?>) params.get("ofParam") : null;
        File file = path instanceof String ? new File((String) path) : null;
        if (file == null || !file.isFile()) {
            return;
        }
        try {
            JSONArray filters = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .optJSONArray("filter_list");
            for (int i = 0; filters != null && i < filters.length(); i++) {
                JSONObject resources = filters.optJSONObject(i) == null ? null : filters.optJSONObject(i).optJSONObject("paramres");
                Bitmap picture = resource(file, resources, "RenderFile");
                if (picture != null) {
                    Bitmap mask = resource(file, resources, "SegmentMask");
                    double w = number(place, i + ":TextureWidth", 0) * number(place, i + ":Scale", 1);
                    double h = number(place, i + ":TextureHeight", 0) * number(place, i + ":Scale", 1);
                    drawScaled(mask == null ? picture : cutOut(picture, mask), pixels, width, height,
                            width / 2.0 + number(place, i + ":TranslateX", 0), height / 2.0 + number(place, i + ":TranslateY", 0),
                            w > 0 ? w : width, h > 0 ? h : height, number(place, i + ":Rotate", 0));
                }
            }
        } catch (IOException | JSONException e) {
            // an unreadable package draws nothing
        }
    }

    private static double number(Map<?, ?> map, String key, double fallback) {
        Object value = map == null ? null : map.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : fallback;
    }

    private static Bitmap resource(File effectFile, JSONObject resources, String key) {
        JSONObject resource = resources == null ? null : resources.optJSONObject(key);
        String resName = resource == null ? "" : resource.optString("resName");
        return resName.isEmpty() ? null : BitmapFactory.decodeFile(new File(effectFile.getParentFile(), resName).getPath());
    }

    /** The picture with the mask's brightness (scaled to it) as its alpha. */
    private static Bitmap cutOut(Bitmap picture, Bitmap mask) {
        int w = picture.getWidth();
        int h = picture.getHeight();
        int mw = mask.getWidth();
        int mh = mask.getHeight();
        int[] out = new int[w * h];
        picture.getPixels(out, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int m = mask.getPixel(x * mw / w, y * mh / h);
                int level = (((m >> 16) & 255) + ((m >> 8) & 255) + (m & 255)) / 3;
                int i = y * w + x;
                out[i] = ((((out[i] >>> 24) * level) / 255) << 24) | (out[i] & 0xffffff);
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Draws picture over pixels scaled to w x h, centred at (cx, cy) and turned clockwise by degrees
     * (nearest sample, alpha blended).
     */
    private static void drawScaled(Bitmap picture, int[] pixels, int width, int height,
                                   double cx, double cy, double w, double h, double degrees) {
        int sw = picture.getWidth();
        int sh = picture.getHeight();
        int[] source = new int[sw * sh];
        picture.getPixels(source, 0, sw, 0, 0, sw, sh);
        double cos = Math.cos(Math.toRadians(degrees));
        double sin = Math.sin(Math.toRadians(degrees));
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double dx = x + 0.5 - cx;
                double dy = y + 0.5 - cy;
                int u = (int) Math.floor(((dx * cos + dy * sin) / w + 0.5) * sw);
                int v = (int) Math.floor(((dy * cos - dx * sin) / h + 0.5) * sh);
                if (u < 0 || v < 0 || u >= sw || v >= sh) {
                    continue;
                }
                int src = source[v * sw + u];
                int alpha = src >>> 24;
                int i = y * width + x;
                if (alpha == 255) {
                    pixels[i] = src;
                } else if (alpha > 0) {
                    int dst = pixels[i];
                    int a = alpha + ((dst >>> 24) * (255 - alpha)) / 255;
                    int r = (((src >> 16) & 255) * alpha + ((dst >> 16) & 255) * (255 - alpha)) / 255;
                    int g = (((src >> 8) & 255) * alpha + ((dst >> 8) & 255) * (255 - alpha)) / 255;
                    int b = ((src & 255) * alpha + (dst & 255) * (255 - alpha)) / 255;
                    pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
                }
            }
        }
    }

    public static void writeJpeg(Bitmap frame, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            if (!frame.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("cannot encode " + path);
            }
        }
    }
}
