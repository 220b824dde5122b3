/*
 * Collects and validates the sender's name, phone, district and detailed address, then passes them
 * on to SendExpReceiveActivity. The fields start from saved preferences and launch extras.
 * SelectProvinceActivity or AddressListActivity can refill them through onActivityResult, which
 * also sets the district field that validation reads. On a valid submit, add checks the locally
 * cached history in the sendshistory_address preference for an identical contact. Only when none
 * matches does appendAddress send it to the server and append the server's returned record to that
 * cache.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalia.express.R;
import com.cytalia.express.entity.Contacts;
import com.cytalia.express.util.HttpHelper;
import com.cytalia.express.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class SendExpActivity extends Activity {
    private EditText sendnameE,
            sendMoblieE;
    private TextView sendDistrictT,
            sendDetailAddrT;
    private ImageView iv_check;
    /**
     * Preference file "config", which supplies the user's name, nickname and id and holds the
     * contact history string.
     */
    private SharedPreferences sp;

    /**
     * Request codes that let onActivityResult tell a district pick from a history pick.
     */
    public static final int SELECT_DISTRICT = 8;
    public static final int SELECT_CONTACTS = 200;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sendexp);

        sp = getSharedPreferences("config", Context.MODE_PRIVATE);

        sendnameE = (EditText) findViewById(R.id.sendname);
        sendMoblieE = (EditText) findViewById(R.id.sendMoblie);
        sendDistrictT = (TextView) findViewById(R.id.sendDistrict);
        sendDetailAddrT = (TextView) findViewById(R.id.sendDetailAddr);
        iv_check = (ImageView) findViewById(R.id.iv_check);

        // The phone field is filled from user_name and the name field from user_nicheng.
        String userName = sp.getString("user_name", "");
        String nikeName = sp.getString("user_nicheng", "");
        String district = this.getIntent().getStringExtra("district");
        String detailAddr = this.getIntent().getStringExtra("address");

        sendnameE.setText(nikeName);
        sendMoblieE.setText(userName);

        // Prefills only when both extras arrive. The stored district keeps its hyphens while the
        // label shows spaces, so "A-B-C" displays as "A B C".
        if (district != null && detailAddr != null) {
            sendDistrictT.setText(district.replaceAll("-", " "));
            this.district = district;
            sendDetailAddrT.setText(detailAddr);
        }

        sendDistrictT.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SendExpActivity.this, SelectProvinceActivity.class);
                SendExpActivity.this.startActivityForResult(intent, SELECT_DISTRICT);
            }
        });
        //历史
        iv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SendExpActivity.this, AddressListActivity.class);
                SendExpActivity.this.startActivityForResult(intent, SELECT_CONTACTS);
            }
        });
    }

    /**
     * 下一步，按钮点击事件，验证发件人相关信息。
     */
    public void toreceive(View v) {

        // Reuses the launching intent, so its existing extras travel on to the next screen along
        // with the sender fields.
        Intent intent = getIntent();

        String sendname = sendnameE.getText().toString();
        String sendMoblie = sendMoblieE.getText().toString();
        // Read from the field rather than the label, so it stays null until a district is
        // prefilled or picked.
        String sendDistrict = district;
        String sendDetailAddr = sendDetailAddrT.getText().toString();

        if (sendname == null || "".equals(sendname.trim())) {
            Utility.showToast(SendExpActivity.this, "发件人姓名不能为空哦");
            return;
        }
        // Counts Java chars, so a name of 16 characters is rejected.
        if (sendname.length() > 15) {
            Utility.showToast(SendExpActivity.this, "发件人姓名不能超过15位哦");
            return;
        }
        if (!Utility.isMobileNO(sendMoblie)) {
            Utility.showToast(SendExpActivity.this, "电话号码格式不正确");
            return;
        }
        if (sendDistrict == null || "".equals(sendDistrict.trim())) {
            Utility.showToast(SendExpActivity.this, "请选择省市区");
            return;
        }
        if (sendDetailAddr == null || "".equals(sendDetailAddr.trim())) {
            Utility.showToast(SendExpActivity.this, "详细地址不能为空哦");
            return;
        }

        if (sendDetailAddr.length() > 30) {
            Utility.showToast(SendExpActivity.this, "详细地址的长度不能超过30位哦");
            return;
        }

        intent.putExtra("sendname", sendname);
        intent.putExtra("sendMoblie", sendMoblie);
        intent.putExtra("sendDistrict", sendDistrict);
        intent.putExtra("sendDetailAddr", sendDetailAddr);

        //历史记录
        Contacts con = new Contacts(-1l, sendname, sendDistrict, sendDetailAddr, sendMoblie, -1l);
        // Records the sender in history before navigating, with -1 for both ids.
        add(con);

        // Uses request code 1. A result code of 1 from the next screen closes this one as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(SendExpActivity.this, SendExpReceiveActivity.class);
        SendExpActivity.this.startActivityForResult(intent, 1);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Execution continues after finish, but RESULT_OK is -1, so the branches below do not run
        // for a result code of 1.
        if (resultCode == 1) {
            this.finish();
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_DISTRICT) {
                String check_dis = data.getExtras().getString("district");
                // 直辖市去掉省级前缀
                if (check_dis.startsWith("北京") || check_dis.startsWith("重庆") || check_dis.startsWith("上海") || check_dis.startsWith("天津")) {
                    // Keeps everything after the first hyphen, so "上海-上海市-浦东新区" becomes
                    // "上海市-浦东新区".
                    district = check_dis.substring(check_dis.indexOf("-") + 1, check_dis.length());
                } else {
                    district = check_dis;
                }

                sendDistrictT.setText(district.replace("-", " "));
            }

            if (requestCode == SELECT_CONTACTS) {
                // A history pick replaces all four fields. The district is stored raw and shown
                // with spaces.
                district = data.getStringExtra("district");
                sendnameE.setText(data.getStringExtra("name"));
                sendMoblieE.setText(data.getStringExtra("phone"));
                sendDistrictT.setText(data.getStringExtra("district").replaceAll("-", " "));
                sendDetailAddrT.setText(data.getStringExtra("detailaddress"));

            }


        }
    }

    /**
     * Hyphen-separated district as chosen, read by toreceive instead of the displayed text.
     */
    private String district;

    public void back(View v) {
        this.finish();
    }


    //历史记录
    /*add contacts*/
    public void appendAddress(final Contacts contacts) {
        // The reply decides whether the history cache grows. Any exception while parsing it is
        // only logged.
        HttpHelper httpHelper = new HttpHelper(SendExpActivity.this, new HttpHelper.OnResultListener() {
            @Override
            public void onSuccess(String result, String message) {
                try {
                    JSONObject rj = new JSONObject(result);
                    int status = rj.getInt("status");
                    // Only status 200 caches the record. The body returned by the server,
                    // including its id, is what gets stored, not the local contact.
                    if (200 == status) {
                        JSONObject body = rj.getJSONObject("body");
                        StringBuffer cache_address = new StringBuffer(sp.getString("sendshistory_address", ""));
                        JSONObject cont_json = new JSONObject();
                        cont_json.put("name", body.optString("name"));
                        cont_json.put("district", body.optString("district"));
                        cont_json.put("detailaddress", body.optString("detailaddress"));
                        cont_json.put("phone", body.optString("phone"));
                        cont_json.put("id", body.optString("id"));
                        cache_address.append(cont_json.toString());
                        // "end/" ends each record because add splits the cache on this marker. A
                        // value containing it would break a record into unparseable pieces.
                        cache_address.append("end/");

                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("sendshistory_address", cache_address.toString());
                        // commit writes synchronously, so a following add sees the new record.
                        editor.commit();

                    } else {
                        Utility.showToast(SendExpActivity.this, rj.getString("errmsg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail() {
                Utility.showToast(SendExpActivity.this, "好像出现问题了");
            }
        });
        JSONObject para = new JSONObject();
        try {
            // Request envelope: package name, service name, action and the current user's id, with
            // the contact in "data".
            para.put("pname", getPackageName());
            para.put("sname", "person.PersonContacts");
            para.put("action", "add");
            String id = sp.getString("user_id", "");
            para.put("user_id", id);
            JSONObject cont_json = new JSONObject();
            try {
                cont_json.put("id", contacts.getId());
                cont_json.put("name", contacts.getName());
                cont_json.put("district", contacts.getDistrict());
                cont_json.put("detailaddress", contacts.getDetailaddress());
                cont_json.put("phone", contacts.getPhone());
            } catch (Exception e) {
                e.printStackTrace();
            }

            para.put("data", cont_json);
            // Hands the request to the helper. Results arrive through onSuccess or onFail above.
            httpHelper.getPart(para);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void add(Contacts con) {
        String sendshistory_address = sp.getString("sendshistory_address", "");
        Boolean ishave = false;
        if (!"".equals(sendshistory_address)) {
            // String.split drops trailing empty strings, so the final "end/" yields no empty
            // piece.
            String[] jsons = sendshistory_address.split("end/");
            for (int i = 0; i < jsons.length; i++) {
                try {
                    // A piece that fails to parse is logged and skipped, so it cannot count as a
                    // match.
                    JSONObject o = new JSONObject(jsons[i]);
                    String name = o.optString("name").trim();
                    String district = o.optString("district").trim();
                    String detailaddress = o.optString("detailaddress").trim();
                    String phone = o.optString("phone").trim();
                    // A match needs all four fields equal after trimming both sides. Id is
                    // ignored, so the same person saved with different ids counts as present.
                    if (name.equals(con.getName().trim()) &&
                            district.equals(con.getDistrict().trim()) &&
                            detailaddress.equals(con.getDetailaddress().trim()) &&
                            phone.equals(con.getPhone().trim())) {
                        ishave = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Contacts already in the cache cause no network call.
        if (!ishave) {
            //不存在就添加
            appendAddress(con);
        }
    }
}
