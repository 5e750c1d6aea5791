/*
 * Builds a full-screen PopupWindow of navigation settings: broadcast mode, route strategy tabs,
 * map day/night style, car direction, automatic scale, voice during calls with music volume mode,
 * and an eagle-map option. The constructor inflates the layout, wires each group's clicks through
 * the init methods, and then calls restoreAllSettings to select views from SettingsStore values.
 * Clicks write the new value to SettingsStore or AMapNavi and then notify the optional
 * NaviSettingsListener. A static countdown, shared by every instance, is reset by any touch and by
 * each broadcast change. Night-mode switching walks the view tree for NightMode views, but only in
 * full mode and under a theme other than twilight or night.
 */
package com.amap.api.col.navisettings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapRouteActivity;
import com.amap.api.navi.enums.MapStyle;
import com.amap.api.navi.view.nightmode.NightMode;
import com.amap.api.navi.view.nightmode.NightModeCheckBox;
import com.amap.api.navi.view.nightmode.NightModeImageView;
import com.amap.api.navi.view.nightmode.NightModeLinearLayout;
import com.amap.api.navi.view.nightmode.NightModeRadioButton;
import com.amap.api.navi.view.nightmode.NightModeRadioImageView;
import com.amap.api.navi.view.nightmode.NightModeTextView;

import java.util.LinkedList;
import java.util.List;

/**
 * 导航设置弹出视图类
 *
 */
public final class NaviSettingsPopup extends PopupWindow implements NightMode {
	 // 触摸弹窗时重置的倒计时
	 private static int sCountdown = 10;
	/**
	 * Puts the countdown shared by all popups back to 10. The touch interceptor and
	 * setBroadcastMode both call it, so any touch or broadcast change restarts the count.
	 */
	public static void resetCountdown() {
		sCountdown = 10;
	}
	public static int getCountdown() {
		return sCountdown;
	}
	/**
	 * Lowers the shared count by one with no lower bound, so repeated calls keep going below zero
	 * until the next reset.
	 */
	public static void decrementCountdown() {
		sCountdown--;
	}
	private Drawable popupBackDrawable;
	/**
	 * Optional receiver of changes. Every notify site checks it for null, so leaving it unset only
	 * skips the callbacks. It is still null while the constructor restores settings.
	 */
	private NaviSettingsListener listener;
	private Drawable strategyTab1OffDrawable;
	private NightModeLinearLayout strategyTab1Layout;
	private NightModeLinearLayout strategyTab2Layout;
	private NightModeLinearLayout strategyTab3Layout;
	private NightModeLinearLayout strategyTab4Layout;
	private NightModeImageView strategyTab1Icon;
	private NightModeImageView strategyTab2Icon;
	private NightModeImageView strategyTab3Icon;
	private NightModeImageView strategyTab4Icon;
	private NightModeTextView strategyTab1Text;
	/**
	 * The four strategyTabNEnabled flags mirror the selected state of the matching layouts. The
	 * toggle and select logic decides from these flags, not from the views. restoreStrategyTabs
	 * fills them.
	 */
	private boolean strategyTab1Enabled;
	private NightModeTextView strategyTab2Text;
	private boolean strategyTab2Enabled;
	private NightModeTextView strategyTab3Text;
	private boolean strategyTab3Enabled;
	private NightModeTextView strategyTab4Text;
	private boolean strategyTab4Enabled;
	private NightModeLinearLayout routeStrategyRow;

	/**
	 * Each callback fires after the popup has already stored or applied the new value.
	 */
	public interface NaviSettingsListener {
		void onMapStyleChanged(MapStyle style);
		void onCarDirectionChanged(int direction);
		void onScaleAutoChanged(boolean enabled);
		void onBroadcastModeChanged(int mode);
		void onEagleMapChanged(boolean showEagleMap);
	}
	@Override
	public void processNightMode(boolean isNight) {
		// Does nothing in reduced mode and under the twilight and night themes, so those keep the
		// look they were given at construction.
		if (!fullMode || ResourceUtils.themeId == R.style.ThemeSoftTwilight || ResourceUtils.themeId == R.style.ThemeSoftNight) {
			return;
		}
		// contentView comes first in the list, then its descendants in depth-first order. Each one
		// switches its own colours.
		List<NightMode> nightModeViews = collectNightModeViews();
		for (NightMode view : nightModeViews) {
			if (view != null) {
				view.processNightMode(isNight);
			}
		}
	}
	private NightModeLinearLayout contentView;
	private ViewGroup eagleMapContainer;
	private NightModeRadioImageView eagleMapOptionA;
	private NightModeRadioImageView eagleMapOptionB;
	private Context context;

