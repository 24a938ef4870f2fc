/*
 * Header bar fragment that shows a title from the "KEY_HEADER_FRAGMENT" argument and a back button
 * that closes the host Activity. onAttach records the Activity and onViewCreated wires the button.
 * An optional listener set through setHeaderFragment is told of the back press before the activity
 * finishes. onDetach clears the shared static instance.
 */
package com.braledor.cutewallpaper.lockscreen.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.apps.mobilehope.RunAds;
import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.utils.Utils;

public class HeaderFragment extends Fragment {
	
	public static final String TAG = HeaderFragment.class.getSimpleName();
	
	private static HeaderFragment headerFragment;
	
	/**
	 * Optional; when null the back click skips the notification.
	 */
	private OnFragmentInteractionListener headerFragmentListener;
	
	private Activity activity;
	
	/**
	 * Returns the shared instance. onDetach nulls it, so the instance after a detach is a new
	 * fragment, and so is the one asked for while the shared one is still added to a screen.
	 */
	public static HeaderFragment newInstance() {
		if (headerFragment == null || headerFragment.isAdded()){
			headerFragment = new HeaderFragment();
		}
		return headerFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_header, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initFragment(view);
	}
	
	private void initFragment(View view) {
		TextView txtHeader = view.findViewById(R.id.txt_header);
		
		ImageButton ibtnBackApp = view.findViewById(R.id.ibtn_back_app);

		
		ibtnBackApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Without an attached Activity the click does nothing. The listener hears the back
				// event before the ad call and finish(), while the activity has not yet been
				// finished.
				if (activity != null) {
					if (headerFragmentListener != null) {
						headerFragmentListener.onBackHeaderListener();
					}
					
					RunAds.instance().showAdsI(activity);
					
					activity.finish();
					
					Utils.animateSlideRight(activity);
				}
			}
		});
		
		// With no arguments, or a missing or empty label, the layout's own header text stays.
		if (getArguments() != null){
			String label = getArguments().getString("KEY_HEADER_FRAGMENT");
			if (!TextUtils.isEmpty(label)){
				txtHeader.setText(label);
			}
		}
		
	}
	
	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// Only an Activity host is kept; otherwise activity stays null and the back button is
		// inert.
		if (context instanceof Activity){
			activity = (Activity) context;
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		headerFragment = null;
	}
	
	public void setHeaderFragment(OnFragmentInteractionListener headerFragmentListener) {
		this.headerFragmentListener = headerFragmentListener;
	}
	
	public interface OnFragmentInteractionListener {
		void onBackHeaderListener();
	}
}
