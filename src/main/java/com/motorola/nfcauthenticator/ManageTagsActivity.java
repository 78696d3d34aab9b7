/*
 * Lists the label of each stored tag under a header row that cannot be selected, and passes the
 * tapped label to ManagerDetailViewActivity. The adapter starts empty in onCreate and is refilled
 * from NfcUtility.getTagList in each onResume.
 */
package com.motorola.nfcauthenticator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the paired tags by label; a row opens the detail view of that tag.
 */
public class ManageTagsActivity extends Activity {
    private ListView mListView;
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manager_main);
        mListView = (ListView) findViewById(R.id.manager_entry_list);
        // The header is added before setAdapter, which older platform versions require.
        mListView.addHeaderView(getLayoutInflater().inflate(R.layout.management_header, null),
                null, false);
        mAdapter = new ArrayAdapter<String>(this, R.layout.list_item, android.R.id.text1);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                Intent intent = new Intent(getApplicationContext(), ManagerDetailViewActivity.class);
                intent.putExtra(ManagerDetailViewActivity.EXTRA_LABEL,
                        (String) parent.getItemAtPosition(pos));
                startActivity(intent);
            }
        });
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every return so that a rename or an unpair shows.
        mAdapter.clear();
        // Column 0 of each row is tested for null to skip empty slots, and column 1 is the label
        // shown; the loop expects at least ID_LIST_SIZE rows.
        String[][] tags = NfcUtility.getTagList(this);
        for (int i = 0; i < NfcUtility.ID_LIST_SIZE; i++) {
            if (tags[i][0] != null) {
                mAdapter.add(tags[i][1]);
            }
        }
    }
}
