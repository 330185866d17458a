/*
 * Callback pair: one receives a CommandBean update, the other an error message.
 */
package com.melsatec.roadexame.service;

import com.melsatec.roadexame.bean.CommandBean;

public interface AutoPlayServiceMileageListener {
    void onAutoPlayMileageChange(CommandBean bean);
    void onError(String errorMessage);
}
