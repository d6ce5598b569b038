/*
 * Runnable that mixes the session's audio when an audio mixer exists and does nothing otherwise.
 * Before mixing, it can export a separate pure-audio WAV. That happens only when
 * EngineConfig.exportPureAudio is set and the compositor holds more than one entry.
 */
package com.zalsaza.mediaprocess;

import com.zalsaza.api.config.EngineConfig;
import com.zalsaza.api.process.MediaInfo;
import com.zalsaza.api.process.MediaInfoProbe;
import com.zalsaza.common.CommonManager;

/**
 * Exports the pure audio track before mixing when more than one compositor is in use.
 */
class PureAudioExporter implements Runnable {
    public String outputDir;
    public MediaExportSession session;

    public void run() {
        if (session.audioMixer != null) {
            CommonManager.getInstance().getConfig();
            if ((EngineConfig.exportPureAudio && MediaExportSession.getCompositor(session) != null) && MediaExportSession.getCompositor(session).getCompositorSize() > 1) {
                // The total duration is in microseconds, and two divisions by 1000 give seconds,
                // e.g. 12,500,000 us becomes 12.5 s; this stays the mix duration unless the probe
                // below succeeds.
                session.audioMixer.setDuration(session.getTotalDurationUs() / 1000.0 / 1000.0);
                // outputDir is joined without a separator, so it must already end with one for the
                // WAV to land inside it.
                String pureAudioPath = outputDir + "pureAudio.wav";
                boolean ret_audio = MediaExportSession.getCompositor(session).exportAudio(pureAudioPath);
                MediaInfo mediaInfo = MediaInfoProbe.getMediaInfo(pureAudioPath, false);
                if (mediaInfo != null) {
                    // The probed duration and the WAV path are handed to the mixer only when both
                    // the export and the probe succeed.
                    if (ret_audio) {
                        double duration = mediaInfo.duration;
                        session.audioMixer.setDuration(duration);
                        session.audioMixer.setPureAudioPath(pureAudioPath);
                    }
                }
            }
            // Mixing runs whenever a mixer exists, whether or not a pure audio path was set.
            session.audioMixer.mix();
        }
    }
}
