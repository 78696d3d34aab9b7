/*
 * Shows the rename and unpair options for one paired tag, located through the label in
 * EXTRA_LABEL. NfcUtility turns the label into an index, and index 0 is handled apart: it can be
 * renamed, but unpair opens MasterSkipDialogFragment instead of the confirm dialog, and unpairTag
 * ignores it. ManagerRenameDialog calls back into updateLabel.
 */
package com.motorola.nfcauthenticator;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class ManagerDetailViewActivity extends Activity {
    private static final int RENAME = 0;
    private static final int UNPAIR = 1;
    public static final String EXTRA_LABEL = "extra_label";
    private String mLabel;
    private ListView mListView;
    private ManagerDetailViewAdapter mAdapter;
    private int mId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manager_main);
        mLabel = getIntent().getStringExtra(EXTRA_LABEL);
        mId = NfcUtility.getIndexByLabel(this, mLabel);
        // A negative index means no tag has this label, so the screen closes without building its
        // list.
        if (mId < 0) {
            finish();
        }
        else {
            mListView = (ListView) findViewById(R.id.manager_entry_list);
            mAdapter = new ManagerDetailViewAdapter(this, mId, mLabel);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int pos,
                        long id) {
                    // ManagerDetailViewAdapter uses positions as ids, so row 0 is rename and row 1
                    // is unpair.
                    if (id == RENAME) {
                        ManagerRenameDialog diag = new ManagerRenameDialog(getApplicationContext(), mLabel);
                        diag.show(getFragmentManager(),null);
                    }
                    else if (id == UNPAIR) {
                        if (mId != 0) {
                            UnpairConfirmDialogFragment diag = new UnpairConfirmDialogFragment();
                            diag.show(getFragmentManager(),null);
                        }
                        else {
                            MasterSkipDialogFragment diag = new MasterSkipDialogFragment();
                            diag.show(getFragmentManager(),null);
                        }
                    }
                }
            });
    
            mListView.setAdapter(mAdapter);
        }
    }

    public void updateLabel(String newLabel) {
        // An unchanged label causes no write. The comparison is made before stripping, so entering
        // "Ring;" while the label is "Ring" still stores "Ring" again.
        if (!mLabel.equals(newLabel)) {
            // Semicolons are removed before storing; for example, "Ring;1" is saved and shown as
            // "Ring1".
            String s = newLabel.replaceAll(";", "");
            NfcUtility.updateLabel(this, mId, s);
            mLabel = s;
            mAdapter.updateLabel(s);
        }
    }

    public void unpairTag() {
        // The tag at index 0 is never unpaired here, and in that case the activity stays open.
        if (mId != 0) {
            NfcUtility.unpairTag(this, mId);
            finish();
        }
    }
}
