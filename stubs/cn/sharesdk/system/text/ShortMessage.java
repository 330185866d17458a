// Stand-in for the ShareSDK ShortMessage platform: its name only.
package cn.sharesdk.system.text;

public class ShortMessage {
    public static final String NAME = "ShortMessage";
}
