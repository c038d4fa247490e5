/*
 * Shows an order's photos full-screen, one per page, in a swipeable pager. The arguments bundle
 * carries the photo list under "mosaicimages" and the start position under "selectedIndex". Each
 * page is built on demand as an ImageFragment that gets its one photo under "ARG_IMG_METADATA".
 * The pager and its child fragments live under this fragment's child fragment manager.
 */
package com.branelor.modules.scphotoprintingservice.mosaic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branelor.BaseFragment;
import com.branelor.modules.scphotoprintingservice.R;

import java.util.ArrayList;

/**
 * Pages through the order's photos ("mosaicimages"), starting at "selectedIndex".
 */
public class ImagePagerFragment extends BaseFragment {

    public static ImagePagerFragment newInstance(Bundle args) {
        ImagePagerFragment fragment = new ImagePagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read once per view creation and captured by the adapter below, so getItem and getCount
        // always work on the same list. A missing "mosaicimages" key leaves it null and getCount
        // then throws.
        final ArrayList<ImgMetadata> images = getArguments().getParcelableArrayList("mosaicimages");
        ViewPager pager = new ViewPager(getActivity());
        // FragmentStatePagerAdapter adds its page fragments into the container with this id, and
        // the pager's saved page is restored by id, so a pager built in code needs one.
        pager.setId(R.id.scphotoprintingservice_pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Pages are created only when the pager needs them, and the adapter drops and
                // saves them as they scroll away, so only the position ties a page to its photo.
                Bundle args = new Bundle();
                args.putParcelable("ARG_IMG_METADATA", images.get(position));
                ImageFragment fragment = new ImageFragment();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return images.size();
            }
        });
        // Only on first creation: after a rotation the pager's restored state already holds the
        // page the user was on, and jumping back to "selectedIndex" would lose it.
        if (savedInstanceState == null) {
            pager.setCurrentItem(getArguments().getInt("selectedIndex"));
        }
        return pager;
    }
}
