// Stand-in for android-youtubeExtractor's YtFile (at.huber.youtubeExtractor, not served): one
// stream of a video.
package at.huber.youtubeExtractor;

/**
 * Lacks the library's getFormat; only the URL is kept.
 */
public class YtFile {
    private final String url;

    YtFile(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
