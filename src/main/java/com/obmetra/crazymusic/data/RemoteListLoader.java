/*
 * Fetches search suggestions for one keyword off the main thread: loadInBackground calls
 * fetchSongList, which sends the encoded keyword to ApiUrls.suggestUrl and parses each response
 * line as JSON. From every nested array it takes the first string of each inner array. A read or
 * parse failure stops reading but still returns what was gathered, so the result is never null.
 */
package com.obmetra.crazymusic.data;

import android.content.Context;

import com.obmetra.crazymusic.settings.ApiUrls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RemoteListLoader extends android.support.v4.content.AsyncTaskLoader<List<String>> {

    private final String keyword;

    public RemoteListLoader(final Context context, final String pKeyword) {
        super(context);

        keyword = pKeyword;
    }

    // Returns 2 for a JSON object, 1 for a JSON array, 0 otherwise.
    private int detectJsonType(final String pData) {
        try {
            Object json = new JSONTokener(pData).nextValue();

            if( json instanceof JSONObject) {
                return 2;
            } else if( json instanceof JSONArray) {
                return 1;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public void deliverResult(List<String> songList) {
        // After reset the result is dropped, so a stale list never reaches a reset loader.
        if (isReset()) {
            return;
        }

        super.deliverResult(songList);
    }

    @Override
    public List<String> loadInBackground() {
        return fetchSongList();
    }

    public List<String> fetchSongList() {
        String param = "";

        try {
            // Spaces become "%20" rather than "+", so "a b" is sent as "a%20b"; if encoding fails,
            // param stays empty and the request carries no keyword.
            param = URLEncoder.encode(this.keyword, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        List<String> songList = new ArrayList<String>();
        HttpURLConnection connection = null;

        try {
            URL url = new URL(ApiUrls.suggestUrl + param);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();

            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            String inputLine;

            while((inputLine = in.readLine()) != null) {
                // Not plain JSON: drop the 19-character prefix and the last character
                if(detectJsonType(inputLine) == 0) {
                    // For a 25-character line this keeps characters 19 to 23. A line shorter than
                    // 20 characters throws StringIndexOutOfBoundsException, caught below like any
                    // other line that is not JSON.
                    inputLine = inputLine.substring(19, inputLine.length() - 1);
                }

                // A line that parses as a JSON object is not stripped, so this throws and ends
                // reading.
                JSONArray array = new JSONArray(inputLine);

                for(int i = 0; i < array.length(); i++) {
                    // For [ "q", [["song a", 0], ["song b", 0]] ] only the second element is an
                    // array, giving "song a" and "song b".
                    if(array.get(i) instanceof JSONArray) {
                        JSONArray suggestArray = array.getJSONArray(i);

                        for (int j = 0; j < suggestArray.length(); j++) {
                            if (suggestArray.get(j) instanceof JSONArray) {
                                JSONArray singleArray = (JSONArray)suggestArray.get(j);
                                songList.add(singleArray.getString(0));
                            }
                        }
                    } else if(array.get(i) instanceof JSONObject) {

                    }
                }
            }
        } catch(IOException|JSONException|StringIndexOutOfBoundsException e) {
            // Any failure ends the whole read loop, not just the current line, and the songs
            // already added are returned.
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return songList;
    }
}
