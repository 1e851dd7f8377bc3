/*
 * Lists the subjects stored locally for the current user and opens the question screen for the
 * subject that is tapped, passing on the grade chosen on the previous screen. onCreate reads that
 * grade id, builds the views, then loadData starts a background task that queries SubjectDao. The
 * task posts a single message to handler: what 1 with the subjects, or what -1 with an
 * AppException. On the UI thread, the handler adds rows only when page is 1, updates the
 * empty-state layout and ends the refresh.
 */
package cn.teltaren.xxt.ui.nav.askreply;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.AskReplyChooseSubjectAdapter;
import cn.teltaren.xxt.db.bean.Subject;
import cn.teltaren.xxt.db.dao.SubjectDao;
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
 * 选择科目Activity
 *
 */

public class ChooseSubjectActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ChooseSubjectActivity.class.getSimpleName();

    /**
     * Grade id received from ChooseGradeActivity, or 0 when the extra is absent. The subject query
     * does not use it; it is only forwarded to AskQuestionActivity.
     */
    private int PARAM_GRADE_ID;

    /** 顶栏-返回 */
    private ImageView btn_back;

    private PullToRefreshListView mPullList;
    private ListView mListView;
    private AskReplyChooseSubjectAdapter mAdapter;
    private Button ask_reply_choose_subject_btn_add;
    private AskReplyListResponse response;

    /**
     * Rises after each successful load, so only the first result enters the adapter, and later
     * pulls rerun the query without appending.
     */
    private Integer page = 1;// 页码
    private Integer pageSize = 10;// 每页显示
    private Integer pageTotal = 0;// 总页数
    private Integer record = 0;// 记录数
    private RelativeLayout no_message_layout;
    private TextView no_message_txt;

    // 数据
    private SubjectDao subjectDao;// 数据库操作类

    private List<Subject> mListData;// 全部数据列表

    // 显示设置
    private DisplayImageOptions mAlbumOptions;

    /******************* 运行方法 *******************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_reply_choose_subject_activity);

        PARAM_GRADE_ID = getIntent().getIntExtra("PARAM_GRADE_ID", 0);

        // Created before loadData so that the background task has a DAO to query.
        subjectDao = new SubjectDao(aContext);
        initView();
        loadData();
    }

    public void initView() {

        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        no_message_layout = (RelativeLayout) findViewById(R.id.no_message_layout);
        no_message_txt = (TextView) findViewById(R.id.no_message_txt);

        mListData = new ArrayList<Subject>();

        mPullList = (PullToRefreshListView) findViewById(R.id.ask_reply_list);
        mListView = mPullList.getRefreshableView();

        mAdapter = new AskReplyChooseSubjectAdapter(aContext);// 初始化Adapter
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();

                // The position is shifted by one because the pull-to-refresh header occupies row
                // 0. The cast requires the adapter's item to implement Parcelable, otherwise the
                // tap throws ClassCastException.
                bundle.putParcelable("PARAM_SUBJECT", (Parcelable) mAdapter.getItem(position - 1));
                // The grade id and mode 1 travel with the subject in the same bundle to
                // AskQuestionActivity.
                bundle.putInt("PARAM_MODE", 1);
                bundle.putInt("PARAM_GRADE_ID", PARAM_GRADE_ID);
                IntentUtil.startActivity(aContext, AskQuestionActivity.class, bundle);
            }

        });

        // 设置监听
        mPullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                new GetAskReplyChooseSubjectTask().execute();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载更多
                new GetAskReplyChooseSubjectTask().execute();

            }

        });

    }

    private void loadData() {
        page = 1;
        new GetAskReplyChooseSubjectTask().execute();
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
    private class GetAskReplyChooseSubjectTask extends AsyncTask<Object, Integer, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            Log.v(TAG, "doInBackground");
            // Obtained from handler so that delivery lands on the main thread. Sending it in
            // finally means every run reports back, even when the query throws.
            Message msg = handler.obtainMessage();
            try {
                List<Subject> mSubjectList = subjectDao.querySubjectList(userId, userType);
                msg.what = 1;
                msg.obj = mSubjectList;
            } catch (Exception e) {
                e.printStackTrace();
                msg.what = -1;
                // Any other exception is wrapped, so the handler's cast to AppException cannot
                // fail.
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
                List<Subject> mSubjectList = (List<Subject>) msg.obj;
                int currentPage = page;
                page++;
                if (currentPage == 1) {
                    mAdapter.appendToList(mSubjectList);
                }
                // The empty state follows the adapter's total size: if the first query returns no
                // subjects, the load_empty text and layout are shown.
                no_message_txt.setText(mAdapter.getList().size() == 0 ? R.string.load_empty : R.string.load_full);
                no_message_layout.setVisibility(mAdapter.getList().size() == 0 ? View.VISIBLE : View.GONE);
                mAdapter.notifyDataSetChanged();
                mPullList.onRefreshComplete();
            } else if (msg.what == -1) {
                // The refresh indicator is cleared even on error, and the existing rows are kept.
                mPullList.onRefreshComplete();
                AppException.makeToast(aContext, (AppException) msg.obj);
            }
        }
    };

}
