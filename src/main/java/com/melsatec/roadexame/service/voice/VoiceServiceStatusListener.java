package com.melsatec.roadexame.service.voice;

/**
 * 语音服务状态监听器
 */

public interface VoiceServiceStatusListener {
}
