// Stand-in for uk.breedrapps.vimeoextractor (not served by any registry): fetches {alvatia.api}/vimeo/video/{id}/config on a background thread.
package uk.breedrapps.vimeoextractor;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VimeoExtractor {

    private static VimeoExtractor instance;

    public static synchronized VimeoExtractor getInstance() {
        if (instance == null) {
            instance = new VimeoExtractor();
        }
        return instance;
    }

    public void fetchVideoWithIdentifier(final String identifier, final String referrer, final OnVimeoExtractionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (identifier == null) {
                    listener.onFailure(new IllegalArgumentException("Video identifier is null"));
                    return;
                }
                // Unlike the library, which requests Vimeo's own player config, this stub asks the
                // host in the alvatia.api system property and reads only a flat streams object of
                // quality to URL, so the VimeoVideo it builds holds just that map.
                String base = System.getProperty("alvatia.api", "http://player.example");
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(base + "/vimeo/video/" + identifier + "/config").openConnection();
                    if (referrer != null) {
                        connection.setRequestProperty("Referer", referrer);
                    }
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        listener.onFailure(new IOException("HTTP " + code + " for video " + identifier));
                        return;
                    }
                    JSONObject streamsJson = new JSONObject(read(connection.getInputStream())).getJSONObject("streams");
                    Map<String, String> streams = new HashMap<String, String>();
                    Iterator<String> keys = streamsJson.keys();
                    while (keys.hasNext()) {
                        String quality = keys.next();
                        streams.put(quality, streamsJson.getString(quality));
                    }
                    listener.onSuccess(new VimeoVideo(streams));
                } catch (IOException | JSONException e) {
                    listener.onFailure(e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
