/*
 * A form that adds or edits a favourite courier by phone number, name, company and a remark. On
 * create, the views are looked up, listeners are wired and then setData fills the form. Without an
 * "update" extra the form is in add mode; with it, the form is in edit mode with values from the
 * intent extras. In add mode, an 11-character phone number starts a background XML lookup, and its
 * result fills the name, company and remark through a REFRESH message. Saving checks login,
 * connectivity and required fields, then posts saveFavoriteByHand on a worker thread. The worker
 * reports TRUE, FALSE or EXCEPTION to the handler, which updates the UI on the main thread.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cytalia.express.R;
import com.cytalia.express.util.AllInterface;
import com.cytalia.express.util.HttpHelper;
import com.cytalia.express.util.Utility;
import com.cytalia.express.util.WebServiceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 添加快递员
 */
public class CollectExpressAddActivity extends Activity {
    private TextView tv_name;
    private ImageView title_right;
    private TextView title_right_text;
    private EditText et_call;
    private EditText et_name;
    private TextView tv_brand;
    private EditText et_remark;
    private ProgressDialog progressDialog;
    /**
     * The raw reply of the latest lookup or save, written on worker threads.
     */
    private String result;
    private SharedPreferences sp;
    /**
     * The company code that is sent as "brand" on save, while tv_brand shows the display name. It
     * is set by the lookup, by the firm picker or by the edit intent's "company" extra.
     */
    private String express;
    private String realname;
    private String index_shop_name;
    /**
     * Message codes for handler: REFRESH comes from the phone lookup, and TRUE, FALSE and
     * EXCEPTION come only from the save thread.
     */
    final private int FALSE = 2;
    final private int TRUE = 1;
    final private int EXCEPTION = 3;
    final private int REFRESH = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collectcourier_add);
        sp = getSharedPreferences("config", MODE_PRIVATE);
        getControl();
        setListener();
        setData();
    }
    /**
     * Created with the activity on the main thread, so worker threads post here to touch views.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case EXCEPTION:
                    // The save thread is the only sender of EXCEPTION, TRUE and FALSE, and
                    // addCollectCourier shows progressDialog before starting that thread.
                    progressDialog.dismiss();
                    Utility.showToast(CollectExpressAddActivity.this,
                            getResources().getString(R.string.e_system_exception));
                    break;
                case TRUE:
                    Utility.showToast(CollectExpressAddActivity.this, "保存成功");
                    progressDialog.dismiss();
                    // RESULT_OK lets the screen that started this one know a favourite was saved.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case FALSE:
                    Utility.showToast(CollectExpressAddActivity.this, "保存失败," +
                            "该快递员不存在");
                    progressDialog.dismiss();
                    break;
                // The lookup shows no progress dialog, so REFRESH only fills the fields.
                case REFRESH:
                    et_name.setText(realname);
                    // The stored company code is turned into a display name for the brand label.
                    tv_brand.setText(AllInterface.getExpressName(express));
                    et_remark.setText(index_shop_name);
                    break;
            }
        }

        ;
    };

    /**
     * 构造收藏快递员查询请求
     */
    public void getCollectCourier() {
        String phone = et_call.getText().toString();
        String userID = sp.getString("user_id", "");
        String nowtime = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        // The current local time, formatted to the second, stamps the request header.
        nowtime = formatter.format(curDate);
        // The envelope asks user.favorites.account for show_all_details of the typed phone number
        // on behalf of user_id.
        StringBuffer buffer = new StringBuffer("<?xml version='1.0' encoding='utf-8' ?>" +
                "<request>" +
                "<header>" +
                "<service_name>user.favorites.account</service_name>" +
                "<partner_name>androidc</partner_name>" +
                "<time_stamp>" + nowtime + "</time_stamp>" +
                "<version>v1</version>" +
                "<format>json</format>" +
                "<token></token>" +
                "</header>" +
                "<body>" +
                "<user_id>" + userID + "</user_id>" +
                "<account_phone>" + phone + "</account_phone>" +
                "<action>show_all_details</action>" +
                "</body>" +
                "</request>");
        result = "";
        new Thread(new Runnable() {

            public void run() {
                try {
                    // Runs on a new thread so the network call stays off the main thread.
                    result = WebServiceHelper.getInstance().getPart2(CollectExpressAddActivity.this, null, null, null, null, buffer);
                    // The data sits at response.body.result. Any missing key or failed call
                    // throws, is only logged, and leaves the form as it was.
                    JSONObject courier = new JSONObject(result).getJSONObject("response").getJSONObject("body").getJSONObject("result");
                    realname = courier.getString("realname");
                    express = courier.getString("express");
                    index_shop_name = courier.getString("index_shop_name");
                    // The fields were set above on this thread, and REFRESH copies them into the
                    // views on the main thread.
                    handler.sendEmptyMessage(REFRESH);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 初始化控件
     */
    public void getControl() {
        tv_name = (TextView) findViewById(R.id.title2_name);
        title_right = (ImageView) findViewById(R.id.title2_right);
        title_right.setVisibility(View.GONE);
        title_right_text = (TextView) findViewById(R.id.title2_right_text);
        et_call = (EditText) findViewById(R.id.et_collectcourier_call);
        et_name = (EditText) findViewById(R.id.et_collectcourier_name);
        tv_brand = (TextView) findViewById(R.id.tv_collectcourier_brand);
        et_remark = (EditText) findViewById(R.id.et_collectcourier_remark);
    }
    /**
     * Set from the "id" extra in edit mode; it stays "" in add mode.
     */
    private String id = "";

    public void back(View view) {
        finish();
    }

    /**
     * 选择快递公司
     *
     * @param view
     */
    public void selectexpressbrand(View view) {
        Intent intent = new Intent();
        intent.putExtra("type", "");
        intent.setClass(this, ExpressFirmActivity.class);
        // Request code 1 is what onActivityResult checks for the picker's answer.
        startActivityForResult(intent, 1);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                // Only a result carrying expressfirmname updates the form. The label shows that
                // name, and express takes the separate "express" code.
                if (extras != null && extras.getString("expressfirmname") != null) {
                    tv_brand.setText(extras.getString("expressfirmname"));
                    express = extras.getString("express");
                }
            }
        }
    }

    /**
     * 根据传入参数初始化界面数据
     */
    public void setData() {
        String update = getIntent().getStringExtra("update");
        // No "update" extra means add mode. Because setListener runs first, prefilling an
        // 11-character "call" here fires the text watcher and starts a lookup.
        if (update == null) {
            tv_name.setText("添加快递员");
            if (getIntent().getStringExtra("call") != null) {
                et_call.setText(getIntent().getStringExtra("call"));
            }
        } else {
            tv_name.setText("编辑快递员");
            id = getIntent().getStringExtra("id");
            String phone = getIntent().getStringExtra("phone");
            et_call.setText(phone);
            String name = getIntent().getStringExtra("name");
            et_name.setText(name);
            String brand = getIntent().getStringExtra("brand");
            tv_brand.setText(brand);
            // "company" carries the code that is sent on save, while "brand" is only the visible
            // label.
            express = getIntent().getStringExtra("company");
            String expressname = getIntent().getStringExtra("expressname");
            // A remark of exactly "Array" is shown as an empty remark.
            if (expressname.equals("Array")) {
                et_remark.setText("");
            } else {
                et_remark.setText(expressname);
            }
        }
        title_right_text.setText("保存");
    }

    /**
     * 添加监听事件
     */
    public void setListener() {
        title_right_text.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                // An empty user_id means no signed-in user, so the login screen opens and nothing
                // is saved.
                if (sp.getString("user_id", "").equals("")) {
                    Intent intent = new Intent();
                    intent.putExtra("service", "service");
                    intent.setClass(CollectExpressAddActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    addCollectCourier();
                }
            }
        });
        title_right_text.setOnTouchListener(new View.OnTouchListener() {


            public boolean onTouch(View view, MotionEvent motion) {
                if (motion.getAction() == MotionEvent.ACTION_DOWN) {
                    title_right_text.setTextColor(getResources().getColor(R.color.text_green));
                } else if (motion.getAction() == MotionEvent.ACTION_UP) {
                    title_right_text.setTextColor(getResources().getColor(R.color.white));
                }
                // Returning false leaves the event to the click listener, so the tap still saves;
                // only the text colour changes on press and release.
                return false;
            }
        });
        et_call.addTextChangedListener(new TextWatcher() {


            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // This fires on each change that leaves exactly 11 characters, for example when
                // the 11th digit is typed, and only in add mode. Edit mode never looks the number
                // up.
                if (et_call.getText().length() == 11) {
                    if (getIntent().getStringExtra("update") == null) {
                        getCollectCourier();
                    }
                }
            }


            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 添加收藏对象
     */
    public void addCollectCourier() {
        ConnectivityManager manager = (ConnectivityManager) getApplication().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        // With no active network, or one that is not available, only a toast is shown and no
        // thread starts.
        if (manager == null || networkinfo == null || !networkinfo.isAvailable()) {
            Utility.showToast(this, "网络连接不上,要不您等会再试试!");
        } else {
            String call = et_call.getText().toString();
            String name = et_name.getText().toString();
            String brand = tv_brand.getText().toString();
            // Phone, name and the brand label are required; the remark may be empty.
            if (call.equals("") || name.equals("") || brand.equals("")) {
                Utility.showToast(this, "*号标记为必填项");
            } else {
                // The dialog is shown before the thread starts and is dismissed by whichever
                // message the thread sends back.
                progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.i_laoding));
                progressDialog.setCancelable(true);
                result = "";
                Runnable saveRunnable = new Runnable() {


                    public void run() {
                        try {
                            String call = et_call.getText().toString();
                            String name = et_name.getText().toString();
                            // The company code is sent, not the label text; for example, a company
                            // picked in the firm screen sends its "express" extra.
                            String brand = express;
                            String remark = et_remark.getText().toString();
                            String u_id = sp.getString("user_id", "");
                            
                            
                            JSONObject para = new JSONObject();
                            para.put("pname", getPackageName());
                            para.put("sname", "social.Favorites");
                            // saveFavoriteByHand under social.Favorites stores the courier for
                            // userId, with the remark sent as shopName.
                            para.put("action", "saveFavoriteByHand");
                            para.put("mobile", call);
                            para.put("name", name);
                            para.put("brand", brand);
                            para.put("userId", u_id);
                            para.put("shopName", remark);

                            // The returned string is parsed next as JSON with "status" and "body"
                            // fields.
                            result = new HttpHelper(CollectExpressAddActivity.this).getHttp(para);
                            

                            JSONObject jo = new JSONObject(result);
                            // Only status 200 with body "true" counts as saved; status 200 with
                            // any other body is reported as a courier that does not exist, and any
                            // other status as a failure.
                            if (jo.getString("status").equals("200")) {
                                if (jo.getString("body").equals("true"))
                                 {
                                    Message msg = new Message();
                                    msg.what = TRUE;
                                    handler.sendMessage(msg);
                                } else {
                                    Message msg = new Message();
                                    msg.what = FALSE;
                                    handler.sendMessage(msg);
                                }
                            } else {
                                // A non-200 status leads to the generic system-error toast, and
                                // the form stays open.
                                handler.sendEmptyMessage(EXCEPTION);
                            }
                        } catch (Exception e) {
                            // 提示异常编辑或添加失败
                            Message msg = new Message();
                            msg.what = EXCEPTION;
                            handler.sendMessage(msg);
                        }
                    }


                };
                new Thread(saveRunnable).start();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking needs its onResume and onPause calls paired with the
        // activity's own.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
