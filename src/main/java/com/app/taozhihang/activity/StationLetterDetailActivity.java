/*
 * Shows the full text of one letter, read from the "extra_data" string extra of the starting
 * intent, under the same title as the letter list.
 */
package com.app.taozhihang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.weldabex.lib.ui.BaseActivity;

import com.app.taozhihang.R;

public class StationLetterDetailActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station_letter_detail);
		TextView title = (TextView) findViewById(R.id.title);
		Button lBtn = (Button) findViewById(R.id.LButton);
		lBtn.setOnClickListener(this);
		
		title.setText(R.string.my_message2);
		String contentStr = getIntent().getExtras().getString("extra_data");
		TextView content = (TextView)findViewById(R.id.content);
		content.setText(contentStr);
	}

	@Override
	public void onClick(View v) {
		// Only the back button uses this listener, so any click closes the screen.
		finish();
	}
}
