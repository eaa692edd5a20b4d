// Stand-in for android-youtubeExtractor's VideoMeta (at.huber.youtubeExtractor, not served): there
// when the watch page has videoDetails; the callers only check that it is.
package at.huber.youtubeExtractor;

public class VideoMeta {
    VideoMeta() {
    }
}
