/*
 * Response whose items are preview image addresses, declared as a concrete ArrayList, so setItems
 * accepts only that type.
 */
package cn.teltaren.xxt.net.response;

import java.util.ArrayList;

/**
 * 应用功能预览
 * 
 */
public class AppDetailPreviewResponse extends BaseResponse {
	// 预览图片地址
	private ArrayList<String> items;

	public ArrayList<String> getItems() {
		return items;
	}

	public void setItems(ArrayList<String> items) {
		this.items = items;
	}
}
