package com.branelor;

import android.content.Context;

/**
 * Each module has a ModuleDelegate that turns one of its pages into the fragment that shows it.
 */
public abstract class BaseModuleDelegate {

    /**
     * Returns the fragment of the page, or null when the module has none for its type.
     */
    public abstract FragmentInfo getPageFragmentInfo(Context context, PageInfo page);
}
