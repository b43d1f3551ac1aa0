/*
 * Lets the user pick one color tag from a dialog list. The tags are read from the database in
 * ascending order on a background task and added to the adapter when the read returns, so the list
 * starts out empty. The row whose tag seq equals the color id given to create shows a checked box.
 * Tapping a row reports that tag's seq through OnColorPickerListener and closes the dialog.
 * setOnColorPickerListener must be called before a row can be tapped, because onItemClick calls
 * the listener without a null check.
 */
package com.galrolia.wrifle.ui.diary.write;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.bean.ColorTag;
import com.galrolia.wrifle.database.AppDBHelper;
import com.galrolia.wrifle.database.TagColorTableHelper;
import com.galrolia.wrifle.utils.ColorUtil;

import java.util.List;

public class ColorPicker extends DialogFragment implements AdapterView.OnItemClickListener {

    private static final String SAVE_COLORID = "save_colorId";

    public static interface OnColorPickerListener {
        void onSelectColor(int colorId);
    }

    private OnColorPickerListener mListener;
    private ColorListAdapter mAdapter;
    /**
     * Stays 0 when there are no arguments; create always sets them.
     */
    private int mCurrentColorId = 0;

    public static ColorPicker create(final int currentColorId) {
        ColorPicker dialog = new ColorPicker();
        Bundle saveData = new Bundle();
        saveData.putInt(SAVE_COLORID, currentColorId);
        dialog.setArguments(saveData);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.colorpicker_title);
        if (getArguments() != null) {
            mCurrentColorId = getArguments().getInt(SAVE_COLORID);
        }
        // The selected id is fixed when the adapter is made, so the check mark cannot move while
        // the dialog is open.
        mAdapter = new ColorListAdapter(getActivity(), mCurrentColorId);
        ListView list = new ListView(getActivity());
        list.setOnItemClickListener(this);
        list.setAdapter(mAdapter);
        builder.setView(list);

        new AsyncTask<Void, Void, List<ColorTag>>() {
            @Override
            protected List<ColorTag> doInBackground(final Void... params) {
                return TagColorTableHelper.readAllTags(getActivity(), AppDBHelper.ODER.ASC);
            }

            @Override
            protected void onPostExecute(final List<ColorTag> colorTags) {
                super.onPostExecute(colorTags);
                // Each tag is added to the adapter, which redraws the list, on the main thread
                // once the read has finished.
                mAdapter.addAll(colorTags);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return builder.create();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final ColorTag colorTag = mAdapter.getItem(position);
        // The tag seq is cast to int because the listener takes an int.
        mListener.onSelectColor((int) colorTag.getTagseq());
        dismiss();
    }

    public void setOnColorPickerListener(final OnColorPickerListener listner) {
        mListener = listner;
    }

    private static class ColorListAdapter extends ArrayAdapter<ColorTag> {
        LayoutInflater mInflater;
        final int mSelectedColorId;

        public ColorListAdapter(final Context context, final int selectedColorId) {
            super(context, R.layout.write_color_picker_list_item);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mSelectedColorId = selectedColorId;
        }

        private static class ViewHolder {
            ImageView icon;
            TextView title;
            CheckBox checkBox;
        }

        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ColorTag item = getItem(position);
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.write_color_picker_list_item, null, false);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The icon is tinted with the tag's color after it passes through
            // ColorUtil.visibleColorOnWhite.
            int iconColorCode = ColorUtil.visibleColorOnWhite(item.getColor());
            holder.icon.setColorFilter(iconColorCode);
            holder.title.setText(item.title);
            // Both branches set visibility and the checked state, because a reused row may still
            // show the check mark of its previous item.
            if (item.getTagseq() == mSelectedColorId) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setVisibility(View.INVISIBLE);
                holder.checkBox.setChecked(false);
            }
            return convertView;
        }
    }

}
