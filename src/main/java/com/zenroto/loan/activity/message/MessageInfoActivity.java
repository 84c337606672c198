/*
 * Shows one message passed in as a serializable LoanRecord extra, with help and back buttons. If
 * the record allows it, an open button is made visible that starts ApplicationInfoActivity with
 * the record's application id.
 */
package com.zenroto.loan.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenroto.loan.R;
import com.zenroto.loan.activity.BaseActivity;
import com.zenroto.loan.activity.home.HelpActivity;
import com.zenroto.loan.activity.record.ApplicationInfoActivity;
import com.zenroto.loan.model.LoanRecord;

public class MessageInfoActivity extends BaseActivity {
	private TextView titleView;
	private TextView littleTitleView;
	private TextView timeView;
	private TextView descriptionView;
	private Button openButton;
	
	public MessageInfoActivity() {
		super(false, R.id.ll_root_message_info_bg);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_info);
		// The extra is required: if it is absent, message is null and the first getter call below
		// throws.
		LoanRecord message = (LoanRecord) getIntent().getSerializableExtra("INTENT_MESSAGE_DETIAL_INFO");
		TextView helpView = (TextView) findViewById(R.id.tv_message_info_help);
		
		// 帮助按钮
		helpView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageInfoActivity.this, HelpActivity.class);
				startActivity(intent);
			}
		});
		
		Button backButton = (Button) findViewById(R.id.btn_message_info_back);
		
		// 后退按钮
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titleView = (TextView) findViewById(R.id.tv_message_info_title);
		littleTitleView = (TextView) findViewById(R.id.tv_message_info_little_title);
		timeView = (TextView) findViewById(R.id.tv_message_info_time);
		descriptionView = (TextView) findViewById(R.id.tv_message_info_description);
		openButton = (Button) findViewById(R.id.btn_message_info_open);
		
		titleView.setText(message.getTitle());
		// The same title fills both the header and the smaller title line.
		littleTitleView.setText(message.getTitle());
		descriptionView.setText(message.getDescription());
		timeView.setText(message.getTime());
		// Captured as final so the click listener below can pass it on.
		final String applicationId = message.getApplicationId();
		// This code only ever makes the button visible. Its hidden state must come from the
		// layout, and the listener is attached in either case.
		if (message.canOpenApplication()) {
			openButton.setVisibility(View.VISIBLE);
		}
		openButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageInfoActivity.this, ApplicationInfoActivity.class);
				// The same extra key that ContractConfirmPassActivity reads for the application
				// id.
				intent.putExtra("INTENT_APPLICATIONINFO_ID", applicationId);
				startActivity(intent);
			}
		});
	}
}
