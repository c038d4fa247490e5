/*
 * A plain FloatingActionButton subtype. The one-argument constructor serves code that builds the
 * button, as the menu does, and the attribute constructor serves XML inflation.
 */
package com.branelor.modules.scalarm.utils.customfloatingactionsmenu;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

/**
 * An action of the alarm page's floating actions menu.
 */
public class SCAlarmFloatingActionButton extends FloatingActionButton {

    public SCAlarmFloatingActionButton(Context context) {
        super(context);
    }

    public SCAlarmFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
