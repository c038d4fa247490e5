/*
 * Chooses what the activity shows on its first creation: a fragment class and arguments from the
 * intent, otherwise a page resolved through AppConfig. showPage loads the ModuleDelegate named by
 * the page's module attribute by reflection and asks it for a FragmentInfo, which showFragment
 * puts into main_content. The options menu adds one item per page, using the page's list index as
 * the item id, so that onOptionsItemSelected can map a tapped item back to its page.
 */
package com.branelor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import java.util.List;

/**
 * The launcher: shows the page named by the PAGE_ID extra, or the first page of app.xml, or the
 * fragment a notification hands on. Its options menu lists every page.
 */
public class MainActivity extends BaseActivity {

    public static final String PAGE_ID = "PAGE_ID";
    public static final String FRAGMENT_CLASS = "FRAGMENT_CLASS";
    public static final String FRAGMENT_ARGUMENTS = "FRAGMENT_ARGUMENTS";
    private static final int PAGES_MENU_GROUP = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager restores the fragment that was shown, so showing
        // it again here would replace it with a fresh instance.
        if (savedInstanceState != null) {
            return;
        }
        String fragmentClass = getIntent().getStringExtra(FRAGMENT_CLASS);
        if (fragmentClass != null) {
            showFragment(new FragmentInfo(fragmentClass, getIntent().getBundleExtra(FRAGMENT_ARGUMENTS)));
        } else {
            showPage(getIntent().getStringExtra(PAGE_ID));
        }
    }

    /**
     * Shows the page with this id, or the first page when there is none with it.
     */
    public void showPage(String pageId) {
        List<PageInfo> pages = AppConfig.getInstance().getPages();
        PageInfo page = AppConfig.getInstance().getPage(pageId);
        if (page == null && !pages.isEmpty()) {
            page = pages.get(0);
        }
        if (page == null) {
            return;
        }
        // Writes the resolved id back into the intent, so a null or unknown id is replaced by the
        // first page's id.
        getIntent().putExtra(PAGE_ID, page.getId());
        setTitle((String) page.getAttributes().get("title"));
        String module = (String) page.getAttributes().get("module");
        try {
            // Example: module "ScAlarm" loads com.branelor.modules.scalarm.ModuleDelegate, because
            // the name is lowercased to match the package.
            BaseModuleDelegate delegate = (BaseModuleDelegate) Class.forName(
                    "com.branelor.modules." + module.toLowerCase() + ".ModuleDelegate").newInstance();
            FragmentInfo fragmentInfo = delegate.getPageFragmentInfo(this, page);
            if (fragmentInfo != null) {
                showFragment(fragmentInfo);
            }
        } catch (ReflectiveOperationException e) {
            // A missing class, or one that cannot be instantiated, is only logged and leaves the
            // current content as it was.
            Log.e("MainActivity", "No module delegate for page " + page.getId(), e);
        }
    }

    private void showFragment(FragmentInfo fragmentInfo) {
        Fragment fragment = Fragment.instantiate(this, fragmentInfo.getClassName(), fragmentInfo.getArguments());
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment)
                .setPrimaryNavigationFragment(fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        List<PageInfo> pages = AppConfig.getInstance().getPages();
        for (int i = 0; i < pages.size(); i++) {
            // The item id is the page's index in the list, which onOptionsItemSelected uses to
            // look the page up again.
            menu.add(PAGES_MENU_GROUP, i, Menu.NONE, (String) pages.get(i).getAttributes().get("title"));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getGroupId() == PAGES_MENU_GROUP) {
            showPage(AppConfig.getInstance().getPages().get(item.getItemId()).getId());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
