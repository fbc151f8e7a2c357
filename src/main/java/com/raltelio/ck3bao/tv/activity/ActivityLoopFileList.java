/*
 * Lets the user split the stored files into a selected list and an unselected list, and set the
 * order of the selected ones. Both lists are loaded from the database by their select flag in
 * initData. The adapters call back into onNoSelectRemove and onSelectRemove to move one file
 * across, and into onUpClick and onDownClick to swap a selected file with its neighbour. The
 * buttons sort the unselected list or move every file at once. Select flags are saved as each move
 * happens, but file_index is set only in onBackPressed, which numbers the selected files first.
 */
package com.raltelio.ck3bao.tv.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.adapter.AdapterNoSelectLoopFile;
import com.raltelio.ck3bao.tv.adapter.AdapterSelectedLoopFile;
import com.raltelio.ck3bao.tv.adapterinterface.AdapterOnclick;
import com.raltelio.ck3bao.tv.dboperate.OperateBeanFile;
import com.raltelio.ck3bao.tv.model.BeanFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件列表的选择与排序
 */
@SuppressLint("NewApi")
public class ActivityLoopFileList extends ActivityEnv implements View.OnClickListener, AdapterOnclick {

    /** 未选列表 */
    private ListView mNoSelectListView;

    /** 已选列表 */
    private ListView mSelectedFileListView;

    /** 未选txt */
    private TextView mNoSelectTV;

    /** 已选txt */
    private TextView mSelectedTV;

    /** 排序按照文件名称 升序 还是降序 */
    private String mOrderName = "ASC";

    /** 排序按照文件状态 升序 还是降序*/
    private String mOrderState = "ASC";

    /** 未选文件列表适配器 */
    private AdapterNoSelectLoopFile mAdapterNoSelectFile;

    /** 已选文件列表适配器*/
    private AdapterSelectedLoopFile mAdapterSelectedLoopFile;

    /** 当前被操作View*/
    private View mCurrentView;

    /** log tag */
    private String TAG = getClass().getSimpleName();

    /** 已经选中的文件列表 */
    private List<BeanFile> mSelectedBeanFileList;

    /** 未选中的文件列表 */
    private List<BeanFile> mNoSelectedBeanFileList;

