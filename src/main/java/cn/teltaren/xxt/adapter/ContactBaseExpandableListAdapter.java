/*
 * Base for an expandable contact list whose groups are contact groups and whose children are
 * contacts or group-list entries, with a keyword filter. setChildList stores the displayed lists
 * and builds index-aligned lists of each contact's name, pinyin initials and full pinyin, plus a
 * copy of the groups. The filter matches the keyword against those lists off the UI thread.
 * publishResults then rebuilds the displayed groups and children, expands them and notifies the
 * view. Subclasses supply the child row views.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.BaseBean;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.ContactGroup;
import cn.teltaren.xxt.db.bean.GroupList;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.PingYinUtil;
import cn.teltaren.xxt.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Filterable expandable list adapter for contacts grouped by contact group.
 */
public abstract class ContactBaseExpandableListAdapter extends BaseExpandableListAdapter implements Filterable {

	protected LayoutInflater inflater;
	/**
	 * Displayed data: childList.get(i) holds the children of groupList.get(i), so both lists must
	 * keep the same length and order.
	 */
	protected List<List<? extends BaseBean>> childList;
	protected List<ContactGroup> groupList;
	private ExpandableListView contactslistView;
    /**
     * nameList, pinyinList, headerCharList and contactList are filled together, so index i in each
     * refers to the same contact, and the filter relies on that alignment.
     */
    private List<String> nameList;
    private List<String> pinyinList;
    private List<String> headerCharList;
    private List<Contact> contactList;
    /**
     * Holds a copy of the groups from the last setChildList, so the filter can rebuild groupList
     * after clearing it.
     */
    private List<ContactGroup> contactGroups;
    private List<BaseBean> allInfoList;
    private List<GroupList> oldGroupList;
	
	public ContactBaseExpandableListAdapter(Context context, ExpandableListView listView) {
		inflater = LayoutInflater.from(context);
		contactslistView = listView;
		groupList = new ArrayList<ContactGroup>();
		childList = new ArrayList<List<? extends BaseBean>>();
       nameList = new ArrayList<String>();
       pinyinList = new ArrayList<String>();
       headerCharList = new ArrayList<String>();
       contactList = new ArrayList<Contact>();
       contactGroups = new ArrayList<ContactGroup>();
	   allInfoList = new ArrayList<BaseBean>();
	}

	/**
	 * Puts a new batch of group-list entries at the front of allInfoList. The previous batch is
	 * removed first using equals, so repeated calls do not pile up.
	 */
	public void addFilterGroupInfo(List<GroupList> list){
		if(oldGroupList != null){
			allInfoList.removeAll(oldGroupList);
		}
		allInfoList.addAll(0, list);
		oldGroupList = list;
		
	}

	/**
	 * Replaces everything in allInfoList, which also drops earlier group-list entries, so group
	 * info must be added after this call to remain.
	 */
	public void addFilterContactInfo(List<Contact> list){
		allInfoList.clear();
		allInfoList.addAll(list);
	}
	public List<ContactGroup> getGroupList(){
		return groupList;
	}
	public List<List<? extends BaseBean>> getChildList(){
		return childList;
	}
	public void setListView(ExpandableListView listView){
		contactslistView = listView;
	}
	
	/**
	 * Both arguments are stored by reference, so the filter's later clear-and-refill acts on the
	 * caller's lists too. Only Contact children are indexed, and a name StringUtil reports as
	 * empty is indexed as an empty string.
	 */
	public void setChildList(List<List<? extends BaseBean>> childs,List<ContactGroup> groups){
		childList = childs;
		groupList = groups;
		 nameList.clear();
		 pinyinList.clear();
		 headerCharList.clear();
		 contactList.clear();
		 contactGroups.clear();
		 for(List<? extends BaseBean> list : childs){
		     for(BaseBean baseBean : list){
		    	 if(baseBean instanceof Contact){
		    		 Contact contact = (Contact)baseBean;
		    		 contactList.add(contact);
			          String name;
			          if(StringUtil.isEmpty(contact.getContactName())){
							name = "";
						}else {
							name = contact.getContactName();
						}
			            nameList.add(name);
			            String headerChar = PingYinUtil.getPinYinHeadChar(name);
			            headerCharList.add(headerChar);
			            
			            String pinYin = PingYinUtil.getPingYin(name);
			            pinyinList.add(pinYin);
		    	 }
		      }
		 }
		 
	     for(ContactGroup contactGroup : groups){
	    	 contactGroups.add(contactGroup);
	     }
	}

