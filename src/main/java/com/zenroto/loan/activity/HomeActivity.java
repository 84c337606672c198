/*
 * Hosts the four main pages (home, record, authority, setting) in a FragmentTabHost driven by a
 * custom radio group at the bottom of the screen. bindViews fills the tab host in a fixed order,
 * so tab indices 0 to 3 match that order. The radio listener turns the checked button id into a
 * tab index, colors the matching label, then reads the current tab back to re-check the matching
 * button. The back key must be pressed twice within two seconds to clear the logged-in flag and
 * end the process.
 */
package com.zenroto.loan.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenroto.loan.R;
import com.zenroto.loan.activity.authority.AuthorityFragment;
import com.zenroto.loan.activity.home.HomeFragment;
import com.zenroto.loan.activity.record.RecordFragment;
import com.zenroto.loan.activity.setting.SettingFragment;
import com.zenroto.loan.storage.SessionManager;
import com.zenroto.loan.custmizeviews.MyRadioGroup;

/**
 * 模块名称：首页模块设计
 * 功能介绍：包含首页、记录、权限、设置四个子页面
 */
public class HomeActivity extends BaseActivity {
	// 上次按下后退按钮的时间戳
	private long lastBackPressTime;
	/**
	 * Tab labels that the checked-change listener recolors: all go to the "off" color, then the
	 * one for the selected button goes to "on".
	 */
	private TextView homeTabLabel;
	private TextView recordTabLabel;
	private TextView authorityTabLabel;
	private TextView settingTabLabel;
	private ImageView homePointImage;
	/**
	 * Tab indices follow the order tabs are added in bindViews (0 home, 1 record, 2 authority, 3
	 * setting), and both switches in the listener rely on that order.
	 */
	private FragmentTabHost tabHost;

	public HomeActivity() {
		super(false, R.id.rl_root_home_bg);
	}
	
	/**
	 * 基础布局
	 */
	private void bindViews() {
		// 首页图标
		homeTabLabel = (TextView) findViewById(R.id.tv_home_tabs_home);
		// The home label starts highlighted because a tab host shows its first added tab, index 0,
		// until another is selected.
		homeTabLabel.setTextColor(getResources().getColor(
				R.color.text_color_tab_on));
		// 记录图标
		recordTabLabel = (TextView) findViewById(R.id.tv_home_tabs_record);
		// 权限图标
		authorityTabLabel = (TextView) findViewById(R.id.tv_home_tabs_authority);
		// 设置图标
		settingTabLabel = (TextView) findViewById(R.id.tv_home_tabs_setting);
		// 提示图标
		homePointImage = (ImageView) findViewById(R.id.iv_home_point);
		// 使用tab布局
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab call, because the tab host needs the fragment manager
		// and the content container id to attach fragments.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// 首页
		String tab0Indicator = getResources().getString(R.string.common_home_tab);
		// The same string serves as the tab tag and the indicator text, and the order of these
		// addTab calls fixes each page's index.
		tabHost.addTab(tabHost.newTabSpec(tab0Indicator).setIndicator(
				tab0Indicator), HomeFragment.class, null);
		// 记录
		String tab1Indicator = getResources().getString(R.string.common_record_tab);
		tabHost.addTab(tabHost.newTabSpec(tab1Indicator).setIndicator(
				tab1Indicator), RecordFragment.class, null);
		// 权限
		String tab2Indicator = getResources().getString(R.string.common_authority_tab);
		tabHost.addTab(tabHost.newTabSpec(tab2Indicator).setIndicator(
				tab2Indicator), AuthorityFragment.class, null);
		// 设置
		String tab3Indicator = getResources().getString(R.string.common_setting_tab);
		tabHost.addTab(tabHost.newTabSpec(tab3Indicator).setIndicator(
				tab3Indicator), SettingFragment.class, null);
		// tab标题
		MyRadioGroup radioGroup = (MyRadioGroup) findViewById(R.id.rg_home_tabs_bg);
		// tab监视
		MyRadioGroup.CheckedChangeListener checkedChangeListener = new MyRadioGroup.CheckedChangeListener() {
			@Override
			public void onCheckedChanged(MyRadioGroup group, int checkedId) {
				// Every label is reset first so only one can stay highlighted; if checkedId
				// matches no case below, all four stay "off" and the tab does not change.
				homeTabLabel.setTextColor(getResources().getColor(
						R.color.text_color_tab_off));
				recordTabLabel.setTextColor(getResources().getColor(
						R.color.text_color_tab_off));
				authorityTabLabel.setTextColor(getResources().getColor(
						R.color.text_color_tab_off));
				settingTabLabel.setTextColor(getResources().getColor(
						R.color.text_color_tab_off));
	            
				switch (checkedId) {
				// 首页
				case R.id.rbtn_home_tabs_home:
					tabHost.setCurrentTab(0);
					homeTabLabel.setTextColor(getResources().getColor(
							R.color.text_color_tab_on));
					break;
				// 记录
				case R.id.rbtn_home_tabs_record:
					tabHost.setCurrentTab(1);
					recordTabLabel.setTextColor(getResources().getColor(
							R.color.text_color_tab_on));
					break;
				// 权限
				case R.id.rbtn_home_tabs_authority:
					tabHost.setCurrentTab(2);
					authorityTabLabel.setTextColor(getResources().getColor(
							R.color.text_color_tab_on));
					break;
				// 设置
				case R.id.rbtn_home_tabs_setting:
					tabHost.setCurrentTab(3);
					settingTabLabel.setTextColor(getResources().getColor(
							R.color.text_color_tab_on));
					break;
				}
				
				// Reads the tab actually shown and re-checks its radio button, so the group and
				// the host agree; e.g. checking the record button sets tab 1, tabIndex is 1, and
				// the record button is checked again.
				int tabIndex = tabHost.getCurrentTab();
				int tabId = -1;

				switch (tabIndex) {
				case 0:
					tabId = R.id.rbtn_home_tabs_home;
					break;
				case 1:
					tabId = R.id.rbtn_home_tabs_record;
					break;
				case 2:
					tabId = R.id.rbtn_home_tabs_authority;
					break;
				case 3:
					tabId = R.id.rbtn_home_tabs_setting;
					break;
				}
				
				RadioButton tabBt = (RadioButton) findViewById(tabId);
				tabBt.setChecked(true);
			}
		};
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before bindViews, since every findViewById there looks up
		// views in it.
		setContentView(R.layout.activity_home);
		bindViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always reported as handled, so the default back action never runs; other
		// keys go to the superclass.
		boolean handled = true;

		if (keyCode != KeyEvent.KEYCODE_BACK) {
			handled = super.onKeyDown(keyCode, event);
		} else {
			long now = System.currentTimeMillis();

			// E.g. lastBackPressTime is 0 and back is pressed at 10000 ms: 10000 > 2000, so the
			// time is stored and the toast shown; a second press at 11500 gives 1500 ≤ 2000 and
			// exits.
			if (now - lastBackPressTime > 2000) {
				lastBackPressTime = now;
				Toast.makeText(this, R.string.common_press_2_times_exit,
						Toast.LENGTH_LONG).show();
			} else {
				// The logged-in flag is cleared before the activity finishes and the process is
				// ended with System.exit.
				SessionManager.getInstance(this).setLoggedIn(false);
				finish();
				System.exit(0);
			}
		}

		return handled;
	}
}
