/*
 * Maps a page whose type is "microblog" to the list fragment's class name and passes the page id
 * as the PAGE_ID argument. Any other page type gets null.
 */
package com.branelor.modules.scmicroblog;

import android.content.Context;
import android.os.Bundle;

import com.branelor.BaseModuleDelegate;
import com.branelor.FragmentInfo;
import com.branelor.PageInfo;

public class ModuleDelegate extends BaseModuleDelegate {

    @Override
    public FragmentInfo getPageFragmentInfo(Context context, PageInfo page) {
        if (page.getType().equals("microblog")) {
            Bundle data = new Bundle();
            data.putString("PAGE_ID", page.getId());
            return new FragmentInfo(SCMicroBlogListFragment.class.getName(), data);
        }
        return null;
    }
}
