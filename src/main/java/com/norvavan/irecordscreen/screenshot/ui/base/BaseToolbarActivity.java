/*
 * Base activity that inflates the layout a subclass names, binds its views, installs its toolbar
 * as the action bar, and turns the home button into a back press.
 */
package com.norvavan.irecordscreen.screenshot.ui.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.ButterKnife;

public abstract class BaseToolbarActivity extends AppCompatActivity {

    public abstract int getLayoutResId();

    public abstract Toolbar getToolbar();

    public abstract boolean isHomeUpEnabled();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        ButterKnife.bind(this); // bind views from layout using butterknife

        // getToolbar runs after binding, so a subclass may return a field that ButterKnife just
        // filled; returning null skips installing a toolbar.
        if (getToolbar() != null) {
            setSupportActionBar(getToolbar());
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(isHomeUpEnabled());
            getSupportActionBar().setHomeButtonEnabled(isHomeUpEnabled());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;

        // The home/up item acts as a back press and reports the event as handled.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            flag = true;
        } else {
            flag = super.onOptionsItemSelected(item);
        }

        return flag;
    }

}
