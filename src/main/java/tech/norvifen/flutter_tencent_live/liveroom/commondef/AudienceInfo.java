/*
 * Holds one room member's id, nickname and avatar URL, as getAudienceList copies them from the
 * member's IM profile.
 */
package tech.norvifen.flutter_tencent_live.liveroom.commondef;

/** A member of the room's audience. */
public class AudienceInfo {
    public String userID;
    public String userName;
    public String userAvatar;

    public AudienceInfo(String userID, String userName, String userAvatar) {
        this.userID = userID;
        this.userName = userName;
        this.userAvatar = userAvatar;
    }
}
