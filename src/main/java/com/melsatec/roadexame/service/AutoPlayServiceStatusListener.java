/*
 * Callback pair: one receives an EventAutoPlayStatus update, the other an error message.
 */
package com.melsatec.roadexame.service;

import com.melsatec.roadexame.event.EventAutoPlayStatus;

public interface AutoPlayServiceStatusListener {
    void onAutoPlayStatusChange(EventAutoPlayStatus  status);
    void onError(String errorMessage);
}
