/*
 * Runs the tracking-number search screen, which has a text box, a candidate list that CompanyRule
 * builds from the typed text, and a history list loaded from ExpressAction. Both lists are rebuilt
 * from their sources each time, except after a delete, when the history row is removed locally.
 * ExpressAction and CompanyRule report back through mhandler, which reloads the history, removes a
 * deleted row or shows an error, and ends the pull-to-refresh animation. A search goes to
 * SearchExpressResultActivity either from a tapped history row (orderNumber/express) or from the
 * typed text and candidate list (orderNumber_rule/express_rule).
 */
package com.cytalia.express.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.cytalia.express.R;
import com.cytalia.express.action.CompanyRule;
import com.cytalia.express.action.ExpressAction;
import com.cytalia.express.adapter.SearchExpressRuleAdapter;
import com.cytalia.express.orders.OrdersActivity;
import com.cytalia.express.util.AllInterface;
import com.cytalia.express.util.Utility;
import com.cytalia.express.view.DeleteDialog;
import com.cytalia.express.view.Item3PopupWindow;
import com.cytalia.express.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * Search screen built on OrdersActivity, which takes getWebView and beforeLogin from here and
 * supplies StartImport, used on pull-to-refresh.
 */
@SuppressWarnings({ "unchecked", "deprecation" })
public class SearchExpressActivity extends OrdersActivity {

    private ImageView iv_more;
    private ExpressAction action;
    // Number from a tapped history row. When non-empty it wins over orderNumber_rule in
    // findexpress, so btn_search clears it first.
    private String orderNumber;
    // Initial number from the launching intent's "expressno" extra, shown in the text box by
    // getControl.
    private String expressNo = "";
    // Company code of the tapped history row, paired with orderNumber.
    private String express;
    // History entries from action.getDataForDisp. The whole list is passed to the result screen,
    // and delete_index indexes into it.
    private List<String> list;

    // Number for a search built from the typed text or a candidate entry, paired with
    // express_rule.
    private String orderNumber_rule;
    private String express_rule;

    private ListView lv;
    private Button btn_search;
    private View view_findexpress;
    private LinearLayout ll_nodata;
    private SearchExpressRuleAdapter adapter;
    private SearchExpressRuleAdapter adapter_rule;
    private LinearLayout ll_qrcode;
    private TextView tv_order_number;
    private PullToRefreshView pull;
    private Button bt_clear;
    private SharedPreferences sp;

    private CompanyRule rule;

    private Item3PopupWindow popupwindow;

    // Time of the last back press that showed the exit hint. It starts at 0, so the first press
    // always shows the hint.
    private long mExitTime;

    // Candidates for the current text. It is null until refresh_rule first runs, which happens in
    // onResume.
    private List<String> list_rule;
    private ListView lv_rule;

    private WebView wv_none;
    private View view_rule;
    private InputMethodManager manager;

    // Position of the long-pressed history row, removed from list when DELETE_OK arrives.
    private int delete_index;
    // Position of the tapped history row, sent to the result screen as "index_find".
    private int index_find;

    // Tag of the long-pressed row, in the form "code_number", read again by dialogListener when
    // deletion is confirmed.
    private String express_infostr;
    private DeleteDialog dialog;

    /**
     * 弹出菜单点击事件
     */
    private View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            popupwindow.dismiss();

