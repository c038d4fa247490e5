/*
 * Shows a geofence notification's message in the layout's text view and sets the hosting
 * activity's title, both read from the fragment arguments under ARG_TITLE and ARG_MESSAGE, with a
 * missing value becoming an empty string.
 */
package com.branelor.modules.baidumap.GeofenceUtil;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branelor.BaseFragment;
import com.branelor.modules.baidumap.BaiduMapResources;

public class BDGeofenceMessageFragment extends BaseFragment {
	public static final String ARG_TITLE	 = "ARG_TITLE";
	public static final String ARG_MESSAGE = "ARG_MESSAGE";

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View v = inflater.inflate( BaiduMapResources.LayoutResources.baidumap_fragment_geofence_message, container, false );

		TextView text = ( TextView ) v.findViewById(BaiduMapResources.IdResources.text);

		Bundle args = getArguments();

		// Without arguments neither the text nor the activity title is touched, and the inflated
		// layout is returned as it is.
		if( args != null )
		{
			String title = args.getString( ARG_TITLE );
			if( title == null )
			{
				title = "";
			}

			String message = args.getString( ARG_MESSAGE );
			if( message == null )
			{
				message = "";
			}

			if( text != null )
			{
				text.setText( message );
			}
			getActivity().setTitle( title );
		}

		return v;
	}
}
