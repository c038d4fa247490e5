/*
 * Once inflated, the layout adds its own menu button as the last child and hides every child
 * before it. Clicking that button calls expand or collapse, which flip the expanded flag and show
 * or hide all earlier children together. The layout starts collapsed.
 */
package com.branelor.modules.scalarm.utils.customfloatingactionsmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.branelor.modules.scalarm.R;

/**
 * A column of floating action buttons that its own button expands and collapses.
 */
public class CustomFloatingActionsMenu extends LinearLayout {

    private boolean expanded;

    public CustomFloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The button is created after the XML children have been inflated, so it becomes the last
        // child. showActions depends on that position to leave it visible.
        SCAlarmFloatingActionButton menuButton = new SCAlarmFloatingActionButton(getContext());
        menuButton.setId(R.id.scalarm_actions_menu_button);
        menuButton.setImageResource(R.drawable.scalarm_ic_menu);
        menuButton.setContentDescription(getContext().getString(R.string.scalarm_actions));
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
        addView(menuButton);
        showActions(false);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expanded = true;
        showActions(true);
    }

    public void collapse() {
        expanded = false;
        showActions(false);
    }

    private void showActions(boolean show) {
        // The loop stops before the last child, the menu button. If the button is the only child,
        // nothing changes.
        for (int i = 0; i < getChildCount() - 1; i++) {
            getChildAt(i).setVisibility(show ? VISIBLE : GONE);
        }
    }
}
