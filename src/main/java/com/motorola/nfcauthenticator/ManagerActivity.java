/*
 * Shows a two-row menu. The first row opens ManageTagsActivity. The second starts NfcRingWizard in
 * add-extra mode with CONFIRM_CREDENTIALS set to false, but only if NfcUtility.canStoreId reports
 * room for another ID; otherwise a max-limit alert appears instead. Each row is a HashMap keyed by
 * LINE_1 and LINE_2, which a SimpleAdapter binds to the two text views of the list item.
 */
package com.motorola.nfcauthenticator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ManagerActivity extends Activity {
    /**
     * Compared with the id given to the click listener. SimpleAdapter uses the row position as its
     * id, so these values must match the order in which rows are added in onCreate.
     */
    private static final int MANAGE_ID = 0;
    private static final int ADD_ID = 1;

    private static final String LINE_1 = "line1";
    private static final String LINE_2 = "line2";

    private ListView mListView;
    private ArrayList<HashMap<String, String>> mItemList;
    private SimpleAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItemList  = new ArrayList<HashMap<String,String>>();
        setContentView(R.layout.manager_main);
        mListView = (ListView) findViewById(R.id.manager_entry_list);
        // The adapter holds a reference to mItemList, so the rows added below show up once
        // setAdapter runs.
        mAdapter = new SimpleAdapter(this,
                mItemList,
                R.layout.two_line_list_item,
                new String[] {LINE_1, LINE_2},
                new int[] {R.id.text1, R.id.text2});

        HashMap<String, String> managerItem = new HashMap<String, String>();

        managerItem.put(LINE_1, getString(R.string.manage_selector_text));
        managerItem.put(LINE_2, getString(R.string.manage_selector_subtext));
        // Added first, so this row sits at position 0 and matches MANAGE_ID.
        mItemList.add(managerItem);
        HashMap<String, String> addNewItem = new HashMap<String, String>();
        addNewItem.put(LINE_1, getString(R.string.add_chip_text));
        addNewItem.put(LINE_2, getString(R.string.add_chip_subtext));
        // Added second, at position 1, matching ADD_ID.
        mItemList.add(addNewItem);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos,
                    long id) {

                if (id == MANAGE_ID) {
                    Intent intent = new Intent(getApplicationContext(), ManageTagsActivity.class);
                    startActivity(intent);
                }
                else if (id == ADD_ID) {
                    boolean canDo=NfcUtility.canStoreId(getApplicationContext());

                    if (canDo) {
                        Intent intent = new Intent(getApplicationContext(), NfcRingWizard.class);
                        intent.putExtra(NfcUtility.EXTRA_ADDEXTRAMODE, true);
                        intent.putExtra(NfcRingWizard.CONFIRM_CREDENTIALS, false);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    else {
                        // Reached when canStoreId returns false. The alert's OK button has no
                        // listener, so the user stays on this menu.
                        showAlertDialog();
                    }
                }
            }
        });

        mListView.setAdapter(mAdapter);
    }


    private void showAlertDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.max_limit_reached));
        alert.setMessage(getString(R.string.max_limit_reached_message));

        alert.setIconAttribute(android.R.attr.alertDialogIcon);
        alert.setPositiveButton(android.R.string.ok, null);
        alert.show();

    }
}
