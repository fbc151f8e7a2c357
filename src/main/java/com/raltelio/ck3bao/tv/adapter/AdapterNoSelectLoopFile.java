/*
 * Lists BeanFile entries as rows with the file name, status and a select button; clicking the
 * button reports the row's position through AdapterOnclick.onNoSelectRemove. Three fields set by
 * the caller steer focus: mFocusAble turns it on, mCurrentIndex picks the row, and mFocusState
 * picks the behavior. Only state 3 requests focus on that row's button. Each notifyDataSetChanged
 * call also tells the callback, right after the base refresh.
 */
package com.raltelio.ck3bao.tv.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.adapterinterface.AdapterOnclick;
import com.raltelio.ck3bao.tv.model.BeanFile;

import java.util.List;

public class AdapterNoSelectLoopFile extends BaseAdapter {
    private List<BeanFile> mSpaceTimeModelList;
    private ViewHolder holder;
    private Activity mActivity;
    private int mCurrentIndex;
    /**
     * Mode read by updateFocus: 1 and 2 clear the current row's button focus and 3 requests it;
     * any other value leaves focus alone. Defaults to 3.
     */
    private int mFocusState = 3;
    /**
     * Starts off, so updateFocus does nothing until setmFocusAble(true) is called.
     */
    private boolean mFocusAble = false;
    /**
     * Receives button clicks and refresh notices; notifyDataSetChanged calls it without a null
     * check, so it must be non-null before any refresh.
     */
    private AdapterOnclick mAdapterOnclick;
    private String TAG = getClass().getSimpleName();

    public AdapterNoSelectLoopFile(Activity context, List<BeanFile> list, AdapterOnclick pOnclick) {
        this.mSpaceTimeModelList = list;
        this.mActivity = context;
        this.mAdapterOnclick = pOnclick;
    }

    public boolean ismFocusAble() {
        return mFocusAble;
    }

    public void setmFocusAble(boolean mFocusAble) {
        this.mFocusAble = mFocusAble;
    }

    @Override
    public int getCount() {
        return mSpaceTimeModelList.size();
    }

    public int getmFocusState() {
        return mFocusState;
    }

    public void setmFocusState(int mFocusState) {
        this.mFocusState = mFocusState;
    }

    @Override
    public Object getItem(int position) {
        return mSpaceTimeModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getmCurrentIndex() {
        return mCurrentIndex;
    }

    public void setmCurrentIndex(int mCurrentIndex) {
        this.mCurrentIndex = mCurrentIndex;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        mAdapterOnclick.notifyDataSetChangedOver();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_file_list_item, null);
            convertView.setTag(holder);
            holder.mTvFilename = (TextView) convertView.findViewById(R.id.tv_file_name);
            holder.mTvFileState = (TextView) convertView.findViewById(R.id.tv_file_state);
            holder.IBtnSelect = (ImageButton) convertView.findViewById(R.id.ibtn_select);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String contentstr = mSpaceTimeModelList.get(position).getFile_name();
        holder.mTvFilename.setText(contentstr);

        String fileState = mSpaceTimeModelList.get(position).getFile_status();
        holder.mTvFileState.setText(fileState);

        boolean isFileSelect = mSpaceTimeModelList.get(position).isFile_select();


        // A new listener is set on each bind and captures this call's position, so a recycled
        // button always reports the row it now shows.
        holder.IBtnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mAdapterOnclick != null) {
                    mAdapterOnclick.onNoSelectRemove(position);
                }
            }
        });

        // Must run after holder points at this row's views, because updateFocus works on the
        // shared holder field rather than on a view passed in.
        updateFocus(position);
        return convertView;
    }


    /**
     * With focus enabled, the button of the row at mCurrentIndex gets focus only when mFocusState
     * is 3, and every other row's button clears focus. Example: with mCurrentIndex 2 and state 3,
     * binding row 2 requests focus and binding row 0 clears it.
     */
    private void updateFocus(int position) {
        if (mFocusAble) {
            if (position == mCurrentIndex) {
                switch (mFocusState) {
                    case 1://向上的焦点
                        holder.IBtnSelect.clearFocus();
                        break;
                    case 2://向下的焦点
                        holder.IBtnSelect.clearFocus();
                        break;
                    case 3://中间的焦点
                        holder.IBtnSelect.requestFocus();
                        break;
                }
            } else {
                holder.IBtnSelect.clearFocus();
            }
        }
    }

    private static class ViewHolder {
        TextView mTvFilename;
        TextView mTvFileState;
        ImageView mIvSelect;
        ImageButton IBtnUp;
        ImageButton IBtnDown;
        ImageButton IBtnSelect;
        View mSpaceLine;
    }
}