	@Override
	public int getGroupCount() {
	    return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupView groupView ;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.group_chat_group_item,null);
			groupView = new GroupView();
			groupView.ivIcon = (ImageView)convertView.findViewById(R.id.group_chat_group_item_iv_icon);
			groupView.tvName = (TextView)convertView.findViewById(R.id.group_chat_group_item_tv_group_name);
			convertView.setTag(groupView);
		}else{
			groupView = (GroupView)convertView.getTag();
		}
		ContactGroup group = (ContactGroup)getGroup(groupPosition);
		if(group != null){
			groupView.tvName.setText(group.getGroupName());
		}
		if(isExpanded){
			groupView.ivIcon.setImageResource(R.drawable.chat_ls_down);
		}else {
			groupView.ivIcon.setImageResource(R.drawable.chat_ls_right);
		}
		return convertView;
	}

	protected static class GroupView{
		protected TextView tvName;
		protected ImageView ivIcon;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	@SuppressWarnings("unchecked")
	@Override
	public Filter getFilter() {
		return new Filter() {
			protected void publishResults(CharSequence keyword, FilterResults results) {
			  // The lists are refilled in contactGroups order, so groups keep their original order
			  // and any group with no matches is left out.
			  childList.clear();
			  groupList.clear();
			  List<BaseBean> searchItems  = (List<BaseBean>)results.values;
			  for(ContactGroup contactGroup : contactGroups){
				  
				  List<BaseBean> baseBeans = new ArrayList<BaseBean>();
				  for(BaseBean item : searchItems ){
					  if(item instanceof  Contact){
						  Contact contact = (Contact)item;
						  // Contacts are placed by equal group id strings, so a contact whose id
						  // matches no group does not appear.
						  if(contact.getGroupId().equals(contactGroup.getGroupId())){
							  baseBeans.add(contact);
						  }
					  }else if(item instanceof GroupList){
						  GroupList groupList = (GroupList)item;
						  // group lists are shown under the group with id "0"
						  if(contactGroup.getGroupId().equals("0")){
							  baseBeans.add(groupList);
						  }
					  }
				  }
				  if(baseBeans.size() != 0){
					  groupList.add(contactGroup);
					  childList.add(baseBeans);
				  }
			  }
			  // Every remaining group is expanded so that matches show without a tap. This is
			  // skipped when no list view is set.
			  if(contactslistView != null){
					for(int x =0; x< groupList.size(); x++){
						contactslistView.expandGroup(x);
					}
				}
			  notifyDataSetChanged();
			}
			
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// A null or empty keyword returns contactList itself, not a copy, which restores
				// every indexed contact.
				if (constraint == null || constraint.length() == 0) {
					results.values = contactList;
					results.count =contactList.size();
				}else {
					// The keyword is lowercased and trimmed, so " Zh " becomes "zh". A contact is
					// kept if any of its three indexed strings contains it.
					String filterString = constraint.toString().toLowerCase().trim();
					int len = contactList.size();
					ArrayList<Contact> filterList = new ArrayList<Contact>();
					// match against pinyin initials, full pinyin or the plain name
					for(int i=0; i<len; i++){
						String headChars = headerCharList.get(i);
						String pinyin = pinyinList.get(i);
						String name = nameList.get(i);
						Contact cb = contactList.get(i);
						
						if(headChars.contains(filterString) || pinyin.contains(filterString) || name.contains(filterString)){
							filterList.add(cb);
						}
					}
					
					results.values = filterList;
					results.count = filterList.size();
				}
				return results;
			}
		};
	}
}
