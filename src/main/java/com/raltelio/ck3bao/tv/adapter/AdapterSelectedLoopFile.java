/*
 * Lists selected BeanFile entries as rows with the file name, status and three buttons: up, down
 * and select. Their clicks report the row position to AdapterOnclick as onUpClick, onDownClick and
 * onSelectRemove. The up button is hidden on the first row and the down button on the last, and
 * both are hidden when the list has one entry. updateFocus places focus using three caller-set
 * fields: mFocusAble, which starts true here, mCurrentIndex for the row, and mFocusState for which
 * of its buttons. notifyDataSetChanged also informs the callback after the base refresh.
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

public class AdapterSelectedLoopFile extends BaseAdapter {
    private List<BeanFile> mSpaceTimeModelList;
    private ViewHolder holder;
    private Activity mActivity;
    private int mCurrentIndex;
    /**
     * Picks the button that takes focus on the current row: 1 up, 2 down, 3 select, with 3 as the
     * default; any other value changes nothing.
     */
    private int mFocusState = 3;
    private AdapterOnclick mAdapterOnclick;

    private String TAG = getClass().getSimpleName();
    /**
     * Focus handling starts on here, so with mCurrentIndex at its initial 0, the first binding of
     * row 0 requests focus on its select button.
     */
    private boolean mFocusAble = true;

    public AdapterSelectedLoopFile(Activity context, List<BeanFile> list, AdapterOnclick pOnclick) {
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

    /**
     * The callback is called without a null check, unlike in the click listeners, so it must be
     * set before any refresh.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        mAdapterOnclick.notifyDataSetChangedOver();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_file_list_selected_item, null);
            convertView.setTag(holder);
            holder.mTvFilename = (TextView) convertView.findViewById(R.id.tv_file_name);
            holder.mTvFileState = (TextView) convertView.findViewById(R.id.tv_file_state);

            holder.IBtnUp = (ImageButton) convertView.findViewById(R.id.ibtn_up);
            holder.IBtnDown = (ImageButton) convertView.findViewById(R.id.ibtn_down);
            holder.IBtnSelect = (ImageButton) convertView.findViewById(R.id.ibtn_select);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every branch sets both arrows, which matters because rows are recycled. With 3 entries,
        // row 0 hides up, row 2 hides down and row 1 shows both. INVISIBLE keeps the hidden
        // button's space, so the other views in the row do not shift.
        if (mSpaceTimeModelList.size() > 1) {
            if (position == 0) {
                holder.IBtnUp.setVisibility(View.INVISIBLE);
                holder.IBtnDown.setVisibility(View.VISIBLE);

            } else if (position == mSpaceTimeModelList.size() - 1) {
                holder.IBtnUp.setVisibility(View.VISIBLE);
                holder.IBtnDown.setVisibility(View.INVISIBLE);

            } else {
                holder.IBtnUp.setVisibility(View.VISIBLE);
                holder.IBtnDown.setVisibility(View.VISIBLE);

            }
        } else {
            // A single entry can move neither way, so both arrows are hidden.
            holder.IBtnDown.setVisibility(View.INVISIBLE);
            holder.IBtnUp.setVisibility(View.INVISIBLE);
        }
        String contentstr = mSpaceTimeModelList.get(position).getFile_name();
        holder.mTvFilename.setText(contentstr);

        String fileState = mSpaceTimeModelList.get(position).getFile_status();
        holder.mTvFileState.setText(fileState);

        boolean isFileSelect = mSpaceTimeModelList.get(position).isFile_select();

        // Listeners are replaced on each bind and capture this call's position. The callbacks
        // receive only the position, so they index the same list this adapter shows.
        holder.IBtnUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                if (mAdapterOnclick != null) {
                    mAdapterOnclick.onUpClick(position);
                }
            }
        });

        holder.IBtnDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                if (mAdapterOnclick != null) {
                    mAdapterOnclick.onDownClick(position);
                }
            }
        });

        holder.IBtnSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mAdapterOnclick != null) {
                    mAdapterOnclick.onSelectRemove(position);
                }
            }
        });

        // Runs after holder points at this row's views, since updateFocus works on the shared
        // holder field.
        updateFocus(position);
        return convertView;
    }

    /**
     * For the row at mCurrentIndex, requests focus on one button and clears the other two
     * according to mFocusState. Every other row clears all three, so a recycled row that held
     * focus for an earlier position gives it up. Example: mCurrentIndex 1 and state 2 give row 1's
     * down button focus.
     */
    private void updateFocus(int position) {
        if (mFocusAble) {
            if (position == mCurrentIndex) {
                switch (mFocusState) {
                    case 1://向上的焦点
                        holder.IBtnUp.requestFocus();
                        holder.IBtnDown.clearFocus();
                        holder.IBtnSelect.clearFocus();
                        break;
                    case 2://向下的焦点
                        holder.IBtnDown.requestFocus();
                        holder.IBtnUp.clearFocus();
                        holder.IBtnSelect.clearFocus();
                        break;
                    case 3://中间的焦点
                        holder.IBtnUp.clearFocus();
                        holder.IBtnDown.clearFocus();
                        holder.IBtnSelect.requestFocus();
                        break;
                }
            } else {
                holder.IBtnUp.clearFocus();
                holder.IBtnDown.clearFocus();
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
