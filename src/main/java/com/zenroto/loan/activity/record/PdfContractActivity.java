/*
 * Displays one downloaded contract PDF in a PDFView. The content flag "1", "2" or "3" passed in
 * the intent chooses the title and the external-files directory ("loan", "plan" or "rule") where
 * the given file name is looked up; these must match the directories ContractSignActivity
 * downloads into. A header link hands the same file to another app through FileIntentUtil. Both
 * the back button and the back key set a result code per type before finishing.
 */
package com.zenroto.loan.activity.record;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.talrolor.common.lib.base.DialogHelper;

import com.zenroto.loan.R;
import com.zenroto.loan.activity.BaseActivity;
import com.zenroto.loan.util.FileIntentUtil;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;

public class PdfContractActivity extends BaseActivity implements OnDrawListener, OnPageChangeListener, OnLoadCompleteListener {

    private PDFView pdfView;
    private String contractType;
    /**
     * Result codes set on leaving: 5 for the contract, 6 for the plan, 7 for the rules. Only a
     * caller that used startActivityForResult receives them.
     */
    private int borrowResultCode = 5;
    private int planResultCode = 6;
    private int ruleResultCode = 7;

    public PdfContractActivity() {
        super(false, R.id.ll_root_pdf_contract_bg);
    }

    /**
     * Opens at page 1 with horizontal swiping and no minimap, registering this activity for load,
     * page-change and draw callbacks.
     */
    private void loadPdf(File file) {
        pdfView.fromFile(file)
                .defaultPage(1)
                .onLoad(PdfContractActivity.this)
                .onPageChange(PdfContractActivity.this)
                .onDraw(PdfContractActivity.this)
                .showMinimap(false)
                .swipeVertical(false)
                .enableSwipe(true)
                .load();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_contract);
        // Both extras are required: contractType picks the directory and title, and the file name
        // is resolved inside that directory.
        contractType = getIntent().getStringExtra("INTENT_CONTRACT_FLAG");
        final String contractFileName = getIntent().getStringExtra("INTENT_CONTRACT_FILENAME");

        TextView titleText = (TextView)findViewById(R.id.tv_pdf_title);
        TextView openContractText = (TextView)findViewById(R.id.tv_pdf_sign_open_contract);
        if(contractType.equals("1")){
            titleText.setText("借款合同");
            openContractText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File borrowFile = new File(getExternalFilesDir("loan"), contractFileName);
                    Intent targetIntent = FileIntentUtil.getFileIntent(PdfContractActivity.this,borrowFile);
                    // Checking resolveActivity first avoids the ActivityNotFoundException that
                    // startActivity throws when no installed app can open the file; a toast is
                    // shown instead.
                    if (targetIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(targetIntent);
                    } else {
                        DialogHelper.showToast("没有发现可用的其他软件");
                    }
                }
            });
        }else if(contractType.equals("2")){
            titleText.setText("还款计划");
            openContractText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File planFile = new File(getExternalFilesDir("plan"), contractFileName);
                    Intent targetIntent = FileIntentUtil.getFileIntent(PdfContractActivity.this,planFile);
                    if(targetIntent.resolveActivity(getPackageManager()) != null){
                        startActivity(targetIntent);
                    }else{
                        DialogHelper.showToast("没有发现可用的其他软件");
                    }
                }
            });
        }else if(contractType.equals("3")){
            titleText.setText("合同规约");
            openContractText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File ruleFile = new File(getExternalFilesDir("rule"), contractFileName);
                    Intent targetIntent = FileIntentUtil.getFileIntent(PdfContractActivity.this,ruleFile);
                    if(targetIntent.resolveActivity(getPackageManager()) != null){
                        startActivity(targetIntent);
                    }else{
                        DialogHelper.showToast("没有发现可用的其他软件");
                    }
                }
            });
        }
        // Sets the same type-specific result code as the back key before finishing.
        View backButton = findViewById(R.id.btn_pdf_contract_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(contractType.equals("1")){
                    setResult(borrowResultCode);
                }else if(contractType.equals("2")){
                    setResult(planResultCode);
                }else if(contractType.equals("3")){
                    setResult(ruleResultCode);
                }
                PdfContractActivity.this.finish();
            }
        });
        pdfView = (PDFView)this.findViewById(R.id.pdf_contract);
        // Rebuilds the path from the flag and file name, e.g. flag "2" with 还款计划B7.pdf resolves to
        // that name inside the "plan" directory.
        File file = null;
        if(contractType.equals("1")){
            file = new File(getExternalFilesDir("loan"), contractFileName);
        }else if(contractType.equals("2")){
            file = new File(getExternalFilesDir("plan"), contractFileName);
        }else if(contractType.equals("3")){
            file = new File(getExternalFilesDir("rule"), contractFileName);
        }
        loadPdf(file);
    }

    /**
     * Required by OnPageChangeListener; page changes need no handling here.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    /**
     * Required by OnLoadCompleteListener; the page count is not used.
     */
    @Override
    public void loadComplete(int nbPages) {

    }

    /**
     * Required by OnDrawListener; nothing is drawn over the pages.
     */
    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a non-repeated back press is consumed here: it returns the type's result code and
        // finishes, and repeats fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(contractType.equals("1")){
                setResult(borrowResultCode);
            }else if(contractType.equals("2")){
                setResult(planResultCode);
            }else if(contractType.equals("3")){
                setResult(ruleResultCode);
            }
            PdfContractActivity.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
