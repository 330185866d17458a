// Stand-in for UpdateAppUtils' dialog settings.
package model;

public class UiConfig {
    private String uiType, updateBtnText, cancelBtnText, downloadingBtnText;
    private Integer updateLogoImgRes, updateBtnBgRes;

    public void setUiType(String uiType) { this.uiType = uiType; }
    public void setUpdateLogoImgRes(Integer res) { updateLogoImgRes = res; }
    public void setUpdateBtnText(String text) { updateBtnText = text; }
    public String getUpdateBtnText() { return updateBtnText; }
    public void setUpdateBtnBgRes(Integer res) { updateBtnBgRes = res; }
    public void setCancelBtnText(String text) { cancelBtnText = text; }
    public String getCancelBtnText() { return cancelBtnText; }
    public void setDownloadingBtnText(String text) { downloadingBtnText = text; }
}
