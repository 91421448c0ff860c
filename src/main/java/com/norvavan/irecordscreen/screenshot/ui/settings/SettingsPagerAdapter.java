/*
 * Supplies the four fragments of SettingsActivity's pager: video, image, tools and settings, at
 * positions 0 to 3. FragmentPagerAdapter calls getItem only when a page's fragment does not exist
 * yet. Page titles are empty, so the tabs show only the icons the activity sets.
 */
package com.norvavan.irecordscreen.screenshot.ui.settings;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.norvavan.irecordscreen.screenshot.ui.settings.config.SettingsFragment;
import com.norvavan.irecordscreen.screenshot.ui.settings.image.ImageFragment;
import com.norvavan.irecordscreen.screenshot.ui.settings.tools.ToolsFragment;
import com.norvavan.irecordscreen.screenshot.ui.settings.video.VideoFragment;

public class SettingsPagerAdapter extends FragmentPagerAdapter {

    public SettingsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Positions outside 0 to 3 return null; getCount keeps the pager from asking for them.
        switch (position) {
            case 0:
                fragment = VideoFragment.newInstance();
                break;
            case 1:
                fragment = ImageFragment.newInstance();
                break;
            case 2:
                fragment = ToolsFragment.newInstance();
                break;
            case 3:
                fragment = SettingsFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 4;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }


}
