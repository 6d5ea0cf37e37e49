/*
 * Settings screen that shows the available watermarks in a three-column grid and stores the user's
 * choice. The index saved in the config picks the cell that starts highlighted. Each selection
 * writes the watermark's list position back to the config. The chosen watermark's thumbnail
 * resource id is kept as a string so that finish can report it in an analytics event.
 */
package com.evvemex.facecam.setting;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evvemex.facecam.BaseActivity;
import com.evvemex.facecam.R;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.melmemex.onevent.OnEvent_2_61;
import com.cydelor.watermark.Watermark;
import com.cydelor.watermark.WatermarkFactory;
import com.cydelor.watermark.WatermarkRecyclerAdapter;

import java.util.List;

public class SettingWaterMarkActivity extends BaseActivity {

	private RecyclerView mWatermarkRecyclerView;
	private List<Watermark> mWatermarkList;
	private WatermarkRecyclerAdapter mWatermarkRecyclerAdapter;
	private String mSelectName;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.evvemex.facecam.setting.SettingWaterMarkActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_water_mark);

		findViewById(R.id.water_mark_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mWatermarkRecyclerView = (RecyclerView) findViewById(R.id.water_mark_list);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this,3);
		mWatermarkRecyclerView.setLayoutManager(gridLayoutManager);
		// The order of this list defines the stored index, which FastSelfieMode.getWaterMark
		// resolves against its own freshly built factory list, so both rely on the same factory
		// order.
		mWatermarkList = WatermarkFactory.createWatermarkList();

		mWatermarkRecyclerAdapter = new WatermarkRecyclerAdapter(this, mWatermarkList);
		mWatermarkRecyclerView.setAdapter(mWatermarkRecyclerAdapter);

		// 设置默认的选中状态
		int markIndex = mConfig.getWaterMarkIndex();
		// mSelectName starts as the saved watermark's thumbnail id, so finish still reports a name
		// when the user changes nothing.
		String name = mWatermarkList.get(markIndex).mThumbResId + "";
		mSelectName = name;
		mWatermarkRecyclerAdapter.setCurrentPosition(markIndex);

		mWatermarkRecyclerAdapter.setOnWatermarkSelectedListener(new WatermarkRecyclerAdapter.OnWatermarkSelectedListener() {
			@Override
			public void onWatermarkSelected(Watermark watermark, int position) {
				mSelectName = watermark.mThumbResId + "";
				try {
					// The position is looked up in a newly created list, so this depends on
					// Watermark equality matching across separately built lists.
					mConfig.setWaterMarkIndex(WatermarkFactory.createWatermarkList().indexOf(watermark));
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.evvemex.facecam.setting.SettingWaterMarkActivity");
		super.onResume();
		OnEvent_2_61.onEventWithoutArgs(this, "watermark_page_onresume");

	}

	@Override
	public void finish() {
		super.finish();
		// The event is logged after super.finish, so the back button and any other finish path
		// both report the last selected name.
		OnEvent_2_61.onEventWithArgs(this, "watermark_page_save","watermark_name",mSelectName);
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.evvemex.facecam.setting.SettingWaterMarkActivity");
		super.onStart();
	}
}
