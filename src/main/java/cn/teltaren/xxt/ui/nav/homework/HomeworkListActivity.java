/*
 * Shows a homework list that is first filled from the local database and then synced with the
 * server. onCreate sets up the views, and loadData adds up to pageSize cached rows before
 * loadDataFromNet starts an AsyncTask. That task asks the server for items newer or older than the
 * adapter's first or last item, stores them through HomeWorkDao and posts one message to handler.
 * On the main thread, handler reads the database again relative to the current first or last item
 * and adds the rows to the top or bottom of the adapter. isPull and isFirst are shared by the task
 * and the handler, so callers set them before calling loadDataFromNet.
 */
package cn.teltaren.xxt.ui.nav.homework;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.HomeworkListAdapter;
import cn.teltaren.xxt.db.bean.HomeWork;
import cn.teltaren.xxt.db.dao.HomeWorkDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.HomeWorkApi;
import cn.teltaren.xxt.net.response.HomeworkListResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.StringUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 功能：作业列表界面
 */
public class HomeworkListActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Holds the most recently started network task; each refresh assigns a new one.
     */
    private AsyncTask homeworkListAsyncTask;

    /**
     * Written on the background thread by each request; read only there.
     */
    private HomeworkListResponse homeworkListResponse;

    private PullToRefreshListView refreshListView;

    private ListView homeworkListView;

    private HomeworkListAdapter adapter;

    private HomeWorkDao homeworkDao;

    private ImageView homeworkBack;

    private Button homeworkNew;

    private TextView title;

    private ImageView line;

    private ImageView dataEmpty;
    private View refreshLoadingLayout;

    /**
     * Row limit for both database page reads and server requests; set to 20 in initView.
     */
    private  int pageSize;

    /**
     * Stays 1 until the first successful server reply. While it is 1, the request keys on the
     * first item whatever the direction, and the handler clears the adapter before reading from
     * the database.
     */
    private int isFirst;

    /**
     * Direction of the pending load: 1 means items newer than the first row (pull-down, or after
     * assigning homework), 0 means items older than the last row (pull-up).
     */
    private int isPull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homework_list_activity);

        setTitle();

        initView();

        // The loading layout stays up until handler receives its first message, which swaps these
        // two visibilities.
        refreshLoadingLayout.setVisibility(View.VISIBLE);
        refreshListView.setVisibility(View.GONE);
        loadData();
    }

    /**
     * 功能：根据用户类型确定界面title
     */
    private void setTitle(){
        title=(TextView) findViewById(R.id.homework_list_top_bar);
        // Only userType 1 gets the assigning title; every other value gets the viewing title.
        switch (userType){
            case 1:
                title.setText("布置作业");
                break;
            case 2:
                title.setText("查看作业");
                break;
            default:
                title.setText("查看作业");
                break;
        }
    }

    /**
     * 功能：初始化控件
     * */
    private void initView(){
        homeworkBack=(ImageView) findViewById(R.id.homework_list_btn_back);
        homeworkBack.setOnClickListener(this);

        homeworkNew=(Button)findViewById(R.id.homework_list_btn_new);
        homeworkNew.setOnClickListener(this);

        line=(ImageView)findViewById(R.id.homework_list_btn_line);

        // Only userType 1 can create homework, so the new button is hidden for everyone else.
        if(userType!=1) {
            homeworkNew.setVisibility(View.GONE);
        }

        refreshListView = (PullToRefreshListView) findViewById(R.id.homework_list_view);
        homeworkListView=refreshListView.getRefreshableView();
        homeworkListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        homeworkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views, so they are subtracted to index the
                // adapter; with one header, position 1 maps to item 0.
                HomeWork homeWork=adapter.getItem(position - homeworkListView.getHeaderViewsCount());
                Intent intent=new Intent(aContext,HomeworkDetailActivity.class);
                intent.putExtra("homework",homeWork);
                startActivity(intent);
            }
        });

        adapter=new HomeworkListAdapter(aContext,userId,userType);
        homeworkListView.setAdapter(adapter);

        homeworkDao=new HomeWorkDao(aContext);
        pageSize =20;

        isFirst=1;
        isPull=1;
        setRefreshList();
        dataEmpty=(ImageView)findViewById(R.id.data_load_empty);

        refreshLoadingLayout = findViewById(R.id.refresh_loading_layout);
    }

    /**
     * 功能：加载数据
     * */
    private void loadData(){
        // Cached rows are shown at once so the screen is not blank while the network call runs.
        Integer i =homeworkDao.queryCount(userId,userType);
        if(i>0) {
            dataEmpty.setVisibility(View.GONE);
            List<HomeWork> list=homeworkDao.queryHomeworkList(pageSize,userId,userType);
            adapter.appendToList(list);
            adapter.notifyDataSetChanged();
        }
        // The server is queried even when the cache has rows; isFirst is still 1 here.
        loadDataFromNet();
    }

    /**
     * 功能：从网络下载数据
     * */
    private void loadDataFromNet(){
        homeworkListAsyncTask=new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                // The message is taken before the try so that the finally block sends exactly one
                // message whether the request succeeds or throws AppException.
                Message msg=handler.obtainMessage();
                try {
                    // Stays empty when the adapter has no item at the chosen end; for example, a
                    // pull-up on an empty list sends "" with isPull 0.
                    String updateTime="";
                    if(isPull==1&&adapter.getFirstItem()!=null){
                        updateTime=adapter.getFirstItem().getDateTime();
                    }else if(isPull==0&&adapter.getLastItem()!=null){
                        updateTime=adapter.getLastItem().getDateTime();
                    }
                    if(isFirst==1){
                        updateTime="";
                        if(adapter.getFirstItem()!=null){
                            updateTime=adapter.getFirstItem().getDateTime();
                        }
                    }
                    String body= HomeWorkApi.homeworkListRequest(aContext,updateTime,isPull, pageSize);
                    // New items are written only to the database here, because this runs off the
                    // main thread; the handler reads them back into the adapter.
                    homeworkListResponse= HttpManager.jsonParse(body, HomeworkListResponse.class);
                    msg.what=1;
                    msg.obj=homeworkListResponse.getResultMsg();
                    List<HomeWork> list=homeworkListResponse.getItems();
                    if(list!=null&&list.size()>0){
                        homeworkDao.insert(list,userId,userType);
                    }

                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what=-1;
                    msg.obj=e;
                }finally {
                    handler.sendMessage(msg);
                }
                return null;
            }
        };
        homeworkListAsyncTask.execute();
    }

    /**
     * 功能：下拉刷新上拉加载更多
     * */
    private void setRefreshList(){
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Records the time of this pull as the header's last-updated label.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                isPull=1;
                loadDataFromNet();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isPull=0;
                loadDataFromNet();
            }
        });
    }

    final Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Ends the pull animation for both success and failure.
            refreshListView.onRefreshComplete();

            refreshLoadingLayout.setVisibility(View.GONE);
            refreshListView.setVisibility(View.VISIBLE);

            if(msg.what==1){
                // The first success drops the cached rows added by loadData, so the branches below
                // find an empty adapter and reload the first database page.
                if(isFirst==1){
                    isFirst=0;
                    adapter.clear();
                }

                String updateTime="";
                if(isPull==1){
                    if (adapter.getFirstItem()!=null){
                        updateTime=adapter.getFirstItem().getDateTime();
                    }
                    // With a known first item, rows newer than it go to the top. With no first
                    // item, the first page is loaded only when the list is empty.
                    if(!StringUtil.isEmpty(updateTime)){
                        List<HomeWork> list = homeworkDao.queryByTime(updateTime,isPull,userId,userType);
                        adapter.appendToTopList(list);
                    }else if(adapter.getCount()==0){
                        List<HomeWork> list = homeworkDao.queryHomeworkList(pageSize,userId,userType);
                        adapter.appendToList(list);
                    }
                    adapter.notifyDataSetChanged();
                }else if(isPull==0){
                    if (adapter.getLastItem()!=null){
                        updateTime=adapter.getLastItem().getDateTime();
                    }
                    // Rows older than the last item are appended; an empty list is filled with the
                    // first page.
                    if(!StringUtil.isEmpty(updateTime)){
                        List<HomeWork> list = homeworkDao.queryByTime(updateTime,isPull,userId,userType);
                        adapter.appendToList(list);
                    }else{
                        List<HomeWork> list = homeworkDao.queryHomeworkList(pageSize,userId,userType);
                        adapter.appendToList(list);
                    }
                    adapter.notifyDataSetChanged();
                }
            }else if(msg.what==-1){
                // On failure the adapter is left unchanged and only a toast is shown.
                AppException.makeToast(aContext, (AppException) msg.obj);
            }

            // The empty image is recomputed after every message, so a failed first load with no
            // cache shows it.
            if(adapter.getCount()>0){
                dataEmpty.setVisibility(View.GONE);
            }else{
                dataEmpty.setVisibility(View.VISIBLE);
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            // Code 1 comes from the new-homework button. Result 3 reloads in the pull-down
            // direction so that new homework appears at the top; other results fall through to
            // default.
            case 1:
                if(resultCode==3){
                    isPull=1;
                    loadDataFromNet();
                    break;
                }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.homework_list_btn_back:
                finish();
                break;
            case R.id.homework_list_btn_new:
                Intent intent=new Intent();
                intent.setClass(aContext,AssignHomeworkActivity.class);
                // Request code 1 is matched in onActivityResult.
                startActivityForResult(intent,1);
                break;
        }
    }
}
