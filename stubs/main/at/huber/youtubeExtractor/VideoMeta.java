// Stand-in for android-youtubeExtractor's VideoMeta (at.huber.youtubeExtractor, not served): the
// videoDetails of a watch page.
package at.huber.youtubeExtractor;

public class VideoMeta {
    private final String videoId;
    private final String title;
    private final String author;
    private final long videoLength;
    private final long viewCount;

    VideoMeta(String videoId, String title, String author, long videoLength, long viewCount) {
        this.videoId = videoId;
        this.title = title;
        this.author = author;
        this.videoLength = videoLength;
        this.viewCount = viewCount;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public long getVideoLength() {
        return videoLength;
    }

    public long getViewCount() {
        return viewCount;
    }
}
