/*
 * Fixes the orientation to vertical and the order to not reversed; the rest is
 * LinearLayoutManager's default.
 */
package nl.alvinor.socie.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical, top-down list layout.
 */
public class VerticalLayoutManager extends LinearLayoutManager {

    public VerticalLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }
}
