/*
 * Carries two independent lists, SMSTemplate items and SMSTemplateTitle templates, each null until
 * its setter is called.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.SMSTemplate;
import cn.teltaren.xxt.db.bean.SMSTemplateTitle;

import java.util.List;

/**
 * 获取短信模板列表
 * 
 */
public class SMSTemplateResponse extends BaseResponse {
	private List<SMSTemplate> items ;
    public List<SMSTemplate> getItems() {
		return items;
	}

	public void setItems(List<SMSTemplate> items) {
		this.items = items;
	}

     /**
      * A separate list; nothing here links its entries to those in items.
      */
     private List<SMSTemplateTitle> templates;

	public List<SMSTemplateTitle> getTemplates() {
		return templates;
	}

	public void setTemplates(List<SMSTemplateTitle> templates) {
		this.templates = templates;
	}
    
}
