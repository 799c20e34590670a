// Stand-in for uk.breedrapps.vimeoextractor (not served by any registry): a video's streams, quality to URL.
package uk.breedrapps.vimeoextractor;

import java.util.Map;

public class VimeoVideo {

    private Map<String, String> streams;

    public VimeoVideo(Map<String, String> streams) {
        this.streams = streams;
    }

    public Map<String, String> getStreams() {
        return streams;
    }
}
