/*
 * Footer menu fragment kept as one shared instance: getInstance reuses it until onDetach clears
 * the static. onAttach stores the host Activity, which onViewCreated then relies on when it wires
 * the ItemLockViews to this fragment's single onClick and fetches ManagerUtils. onClick routes by
 * view id to messaging, sharing, rating, a policy page opened in the browser, a page link from
 * ManagerUtils, or the clock-style screen. A stored "UPDATE_VIP" flag decides whether the upgrade
 * item is shown.
 */
package com.braledor.cutewallpaper.lockscreen.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.apps.mobilehope.view.RatePopup;
import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.activity.AnalogClockActivity;
import com.braledor.cutewallpaper.lockscreen.utils.ManagerUtils;
import com.braledor.cutewallpaper.lockscreen.utils.PreferencesUtils;
import com.braledor.cutewallpaper.lockscreen.utils.Utils;
import com.braledor.cutewallpaper.lockscreen.view.ItemLockView;

@SuppressLint("NonConstantResourceId")
public class FooterFragment extends Fragment implements View.OnClickListener {
	
	public static final String TAG = FooterFragment.class.getSimpleName();
	
	/**
	 * Shared instance handed out by getInstance; null until the first request and again after
	 * onDetach.
	 */
	private static FooterFragment footerFragment;
	
	private ManagerUtils managerUtils;
	
	/**
	 * Host set in onAttach; it stays null if the context is not an Activity, and the click
	 * branches that check it then do nothing.
	 */
	private Activity activity;
	
	public static FooterFragment getInstance(){
		if (footerFragment == null){
			footerFragment = new FooterFragment();
		}
		return footerFragment;
	}
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_footer, container, false);
	}
	
	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initFragment(view);
	}
	
	private void initFragment(View view){
		
		ItemLockView ilvRate = view.findViewById(R.id.ilv_rate);
		
		ItemLockView ilvChat = view.findViewById(R.id.ilv_chat);
		
		ItemLockView ilvShare = view.findViewById(R.id.ilv_share);
		
		ItemLockView ilvPrivacy = view.findViewById(R.id.ilv_privacy);
		
		ItemLockView ilvFacebook = view.findViewById(R.id.ilv_facebook);
		
		ItemLockView ilvUpdatePro = view.findViewById(R.id.ilv_update_pro);
		
		ItemLockView ilvStylesLock = view.findViewById(R.id.ilv_styles_lock);
		
		ilvRate.setOnClickListener(this);
		ilvChat.setOnClickListener(this);
		ilvShare.setOnClickListener(this);
		ilvFacebook.setOnClickListener(this);
		ilvPrivacy.setOnClickListener(this);
		ilvUpdatePro.setOnClickListener(this);
      ilvStylesLock.setOnClickListener(this);
		
		// Needs activity from onAttach, which runs before onViewCreated.
		managerUtils = ManagerUtils.getInstance().set(activity);
		
		// On the first run the flag is false, so the item stays visible and true is stored; every
		// later initFragment reads true and hides the item.
		if (PreferencesUtils.getInstance(activity).getBoolean("UPDATE_VIP", false)) {
			ilvUpdatePro.setVisibility(View.GONE);
		}else {
			PreferencesUtils.getInstance(activity).setBoolean("UPDATE_VIP", true);
		}
		
	}
	
	@Override
	public void onDetach() {
		// Clearing the static lets the next getInstance build a fresh fragment instead of
		// returning this detached one.
		footerFragment = null;
		super.onDetach();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ilv_chat:
				managerUtils.openMessage();
				break;
			
			case R.id.ilv_privacy: {
				
				// startActivity throws when no app can handle the view intent; the catch keeps the
				// click from crashing, and the slide animation is skipped in that case.
				try {
					
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/policy")));
					
					Utils.animateSlideLeft(activity);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
				
				break;
			case R.id.ilv_rate:
				
				if (activity != null) {
					RatePopup.getInstance().showPopup(activity);
				}
				
				break;
			case R.id.ilv_share:
				
				managerUtils.shareApp();
				
				break;
			case R.id.ilv_facebook:
				
				managerUtils.pageFacebook();
				
				break;
			
			case R.id.ilv_update_pro:
				
				if (activity != null) {
					
					onPayOne();
					
				}
				
				break;
			
         case R.id.ilv_styles_lock:
            Intent intent = new Intent(activity, AnalogClockActivity.class);
            startActivity(intent);
            Utils.animateSlideLeft(activity);
            break;
		}
	}
	
	private void onPayOne() {
	}
	
	
	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		if (context instanceof Activity){
			activity = (Activity) context;
		}
	}
}
