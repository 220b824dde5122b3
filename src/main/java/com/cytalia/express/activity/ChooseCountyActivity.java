/*
 * Lets the user pick a county by typing part of a place name and tapping a suggestion, then saves
 * the choice to the "config" preferences. The launching intent's extras decide which preference
 * keys are used. Typing runs a database search whose flat result list is grouped three items per
 * row. Tapping a row resolves the full name through DialogAddressDB; once that name has three
 * dash-separated parts, the county id and names are stored and the screen finishes. The click
 * callback, the text watcher and the clear handlers share the text field, the row list, the raw
 * result list and the current and previous selections. onCreate must bind the views before setData
 * builds the adapter and setListener attaches the handlers.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cytalia.express.R;
import com.cytalia.express.adapter.ChooseCountyAdapter;
import com.cytalia.express.util.DialogAddressDB;

import java.util.ArrayList;
import java.util.List;

public class ChooseCountyActivity extends Activity {
    private EditText et;
    private Button delete;
    private ListView lv;
    private TextView tv;
    private List<String> list;
    private List<String> list_address;
    private ChooseCountyAdapter adapter;
    private DialogAddressDB db;
    /**
     * True between a row tap and the next text change.
     */
    private boolean flag_click = false;
    /**
     * Handed to the adapter, which calls it when a suggestion row is tapped.
     */
    ChooseCountyAdapter.SelectCountyAdapterCallback mAdapterCallback = new ChooseCountyAdapter.SelectCountyAdapterCallback() {

        @Override
        public void onClick(View v) {

            // Makes the next text change skip the database search; the text watcher clears the
            // flag again.
            flag_click = true;
            // The previous selection and the row's tag go to the database lookup together with the
            // tapped text. The lookup's comma-joined result is turned into dashes, e.g. "A,B,C"
            // becomes "A-B-C".
            old_selectaddress = selectaddress;
            selectaddress = ((TextView) v).getText().toString();
            String tag = ((TextView) v).getTag().toString();
            String names = db.getNamesforcounty(selectaddress, old_selectaddress, tag).replaceAll(",", "-");


            if (!et.getText().toString().equals("")) {
                delete.setVisibility(View.VISIBLE);
            }

            // Only a full three-part name closes the screen; with fewer parts it stays open for a
            // further pick.
            if (names.split("-").length == 3) {
                String countyId = db.getIdfornames(names.replaceAll("-", ","));
                SharedPreferences prefs = getSharedPreferences("config", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // The extra defaults to true, so the pickup choice is stored only when the caller
                // passes IsPickupExpress=false.
                if (!getIntent().getBooleanExtra("IsPickupExpress", true)) {//pickup
                    editor.putString("savepickupexpress", names.replaceAll("-", ""));
                    editor.putString("savepickupcountyid", countyId);
                    Intent intent = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("type", "pickup");
                    intent.putExtras(mBundle);
                    setResult(RESULT_OK, intent);
                }
                    if (getIntent().getStringExtra("isAgingPrice") != null) {//aging
                        editor.putString("aging_countyid", countyId);
                        // The part after the last dash is stored as the county: "A-B-C" gives "C",
                        // while the next line stores "ABC".
                        editor.putString("aging_county", names.substring(names.lastIndexOf("-") + 1));
                        editor.putString("aging_city", names.replaceAll("-", ""));
                        Intent intentAging = new Intent();
                        Bundle mBundleAging = new Bundle();
                        mBundleAging.putString("type", "aging");
                        intentAging.putExtras(mBundleAging);
                        // This replaces any pickup result set above, so the caller sees type
                        // "aging".
                        setResult(RESULT_OK, intentAging);
                    }
                    if (getIntent().getStringExtra("isAging") != null) {
                        editor.putString("aging_id", countyId);
                        editor.putString("toaging_county", names.substring(names.lastIndexOf("-") + 1));
                    }
                    if (getIntent().getStringExtra("isAgingprediction") != null) {
                        editor.putString("isAgingprediction_id", countyId);
                        editor.putString("isAgingprediction_county", names.substring(names.lastIndexOf("-") + 1));
                    }
                    // The writes from every branch go through one editor and are saved together
                    // before the screen closes.
                    editor.commit();
                    ChooseCountyActivity.this.finish();
            }
        }
    };
    /**
     * Text of the current and previous tapped rows; both start empty.
     */
    private String old_selectaddress = "";
    private String selectaddress = "";
    private String selectcounty_id = "";
    private String selectcounty_name = "";

    public void back(View v) {
        finish();
    }

    public void getControl() {
        et = (EditText) findViewById(R.id.et_phone);
        lv = (ListView) findViewById(R.id.lv);
        tv = (TextView) findViewById(R.id.tv_empty);
        delete = (Button) findViewById(R.id.id_delete);
        // This local variable shadows the tv field, so the title is set without touching the
        // empty-result label.
        TextView tv = (TextView) findViewById(R.id.title_name);
        tv.setText("区域选择");
        db = new DialogAddressDB(this);

    }

    /**
     * 页面创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_county);
        getControl();
        setData();
        setListener();
    }

    /**
     * Reports the pause to the Umeng analytics session; onResume reports the return.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 设置listView数据
     */
    public void setData() {
        // A fresh pair of lists is made here, and the adapter is bound to this list object, so
        // later code clears and refills it rather than replacing it.
        list_address = new ArrayList<String>();
        list = new ArrayList<String>();
        SharedPreferences prefs = getSharedPreferences("config", Activity.MODE_PRIVATE);
        // The intent's extras decide which stored county id is used; when isAging is present as
        // well, it overrides the isAgingPrice value.
        if (!getIntent().getBooleanExtra("IsPickupExpress", true)) {
            selectcounty_id = prefs.getString("savepickupcountyid", "");
            selectcounty_name = db.getNames(selectcounty_id);
        } else {
            if (getIntent().getStringExtra("isAgingPrice") != null) {
                selectcounty_id = prefs.getString("aging_countyid", "");
                selectcounty_name = db.getNames(selectcounty_id);
            }
            if (getIntent().getStringExtra("isAging") != null) {
                selectcounty_id = prefs.getString("aging_id", "");
                selectcounty_name = db.getNames(selectcounty_id);
            }
        }
            // Pre-fills the input with all but the last name part: "A,B,C" becomes "A-B".
            if (!selectcounty_name.equals("")) {
                et.setText(selectcounty_name.substring(0, selectcounty_name
                        .lastIndexOf(",")).replaceAll(",", "-"));
            }

            setListStyle("", "");
            adapter = new ChooseCountyAdapter(ChooseCountyActivity.this,
                    list, mAdapterCallback);
            lv.setAdapter(adapter);

            // After the adapter is bound, the stored id and name are replaced with the send-side
            // values, which later calls to setListStyle read.
            if (getIntent().getBooleanExtra("IsSendExpress", true)) {
                selectcounty_id = prefs.getString("savesendcountyid", "");
                selectcounty_name = db.getNames(selectcounty_id);
            } else if (!getIntent().getBooleanExtra("IsSendExpress", true)) {
                selectcounty_id = prefs.getString("countyid", "");
                selectcounty_name = db.getNames(selectcounty_id);
            }
    }

    /**
     * 根据已选区县id加载地址列表
     */
    public void setListStyle(String str1, String str2) {
        // Both arguments are unused. With a non-empty stored id, the raw list becomes that id's
        // entries from the database; otherwise it keeps its current contents.
        if (!selectcounty_id.equals("")) {
            list_address = db.getCityforid(selectcounty_id);
        }
    }

    /**
     * 设置输入框与删除按钮的监听
     */
    public void setListener() {
        if (et.getText().toString().trim() != "") {
            delete.setVisibility(View.VISIBLE);
            // 按下删除键时清空输入并重置列表
            et.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Acts on delete key-down only. Only the delete key's events are consumed, so
                    // other keys still type.
                    if (keyCode == KeyEvent.KEYCODE_DEL
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (tv.getVisibility() == View.VISIBLE) {
                            tv.setVisibility(View.GONE);
                        }
                        delete.setVisibility(View.INVISIBLE);
                        et.getText().toString();
                        selectaddress = "";
                        // The delete key clears the whole entry, not one character. The row list
                        // ends empty, and list_address is reloaded from the stored id.
                        et.setText("");
                        list.clear();
                        setListStyle("", "");
                        adapter.notifyDataSetChanged();
                    }

                    return keyCode == KeyEvent.KEYCODE_DEL;
                }
            });

            /*
             * 添加输入框监听事件，文本改变事件，实现动态显示查找结果
             */
            et.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The search runs only for non-empty text that no row tap caused; otherwise
                    // the rows are rebuilt from whatever the raw list already holds.
                    if (!et.getText().toString().equals("") && !flag_click) {
                        list.clear();
                        if (tv.getVisibility() == View.VISIBLE) {
                            tv.setVisibility(View.GONE);
                        }
                        list_address = db.getNameforstr(et.getText().toString());
                        // Two blank padding entries let a final group of one or two names still
                        // form a row: five results plus two make seven, which gives two rows,
                        // "a-b-c" and "d-e-".
                        list_address.add("");
                        list_address.add("");
                    }
                    // 每三项拼成一条地址
                    for (int i = 0; i < list_address.size() / 3; i++) {
                        list.add(list_address.get(i * 3) + "-"
                                + list_address.get(i * 3 + 1) + "-"
                                + list_address.get(i * 3 + 2));
                    }
                    adapter.notifyDataSetChanged();
                    // The empty-result label appears only when no rows were built.
                    if (list.size() == 0
                            && tv.getVisibility() == View.GONE) {
                        tv.setVisibility(View.VISIBLE);
                    }

                    flag_click = false;
                }
            });

            // The clear button performs the same reset as the delete key and then hides itself.
            delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectaddress = "";
                    et.setText("");
                    list.clear();
                    setListStyle("", "");
                    delete.setVisibility(View.INVISIBLE);
                    adapter.notifyDataSetChanged();
                }
            });
            // The button is hidden again at once; a suggestion tap shows it when the input has
            // text.
            delete.setVisibility(View.INVISIBLE);


        }
    }
}
