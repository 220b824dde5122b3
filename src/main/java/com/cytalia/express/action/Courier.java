/*
 * Sends the courier and outlet requests of the express service: three nearby searches that refill
 * a caller's list, and three favourite calls that only report a status. Each public method runs
 * the same steps on the calling thread, which must be able to show a dialog: give up with a toast
 * when offline, show a cancelable progress dialog, build a JSON parameter object, then pass that
 * object to HttpHelper.getHttp on a new thread. Results reach the caller only through the Handler
 * given to the constructor, as Message.what codes, with 500 as the shared failure code. List
 * contents are swapped in by fill on the handler's thread, ahead of the success message.
 */
package com.cytalia.express.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.cytalia.express.R;
import com.cytalia.express.entity.NearbyInfo;
import com.cytalia.express.entity.Wangdian_info;
import com.cytalia.express.util.HttpHelper;
import com.cytalia.express.util.Utility;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Courier {

    /**
     * Every success code travels as Message.what; the three list loaders put the reply's location
     * object in obj, and the favourite calls leave obj null.
     */
    public static final int LOAD_COURIER_OK = 800;//附近的网点
    public static final int LOAD_WANGDIAN_OK = 802;//加载网点信息
    public static final int LOAD_COLLECT_OK = 804;//收藏成功
    public static final int DELETE_COLLECT_OK = 806;//删除收藏成功
    /**
     * Sent only by nearby(), with the location object as obj.
     */
    public static final int LOAD_NEARBY_OK = 808;
    /**
     * Also sent only by nearby(), both for an empty reply and for any exception on its worker
     * thread, where the other methods post nothing or 500.
     */
    public static final int LOAD_NEARBY_NG = 809;
    /**
     * Must be an Activity because it hosts the progress dialogs; it is also used for the network
     * check, resource strings, the package name sent as pname, and each HttpHelper.
     */
    private Activity context;
    /**
     * Receives every result, and fill posts onto it too, so list updates run on this handler's
     * thread.
     */
    private Handler handler;
    /**
     * Opened once in the constructor on the "config" file; the user id is read from it each time a
     * request needs one.
     */
    private SharedPreferences sp;

    public Courier(Activity context, Handler handler) {
        this.context = context;
        this.handler = handler;
        //加载sharedPreferences文件
        sp = this.context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
    }

    /**
     * Loads type 0 results into datas. The rows are read on the worker thread and put into the list
     * on the handler's thread just before LOAD_COURIER_OK arrives. An empty response or a status
     * other than "200" posts no message at all.
     */
    public void loading(final List<Wangdian_info> datas, Double longitude, Double latitude, String address) {

        // When offline only a toast is shown and no message reaches the handler, so the caller
        // gets no callback at all.
        if (!Utility.isNetworkConnected(context)) {
            Utility.showToast(context, "网络连接不上,要不您等会再试试!");
            return;
        }

        //加载等待动画
        final ProgressDialog loading = ProgressDialog.show(context, "",
                context.getResources().getString(R.string.i_laoding));
        // Cancelable means back can close the dialog, but the worker thread keeps running and its
        // messages still arrive.
        loading.setCancelable(true);
        //准备接口参数
        final JSONObject para = new JSONObject();
        try {
            para.put("pname", context.getPackageName());
            para.put("sname", "express.BrandSearch");
            para.put("action", "nearbyV2");
            // type 0 is what separates this search from loadingW, which sends the same action with
            // type 3.
            para.put("type", 0);
            para.put("pr", "6");
            // Coordinates go only when address is exactly the empty string, so a non-empty address
            // searches by text alone; with a null address neither coordinates nor address is sent,
            // because JSONObject.put with a null value removes the key.
            if ("".equals(address)) {
                // A NaN or infinite coordinate makes put throw JSONException, which lands in the
                // catch below and posts 500.
                para.put("lng", longitude);
                para.put("lat", latitude);
            }
            // An unset user_id is sent as an empty string.
            para.put("uid", sp.getString("user_id", ""));
            para.put("address", address);
        } catch (JSONException e) {
            // This failure happens before any thread starts, so 500 is posted from the calling
            // thread and the dialog is closed at once.
            Message message = new Message();
            message.what = 500;
            handler.sendMessage(message);
            loading.dismiss();
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                HttpHelper hh = new HttpHelper(context);
                try {
                    String result = hh.getHttp(para);
                    // An empty reply leaves without any message; the finally block still closes
                    // the dialog.
                    if (result.equals("")) {//无返回直接返回
                        return;
                    }
                    // A reply that is not JSON, or has no status, throws and posts 500; a status
                    // other than "200" falls through with no message.
                    JSONObject responseJson = new JSONObject(result);
                    //判断返回标志
                    if (responseJson.getString("status").equals("200")) {
                        //处理返回的JSON字符串
                        JSONObject body = responseJson.getJSONObject("body");
                        // optJSONArray gives null when data is missing or not an array, and
                        // ary.length() then throws, so such a reply also posts 500; an empty array
                        // yields an empty list and still reports success.
                        JSONArray ary = body.optJSONArray("data");
                        // Rows go into a fresh list, never straight into datas, so the adapter's
                        // list is only touched on the handler's thread.
                        final List<Wangdian_info> rows = new ArrayList<Wangdian_info>();
                        for (int m = 0; m < ary.length(); m++) {
                            JSONObject o = ary.getJSONObject(m);
                            //每个快递员的数据变量
                            Wangdian_info wd = new Wangdian_info();

                            // optLong gives 0 when id is absent or not numeric.
                            wd.setId(o.optLong("id"));
                            wd.setAddress(o.optString("address", ""));
                            wd.setName(o.optString("name", ""));
                            wd.setBrand(o.optString("brand", ""));
                            wd.setCoord_address(o.optString("coord_address", ""));
                            wd.setShop_name(o.optString("shop_name", ""));
                            // A missing score reads as 0 here, whereas loadingW defaults it to 5.
                            wd.setScore(o.optDouble("score", 0));
                            // use_num and service_times are both taken from the same service_times
                            // key.
                            wd.setUse_num(o.optInt("service_times", 0));
                            wd.setService_times(o.optInt("service_times", 0));
                            wd.setCollection_num(o.optInt("collection_num", 0));
                            // Unlike the other fields, mobile is required here. An entry without
                            // it throws, and the whole load reports 500 with datas left as it was.
                            wd.setMobile(o.getString("mobile"));
                            // -1 marks a missing distance; is_reg defaults to 3 just below.
                            wd.setDistance(o.optInt("distance", -1));
                            wd.setIntroduce(o.optString("introduce", ""));
                            wd.setScope(o.optString("scope", ""));
                            wd.setIs_reg(o.optInt("is_reg", 3));
                            rows.add(wd);
                        }
                        Message message1 = new Message();
                        message1.what = LOAD_COURIER_OK;
                        // A reply without location reports 500, and datas is left as it was.
                        message1.obj = body.getJSONObject("location");
                        // Swapping these two calls would let the handler see LOAD_COURIER_OK while
                        // datas still holds the old rows.
                        fill(datas, rows);
                        handler.sendMessage(message1);
                    }

                } catch (Exception e2) {
                    // Any exception on the worker, whether from the request, parsing or a required
                    // field, posts 500 and discards every row read so far.
                    Message message = new Message();
                    message.what = 500;
                    handler.sendMessage(message);
                    return;
                } finally {
                    // Runs on every way out of run(), including the early return for an empty
                    // reply.
                    loading.dismiss();
                }
            }
        }).start();
    }

    /**
     * Same request as loading but with type 3; entries without a mobile are skipped and success is
     * LOAD_WANGDIAN_OK. Being offline, an empty reply or a status other than "200" posts nothing;
     * other failures post 500.
     */
    public void loadingW(final List<Wangdian_info> datas, Double longitude, Double latitude, String address) {

        if (!Utility.isNetworkConnected(context)) {
            Utility.showToast(context, "网络连接不上,要不您等会再试试!");
            return;
        }

        //加载等待动画
        final ProgressDialog loading = ProgressDialog.show(context, "",
                context.getResources().getString(R.string.i_laoding));
        loading.setCancelable(true);
        //准备接口参数
        final JSONObject para = new JSONObject();
        try {
            para.put("pname", context.getPackageName());
            para.put("sname", "express.BrandSearch");
            para.put("action", "nearbyV2");
            para.put("type", 3);
            para.put("pr", "6");
            // As in loading, coordinates are only sent with an empty address.
            if ("".equals(address)) {
                para.put("lng", longitude);
                para.put("lat", latitude);
            }
            para.put("uid", sp.getString("user_id", ""));
            para.put("address", address);
        } catch (JSONException e) {
            Message message = new Message();
            message.what = 500;
            handler.sendMessage(message);
            loading.dismiss();
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                HttpHelper hh = new HttpHelper(context);
                try {
                    String result = hh.getHttp(para);
                    if (result.equals("")) {//无返回直接返回
                        return;
                    }
                    JSONObject responseJson = new JSONObject(result);
                    //判断返回标志
                    if (responseJson.getString("status").equals("200")) {
                        //处理返回的JSON字符串
                        JSONObject body = responseJson.getJSONObject("body");
                        JSONArray ary = body.optJSONArray("data");
                        final List<Wangdian_info> rows = new ArrayList<Wangdian_info>();
                        for (int m = 0; m < ary.length(); m++) {
                            JSONObject o = ary.getJSONObject(m);
                            //每个快递员的数据变量
                            Wangdian_info wd = new Wangdian_info();

                            wd.setId(o.optLong("id"));
                            wd.setAddress(o.optString("address", ""));
                            wd.setName(o.optString("name", ""));
                            wd.setBrand(o.optString("brand", ""));
                            wd.setCoord_address(o.optString("coord_address", ""));
                            wd.setShop_name(o.optString("shop_name", ""));
                            // A missing score defaults to 5 here, not 0 as in loading.
                            wd.setScore(o.optDouble("score", 5));
                            wd.setUse_num(o.optInt("service_times", 0));
                            wd.setService_times(o.optInt("service_times", 0));
                            wd.setCollection_num(o.optInt("collection_num", 0));
                            // mobile is optional here, unlike in loading: a missing one is set as
                            // "" and the entry is kept only when getMobile() is non-empty.
                            wd.setMobile(o.optString("mobile", ""));
                            wd.setDistance(o.optInt("distance", -1));
                            wd.setIntroduce(o.optString("introduce", ""));
                            wd.setScope(o.optString("scope", ""));
                            wd.setIs_reg(o.optInt("is_reg", 3));
                            // Every loaded entry starts with showOrHide set to false.
                            wd.setShowOrHide(false);
                            if (!"".equals(wd.getMobile())) {
                                rows.add(wd);
                            }
                        }
                        Message message1 = new Message();
                        message1.what = LOAD_WANGDIAN_OK;
                        // getJSONObject throws when location is absent, before fill runs, so datas
                        // is left as it was and 500 is posted.
                        message1.obj = body.getJSONObject("location");
                        fill(datas, rows);
                        handler.sendMessage(message1);
                    }

                } catch (Exception e2) {
                    Message message = new Message();
                    message.what = 500;
                    handler.sendMessage(message);
                    return;
                } finally {
                    loading.dismiss();
                }
            }
        }).start();
    }

    //获取快递员信息
    public void nearby(final List<NearbyInfo> list, Double longitude, Double latitude, String address) {
        if (!Utility.isNetworkConnected(context)) {
            Utility.showToast(context, "网络连接不上,要不您等会再试试!");
            return;
        }

        //加载等待动画
        final ProgressDialog loading = ProgressDialog.show(context, "",
                context.getResources().getString(R.string.i_laoding));
        loading.setCancelable(true);
        //准备接口参数
        final JSONObject para = new JSONObject();
        try {
            para.put("pname", context.getPackageName());
            para.put("sname", "express.BrandSearch");
            // The nearby action takes no type, and lng and lat are sent whatever address holds.
            para.put("action", "nearby");
            para.put("pr", "6");
            para.put("lng", longitude);
            para.put("lat", latitude);
            para.put("uid", sp.getString("user_id", ""));
            para.put("address", address);
        } catch (JSONException e) {
            Message message = new Message();
            message.what = 500;
            handler.sendMessage(message);
            loading.dismiss();
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                HttpHelper hh = new HttpHelper(context);
                try {
                    String result = hh.getHttp(para);
                    // Unlike the other loaders, an empty reply here is reported to the caller, as
                    // LOAD_NEARBY_NG.
                    if (result.equals("")) {//无返回直接返回
                        Message message = new Message();
                        message.what = LOAD_NEARBY_NG;
                        handler.sendMessage(message);
                        return;
                    }
                    JSONObject responseJson = new JSONObject(result);
                    //判断返回标志
                    if (responseJson.getString("status").equals("200")) {
                        //处理返回的JSON字符串
                        JSONObject body = new JSONObject(URLDecoder.decode(responseJson.getString("body"), "utf-8"));
                        // body arrives here as a URL-encoded string that is decoded as UTF-8 and
                        // parsed a second time, and the rows sit under result rather than data; a
                        // missing result throws at ary.length() and posts LOAD_NEARBY_NG.
                        JSONArray ary = body.optJSONArray("result");
                        // list is refilled only after a "200" reply with a location, so on any
                        // failure it keeps its previous entries.
                        final List<NearbyInfo> rows = new ArrayList<NearbyInfo>();
                        for (int m = 0; m < ary.length(); m++) {
                            // Every string field is read with optString, so absent keys become ""
                            // and only introduce gets its own placeholder text; receiveCount feeds
                            // use_num. The last two constructor arguments are the fixed values 4
                            // and 1 for every entry.
                            JSONObject o = ary.getJSONObject(m);
                            //每个快递员的数据变量
                            NearbyInfo qi = new NearbyInfo(
                                    o.optString("index_shop_id"),//index_shop_id
                                    o.optString("home_shop_id"),//home_shop_id
                                    o.optString("nohome_shop_id"),//nohome_shop_id
                                    o.optString("name"),//name
                                    o.optString("brand"),//brand
                                    o.optString("address"),//address
                                    o.optString("coord_address"),//coord_address
                                    o.optString("shop_name"),//shop_name
                                    o.optString("is_reg"),//is_reg
                                    o.optString("mobile"),//mobile
                                    o.optString("lat"),//lat
                                    o.optString("lng"),//lng
                                    o.optString("weight"),//weight
                                    o.optString("create_at"),//create_at
                                    o.optString("distance"),//distance
                                    o.optString("type"),//type
                                    o.optString("favorite_id"),//favorite_id
                                    o.optString("support_express"),//support_express
                                    o.optString("id"),//id
                                    o.optString("introduce", "这家伙很懒，什么都没留下"),//introduce
                                    o.optString("scope"),//scope
                                    o.optInt("receiveCount", 0), //use_num
                                    o.optInt("service_times", 0),//service_times
                                    4,
                                    1
                            );
                            rows.add(qi);
                        }
                        Message message1 = new Message();
                        message1.what = LOAD_NEARBY_OK;
                        message1.obj = body.getJSONObject("location");
                        // fill must stay ahead of sendMessage so the handler already sees the new
                        // entries when it handles LOAD_NEARBY_OK.
                        fill(list, rows);
                        handler.sendMessage(message1);
                    }

                } catch (Exception e2) {
                    // Every worker failure in nearby is LOAD_NEARBY_NG; 500 comes only from the
                    // parameter-building catch above.
                    Message message = new Message();
                    message.what = LOAD_NEARBY_NG;
                    handler.sendMessage(message);
                    return;
                } finally {
                    loading.dismiss();
                }
            }
        }).start();
    }


    /**
     * Puts the rows read on a worker thread into the list an adapter shows, on the handler's
     * thread, before the message that follows.
     */
    private <T> void fill(final List<T> list, final List<T> rows) {
        // The list object is captured, so the caller must keep showing this same instance; clear
        // then addAll replaces everything, and zero rows leave it empty.
        handler.post(new Runnable() {
            public void run() {
                list.clear();
                list.addAll(rows);
            }
        });
    }

    //删除收藏
    public void delete(List<NearbyInfo> datas, Integer position, String userid) {
        // Offline, only a toast is shown and the handler hears nothing.
        if (!Utility.isNetworkConnected(context)) {
            Utility.showToast(context, "网络连接不上,要不您等会再试试!");
            return;
        }

        //加载等待动画
        final ProgressDialog loading = ProgressDialog.show(context, "",
                context.getResources().getString(R.string.i_laoding));
        loading.setCancelable(true);
        final JSONObject para = new JSONObject();
        // position must be a non-null, valid index into datas; the entry's detail id, not its id,
        // is sent as wangdianId, and datas itself is only read here, never changed.
        NearbyInfo ni = datas.get(position);
        try {
            para.put("pname", context.getPackageName());
            para.put("sname", "social.Favorites");
            // Same action as cancelCollection, and both answer with DELETE_COLLECT_OK, so the
            // handler cannot tell which of the two finished.
            para.put("action", "cancelFavoriteV2");
            // userid comes from the caller here, while cancelCollection sends the stored user_id.
            para.put("userId", userid);
            para.put("wangdianId", ni.getDetail_id());
            para.put("pr", "6");
        } catch (JSONException e) {
            Message message = new Message();
            message.what = 500;
            handler.sendMessage(message);
            loading.dismiss();
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                HttpHelper hh = new HttpHelper(context);
                try {
                    String result = hh.getHttp(para);
                    if (result.equals("")) {//无返回直接返回
                        return;
                    }
                    JSONObject responseJson = new JSONObject(result);
                    //判断返回标志
                    if (responseJson.getString("status").equals("200")) {
                        // Only a "200" status reports success; any other status or an empty reply
                        // posts nothing.
                        Message message1 = new Message();
                        message1.what = DELETE_COLLECT_OK;
                        handler.sendMessage(message1);
                    }

                } catch (Exception e2) {
                    Message message = new Message();
                    message.what = 500;
                    handler.sendMessage(message);
                    return;
                } finally {
                    loading.dismiss();
                }
            }
        }).start();
    }

    //收藏快递员
    public void collection(String courier_id) {
        if (!Utility.isNetworkConnected(context)) {
            Utility.showToast(context, "网络连接不上,要不您等会再试试!");
            return;
        }

        //加载等待动画
        final ProgressDialog loading = ProgressDialog.show(context, "",
                context.getResources().getString(R.string.i_laoding));
        loading.setCancelable(true);
        final JSONObject para = new JSONObject();
        try {
            para.put("pname", context.getPackageName());
            para.put("sname", "social.Favorites");
            para.put("action", "saveFavorite");
            para.put("wangDianInfoId", courier_id);
            // type 1 goes with the favourite, and courier_id is sent unchanged as a string under
            // wangDianInfoId.
            para.put("type", 1);
            para.put("userId", sp.getString("user_id", ""));
            para.put("pr", "6");
        } catch (JSONException e) {
            Message message = new Message();
            message.what = 500;
            handler.sendMessage(message);
            loading.dismiss();
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                HttpHelper hh = new HttpHelper(context);
                try {
                    String result = hh.getHttp(para);
                    if (result.equals("")) {//无返回直接返回
                        return;
                    }
                    JSONObject responseJson = new JSONObject(result);
                    //判断返回标志
                    if (responseJson.getString("status").equals("200")) {
                        Message message1 = new Message();
                        // obj stays null; only the what code tells the caller the favourite was
                        // saved.
                        message1.what = LOAD_COLLECT_OK;
                        handler.sendMessage(message1);
                    }

                } catch (Exception e2) {
                    Message message = new Message();
                    message.what = 500;
                    handler.sendMessage(message);
                    return;
                } finally {
                    loading.dismiss();
                }
            }
        }).start();
    }

    //取消收藏
    public void cancelCollection(String courier_id) {
        if (!Utility.isNetworkConnected(context)) {
            Utility.showToast(context, "网络连接不上,要不您等会再试试!");
            return;
        }

        //加载等待动画
        final ProgressDialog loading = ProgressDialog.show(context, "",
                context.getResources().getString(R.string.i_laoding));
        loading.setCancelable(true);
        final JSONObject para = new JSONObject();
        try {
            para.put("pname", context.getPackageName());
            para.put("sname", "social.Favorites");
            para.put("action", "cancelFavoriteV2");
            // Unlike delete, the user id comes from preferences and the outlet id is passed in
            // directly instead of being read from a list entry.
            para.put("userId", sp.getString("user_id", ""));
            para.put("wangdianId", courier_id);
            para.put("pr", "6");
        } catch (JSONException e) {
            Message message = new Message();
            message.what = 500;
            handler.sendMessage(message);
            loading.dismiss();
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                HttpHelper hh = new HttpHelper(context);
                try {
                    String result = hh.getHttp(para);
                    if (result.equals("")) {//无返回直接返回
                        return;
                    }
                    JSONObject responseJson = new JSONObject(result);
                    //判断返回标志
                    if (responseJson.getString("status").equals("200")) {
                        Message message1 = new Message();
                        message1.what = DELETE_COLLECT_OK;
                        handler.sendMessage(message1);
                    }

                } catch (Exception e2) {
                    // As in the other methods, exceptions post 500, while a status other than
                    // "200" or an empty reply posts nothing.
                    Message message = new Message();
                    message.what = 500;
                    handler.sendMessage(message);
                    return;
                } finally {
                    loading.dismiss();
                }
            }
        }).start();
    }
}
