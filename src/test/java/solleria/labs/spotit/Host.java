package solleria.labs.spotit;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part of running the app under Robolectric: its MediaPlayer plays no data source until
 * it is told how long each one lasts. A minute each, as Robolectric's looping playback stalls after
 * a few dozen loops.
 */
final class Host {

    static void playSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }
}
