/*
 * Shows a menu of online shops whose order logistics can be tracked. Each button handler starts
 * the matching web-loading activity and then finishes this one, so going back from the shop page
 * does not return to this menu.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cytalia.express.R;

//导入电商物流信息
public class ImportOrderActivity extends Activity{

	private TextView name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.importorder);
		name = (TextView) findViewById(R.id.title_name);
		// Sets the shared title bar text at runtime.
		name.setText("电商订单物流信息跟踪");
	}
	public void back(View v)//返回键
	{
		finish();
	}
	
	/**
	 * Every shop handler follows the same pattern: an explicit intent to one activity, then
	 * finish() to drop this menu from the back stack.
	 */
	public void taobao(View v)//淘宝
	{
		Intent intent = new Intent();
    	intent.setClass(this,LoadtaobaoWebActivity.class);
    	startActivity(intent);
    	finish();
	}
	
	public void vip(View v)//唯品会
	{
		Intent intent = new Intent();
    	intent.setClass(this,LoadvipWebActivity.class);
    	startActivity(intent);
    	finish();
	}
	
	public void keede(View v)//可得
	{
		Intent intent = new Intent();
    	intent.setClass(this,LoadKeedeWebActivity.class);
    	startActivity(intent);
    	finish();
	}
	
	public void yhd(View v)
	{
		Intent intent = new Intent();
    	intent.setClass(this,LoadyhdWebActivity.class);
    	startActivity(intent);
    	finish();
	}
	
	public void jd(View v)//京东
	{
		Intent intent = new Intent();
    	intent.setClass(this,LoadjdWebActivity.class);
    	startActivity(intent);
    	finish();
	}
	
	
	public void jumei(View v)//聚美
	{
		Intent intent = new Intent();
    	intent.setClass(this,LoadjumeiWebActivity.class);
    	startActivity(intent);
    	finish();
	}
}
