package pt.fraunhofer.goliveactive;

/**
 * One exercise video of the lists: its title and its YouTube id, from which the thumbnail address
 * is made.
 */
public class VideoItem {

    private final String title;
    private final String videoId;

    public VideoItem(String title, String videoId) {
        this.title = title;
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getThumbnailUrl() {
        return "https://img.youtube.com/vi/" + videoId + "/0.jpg";
    }
}