            switch (v.getId()) {

            case R.id.tv_1:

                importorder(null);
                break;

            case R.id.tv_2: {

                Intent intent2 = new Intent();
                intent2.setClass(SearchExpressActivity.this, MoreActivity.class);
                startActivity(intent2);
                break;
            }

            case R.id.tv_3: {

                Intent intent1 = new Intent();
                intent1.putExtra("type", "call");
                intent1.setClass(SearchExpressActivity.this,
                        ExpressFirmActivity.class);
                startActivity(intent1);
                break;
            }

            default:
                break;
            }
        }
    };

    /**
     * 搜索运单
     */
    public void findexpress() {

        // The network check comes first, so neither branch launches a search offline.
        if (!Utility.isNetworkConnected(this)) {

            Utility.showToast(this, "网络连接不上,要不您等会再试试!");

            return;
        }

        // A history selection takes priority; the typed or candidate search is used only when
        // orderNumber is empty.
        if (orderNumber != null && !orderNumber.equals("")) {

            Intent intent = new Intent();
            intent.putExtra("order_number", orderNumber);
            intent.putExtra("express_no", express);
            intent.putExtra("index_find", index_find);
            intent.putStringArrayListExtra("list", (ArrayList<String>) list);
            intent.setClass(SearchExpressActivity.this,
                    SearchExpressResultActivity.class);

            // Request code 2: a RESULT_OK return reloads the history in onActivityResult.
            startActivityForResult(intent, 2);

        } else if (orderNumber_rule != null && !orderNumber_rule.equals("")) {

            Intent intent = new Intent();
            intent.putExtra("order_number", orderNumber_rule);
            intent.putExtra("express_no", express_rule);
            intent.putExtra("index_find", index_find);
            intent.putStringArrayListExtra("list", (ArrayList<String>) list);
            intent.setClass(SearchExpressActivity.this,
                    SearchExpressResultActivity.class);

            startActivityForResult(intent, 2);
        } else {

            Utility.showToast(SearchExpressActivity.this, "请输入运单号!");
        }
    }

    /**
     * 获取组件
     */
    public void getControl() {

        iv_more = (ImageView) findViewById(R.id.iv_more);
        tv_order_number = (TextView) findViewById(R.id.tv_order_number);
        lv = (ListView) findViewById(R.id.lv_findexpress_history);
        bt_clear = (Button) findViewById(R.id.bt_clear);
        btn_search = (Button) findViewById(R.id.btn_search);
        view_findexpress = findViewById(R.id.view_findexpress);
        pull = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        ll_nodata = (LinearLayout) findViewById(R.id.ll_findexpress_nodata);
        // Turns off both upward modes of the pull view; only the header listener is set in
        // setListener.
        pull.disableScroolUp();
        pull.disableScroolUpNoData();

        ll_qrcode = (LinearLayout) findViewById(R.id.ll_findexpress_qrcode);

        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        view_rule = findViewById(R.id.view_findexpress_rule);
        lv_rule = (ListView) findViewById(R.id.lv_findexpress_rule);
        wv_none = (WebView) findViewById(R.id.wv_none);

        // This setText runs before setListener adds the TextWatcher, so it does not rebuild
        // candidates; the refresh_rule call in onResume does that for this text.
        expressNo = getIntent().getStringExtra("expressno");

        tv_order_number.setText(expressNo);
    }

    /**
     * 扫描条码图片
     * 
     * @param view
     */
    public void getQRcode(View view) {

        Intent intent = new Intent();
        intent.setClass(this, CaptureActivity.class);
        // Request code 1: onActivityResult copies the "result" extra into the text box, which
        // fires the TextWatcher and refresh_rule.
        startActivityForResult(intent, 1);
    }

    /**
     * 导入订单
     * 
     * @param view
     */
    public void importorder(View view) {

        // An empty or missing "user_id" preference sends the user to LoginActivity instead of the
        // import screen.
        if (sp.getString("user_id", "").equals("")) {

            Intent intent1 = new Intent();

            intent1.putExtra("service", "");
            intent1.setClass(this, LoginActivity.class);

            startActivity(intent1);

        } else {

            Intent intent2 = new Intent();

            intent2.setClass(this, ImportOrderActivity.class);

            startActivity(intent2);
        }
    }

    /**
     * 清除输入文本框
     * 
     * @param view
     */
    public void clear(View view) {

        tv_order_number.setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabhost_searchexpress);

        // sp is read later by importorder and mhandler, so it is set before anything can call
        // them.
        sp = getSharedPreferences("config", MODE_PRIVATE);
        lockexpress = sp.getString("lockexpress", "");
        // Both helpers get mhandler, so their results arrive on this activity's handler.
        action = new ExpressAction(this, mhandler);
        rule = new CompanyRule(this, mhandler);

        // Views must be looked up before setListener attaches listeners to them.
        getControl();
        setListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at time t shows the hint. A second press at t+1500 ms exits, while
            // one at t+2500 ms shows the hint again and restarts the 2000 ms window.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Utility.showToast(SearchExpressActivity.this, "想要关我，得再按一下！");
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {

        // Cancelled or failed returns are ignored.
        if (resultCode == RESULT_OK) {

            if (requestCode == 2) {

                setDate();

            } else if (requestCode == 1) {

                // Request code 1 is the scanner started by getQRcode.
                Bundle bundle = data.getExtras();
                String result = bundle.getString("result");
                tv_order_number.setText(result);
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The history is reloaded every time the screen returns.
        setDate();

        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        // lockexpress is reread so changes saved while away apply to the company chooser filter.
        lockexpress = sp.getString("lockexpress", "");

        // A company code left in "rule_express" is used once. It is cleared before the search so
        // the next resume does not repeat it, and the number comes from the current text.
        if (!sp.getString("rule_express", "").equals("")) {

            express_rule = sp.getString("rule_express", "");
            orderNumber_rule = tv_order_number.getText().toString();

            Editor edit = sp.edit();
            edit.putString("rule_express", "");
            edit.commit();

            findexpress_rule();
        }

        MobclickAgent.onResume(this);
        
        // Rebuilds the candidates for the current text; after onCreate this is their first build.
        refresh_rule();
    }

    public void refresh() {

        // The outcome arrives later as a message in mhandler.
        action.refresh();
    }

    public void setDate() {

        // A new adapter is built each time, in "historyrule" mode with the false flag, unlike the
        // candidate adapter.
        list = action.getDataForDisp();

        adapter = new SearchExpressRuleAdapter(this, list, "historyrule", false);

        lv.setAdapter(adapter);

        // An empty history hides the list and shows the placeholder instead.
        if (list.size() == 0) {

            view_findexpress.setVisibility(View.GONE);

            ll_nodata.setVisibility(View.VISIBLE);

        } else {

            view_findexpress.setVisibility(View.VISIBLE);

            ll_nodata.setVisibility(View.GONE);
        }
    }

    public void setListener() {

        iv_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                importorder(null);
            }
        });

        pull.onHeaderRefreshComplete();

        ll_qrcode.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Highlights the scan row while it is pressed. Returning false lets the touch
                // continue to other handlers.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    ll_qrcode.setBackgroundResource(R.color.item_bg_hover);
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    ll_qrcode.setBackgroundDrawable(null);
                }

                return false;
            }
        });

        tv_order_number.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                // Each edit rebuilds the candidate list and the clear button's visibility.
                refresh_rule();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reset first so a company from an earlier search is not reused.
                express_rule = "";

                // The first candidate is used only when list_rule holds two or more entries.
                // Otherwise express_rule stays empty, and findexpress still launches with the
                // typed number alone.
                if (list != null && list_rule.size() > 1) {

                    express_rule = list_rule.get(0);
                }

                orderNumber_rule = tv_order_number.getText().toString();

                // An entry holding "--" carries both parts. For example, "code--12345" gives
                // express_rule "code" and orderNumber_rule "12345", replacing the typed text.
                if (express_rule.indexOf("--") > -1) {

                    String[] ary = express_rule.split("--");

                    express_rule = ary[0];
                    orderNumber_rule = ary[1];
                }

                // Clearing the history selection makes findexpress take the typed/candidate
                // branch.
                orderNumber = "";

                findexpress();
            }
        });

        tv_order_number.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Enter uses the same candidate logic but calls findexpress_rule, which rejects an
                // empty express_rule with a toast. Returning false leaves the key to the text
                // view.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {

                    express_rule = "";

                    if (list_rule.size() > 1) {

                        express_rule = list_rule.get(0);
                    }

                    orderNumber_rule = tv_order_number.getText().toString();

                    if (express_rule.indexOf("--") > -1) {

                        String[] ary = express_rule.split("--");

                        express_rule = ary[0];
                        orderNumber_rule = ary[1];
                    }

                    findexpress_rule();
                }
                return false;
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                ImageView iv = (ImageView) view
                        .findViewById(R.id.iv_findexpress_rule_item);

                // The tag is split at its first underscore. For example, "code_12345" gives
                // express "code" and orderNumber "12345".
                String tag = iv.getTag().toString();
                express = tag.substring(0, tag.indexOf("_"));
                orderNumber = tag.substring(tag.indexOf("_") + 1);

                AllInterface.getExpressName(express);
                
                index_find = position;

                findexpress();
            }
        });

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // Stores the position and the tag for dialogListener and mhandler. Returning true
                // keeps the normal item click from firing too.
                delete_index = position;

                ImageView iv = (ImageView) view
                        .findViewById(R.id.iv_findexpress_rule_item);

                express_infostr = iv.getTag().toString();

                // The dialog shows the company name and the number of the row.
                String compamy = AllInterface.getExpressName(express_infostr
                        .substring(0, express_infostr.indexOf("_")));

                String num = express_infostr.substring(express_infostr
                        .indexOf("_") + 1);

                dialog = new DeleteDialog(SearchExpressActivity.this, compamy
                        + "  " + num, "删除该记录", dialogListener);

                dialog.show();

                return true;
            }
        });

        lv_rule.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                TextView tv = (TextView) view
                        .findViewById(R.id.tv_findexpress_rule_item_remark);

                // A row whose remark matches i_select_com opens the company chooser instead of
                // searching.
                if (tv.getText().toString()
                        .equals(getResources().getString(R.string.i_select_com))) {

                    Intent intent = new Intent();

                    intent.putExtra("type", "rule");

                    // Builds a comma-delimited code list that starts with a comma and leaves out
                    // codes found in lockexpress.
                    String lists = ",";

                    for (String com : list_rule) {

                        if (com.indexOf("--") > -1)
                            com = com.substring(0, com.indexOf("--"));

                        // Example: lockexpress "a-b-" becomes "-a-b-". With list_rule ["b",
                        // "c--123"], "b" matches "-b-" and is skipped, while "c" is kept, so lists
                        // is ",c,".
                        if (("-" + lockexpress).indexOf("-" + com + "-") == -1)
                            lists += com + ",";
                    }

                    intent.putExtra("lists", lists);
                    intent.setClass(SearchExpressActivity.this,
                            ExpressFirmActivity.class);
                    SearchExpressActivity.this.startActivity(intent);
                } else {

                    ImageView iv = (ImageView) view
                            .findViewById(R.id.iv_findexpress_rule_item);

                    String tag = iv.getTag().toString();
                    express_rule = tag.substring(0, tag.indexOf("_"));
                    orderNumber_rule = tag.substring(tag.indexOf("_") + 1);

                    findexpress_rule();
                }
            }
        });

        lv_rule.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Hides the keyboard while the user drags the candidate list. Returning false
                // keeps the list scrolling.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    manager.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                return false;
            }
        });

        pull.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {

                // Offline, refresh() is not called and no result message will come, so the header
                // is released here at once.
                if (!Utility.isNetworkConnected(SearchExpressActivity.this)) {

                    Toast.makeText(SearchExpressActivity.this, "网络连接不上,要不您等会再试试!",
                            Toast.LENGTH_LONG).show();

                    pull.onHeaderRefreshComplete();

                    return;
                }

                // StartImport comes from OrdersActivity. action.refresh then reports to mhandler,
                // which ends the refresh animation.
                StartImport();
                refresh();
            }
        });
    }

    // The dialog calls this with the clicked view. Only a view whose text is "删除" triggers a
    // deletion.
    DeleteDialog.OnCustomDialogListener dialogListener = new DeleteDialog.OnCustomDialogListener() {

        @Override
        public void click(View v) {

            String text = ((TextView) v).getText().toString();

            if (text.equals("删除")) {

                // Splits the stored tag at its first underscore into company code and number.
                String com_cd = express_infostr.substring(0,
                        express_infostr.indexOf("_"));

                String express_no = express_infostr.substring(express_infostr
                        .indexOf("_") + 1);

                // The result arrives as DELETE_OK in mhandler, which removes row delete_index and
                // dismisses the dialog.
                action.delete(express_no, com_cd);
            }
        }
    };

    Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Code 500 shows the generic error and stops the refresh animation.
            if (msg.what == 500) {

                Utility.showToast(SearchExpressActivity.this, getResources()
                        .getString(R.string.e_system_exception));

                pull.onHeaderRefreshComplete();

            } else if (ExpressAction.DELETE_OK == msg.what) {

                // The row is removed locally at the long-pressed position rather than reloading.
                // This relies on delete_index not having changed since the long press.
                list.remove(delete_index);
                adapter.notifyDataSetChanged();

                if (list.size() == 0) {

                    view_findexpress.setVisibility(View.GONE);

                    ll_nodata.setVisibility(View.VISIBLE);

                } else {

                    view_findexpress.setVisibility(View.VISIBLE);

                    ll_nodata.setVisibility(View.GONE);
                }

                if (dialog != null)
                    dialog.dismiss();

            } else {

                // Any other message is treated as fresh data: the history is reloaded and the
                // refresh ends.
                setDate();

                pull.onHeaderRefreshComplete();
            }

            // Runs after every message type, whichever branch above ran.
            if (sp.getString("firstpull", "").equals("")) {

                // The hint is posted 3000 ms later, once: firstpull is empty until it is shown.
                new Handler().postDelayed(new Runnable() {

                    public void run() {

                        Toast.makeText(SearchExpressActivity.this,
                                "已签收的单号24小时后移至'我->查件记录'", Toast.LENGTH_SHORT)
                                .show();
                    }
                }, 3000);

                // The flag is saved at once, not when the delayed toast appears.
                Editor edit = sp.edit();
                edit.putString("firstpull", "first");
                edit.commit();
            }
        }
    };

    /**
     * 搜索运单（规则）
     */
    public void findexpress_rule() {

        // Checks run in this order: company, then number, then network. Each failure shows its own
        // toast.
        if (express_rule.equals("")) {

            // 运单公司不能为空!

            Utility.showToast(this, "请输入正确运单号!");

        } else {

            if (orderNumber_rule.equals("")) {

                // 运单号不能为空！

                Utility.showToast(this, "请输入运单号!");
            } else if (!Utility.isNetworkConnected(this)) {

                Utility.showToast(this, "网络连接不上,要不您等会再试试!");
            } else {

                Intent intent = new Intent();
                intent.putExtra("express_no", express_rule);
                intent.putExtra("order_number", orderNumber_rule);
                intent.setClass(this, SearchExpressResultActivity.class);
                // Started without a result request; the history is still reloaded by onResume on
                // return.
                startActivity(intent);
            }
        }
    }
    
    private String lockexpress;
    private void refresh_rule(){

        String order_num = tv_order_number.getText().toString();
        int length_num = order_num.length();

        // The clear button shows only while the text is non-empty.
        bt_clear.setVisibility(length_num > 0 ? View.VISIBLE : View.GONE);

        // Candidates come from rule for the exact current text; an empty result hides the panel
        // below.
        list_rule = rule.getDataForDisp(order_num);

        adapter_rule = new SearchExpressRuleAdapter(this, list_rule, order_num,
                true);
        lv_rule.setAdapter(adapter_rule);

        if (list_rule.size() > 0) {

            view_rule.setVisibility(View.VISIBLE);

        } else {

            view_rule.setVisibility(View.GONE);
        }
    }

    @Override
    public WebView getWebView() {

        // Supplies the hidden wv_none view to the base activity.
        return wv_none;
    }

    @Override
    public void beforeLogin() {

    }
}
