// Stand-in for android-youtubeExtractor's YouTubeExtractor (at.huber.youtubeExtractor, not
// served). It fetches the watch page at the given URL, reads the line
// "var ytInitialPlayerResponse = {...};", and hands the stream list (streamingData.formats, keyed
// by itag) and, when the page has videoDetails, a VideoMeta to onExtractionComplete. The stream
// list is null when the page cannot be read or lists no formats.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.DefaultJSONParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class YouTubeExtractor extends AsyncTask<String, Void, SparseArray<YtFile>> {
    private static final Pattern PLAYER_RESPONSE = Pattern.compile("var ytInitialPlayerResponse\\s*=\\s*");

    private VideoMeta videoMeta;

    public YouTubeExtractor(Context context) {
    }

    /**
     * Both flags are ignored and the link is fetched as given; the library takes the video ID out
     * of the link and uses the flags to add DASH and WebM streams, which this stub never lists.
     */
    public void extract(String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        execute(youtubeLink);
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    @Override
    protected SparseArray<YtFile> doInBackground(String... params) {
        try {
            JSONObject response = readPlayerResponse(params[0]);
            if (response == null) {
                return null;
            }
            if (response.getJSONObject("videoDetails") != null) {
                videoMeta = new VideoMeta();
            }
            JSONObject streamingData = response.getJSONObject("streamingData");
            JSONArray formats = streamingData == null ? null : streamingData.getJSONArray("formats");
            if (formats == null || formats.isEmpty()) {
                return null;
            }
            SparseArray<YtFile> files = new SparseArray<>();
            for (int n = 0; n < formats.size(); n++) {
                JSONObject format = formats.getJSONObject(n);
                String url = format.getString("url");
                if (format.containsKey("itag") && url != null) {
                    files.put(format.getIntValue("itag"), new YtFile(url));
                }
            }
            return files.size() == 0 ? null : files;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(SparseArray<YtFile> ytFiles) {
        onExtractionComplete(ytFiles, videoMeta);
    }

    private static JSONObject readPlayerResponse(String pageUrl) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(pageUrl).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher matcher = PLAYER_RESPONSE.matcher(line);
                    if (matcher.find()) {
                        // Parses the one object that starts there and ignores what follows it.
                        return new DefaultJSONParser(line.substring(matcher.end())).parseObject();
                    }
                }
            }
            return null;
        } finally {
            connection.disconnect();
        }
    }
}
