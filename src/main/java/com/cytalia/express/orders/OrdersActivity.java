/*
 * Imports orders from each logged-in shop in turn. StartImport builds a Retailer for each known
 * shop code, then calls goNext, which advances deal_index and opens a web view for that shop. The
 * handler's messages take the current shop through its order list, express pages and detail pages.
 * Any unhandled message moves on to the next shop. Shops flagged by message 8 go into lstDel and
 * are removed only after the last shop, followed by a toast. getShop and getRetailerStr read
 * deal_index, so they work only after goNext has advanced it.
 */
package com.cytalia.express.orders;

import android.os.Message;
import android.widget.TextView;

import com.cytalia.express.entity.OrderInfo;
import com.cytalia.express.util.Utility;
import com.cytalia.express.view.RotateLoadView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OrdersActivity extends BaseActivityWithHttpClient {
	/**
	 * Shop codes to process, in order; deal_index points into this list.
	 */
	private List<String> lstRetailer;
	/**
	 * Codes other than the five handled ones get no entry, so getShop returns null for them.
	 */
	private Map<String,Retailer> map_retailer;
	private int deal_index;
	/**
	 * Codes flagged by message 8, removed once every shop is done.
	 */
	private List<String> lstDel;

	@Override
	protected BaseHandler getHandler() {
		return handler;
	}

	@Override
	public TextView getTvStatus() {
		return null;
	}

	@Override
	public RotateLoadView getLoadingView() {
		return null;
	}

	// 调用登录之后的方法
	@Override
	public void afterLogin() {
	}
	
	@Override
	public Retailer getShop(){
		return map_retailer.get(getRetailerStr());
	}
	
	public void StartImport(){
		// Starts at -1 so the first goNext moves to index 0.
		deal_index = -1;
		lstRetailer = getLoginedShops();
		lstDel = new ArrayList<String>();
		map_retailer = new HashMap<String,Retailer>();
		// A duplicate code overwrites its map entry but stays twice in lstRetailer, so that shop
		// is processed twice.
		for(String shop:lstRetailer){
			if("vip".equals(shop)){
				map_retailer.put(shop, (new VipShopFactory()).CreateRetailer(this));
			}else
			if("jd".equals(shop)){
				map_retailer.put(shop, (new JDShopFactory()).CreateRetailer(this));
			}else
			if("taobao".equals(shop)){
				map_retailer.put(shop, (new TaobaoShopFactory()).CreateRetailer(this));
			}else
			if("yhd".equals(shop)){
				map_retailer.put(shop, (new YhdShopFactory()).CreateRetailer(this));
			}else
			if("kd".equals(shop)){
				map_retailer.put(shop, (new KeedeShopFactory()).CreateRetailer(this));
			}
		}
		goNext();
	}
	
	protected BaseHandlerWithHttpClient handler = new BaseHandlerWithHttpClient(
			this) {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			// Message 2 switches to order-list loading. The "vip" shop fetches the list with the
			// cookie; the others load it in the web view.
			case 2:
				step = STEP_LOAD_ORDER;
				if ("vip".equals(getRetailerStr())) {
					visitOrderUrl(
						getShop().getUrl(null),
					cookie);
				} else {
					getWebView()
							.loadUrl(getShop().getUrl(null));
				}
				 
				break;
			case 5:
				// An empty orders string means no ids remain. The collected list is then written
				// out as JSON and handed to setDeal.
				if("".equals(orders)){
					try {
					JSONArray aryJ = new JSONArray();
					for(int i=0 ;i<list.size();i++){
						OrderInfo o = list.get(i);
						JSONObject item = new JSONObject();
						item.put("order_id", o.getOrder_id());
						item.put("title", o.getTitle());
						item.put("price", o.getPrice());
						item.put("com", o.getBrand());
						item.put("img_url", o.getImg_url());
						item.put("express_no", o.getExpress_number());
						item.put("buy_at", o.getBuy_at());
						aryJ.put(item);
					}
					setDeal(aryJ.toString());
					}catch (JSONException e){
						goNext();
					}
				}else{
					// Takes the first id after the leading separator; for example ",111,222" gives
					// "111".
					String order_id = orders.substring(1);
					if(order_id.indexOf(",") > -1){
						order_id = order_id.substring(0,order_id.indexOf(","));
					}
					OrderInfo oi = map.get(order_id);
					String url = null;
					
					// For "vip" the express page opens in the web view; other shops fetch it with
					// the cookie. In both cases a stored detail URL is used before
					// getUrl(order_id).
					step = STEP_LOAD_EXPRESS;
					if ("vip".equals(getRetailerStr())) {
						if(oi.getDetail_url() != null && !"".equals(oi.getDetail_url())){
							url = oi.getDetail_url();
						        getWebView().loadUrl(url);
						}else{
							url = getShop().getUrl(order_id);
						        getWebView().loadUrl(url);
						}
					} else {
						if(oi.getDetail_url() != null && !"".equals(oi.getDetail_url())){
							url = oi.getDetail_url();
							visitExpressUrl(
									url, cookie,order_id);
						}else{
							visitExpressUrl(
									getShop().getUrl(order_id),
							cookie,order_id);
						}
					}
				}
								
				break;
			case 7:
				// Message 7 carries an order id whose detail page is requested from the retailer
				// and fetched with the cookie.
				String order_id = message.obj.toString();
				OrderInfo oi = map.get(order_id);
				visitExpressDetailUrl(getShop().getOrderDetailUrl(order_id), cookie,oi);
				break;
			case 8:
				// Message 8 flags the current shop for removal and moves on.
				lstDel.add(getRetailerStr());
				goNext();
				break;
			default:
				goNext();
				break;
			}
		}
	};
	public void goNext(){
		// Advances while shops remain. "vip" uses initWebWiew2 and every other shop uses
		// initWebWiew.
		if(deal_index < lstRetailer.size() - 1){
			deal_index++;
			if ("vip".equals(getRetailerStr())) {
				initWebWiew2();
			}else{
				initWebWiew();
			}
		} else {
			// After the last shop, flagged shops are removed and a toast asks the user to check
			// them and log in again.
			if(lstDel.size() > 0) {
				for(String cd : lstDel){
					removeShop(cd);
				}
    			Utility.showToast(this,"有些电商需要重新登录了，快去订单跟踪画面看看吧");
    		}
		}
	}
	public String getRetailerStr(){
		return lstRetailer.get(deal_index);
	}
}
