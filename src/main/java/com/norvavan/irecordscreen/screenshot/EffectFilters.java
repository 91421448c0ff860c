/*
 * Builds, once at class load, the ordered list of video effect choices, each pairing a localized
 * label, a preview drawable and an effect instance. Index 0 is the plain choice with a null
 * effect. The list is public, static and mutable, so every reader shares the same instances and
 * order.
 */
package com.norvavan.irecordscreen.screenshot;

import timber.log.Timber;

import android.os.Build;
import android.text.TextUtils;

import com.sherazkhilji.videffects.BlackAndWhiteEffect;
import com.sherazkhilji.videffects.BrightnessEffect;
import com.sherazkhilji.videffects.ContrastEffect;
import com.sherazkhilji.videffects.GammaEffect;
import com.sherazkhilji.videffects.GrainEffect;
import com.sherazkhilji.videffects.GreyScaleEffect;
import com.sherazkhilji.videffects.SaturationEffect;
import com.sherazkhilji.videffects.SepiaEffect;
import com.sherazkhilji.videffects.SharpnessEffect;
import com.sherazkhilji.videffects.VignetteEffect;

import com.norvavan.irecordscreen.screenshot.model.OverlayItem;
import com.norvavan.irecordscreen.screenshot.ui.editor.effect.GaussianBlurShader;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public final class EffectFilters {

    /**
     * Positions depend on the device: when the Grain entry is left out, every later entry shifts
     * down by one.
     */
    public static List<OverlayItem> effects = new ArrayList<>();

    static {

        // Labels are resolved through AppUtils.getAppContext() while the class loads, so the class
        // must not be touched before that call yields a context.
        effects.add(new OverlayItem(AppUtils.getAppContext().getString(R.string.normal), R.drawable.normal, null));

        effects.add(new OverlayItem(AppUtils.getAppContext().getString(R.string.black_white), R.drawable.black_and_white, new BlackAndWhiteEffect()));

        effects.add(new OverlayItem(AppUtils.getAppContext().getString(R.string.brightness), R.drawable.vignette, new BrightnessEffect(1.0f)));

        effects.add(new OverlayItem(AppUtils.getAppContext().getString(R.string.blur), R.drawable.blur, new GaussianBlurShader()));

        effects.add(new OverlayItem(AppUtils.getAppContext().getString(R.string.contrast), R.drawable.contrast, new ContrastEffect(1.0f)));

        effects.add(new OverlayItem(AppUtils.getAppContext().getString(R.string.gamma), R.drawable.gamma, new GammaEffect(1.0f)));

        // The text is lower-cased so the check below matches however the vendor capitalizes it,
        // and it is also logged at warning level.
        String deviceName = (Build.MANUFACTURER + " " + Build.MODEL).toLowerCase();
        Timber.w(deviceName);

        // Grain is added only when the text contains no "samsung". For example, a device reading
        // "samsung abc" gets no Grain entry, so Grey Scale sits at index 6 instead of 7.
        if (!TextUtils.isEmpty(deviceName) && !deviceName.contains("samsung")) {
            effects.add(new OverlayItem(AppUtils.getAppContext().getString(R.string.grain), R.drawable.grain, new GrainEffect(1.0f)));
        }

        effects.add(new OverlayItem(AppUtils.getAppContext().getString(R.string.grey_scale), R.drawable.grayscale, new GreyScaleEffect()));

        effects.add(new OverlayItem(AppUtils.getAppContext().getString(R.string.vignette), R.drawable.vignette, new VignetteEffect(0.0f)));

        effects.add(new OverlayItem(AppUtils.getAppContext().getString(R.string.saturation), R.drawable.saturation, new SaturationEffect(0.0f)));

        effects.add(new OverlayItem(AppUtils.getAppContext().getString(R.string.sepia), R.drawable.sepia, new SepiaEffect()));

        effects.add(new OverlayItem(AppUtils.getAppContext().getString(R.string.sharpness), R.drawable.sharpness, new SharpnessEffect(0.0f)));
    }


}
