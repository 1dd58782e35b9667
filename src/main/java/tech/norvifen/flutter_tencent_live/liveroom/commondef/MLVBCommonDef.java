package tech.norvifen.flutter_tencent_live.liveroom.commondef;

public class MLVBCommonDef {
    /** How setCustomInfo changes a custom field of the room. */
    public enum CustomFieldOp {
        /**
         * SET stores the value as given; INC and DEC work on an integer count.
         */
        SET, INC, DEC
    }
}