	public final void setListener(NaviSettingsListener listener) {
		this.listener = listener;
	}
	/**
	 * A new list is built on every call, so views added to the layout later are reached on the
	 * next night-mode change.
	 */
	private List<NightMode> collectNightModeViews() {
		List<NightMode> views = new LinkedList<>();
		views.add(contentView);
		collectChildNightModeViews(views, contentView);
		return views;
	}
	/**
	 * Every ViewGroup is searched, whether or not it implements NightMode. One that does is added
	 * before its own children, giving pre-order.
	 */
	private void collectChildNightModeViews(List<NightMode> views, ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof NightMode) {
				views.add((NightMode) child);
			}
			if (child instanceof ViewGroup) {
				collectChildNightModeViews(views, (ViewGroup) child);
			}
		}
	}
	private Resources resources;
	/**
	 * True for the complete panel. False hides the volume, broadcast, lane-volume, voice and
	 * eagle-map rows, pins the strategy views to their day look, and selects a theme in
	 * applyThemeForMode.
	 */
	private boolean fullMode;
	private int themeColorPrimary;
	private int themeColorSecondary;
	private Drawable popupSplitLineDrawable;
	private Drawable popupLeftDrawable;
	private Drawable popupRightDrawable;
	private Drawable popupTopLeftDrawable;
	private Drawable popupTopRightDrawable;
	private Drawable popupBottomLeftDrawable;
	private Drawable popupBottomRightDrawable;
	private NightModeRadioButton musicVolumeMixRadio;
	private NightModeRadioButton musicVolumeChangeRadio;
	private NightModeCheckBox listenDuringCallCheckBox;
	private NightModeRadioButton carDirectionRadioSecond;
	private NightModeCheckBox scaleAutoChangeCheckBox;
	private NightModeRadioButton broadcastOffRadio;
	private NightModeRadioButton broadcastNaviRadio;
	private NightModeRadioButton broadcastAllRadio;
	private Drawable popupEndLineDrawable;
	private Drawable popupMiddleLineDrawable;
	private RadioGroup broadcastRadioGroup;
	private NightModeLinearLayout volumeRow;
	private NightModeLinearLayout broadcastRow;
	private NightModeLinearLayout laneVolumeRow;
	private NightModeRadioButton carDirectionRadioFirst;
	/**
	 * Broadcast mode values as stored and passed on. The mute value 3 is never handed to
	 * AMapNavi.setBroadcastMode and is stored as a separate mute flag instead.
	 */
	private static final int MODE_BROADCAST_ALL = 2;
	private static final int MODE_BROADCAST_NAV = 1;
	private static final int MODE_BROADCAST_MUTE = 3;
	private Drawable strategyTab1OnDrawable;
	private NightModeTextView mapStyleAutoText;
	private NightModeTextView mapStyleDayText;
	private NightModeTextView mapStyleNightText;

	/**
	 * 初始化导航设置弹出视图
	 * 
	 * @param context 上下文
	 * @param fullMode 是否为完整模式
	 */
	public NaviSettingsPopup(Context context, boolean fullMode) {
		this.context = context;
		// resources must be set before applyThemeForMode, because the theme methods load drawables
		// through it.
		this.resources = ResourceUtils.getResources(context);
		this.fullMode = fullMode;
		applyThemeForMode();
		// The interceptor returns false, so the touch still reaches the popup's normal handling
		// and only restarts the countdown.
		setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				resetCountdown();
				return false;
			}
		});
		// The cast requires the root of the inflated layout to be a NightModeLinearLayout, because
		// the night-mode walk starts from it.
		contentView = (NightModeLinearLayout) ResourceUtils.inflate(context, R.layout.amap_navi_popup_settings, null);
		routeStrategyRow = (NightModeLinearLayout) contentView.findViewById(R.id.amap_navi_popup_row_route_strategy);
		volumeRow = (NightModeLinearLayout) contentView.findViewById(R.id.amap_navi_popup_row_volume);
		broadcastRow = (NightModeLinearLayout) contentView.findViewById(R.id.amap_navi_popup_row_broadcast);
		laneVolumeRow = (NightModeLinearLayout) contentView.findViewById(R.id.amap_navi_popup_row_lane_volume);
		strategyTab1OnDrawable = resources.getDrawable(R.drawable.drawable_popup_strategy1);
		strategyTab1OffDrawable = resources.getDrawable(R.drawable.drawable_popup_strategy0);
		// The voice row is only ever made visible here. Otherwise it keeps whatever visibility the
		// layout gives it.
		if (AmapNaviPage.getInstance().showVoiceAssistEnable() && this.fullMode) {
			contentView.findViewById(R.id.amap_navi_popup_row_voice).setVisibility(View.VISIBLE);
		}
		volumeRow.setVisibility(fullMode ? View.VISIBLE : View.GONE);
		broadcastRow.setVisibility(fullMode ? View.VISIBLE : View.GONE);
		laneVolumeRow.setVisibility(fullMode ? View.VISIBLE : View.GONE);
		Button closeBtn = (Button) contentView.findViewById(R.id.amap_navi_popup_close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					dismiss();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		});
		// Each init method looks up its views and attaches listeners. restoreAllSettings must
		// follow all of them, because every restore method writes to views those methods assign.
		initBroadcastViews();
		initStrategyViews();
		initMapStyleViews();
		initCarDirectionViews();
		initScaleAutoChangeCheckBox();
		initVoiceCallViews();
		restoreAllSettings(this.context);
		setContentView(contentView);
		// The eagle map is not part of restoreAllSettings, so this method restores its own saved
		// choice.
		initEagleMapViews();
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xB0000000));
		// Runs last because it reads strategyTab1Enabled, which restoreStrategyTabs set inside
		// restoreAllSettings.
		initMotorcycleStrategyImages(this.context);
	}
	private void initScaleAutoChangeCheckBox() {
		scaleAutoChangeCheckBox = (NightModeCheckBox) contentView.findViewById(R.id.amap_navi_popup_map_scale_auto_cb);
		scaleAutoChangeCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click has already flipped the box, so isChecked gives the new state, and
				// that state is both stored and reported.
				SettingsStore.saveScaleAutoChange(v.getContext(), scaleAutoChangeCheckBox.isChecked());
				if (listener != null) {
					listener.onScaleAutoChanged(scaleAutoChangeCheckBox.isChecked());
				}
			}
		});
	}
	private void restoreScaleAutoChange(Context context) {
		// Defaults to enabled when nothing is stored.
		boolean autoScale = SettingsStore.getBoolean(context, "SCALE_AUTO_CHANGE", true);
		scaleAutoChangeCheckBox.setChecked(autoScale);
	}
	private void restoreVoiceCallSettings(Context context) {
		boolean listenDuringCall = SettingsStore.getBoolean(context, "LISTEN_TO_VOICE_DURING_CALL", false);
		// A stored 1 selects the change radio. Any other value, including the default 0, selects
		// mix, so the two radios always show opposite states.
		boolean musicMode = SettingsStore.getInt(context, "MUSIC_VOLUME_MODE", 0) == 1;
		listenDuringCallCheckBox.setChecked(listenDuringCall);
		musicVolumeChangeRadio.setSelected(musicMode);
		musicVolumeMixRadio.setSelected(!musicMode);
	}
	private void initVoiceCallViews() {
		listenDuringCallCheckBox = (NightModeCheckBox) contentView.findViewById(R.id.amap_navi_popup_listen_during_call_cb);
		musicVolumeMixRadio = (NightModeRadioButton) contentView.findViewById(R.id.amap_navi_popup_music_volume_mix_rbt);
		musicVolumeChangeRadio = (NightModeRadioButton) contentView.findViewById(R.id.amap_navi_popup_music_volume_change_rbt);
		// One listener serves three views, told apart by id. The checkbox passes its new checked
		// state to AMapNavi and returns early. Either radio selects itself, deselects the other,
		// and sends mode 1 for change or 0 for mix.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					AMapNavi naviInstance = AMapNavi.getInstance(v.getContext());
					if (v.getId() == R.id.amap_navi_popup_listen_during_call_cb) {
						naviInstance.setListenToVoiceDuringCall(listenDuringCallCheckBox.isChecked());
						return;
					}
					boolean changeOnly = v.getId() == R.id.amap_navi_popup_music_volume_change_rbt;
					int mode = changeOnly ? 1 : 0;
					musicVolumeChangeRadio.setSelected(changeOnly);
					musicVolumeMixRadio.setSelected(!changeOnly);
					naviInstance.setControlMusicVolumeMode(mode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		listenDuringCallCheckBox.setOnClickListener(listener);
		musicVolumeChangeRadio.setOnClickListener(listener);
		musicVolumeMixRadio.setOnClickListener(listener);
	}
	private void initCarDirectionViews() {
		carDirectionRadioFirst = (NightModeRadioButton) contentView.findViewById(R.id.amap_navi_popup_car_direction_rbt_first);
		carDirectionRadioSecond = (NightModeRadioButton) contentView.findViewById(R.id.amap_navi_popup_car_direction_rbt_second);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first radio maps to direction 2 and the second to 1. An id matching neither
				// keeps 2 without changing the selection, and 2 is still stored and reported.
				int direction = 2;
				if (v.getId() == R.id.amap_navi_popup_car_direction_rbt_first) {
					direction = 2;
					carDirectionRadioFirst.setSelected(true);
					carDirectionRadioSecond.setSelected(false);
				} else if (v.getId() == R.id.amap_navi_popup_car_direction_rbt_second) {
					direction = 1;
					carDirectionRadioFirst.setSelected(false);
					carDirectionRadioSecond.setSelected(true);
				}
				SettingsStore.saveCarDirectionMode(v.getContext(), direction);
				if (NaviSettingsPopup.this.listener != null) {
					NaviSettingsPopup.this.listener.onCarDirectionChanged(direction);
				}
			}
		};
		carDirectionRadioFirst.setOnClickListener(listener);
		carDirectionRadioSecond.setOnClickListener(listener);
	}
	private void restoreCarDirection(Context context) {
		// A missing value defaults to 2 and selects the first radio. Stored values other than 1 or
		// 2 leave both radios as they were.
		int direction = SettingsStore.getInt(context, "CAR_DIRECTION_MODE", 2);
		if (direction == 2) {
			carDirectionRadioFirst.setSelected(true);
			carDirectionRadioSecond.setSelected(false);
		} else if (direction == 1) {
			carDirectionRadioFirst.setSelected(false);
			carDirectionRadioSecond.setSelected(true);
		}
	}
	private void restoreMapStyle(Context context) {
		// The text whose MapStyle value equals the stored int is selected. A stored value matching
		// none of the three clears all of them.
		int savedStyle = SettingsStore.getInt(context, "DAY_NIGHT_MODE", MapStyle.AUTO.getValue());
		mapStyleAutoText.setSelected(savedStyle == MapStyle.AUTO.getValue());
		mapStyleDayText.setSelected(savedStyle == MapStyle.DAY.getValue());
		mapStyleNightText.setSelected(savedStyle == MapStyle.NIGHT.getValue());
	}
	private void initMapStyleViews() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selection is set by hand on all three texts so that exactly one shows as chosen.
				// The style's int value, not the enum, is what gets stored.
				MapStyle style = MapStyle.AUTO;
				if (v.getId() == R.id.amap_navi_popup_map_style_auto) {
					style = MapStyle.AUTO;
					mapStyleAutoText.setSelected(true);
					mapStyleDayText.setSelected(false);
					mapStyleNightText.setSelected(false);
				} else if (v.getId() == R.id.amap_navi_popup_map_style_day) {
					style = MapStyle.DAY;
					mapStyleAutoText.setSelected(false);
					mapStyleDayText.setSelected(true);
					mapStyleNightText.setSelected(false);
				} else if (v.getId() == R.id.amap_navi_popup_map_style_night) {
					style = MapStyle.NIGHT;
					mapStyleAutoText.setSelected(false);
					mapStyleDayText.setSelected(false);
					mapStyleNightText.setSelected(true);
				}
				SettingsStore.saveDayNightMode(v.getContext(), style.getValue());
				if (NaviSettingsPopup.this.listener != null) {
					NaviSettingsPopup.this.listener.onMapStyleChanged(style);
				}
			}
		};
		// The texts are assigned after the listener is created. This works because the listener
		// reads the fields only when a click happens.
		mapStyleAutoText = (NightModeTextView) contentView.findViewById(R.id.amap_navi_popup_map_style_auto);
		mapStyleAutoText.setOnClickListener(listener);
		mapStyleDayText = (NightModeTextView) contentView.findViewById(R.id.amap_navi_popup_map_style_day);
		mapStyleDayText.setOnClickListener(listener);
		mapStyleNightText = (NightModeTextView) contentView.findViewById(R.id.amap_navi_popup_map_style_night);
		mapStyleNightText.setOnClickListener(listener);
	}
	private void initStrategyViews() {
		strategyTab1Layout = (NightModeLinearLayout) contentView.findViewById(R.id.amap_navi_popup_strategy_suggest_layout);
		strategyTab2Layout = (NightModeLinearLayout) contentView.findViewById(R.id.amap_navi_popup_strategy_cost_layout);
		strategyTab3Layout = (NightModeLinearLayout) contentView.findViewById(R.id.amap_navi_popup_strategy_distance_layout);
		strategyTab4Layout = (NightModeLinearLayout) contentView.findViewById(R.id.amap_navi_popup_strategy_fast_layout);
		strategyTab1Icon = (NightModeImageView) contentView.findViewById(R.id.amap_navi_popup_strategy_suggest_iv);
		strategyTab2Icon = (NightModeImageView) contentView.findViewById(R.id.amap_navi_popup_strategy_cost_iv);
		strategyTab3Icon = (NightModeImageView) contentView.findViewById(R.id.amap_navi_popup_strategy_distance_iv);
		strategyTab4Icon = (NightModeImageView) contentView.findViewById(R.id.amap_navi_popup_strategy_fast_iv);
		strategyTab1Text = (NightModeTextView) contentView.findViewById(R.id.amap_navi_popup_strategy_suggest_tv);
		this.strategyTab2Text = (NightModeTextView) contentView.findViewById(R.id.amap_navi_popup_strategy_cost_tv);
		strategyTab3Text = (NightModeTextView) contentView.findViewById(R.id.amap_navi_popup_strategy_distance_tv);
		strategyTab4Text = (NightModeTextView) contentView.findViewById(R.id.amap_navi_popup_strategy_fast_tv);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The navigation type is read at click time. Motorcycle navigation uses single
					// choice in selectStrategyTab, and every other type uses multi-choice toggling
					// with exclusions in toggleStrategyTab.
					if (AmapNaviPage.getInstance().getNaviType() == AmapNaviType.MOTORCYCLE) {
						selectStrategyTab(v.getId());
					} else {
						toggleStrategyTab(v.getId());
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		};
		strategyTab1Layout.setOnClickListener(listener);
		strategyTab2Layout.setOnClickListener(listener);
		strategyTab3Layout.setOnClickListener(listener);
		strategyTab4Layout.setOnClickListener(listener);
		// With the strategy row hidden, the volume row becomes the first row, so its top margin is
		// zeroed to avoid a gap at the top.
		if (!AmapNaviPage.getInstance().isShowRouteStrategyPreferenceView()) {
			routeStrategyRow.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) volumeRow.getLayoutParams();
			lp.topMargin = 0;
			volumeRow.setLayoutParams(lp);
		}
		// In reduced mode the popup's processNightMode returns at once, so the strategy views are
		// set to their day look here, once.
		if (!fullMode) {
			strategyTab1Layout.processNightMode(false);
			strategyTab1Icon.processNightMode(false);
			strategyTab1Text.processNightMode(false);
			strategyTab2Layout.processNightMode(false);
			strategyTab2Icon.processNightMode(false);
			this.strategyTab2Text.processNightMode(false);
			strategyTab3Layout.processNightMode(false);
			strategyTab3Icon.processNightMode(false);
			strategyTab3Text.processNightMode(false);
			strategyTab4Layout.processNightMode(false);
			strategyTab4Icon.processNightMode(false);
			strategyTab4Text.processNightMode(false);
		}
	}
	private void initEagleMapViews() {
		// Authority is checked once at setup and captured by the listener, so later changes to it
		// are not seen by clicks.
		final boolean isHaveFunAuthority = NaviUtils.hasFunAuthority();
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int id = v.getId();
				boolean showEagleMap = false;
				// Option A means hidden and option B means shown. Any other id counts as hidden.
				if (id == R.id.amap_navi_popup_eagle_map_option_a) {
					showEagleMap = false;
				} else if (id == R.id.amap_navi_popup_eagle_map_option_b) {
					showEagleMap = true;
				}
				updateEagleMapVisibility(showEagleMap, isHaveFunAuthority);
				SettingsStore.saveShowEagleMap(context, showEagleMap);
				if (NaviSettingsPopup.this.listener != null) {
					NaviSettingsPopup.this.listener.onEagleMapChanged(showEagleMap);
				}
			}
		};
		eagleMapContainer = (ViewGroup) contentView.findViewById(R.id.eagleMap_option_container);
		eagleMapOptionA = (NightModeRadioImageView) contentView.findViewById(R.id.amap_navi_popup_eagle_map_option_a);
		eagleMapOptionA.setOnClickListener(listener);
		eagleMapOptionB = (NightModeRadioImageView) contentView.findViewById(R.id.amap_navi_popup_eagle_map_option_b);
		eagleMapOptionB.setOnClickListener(listener);
		// Starts at the 16:9 proportion. A caller switches to 16:7 with setEagleMapScale(true).
		setEagleMapScale(false);
		// Restores the saved choice, default false, through the same visibility rules a click
		// uses.
		boolean savedEagleMap = SettingsStore.getBoolean(context, "MUSIC_SHOW_EAGLE_MAP_MODE", false);
		updateEagleMapVisibility(savedEagleMap, isHaveFunAuthority);
	}
	public final void setEagleMapScale(boolean isMiniScreen) {
		// The null guard lets this public method be called before initEagleMapViews has assigned
		// the two options.
		if (eagleMapOptionA == null || eagleMapOptionB == null) {
			return;
		}
		if (isMiniScreen) {
			eagleMapOptionA.setScale(16, 7);
			eagleMapOptionB.setScale(16, 7);
		} else {
			eagleMapOptionA.setScale(16, 9);
			eagleMapOptionB.setScale(16, 9);
		}
	}
	private void updateEagleMapVisibility(boolean showEagleMap, boolean isHaveFunAuthority) {
		// The container is shown only for DRIVER navigation, in full mode, with authority. In
		// every other case it is hidden and the option selection is left untouched.
		if (AmapNaviPage.getInstance().getNaviType() != AmapNaviType.DRIVER
				|| !fullMode || !isHaveFunAuthority) {
			eagleMapContainer.setVisibility(View.GONE);
			return;
		}
		eagleMapContainer.setVisibility(View.VISIBLE);
		// A and B are kept mutually exclusive.
		if (showEagleMap) {
			eagleMapOptionB.setSelect(true);
			eagleMapOptionA.setSelect(false);
		} else {
			eagleMapOptionB.setSelect(false);
			eagleMapOptionA.setSelect(true);
		}
	}
	private void restoreStrategyTabs(Context context) {
		// Motorcycle navigation reads its own keys, defaulting tab 1 on and the others off, which
		// matches its single-choice rule. Other types read plain flags through getFlag.
		if (AmapNaviPage.getInstance().getNaviType() == AmapNaviType.MOTORCYCLE) {
			strategyTab1Enabled = SettingsStore.getBoolean(context, "NAVI_STRATEGY_TAB1_MOTO", true);
			strategyTab1Layout.setSelected(strategyTab1Enabled);
			strategyTab2Enabled = SettingsStore.getBoolean(context, "NAVI_STRATEGY_TAB2_MOTO", false);
			strategyTab2Layout.setSelected(strategyTab2Enabled);
			strategyTab3Enabled = SettingsStore.getBoolean(context, "NAVI_STRATEGY_TAB3_MOTO", false);
			strategyTab3Layout.setSelected(strategyTab3Enabled);
			strategyTab4Enabled = SettingsStore.getBoolean(context, "NAVI_STRATEGY_TAB4_MOTO", false);
			strategyTab4Layout.setSelected(strategyTab4Enabled);
		} else {
			strategyTab1Enabled = SettingsStore.getFlag(context, "NAVI_STRATEGY_TAB1");
			strategyTab1Layout.setSelected(strategyTab1Enabled);
			strategyTab2Enabled = SettingsStore.getFlag(context, "NAVI_STRATEGY_TAB2");
			strategyTab2Layout.setSelected(strategyTab2Enabled);
			strategyTab3Enabled = SettingsStore.getFlag(context, "NAVI_STRATEGY_TAB3");
			strategyTab3Layout.setSelected(strategyTab3Enabled);
			strategyTab4Enabled = SettingsStore.getFlag(context, "NAVI_STRATEGY_TAB4");
			strategyTab4Layout.setSelected(strategyTab4Enabled);
		}
	}
	private void initBroadcastViews() {
		broadcastRadioGroup = (RadioGroup) contentView.findViewById(R.id.amap_navi_popup_broadcast);
		broadcastAllRadio = (NightModeRadioButton) contentView.findViewById(R.id.amap_navi_popup_broadcast_all_rbt);
		broadcastNaviRadio = (NightModeRadioButton) contentView.findViewById(R.id.amap_navi_popup_broadcast_navi_rbt);
		broadcastOffRadio = (NightModeRadioButton) contentView.findViewById(R.id.amap_navi_popup_broadcast_off_rbt);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int mode = -1;
				if (v.getId() == R.id.amap_navi_popup_broadcast_all_rbt) {
					mode = MODE_BROADCAST_ALL;
				} else if (v.getId() == R.id.amap_navi_popup_broadcast_navi_rbt) {
					mode = MODE_BROADCAST_NAV;
				} else if (v.getId() == R.id.amap_navi_popup_broadcast_off_rbt) {
					mode = MODE_BROADCAST_MUTE;
				}
				// The clicked radio only picks a mode. Checking, storing, speaking and notifying
				// are all done in setBroadcastMode.
				setBroadcastMode(mode);
			}
		};
		broadcastAllRadio.setOnClickListener(listener);
		broadcastNaviRadio.setOnClickListener(listener);
		broadcastOffRadio.setOnClickListener(listener);
	}
	private void restoreBroadcastMode() {
		int mode;
		// The static mute flag or the stored mute overrides the stored mode, which defaults to 2.
		if (AmapRouteActivity.isMuteMode || SettingsStore.getFlag(context, "MUTE_MODE")) {
			mode = MODE_BROADCAST_MUTE;
		} else {
			mode = SettingsStore.getInt(context, "SCALE_BROADCAST_CHANGE", MODE_BROADCAST_ALL);
		}
		setBroadcastMode(mode);
	}
	private void applyDayTheme() {
		// Each of the three theme methods fills the same two colours and ten drawables, so only
		// the chosen theme's values remain.
		themeColorPrimary = Color.BLACK;
		themeColorSecondary = Color.WHITE;
		popupBackDrawable = resources.getDrawable(R.drawable.amap_navi_popup_back_day);
		popupSplitLineDrawable = resources.getDrawable(R.drawable.amap_navi_popup_split_line_day);
		popupLeftDrawable = resources.getDrawable(R.drawable.drawable_popup_day_left);
		popupRightDrawable = resources.getDrawable(R.drawable.drawable_popup_day_right);
		popupTopLeftDrawable = resources.getDrawable(R.drawable.drawable_popup_day_top_left);
		popupTopRightDrawable = resources.getDrawable(R.drawable.drawable_popup_day_top_right);
		popupBottomLeftDrawable = resources.getDrawable(R.drawable.drawable_popup_day_bottom_left);
		popupBottomRightDrawable = resources.getDrawable(R.drawable.drawable_popup_day_bottom_right);
		popupMiddleLineDrawable = resources.getDrawable(R.drawable.drawable_popup_day_middle_line);
		popupEndLineDrawable = resources.getDrawable(R.drawable.drawable_popup_day_end_line);
	}
	private void applyNightTheme() {
		themeColorPrimary = Color.parseColor("#7F202022");
		themeColorSecondary = Color.parseColor("#CC202022");
		popupBackDrawable = resources.getDrawable(R.drawable.amap_navi_popup_back_night);
		popupSplitLineDrawable = resources.getDrawable(R.drawable.amap_navi_popup_split_line_night);
		popupLeftDrawable = resources.getDrawable(R.drawable.drawable_popup_night_left);
		popupRightDrawable = resources.getDrawable(R.drawable.drawable_popup_night_right);
		popupTopLeftDrawable = resources.getDrawable(R.drawable.drawable_popup_night_top_left);
		popupTopRightDrawable = resources.getDrawable(R.drawable.drawable_popup_night_top_right);
		popupBottomLeftDrawable = resources.getDrawable(R.drawable.drawable_popup_night_bottom_left);
		popupBottomRightDrawable = resources.getDrawable(R.drawable.drawable_popup_night_bottom_right);
		popupMiddleLineDrawable = resources.getDrawable(R.drawable.drawable_popup_night_middle_line);
		popupEndLineDrawable = resources.getDrawable(R.drawable.drawable_popup_night_end_line);
	}
	private void applyTwilightTheme() {
		popupBackDrawable = resources.getDrawable(R.drawable.amap_navi_popup_back);
		popupSplitLineDrawable = resources.getDrawable(R.drawable.amap_navi_popup_split_line);
		themeColorPrimary = Color.parseColor("#B4343437");
		themeColorSecondary = Color.parseColor("#FF343437");
		popupLeftDrawable = resources.getDrawable(R.drawable.drawable_popup_left);
		popupRightDrawable = resources.getDrawable(R.drawable.drawable_popup_right);
		popupTopLeftDrawable = resources.getDrawable(R.drawable.drawable_popup_top_left);
		popupTopRightDrawable = resources.getDrawable(R.drawable.drawable_popup_top_right);
		popupBottomLeftDrawable = resources.getDrawable(R.drawable.drawable_popup_bottom_left);
		popupBottomRightDrawable = resources.getDrawable(R.drawable.drawable_popup_bottom_right);
		popupMiddleLineDrawable = resources.getDrawable(R.drawable.drawable_popup_middle_line);
		popupEndLineDrawable = resources.getDrawable(R.drawable.drawable_popup_end_line);
	}
	private void applyThemeForMode() {
		// In full mode no theme is applied, so the colour fields stay 0 and the drawable fields
		// stay null.
		if (fullMode) {
			return;
		}
		if (ResourceUtils.themeId == R.style.ThemeSoftTwilight) {
			applyTwilightTheme();
		} else if (ResourceUtils.themeId == R.style.ThemeSoftNight) {
			applyNightTheme();
		} else {
			applyDayTheme();
		}
	}
	public final void restoreAllSettings(Context context) {
		// This method is public so callers can re-sync the views with stored values. Broadcast
		// mode goes through setBroadcastMode, so restoring it also pushes the mode to AMapNavi,
		// resets the countdown and notifies any listener already set.
		restoreBroadcastMode();
		restoreStrategyTabs(context);
		restoreMapStyle(context);
		restoreCarDirection(context);
		restoreScaleAutoChange(context);
		restoreVoiceCallSettings(context);
	}
	private void initMotorcycleStrategyImages(Context context) {
		// Applies only to motorcycle navigation. It gives tab 1 separate day and night images,
		// shows its on or off drawable according to the restored flag, forces the day look and
		// renames the tab.
		if (AmapNaviPage.getInstance().getNaviType() != AmapNaviType.MOTORCYCLE) {
			return;
		}
		strategyTab1Icon.setDayModeImage(ResourceUtils.getResources(context).getDrawable(R.drawable.navi_choose_route_select_m_checked_change_bg));
		strategyTab1Icon.setNightModeImage(ResourceUtils.getResources(context).getDrawable(R.drawable.navi_choose_route_select_m_checked_change_night_bg));
		strategyTab1Icon.setImageDrawable(strategyTab1Enabled ? strategyTab1OnDrawable : strategyTab1OffDrawable);
		strategyTab1Icon.processNightMode(false);
		strategyTab1Text.setText("高德推荐");
	}
	public final void setBroadcastMode(int mode) {
		try {
			// Example: choosing navigation (1) stores 1, sets AMapNavi to 1 and clears the mute
			// flag. Choosing off (3) afterwards sets only the mute flag, so restoreBroadcastMode
			// yields 3 until a non-mute mode is chosen again.
			boolean isMute = mode == MODE_BROADCAST_MUTE;
			AMapNavi naviInstance = AMapNavi.getInstance(context);
			// Resetting the countdown here covers both clicks and restoreAllSettings.
			NaviSettingsPopup.resetCountdown();
			if (mode == MODE_BROADCAST_MUTE) {
				broadcastRadioGroup.check(R.id.amap_navi_popup_broadcast_off_rbt);
			} else {
				// Any non-mute value other than 2 checks the navigation radio.
				broadcastRadioGroup.check(mode == MODE_BROADCAST_ALL ? R.id.amap_navi_popup_broadcast_all_rbt : R.id.amap_navi_popup_broadcast_navi_rbt);
				SettingsStore.saveBroadcastMode(context, mode);
				naviInstance.setBroadcastMode(mode);
			}
			SettingsStore.saveMuteMode(context, isMute);
			// Speech is started or stopped only when AMapNavi uses its inner voice.
			if (naviInstance.getIsUseInnerVoice()) {
				if (isMute) {
					naviInstance.stopSpeak();
				} else {
					naviInstance.startSpeak();
				}
			}
			if (listener != null) {
				listener.onBroadcastModeChanged(mode);
			}
			LogHelper.log("composite", "broadcast:".concat(String.valueOf(mode)));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	// 非摩托车模式：各策略可多选，躲避拥堵与避免收费/不走高速互斥
	private boolean toggleStrategyTab(int viewId) {
		// Each branch flips one flag, stores it, resolves any exclusion and then updates that
		// tab's selection. The exclusions are tabs 2 and 4, and tabs 3 and 4.
		if (viewId == R.id.amap_navi_popup_strategy_suggest_layout) {
			strategyTab1Enabled = !strategyTab1Enabled;
			SettingsStore.saveStrategyTab1(context, strategyTab1Enabled);
			strategyTab1Layout.setSelected(strategyTab1Enabled);
		} else if (viewId == R.id.amap_navi_popup_strategy_cost_layout) {
			strategyTab2Enabled = !strategyTab2Enabled;
			SettingsStore.saveStrategyTab2(context, strategyTab2Enabled);
			// performClick goes through the shared listener back into this method for tab 4, which
			// turns tab 4 off and stores that. Tab 4 is then false, so its branch starts no
			// further click. Example: with tab 4 on, turning tab 2 on switches tab 4 off and then
			// shows tab 2 selected.
			if (strategyTab2Enabled && strategyTab4Enabled) {
				strategyTab4Layout.performClick();
			}
			strategyTab2Layout.setSelected(strategyTab2Enabled);
		} else if (viewId == R.id.amap_navi_popup_strategy_distance_layout) {
			strategyTab3Enabled = !strategyTab3Enabled;
			SettingsStore.saveStrategyTab3(context, strategyTab3Enabled);
			if (strategyTab3Enabled && strategyTab4Enabled) {
				strategyTab4Layout.performClick();
			}
			strategyTab3Layout.setSelected(strategyTab3Enabled);
		} else if (viewId == R.id.amap_navi_popup_strategy_fast_layout) {
			strategyTab4Enabled = !strategyTab4Enabled;
			SettingsStore.saveStrategyTab4(context, strategyTab4Enabled);
			// Example: with tab 3 on, turning tab 4 on clicks tab 3 off. Tab 3's own check then
			// finds tab 4 already true and tab 3 false, so it does not click back.
			if (strategyTab4Enabled && strategyTab3Enabled) {
				strategyTab3Layout.performClick();
			}
			if (strategyTab4Enabled && strategyTab2Enabled) {
				strategyTab2Layout.performClick();
			}
			strategyTab4Layout.setSelected(strategyTab4Enabled);
		}
		// The listener ignores the return value.
		return false;
	}
	// 摩托车模式：策略单选，取消选中时回到第一个策略
	private boolean selectStrategyTab(int viewId) {
		if (viewId == R.id.amap_navi_popup_strategy_suggest_layout) {
			// Tab 1 clicked while already on returns before anything is stored, so the only
			// selected tab cannot be cleared.
			if (strategyTab1Enabled) {
				return true;
			}
			strategyTab1Enabled = true;
			strategyTab2Enabled = false;
			strategyTab3Enabled = false;
			strategyTab4Enabled = false;
		} else if (viewId == R.id.amap_navi_popup_strategy_cost_layout) {
			// Every branch sets all four flags, so exactly one tab is on afterwards. Turning tabs
			// 2, 3 or 4 off falls back to tab 1.
			strategyTab2Enabled = !strategyTab2Enabled;
			if (!strategyTab2Enabled) {
				strategyTab1Enabled = true;
			} else {
				strategyTab1Enabled = false;
			}
			strategyTab3Enabled = false;
			strategyTab4Enabled = false;
		} else if (viewId == R.id.amap_navi_popup_strategy_distance_layout) {
			strategyTab3Enabled = !strategyTab3Enabled;
			if (!strategyTab3Enabled) {
				strategyTab1Enabled = true;
			} else {
				strategyTab1Enabled = false;
			}
			strategyTab2Enabled = false;
			strategyTab4Enabled = false;
		} else if (viewId == R.id.amap_navi_popup_strategy_fast_layout) {
			strategyTab4Enabled = !strategyTab4Enabled;
			if (!strategyTab4Enabled) {
				strategyTab1Enabled = true;
			} else {
				strategyTab1Enabled = false;
			}
			strategyTab2Enabled = false;
			strategyTab3Enabled = false;
		}
		// All four flags are stored and shown even when the id matched no tab, which rewrites the
		// current state unchanged.
		SettingsStore.saveMotoStrategyTab1(context, strategyTab1Enabled);
		SettingsStore.saveMotoStrategyTab2(context, strategyTab2Enabled);
		SettingsStore.saveMotoStrategyTab3(context, strategyTab3Enabled);
		SettingsStore.saveMotoStrategyTab4(context, strategyTab4Enabled);
		strategyTab1Layout.setSelected(strategyTab1Enabled);
		strategyTab2Layout.setSelected(strategyTab2Enabled);
		strategyTab3Layout.setSelected(strategyTab3Enabled);
		strategyTab4Layout.setSelected(strategyTab4Enabled);
		return true;
	}
}
