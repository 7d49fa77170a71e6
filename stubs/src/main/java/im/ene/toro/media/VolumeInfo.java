package im.ene.toro.media;

/**
 * Stand-in for Toro's volume setting (im.ene.toro.media.VolumeInfo, Toro 3.6). The stand-in helper
 * plays no sound, so the setting is not kept.
 */
public class VolumeInfo {

    public VolumeInfo(boolean mute, float volume) {
    }
}
