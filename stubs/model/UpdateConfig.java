// Stand-in for UpdateAppUtils' download settings.
package model;

public class UpdateConfig {
    private boolean checkWifi, force;
    private int notifyImgRes;
    private String apkSaveName;

    public void setCheckWifi(boolean checkWifi) { this.checkWifi = checkWifi; }
    public void setForce(boolean force) { this.force = force; }
    public boolean isForce() { return force; }
    public void setNotifyImgRes(int notifyImgRes) { this.notifyImgRes = notifyImgRes; }
    public void setApkSaveName(String apkSaveName) { this.apkSaveName = apkSaveName; }
    public String getApkSaveName() { return apkSaveName; }
}
