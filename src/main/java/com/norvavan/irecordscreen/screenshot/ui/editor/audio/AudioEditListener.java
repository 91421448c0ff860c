/*
 * Callbacks from the audio editor screen to its presenter: marker moves, choice of an audio range,
 * volume changes, save and release. AudioEditPresenter turns these into FFmpeg commands.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.audio;

import com.norvavan.irecordscreen.screenshot.model.AudioClip;

public interface AudioEditListener {
    void onSave();

    void onChangeVideoVolume(float volume);

    void onLeftChange(int offset,boolean fromUser);

    void onRangeSelected(AudioClip audioClip, float startOffset,float endOffset,boolean loop);

    void release();

    void onChangeAudioVolume(float volume);

    void onRightChange(int offset,boolean fromUser);

    void onTrackingStop();
}
