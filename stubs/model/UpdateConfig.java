// Stand-in for UpdateAppUtils' download settings.
package model;

public class UpdateConfig {
    private boolean checkWifi;
    private int notifyImgRes;
    private String apkSaveName;

    public void setCheckWifi(boolean checkWifi) { this.checkWifi = checkWifi; }
    public void setNotifyImgRes(int notifyImgRes) { this.notifyImgRes = notifyImgRes; }
    public void setApkSaveName(String apkSaveName) { this.apkSaveName = apkSaveName; }
}