    /** 处理已选列表的移动的消息响应*/
    private Handler mHandler = new Handler() {
        // Message 720 is posted by updateListView with a 100 ms delay, so the smooth scroll runs
        // after the new adapter has been set; arg1 is the target position, and arg2 is not read
        // here.
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 720:
                    mSelectedFileListView.smoothScrollToPosition(msg.arg1);
                    break;

                default:
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_loop_list);
        // initView must run before initData, because initData sets adapters on the list views that
        // initView looks up.
        initView();
        initData();
    }

    /**
     * 初始化文件列表数据
     */
    private void initData() {
        // 取出数据库中的所有文件列表
        BeanFileList = OperateBeanFile.getBeanFileAll(EnvApplication.getInstance().getmDB());
        // 已选列表
        mSelectedBeanFileList = OperateBeanFile.getBeanFile(EnvApplication.getInstance().getmDB(),
                1); // 1 为已选
        mNoSelectedBeanFileList = OperateBeanFile.getBeanFile(
                EnvApplication.getInstance().getmDB(), 0); // 0 为未选
        // Adapters are built only when the query for all files returns a list; otherwise both list
        // views stay empty and the counts are not shown. Null results for either flag are replaced
        // by empty lists, so later add, clear and size calls have a list to work on.
        if (BeanFileList != null) {
            if (mSelectedBeanFileList == null) {
                mSelectedBeanFileList = new ArrayList<BeanFile>();
            }
            if (mNoSelectedBeanFileList == null) {
                mNoSelectedBeanFileList = new ArrayList<BeanFile>();
            }
            // 未选列表
            mAdapterNoSelectFile = new AdapterNoSelectLoopFile(this, mNoSelectedBeanFileList, this);
            // The unselected list starts with row 0 current and focusable, and the selected list
            // starts with no current row (-1) and not focusable, so initial focus sits on the
            // unselected side.
            mAdapterNoSelectFile.setmCurrentIndex(0);
            mAdapterNoSelectFile.setmFocusState(3);
            mAdapterNoSelectFile.setmFocusAble(true);
            mNoSelectListView.setAdapter(mAdapterNoSelectFile);
            // 已选列表 带上下移动功能
            mAdapterSelectedLoopFile = new AdapterSelectedLoopFile(this, mSelectedBeanFileList, this);
            mAdapterSelectedLoopFile.setmCurrentIndex(-1);
            mAdapterSelectedLoopFile.setmFocusState(3);
            mAdapterSelectedLoopFile.setmFocusAble(false);
            mSelectedFileListView.setAdapter(mAdapterSelectedLoopFile);
            updateSelectNumberView();
        }
    }

    /**
     * 更新已选listview 并定位到选择的index
     * 
     * @param index 选择的index
     * @param focustate focus状态，1 up 2 down
     * @param upClick 是否向上点击
     * @param smoothPosition
     *            可见区域的首个或末个位置
     */
    private void updateListView(int index, int focustate, boolean upClick, int smoothPosition) {
        // A fresh adapter is built on each move, with the moved row as current and focus state 1
        // for up or 2 for down, as the parameter doc gives.
        mAdapterSelectedLoopFile = new AdapterSelectedLoopFile(this, mSelectedBeanFileList, this);
        mAdapterSelectedLoopFile.setmCurrentIndex(index);
        mAdapterSelectedLoopFile.setmFocusAble(true);
        mAdapterSelectedLoopFile.setmFocusState(focustate);
        mSelectedFileListView.setAdapter(mAdapterSelectedLoopFile);
        if (upClick) {
            // Moving up scrolls only when the moved row has reached the first visible row. For
            // example, onUpClick(5) with first visible 4 gives index 4 <= 4, so a scroll to
            // position 3 is posted and the row above comes into view.
            if (index <= smoothPosition) {
                Message msg = new Message();
                msg.what = 720;
                msg.arg1 = smoothPosition - 1;
                msg.arg2 = index;
                mHandler.sendMessageDelayed(msg, 100);
            }
        } else {
            // Moving down scrolls to the new index while the row after the last visible one still
            // exists in BeanFileList. For example, last visible 7 with 10 files gives 8 < 10, so
            // the scroll is posted.
            if (smoothPosition + 1 < BeanFileList.size()) {
                Message msg = new Message();
                msg.what = 720;
                msg.arg1 = index;
                mHandler.sendMessageDelayed(msg, 100);
            }

        }
        // setSelection and requestFocus run at once, before the delayed scroll, so key focus lands
        // on the moved row.
        mSelectedFileListView.setSelection(index);
        mSelectedFileListView.requestFocus();
    }

    private void initView() {
        mNoSelectListView = (ListView) findViewById(R.id.lv_loop_display);
        mSelectedFileListView = (ListView) findViewById(R.id.lv_loop_select_display);
        mSelectedTV = (TextView) findViewById(R.id.tv_select);
        mNoSelectTV = (TextView) findViewById(R.id.tv_no_select);
        mNoSelectListView.setItemsCanFocus(true);
        mSelectedFileListView.setItemsCanFocus(true);
        findViewById(R.id.ibtn_order_name).setOnClickListener(this);
        findViewById(R.id.ibtn_order_state).setOnClickListener(this);
        findViewById(R.id.ibtn_to_left_all).setOnClickListener(this);
        findViewById(R.id.ibtn_to_right_all).setOnClickListener(this);
    }

    @Override
    public void onClick(View pView) {
        switch (pView.getId()) {
            case R.id.ibtn_order_name:
                // 按文件名排序
                if (mOrderName.equals("ASC")) {
                    mOrderName = "DESC";
                } else {
                    mOrderName = "ASC";
                }
                // 先更新数据库
                for (int i = 0; i < mNoSelectedBeanFileList.size(); i++) {
                    BeanFile _bean = mNoSelectedBeanFileList.get(i);
                    OperateBeanFile.updateData(EnvApplication.getInstance().getmDB(), _bean);
                }
                List<BeanFile> _list = OperateBeanFile.getBeanFileAllOrderByName(
                        EnvApplication.getInstance().getmDB(), mOrderName);
                // The contents are replaced in place, so the adapter keeps the same list object;
                // on a null result the old order stays and the list is still refreshed.
                if (_list != null) {// 数据排序无异常
                    mNoSelectedBeanFileList.clear();
                    mNoSelectedBeanFileList.addAll(_list);
                }
                mAdapterNoSelectFile.notifyDataSetChanged();

                Log.e(TAG,
                        "BeanFileList:" + BeanFileList.toString() + " mOrderName: " + mOrderName);
                break;

            case R.id.ibtn_order_state:
                // 按文件状态排序
                if (mOrderState.equals("ASC")) {
                    mOrderState = "DESC";
                } else {
                    mOrderState = "ASC";
                }
                // Same save-then-query steps as the name sort; mOrderState is toggled on its own,
                // so each button keeps its own direction.
                for (int i = 0; i < mNoSelectedBeanFileList.size(); i++) {
                    BeanFile _bean = mNoSelectedBeanFileList.get(i);
                    OperateBeanFile.updateData(EnvApplication.getInstance().getmDB(), _bean);
                }
                List<BeanFile> _list2 = OperateBeanFile.getBeanFileAllOrderByStatus(
                        EnvApplication.getInstance().getmDB(), mOrderState);
                if (_list2 != null) {// 数据排序无异常
                    mNoSelectedBeanFileList.clear();
                    mNoSelectedBeanFileList.addAll(_list2);
                }
                mAdapterNoSelectFile.notifyDataSetChanged();
                break;
            case R.id.ibtn_to_right_all:
                // Each unselected bean is flagged and saved, then appended after the files already
                // selected, so their order is kept and the moved ones go to the end.
                for (int i = 0; i < mNoSelectedBeanFileList.size(); i++) {
                    BeanFile _bean = mNoSelectedBeanFileList.get(i);
                    _bean.setFile_select(true);
                    OperateBeanFile.updateData(EnvApplication.getInstance().getmDB(), _bean);
                }
                mSelectedBeanFileList.addAll(mNoSelectedBeanFileList);
                mNoSelectedBeanFileList.clear();
                mAdapterNoSelectFile.notifyDataSetChanged();
                mAdapterSelectedLoopFile.notifyDataSetChanged();
                updateSelectNumberView();
                break;
            case R.id.ibtn_to_left_all:
                // Reverse of the move-all-right case: selected beans are unflagged, saved and
                // appended after the unselected ones.
                for (int i = 0; i < mSelectedBeanFileList.size(); i++) {
                    BeanFile _bean = mSelectedBeanFileList.get(i);
                    _bean.setFile_select(false);
                    OperateBeanFile.updateData(EnvApplication.getInstance().getmDB(), _bean);
                }
                mNoSelectedBeanFileList.addAll(mSelectedBeanFileList);
                mSelectedBeanFileList.clear();
                mAdapterNoSelectFile.notifyDataSetChanged();
                mAdapterSelectedLoopFile.notifyDataSetChanged();
                updateSelectNumberView();
                break;
            default:
                break;
        }
    }

    /* 响应已选列表中的item上移消息 */
    @Override
    public void onUpClick(int position) {
        // position must be at least 1, since the row above is read; the swap stays in memory until
        // onBackPressed writes the indices.
        BeanFile _bean = mSelectedBeanFileList.get(position);
        BeanFile _beanDown = mSelectedBeanFileList.get(position - 1);
        mSelectedBeanFileList.set(position, _beanDown);
        mSelectedBeanFileList.set(position - 1, _bean);
        // The first visible position is read after the swap and handed to updateListView, which
        // uses it to decide whether to scroll.
        int positionFrist = mSelectedFileListView.getFirstVisiblePosition();
        updateListView(position - 1, 1, true, positionFrist);
    }

    @Override
    public void onDownClick(int position) {
        // position must be below the last index, since the row below is read; the last visible
        // position then decides the scroll in updateListView.
        BeanFile _bean = mSelectedBeanFileList.get(position);
        BeanFile _beanUp = mSelectedBeanFileList.get(position + 1);
        mSelectedBeanFileList.set(position, _beanUp);
        mSelectedBeanFileList.set(position + 1, _bean);
        int positionLast = mSelectedFileListView.getLastVisiblePosition();
        updateListView(position + 1, 2, false, positionLast);
    }

    @Override
    public void onCheckClick(int position, boolean checked) {

    }

    @Override
    public void onBackPressed() {
        // The finish is requested first, yet the save loop below still runs before this method
        // returns.
        super.onBackPressed();
        showWaitDialog(getResources().getString(R.string.string_please_wait_moment));
        // BeanFileList is rebuilt as the selected files followed by the unselected ones, and each
        // gets its list position as file_index. For example, 2 selected and 3 unselected files get
        // 0, 1 and then 2, 3, 4.
        BeanFileList.clear();
        BeanFileList.addAll(mSelectedBeanFileList);
        BeanFileList.addAll(mNoSelectedBeanFileList);

        for (int i = 0; i < BeanFileList.size(); i++) {
            Log.e(TAG, "bean:" + BeanFileList.get(i).toString());
            BeanFile _bean = BeanFileList.get(i);
            _bean.setFile_index(i);
            OperateBeanFile.updateData(EnvApplication.getInstance().getmDB(), _bean);
        }
        dissmissDialog();
    }

    @Override
    public void notifyDataSetChangedOver() {

    }

    @Override
    public void onSelectRemove(int position) {
        // 当前选择listview 从已选到未选
        mAdapterSelectedLoopFile.setmCurrentIndex(-1);
        mAdapterSelectedLoopFile.setmFocusAble(true);
        mAdapterNoSelectFile.setmFocusAble(false);
        BeanFile _bean = mSelectedBeanFileList.get(position);
        // remove takes the bean object rather than the index; the bean is appended at the end of
        // the unselected list.
        mSelectedBeanFileList.remove(_bean);
        _bean.setFile_select(false);
        OperateBeanFile.updateData(EnvApplication.getInstance().getmDB(), _bean);
        mNoSelectedBeanFileList.add(_bean);
        mAdapterNoSelectFile.notifyDataSetChanged();
        mAdapterSelectedLoopFile.notifyDataSetChanged();
        updateSelectNumberView();// 更新listview数量显示状态
        mNoSelectListView.clearFocus();
        mSelectedFileListView.requestFocus();
    }

    @Override
    public void onNoSelectRemove(int position) {
        // 当前选择listview 从未选到已选
        mAdapterNoSelectFile.setmCurrentIndex(-1);
        mAdapterNoSelectFile.setmFocusAble(true);
        mAdapterSelectedLoopFile.setmFocusAble(false);
        BeanFile _bean = mNoSelectedBeanFileList.get(position);
        mNoSelectedBeanFileList.remove(_bean);
        _bean.setFile_select(true);
        OperateBeanFile.updateData(EnvApplication.getInstance().getmDB(), _bean);
        mSelectedBeanFileList.add(_bean);
        mAdapterSelectedLoopFile.notifyDataSetChanged();
        mAdapterNoSelectFile.notifyDataSetChanged();
        updateSelectNumberView();// 更新listview数量显示状态
        mSelectedFileListView.clearFocus();
        mNoSelectListView.requestFocus();
    }

    /**
     * 更新已选未选文件列表显示的数量
     */
    private void updateSelectNumberView() {
        // The labels show the list sizes; for example, three selected files give 已选(3).
        mSelectedTV.setText("已选" + "(" + mSelectedBeanFileList.size() + ")");
        mNoSelectTV.setText("未选" + "(" + mNoSelectedBeanFileList.size() + ")");
    }

}
