/*
 * Shows a list of support phone numbers and calls the one tapped. onCreate sends a ConfigRequest,
 * and the HotlinesResponse handler stores the returned list and hands it to a HelpAdapter, so the
 * list has no rows until that response arrives and no tap can read phoneNumbers before then. A tap
 * checks the CALL_PHONE permission, only showing a toast when it is missing, and otherwise asks
 * for confirmation before dialing.
 */
package com.zenroto.loan.activity.home;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zenroto.loan.R;
import com.zenroto.loan.activity.BaseActivity;
import com.zenroto.loan.storage.SessionManager;
import com.zenroto.loan.model.AddressItem;
import com.zenroto.loan.net.api.ConfigRequest;
import com.zenroto.loan.response.HotlinesResponse;
import cn.talrolor.common.lib.base.DialogHelper;

import java.util.List;

/**
 * 联系我们
 */
public class HelpActivity extends BaseActivity {

    private ListView phoneListView;
    /**
     * Set only by the HotlinesResponse handler; it is the same list the adapter shows, so a row
     * position indexes it directly.
     */
    private List<AddressItem> phoneNumbers;

    public HelpActivity() {
        super(true, R.id.ll_root_help_bg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        SessionManager sessionManager = SessionManager.getInstance(this);
        // An existing token is left as it is; only a session without one is given an empty access
        // token, before the ConfigRequest is sent.
        if (!sessionManager.hasToken()) {
            sessionManager.setAccessToken("");
        }
        sendRequest(new ConfigRequest());
        bindViews();
    }

    private void bindViews() {

        Button backButton = (Button) findViewById(R.id.btn_help_back);
        phoneListView = (ListView) findViewById(R.id.lv_help_phone);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        phoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String phoneNumber=phoneNumbers.get(position).getPhone();
                int checkCallPhonePermission = ActivityCompat.checkSelfPermission(HelpActivity.this, Manifest.permission.CALL_PHONE);
                // The permission is only checked here, never requested; without it the user just
                // gets a toast and no dialog.
                if(checkCallPhonePermission != PackageManager.PERMISSION_GRANTED){
                    DialogHelper.showToast("请开通打电话权限！");
                }else{
                    showCallDialog(phoneNumber);
                }
            }
        });
    }

    /**
     * This asks for confirmation, then dials phoneNumber directly with ACTION_CALL.
     */
    private void showCallDialog(final String phoneNumber){
        AlertDialog.Builder builder = new AlertDialog.Builder(HelpActivity.this);
        builder.setTitle("拨号");
        builder.setMessage("是否拨打：" + phoneNumber);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Checked again because the grant can change while the dialog is open; if it has
                // been revoked, pressing confirm does nothing.
                int checkCallPhonePermission = ActivityCompat.checkSelfPermission(HelpActivity.this, Manifest.permission.CALL_PHONE);
                if (checkCallPhonePermission == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                    HelpActivity.this.startActivity(intent);
                }
            }
        });
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Each response replaces both the list and the adapter, so row positions always match the
     * latest list.
     */
    public void onEvent(HotlinesResponse hotlinesResponse) {
        phoneNumbers=hotlinesResponse.getHotlines();
        phoneListView.setAdapter(new HelpAdapter(this, phoneNumbers));
    }


}
