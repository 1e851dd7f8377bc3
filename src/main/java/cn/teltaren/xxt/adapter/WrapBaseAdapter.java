/*
 * Keeps an adapter's items in one private ArrayList and answers count, item and id queries from
 * it, so subclasses only build views. The append methods ignore null input and do not call
 * notifyDataSetChanged, so callers must refresh after adding. clear refreshes by itself, while
 * clearNoRefresh and remove do not.
 */
package cn.teltaren.xxt.adapter;

import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter基类，后台数据管理
 *
 *
 * @param <T>
 */
public abstract class WrapBaseAdapter<T> extends BaseAdapter {
    /**
     * This is the library's process-wide ImageLoader, which must have been set up with init before
     * any subclass calls displayImage.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * 数据项列表，管理后台所有数据
     */
    private final List<T> dataList = new ArrayList<T>();

    /**
     * 获取第一个数据项
     *
     * @return
     */
    public T getFirstItem() {
        // Returns null when the list is empty; getLastItem below behaves the same way.
        int size = dataList.size();
        return size > 0 ? dataList.get(0) : null;
    }
    

    /**
     * 获取最后一条
     *
     * @return
     */
    public T getLastItem() {
        int size = dataList.size();
        return size > 0 ? dataList.get(size - 1) : null;
    }

    /**
     * 获取数据项列表的引用
     *
     * @return
     */
    public List<T> getList() {
        // Returns the live list, not a copy, so changes made through it affect what the adapter
        // shows.
        return this.dataList;
    }

    /**
     * 在数据列表后添加新数据项
     *
     * @param item
     */
    public void appendToList(T item) {
        if (item != null) {
            dataList.add(item);
        }
    }

    /**
     * 在头部添加新数据项
     *
     * @param item
     */
    public void appendToTopList(T item) {
        if (item != null) {
            dataList.add(0, item);
        }
    }

    /**
     * 在数据列表后添加新数据项列表
     *
     * @param list
     */
    public void appendToList(List<T> list) {
        if (list != null) {
            dataList.addAll(list);
        }
    }

    /**
     * 在数据头部添加新数据项列表
     *
     * @param list
     */
    public void appendToTopList(List<T> list) {
        if (list != null) {
            // The whole list is inserted ahead of the existing items in its own order, so adding
            // [a, b] to [c] gives [a, b, c].
            dataList.addAll(0, list);
        }
    }

    /**
     * 清空数据
     */
    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    /**
     * 清空数据，但不调用notifyDataSetChanged方法
     */
    public void clearNoRefresh() {
        dataList.clear();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return dataList.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public T getItem(int position) {
        // Out-of-range positions, including negative ones, give null rather than an exception.
        return (position >= 0 && position < getCount()) ? dataList.get(position) : null;
    }


    /*(non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void remove(int position) {
        if (position < getCount()) {
            dataList.remove(position);
        }
    }
}
