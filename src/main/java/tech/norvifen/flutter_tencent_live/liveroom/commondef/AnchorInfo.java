package tech.norvifen.flutter_tencent_live.liveroom.commondef;

/** A user whose stream the room plays: one linked to the anchor. */
public class AnchorInfo {
    public String userID;
    public String userName;
    public String userAvatar;
    /** The stream to play. */
    public String accelerateURL;

    /**
     * accelerateURL is null for a user who has only asked to link; a "join" message sets it from
     * streamUrl.
     */
    public AnchorInfo(String userID, String userName, String userAvatar, String accelerateURL) {
        this.userID = userID;
        this.userName = userName;
        this.userAvatar = userAvatar;
        this.accelerateURL = accelerateURL;
    }
}
