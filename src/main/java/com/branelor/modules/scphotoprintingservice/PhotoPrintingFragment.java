package com.branelor.modules.scphotoprintingservice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.branelor.BaseFragment;
import com.branelor.modules.scphotoprintingservice.mosaic.ImagePagerFragment;
import com.branelor.modules.scphotoprintingservice.mosaic.MosaicFragment;

/**
 * The photo-printing page: the photo grid of the current order first; Send leads to the payment,
 * a completed payment to the order form, and a sent order back to an empty grid for a new order.
 * A tapped photo opens a pager over the order's photos. Its settings come from the page's
 * attributes.
 */
public class PhotoPrintingFragment extends BaseFragment implements ContentProvider {

    private Bundle pageArguments() {
        Bundle args = new Bundle();
        args.putString("PAGE_ID", getArguments().getString("PAGE_ID"));
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getActivity());
        layout.setId(R.id.scphotoprintingservice_container);
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.scphotoprintingservice_container, MosaicFragment.newInstance(pageArguments())).commit();
        }
        return layout;
    }

    private void show(Fragment fragment) {
        getChildFragmentManager().beginTransaction().replace(R.id.scphotoprintingservice_container, fragment)
                .addToBackStack(null).commit();
        getChildFragmentManager().executePendingTransactions();
    }

    private void showNewOrder() {
        getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.scphotoprintingservice_container, MosaicFragment.newInstance(pageArguments())).commit();
    }

    /**
     * Wires each screen to the next as it is attached, also after the page is recreated.
     */
    @Override
    public void onAttachFragment(Fragment child) {
        super.onAttachFragment(child);
        if (child instanceof MosaicFragment) {
            MosaicFragment mosaic = (MosaicFragment) child;
            mosaic.pageSettings = this;
            mosaic.setHasOptionsMenu(true);
            mosaic.itemClickListener = new MosaicFragment.ItemClickListener() {
                @Override
                public void onItemSelected(Bundle data) {
                    show(ImagePagerFragment.newInstance(data));
                }
            };
            mosaic.sendListener = new MosaicFragment.SendListener() {
                @Override
                public void onSend() {
                    show(PaymentFragment.newInstance(pageArguments()));
                }
            };
        } else if (child instanceof PaymentFragment) {
            ((PaymentFragment) child).contentProvider = this;
            ((PaymentFragment) child).listener = new PaymentFragment.PaymentCallback() {
                @Override
                public void onPaymentComplete() {
                    // The payment's dialog reports completion both on its button and on its
                    // dismissal; the order form is shown once.
                    if (!(getChildFragmentManager().findFragmentById(R.id.scphotoprintingservice_container)
                            instanceof SendEmailFragment)) {
                        show(SendEmailFragment.newInstance(pageArguments()));
                    }
                }
            };
        } else if (child instanceof SendEmailFragment) {
            ((SendEmailFragment) child).contentProvider = this;
            ((SendEmailFragment) child).listener = new SendEmailFragment.OnSendListener() {
                @Override
                public void onSendComplete() {
                    showNewOrder();
                }
            };
        }
    }

    private String attribute(String name) {
        String value = getArguments().getString(name);
        return value != null ? value : "";
    }

    @Override
    public float getPrice() {
        return Float.parseFloat(attribute("price"));
    }

    @Override
    public String getDescription() {
        return attribute("description");
    }

    @Override
    public String getConfirmationMessage() {
        return attribute("confirmationMessage");
    }

    @Override
    public int getMinImages() {
        return Integer.parseInt(attribute("minImages"));
    }

    @Override
    public int getMaxImages() {
        return Integer.parseInt(attribute("maxImages"));
    }
}
