/*
 * Lists the grades stored in the local database for the current user and opens the subject picker
 * for the grade that is tapped. onCreate builds the views, then loadData resets page to 1 and
 * starts a background task that queries GradeDao with the inherited userId and userType. The task
 * posts exactly one message to handler: what 1 with the grade list, or what -1 with an
 * AppException. On the UI thread, the handler fills the adapter only on the first successful
 * result, shows or hides the empty-state layout and stops the pull-to-refresh spinner.
 */
package cn.teltaren.xxt.ui.nav.askreply;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.AskReplyChooseGradeAdapter;
import cn.teltaren.xxt.db.bean.Grade;
import cn.teltaren.xxt.db.dao.GradeDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.net.response.AskReplyListResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.IntentUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择年级Activity
 *
 */

public class ChooseGradeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ChooseGradeActivity.class.getSimpleName();

    /** 顶栏-返回 */
    private ImageView btn_back;

    private TextView ask_reply_choose_subject_titel_top_bar;
    private PullToRefreshListView mPullList;
    private ListView mListView;
    private AskReplyChooseGradeAdapter mAdapter;
    private Button ask_reply_choose_subject_btn_add;
    private AskReplyListResponse response;

    /**
     * Counts successful loads. The handler adds rows only while this is 1 and then increments it,
     * so after the first load a pull refresh reruns the query without adding rows.
     */
    private Integer page = 1;// 页码
    private Integer pageSize = 10;// 每页显示
    private Integer pageTotal = 0;// 总页数
    private Integer record = 0;// 记录数
    private RelativeLayout no_message_layout;
    private TextView no_message_txt;

    // 数据
    private GradeDao gradeDao;// 数据库操作类
    private List<Grade> mListData;// 全部数据列表

    // 显示设置
    private DisplayImageOptions mAlbumOptions;

    /******************* 运行方法 *******************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_reply_choose_grade_activity);

        // The DAO must exist before loadData runs, because loadData starts the task that queries
        // it.
        gradeDao = new GradeDao(aContext);
        initView();
        loadData();
    }

    public void initView() {

        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        no_message_layout = (RelativeLayout) findViewById(R.id.no_message_layout);
        no_message_txt = (TextView) findViewById(R.id.no_message_txt);

        mListData = new ArrayList<Grade>();

        mPullList = (PullToRefreshListView) findViewById(R.id.ask_reply_list);
        mListView = mPullList.getRefreshableView();

        mAdapter = new AskReplyChooseGradeAdapter(aContext);// 初始化Adapter
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();

                // The pull-to-refresh list keeps its header at position 0, so row positions run
                // one ahead of adapter positions: tapping the first grade gives position 1, which
                // maps to adapter item 0. Only the grade id is forwarded, under the key that
                // ChooseSubjectActivity reads.
                bundle.putInt("PARAM_GRADE_ID", mAdapter.getItem(position - 1).getId());
                IntentUtil.startActivity(aContext, ChooseSubjectActivity.class, bundle);
            }

        });

        // 设置监听
        mPullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                new GetAskReplyChooseGradeTask().execute();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载更多
                new GetAskReplyChooseGradeTask().execute();

            }

        });

    }

    private void loadData() {
        page = 1;
        new GetAskReplyChooseGradeTask().execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;

        default:
            break;
        }

    }

    /** 获取异步任务 */
    private class GetAskReplyChooseGradeTask extends AsyncTask<Object, Integer, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            Log.v(TAG, "doInBackground");
            // The message is taken from handler, so it is delivered on the thread that created
            // handler. The finally block sends it on both the success and failure paths, which is
            // what stops the spinner.
            Message msg = handler.obtainMessage();
            try {
                List<Grade> mGradeList = gradeDao.queryGradeList(userId, userType);
                msg.what = 1;
                msg.obj = mGradeList;
            } catch (Exception e) {
                e.printStackTrace();
                msg.what = -1;
                // Other exceptions are wrapped, so the handler can always cast obj to AppException
                // for the toast.
                msg.obj = e instanceof AppException ? e : AppException.runException(e);
            } finally {
                handler.sendMessage(msg);
            }
            return null;
        }

    }

    /** 异步方法句柄 */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                @SuppressWarnings("unchecked")
                List<Grade> mGradeList = (List<Grade>) msg.obj;
                int currentPage = page;
                page++;
                if (currentPage == 1) {
                    mAdapter.appendToList(mGradeList);
                }
                // The empty state follows the adapter's whole list, not just this result. An empty
                // first query shows load_empty and makes the layout visible.
                no_message_txt.setText(mAdapter.getList().size() == 0 ? R.string.load_empty : R.string.load_full);
                no_message_layout.setVisibility(mAdapter.getList().size() == 0 ? View.VISIBLE : View.GONE);
                mAdapter.notifyDataSetChanged();
                mPullList.onRefreshComplete();
            } else if (msg.what == -1) {
                // On failure the rows are left unchanged; only the spinner is stopped and the
                // error is shown as a toast.
                mPullList.onRefreshComplete();
                AppException.makeToast(aContext, (AppException) msg.obj);
            }
        }
    };

}
