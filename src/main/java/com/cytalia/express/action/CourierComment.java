/*
 * Sends the comment and star-rating requests for one outlet, identified by wangDianInfoId, and
 * reports each result to the Handler given at construction. Each method checks the network on the
 * calling thread, shows a cancelable progress dialog, builds a JSON parameter object, then runs
 * HttpHelper.getHttp on a new thread and closes the dialog in a finally block. getVote loads
 * comments into the caller's list through a post to the handler ahead of LOAD_COMMENT_OK, getStar
 * hands back the reply body as a string, and saveComment reads the target's phone and id from the
 * activity's launching intent. Exceptions are posted as what code 500.
 */
package com.cytalia.express.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.cytalia.express.R;
import com.cytalia.express.entity.UserCommentToCourierInfo;
import com.cytalia.express.util.HttpHelper;
import com.cytalia.express.util.Utility;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourierComment {
    /**
     * GET_STAR_OK carries the star body string in obj; the other two codes leave obj null.
     */
    public static final int GET_STAR_OK = 604;//获取星级成功
    public static final int LOAD_COMMENT_OK = 600;//加载评论成功
    public static final int SAVE_COMMENT_OK = 602;//保存评论
    /**
     * Must be an Activity: it hosts the dialog and, in saveComment, supplies the launching intent.
     */
    private Activity context;
    private Handler handler;

    public CourierComment(Activity context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    //获取评论
    public void getVote(final List<UserCommentToCourierInfo> comments, String user_phone, long wangDianInfoId) {
        // The comments are read on the worker thread and put into the list on the handler's thread
        // just before LOAD_COMMENT_OK. An empty response or a status other than "200" posts nothing.
        if (!Utility.isNetworkConnected(context)) {
            // Nothing is posted while offline, so the caller gets no callback.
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
            para.put("sname", "social.Comments");
            para.put("action", "queryComment");
            para.put("type", 0);
            para.put("pr", "6");
            // user_phone is sent as given; a null value drops the key, since JSONObject.put with
            // null removes it.
            para.put("mobile", user_phone);
            para.put("wangDianInfoId", wangDianInfoId);
            // Only one page is asked for, with pageSize "100"; no later pages are fetched here.
            para.put("pageSize", "100");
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
                        JSONObject body = new JSONObject(URLDecoder.decode(responseJson.getString("body"), "utf-8"));
                        // body is a URL-encoded string, decoded as UTF-8 before parsing;
                        // getJSONArray throws when result is missing, which posts 500.
                        JSONArray ary = body.getJSONArray("result");
                        final List<UserCommentToCourierInfo> rows = new ArrayList<UserCommentToCourierInfo>();
                        for (int m = 0; m < ary.length(); m++) {
                            JSONObject o = ary.getJSONObject(m);
                            //每个评论人的数据变量
                            String content = o.getString("content");
                            String time = o.getString("time");
                            String username = o.getString("username");
                            // star arrives as a string and must parse as an integer. Otherwise 500
                            // is posted, and the list is left as it was.
                            String star = o.getString("star");
                            // For example, star "4" becomes 4; the constructor takes username,
                            // star, time and content in that order.
                            rows.add(new UserCommentToCourierInfo(username, Integer.valueOf(star).intValue(), time, content));
                        }
                        // Posting this before sendMessage keeps the order on the shared handler
                        // queue, and moving it after would let the handler read stale comments; an
                        // empty result array clears the list and still reports success.
                        handler.post(new Runnable() {
                            public void run() {
                                comments.clear();
                                comments.addAll(rows);
                            }
                        });
                        Message message1 = new Message();
                        message1.what = LOAD_COMMENT_OK;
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

    //获取星级
    public void getStar(long wangDianInfoId) {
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
            para.put("sname", "social.Comments");
            para.put("action", "queryStar");
            para.put("type", 0);
            para.put("pr", "6");
            // The star query is keyed by wangDianInfoId alone, with no mobile and no page size.
            para.put("wangDianInfoId", wangDianInfoId);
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
                        // body is taken as a raw string, not URL-decoded as in getVote; getString
                        // also turns a numeric body into text, so the handler must parse obj
                        // itself, and a missing body posts 500.
                        String star = responseJson.getString("body");
                        Message message1 = new Message();
                        message1.what = GET_STAR_OK;
                        message1.obj = star;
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

    //评论
    public void saveComment(String user_id, Integer star, String comment) {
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
            para.put("sname", "social.Comments");
            para.put("action", "saveComment");
            // Both values come from the launching intent, not from arguments: send_moblie gives
            // the phone, and courier_id must be a string that parses as a long.
            para.put("mobile", context.getIntent().getStringExtra("send_moblie"));
            para.put("wangDianInfoId", Long.parseLong(context.getIntent().getStringExtra("courier_id")));
            para.put("userId", user_id);
            // A null star drops the key, since JSONObject.put with null removes it.
            para.put("star", star);
            para.put("content", comment);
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
                    // There is no empty-reply check here: new JSONObject("") throws, so an empty
                    // reply ends in the catch and posts 500.
                    JSONObject responseJson = new JSONObject(result);
                    //判断返回标志
                    if (responseJson.getString("status").equals("200")) {
                        Message message1 = new Message();
                        message1.what = SAVE_COMMENT_OK;
                        handler.sendMessage(message1);
                    } else {
                        // Unlike the other methods, a status other than "200" is reported as a
                        // failure instead of being ignored.
                        Message message = new Message();
                        message.what = 500;
                        handler.sendMessage(message);
                    }

                } catch (Exception e2) {
                    Message message = new Message();
                    message.what = 500;
                    handler.sendMessage(message);
                    return;
                } finally {
                    // Closes the dialog on every exit, after both success and failure.
                    loading.dismiss();
                }
            }
        }).start();
    }

}
