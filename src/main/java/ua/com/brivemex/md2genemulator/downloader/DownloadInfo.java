package ua.com.brivemex.md2genemulator.downloader;

/**
 * Progress (0..100) of one ROM download, keyed by the game's raw rom url.
 */
public class DownloadInfo {
    /**
     * Both fields are final, so every new progress value needs a new instance.
     */
    private final String url;
    private final Integer progress;

    public DownloadInfo(String url, Integer progress) {
        this.url = url;
        this.progress = progress;
    }

    public String getUrl() {
        return url;
    }

    public Integer getProgress() {
        return progress;
    }
}
