// Stand-in for uk.breedrapps.vimeoextractor (not served by any registry): callback of VimeoExtractor.
package uk.breedrapps.vimeoextractor;

public interface OnVimeoExtractionListener {
    void onSuccess(VimeoVideo video);

    void onFailure(Throwable throwable);
}
