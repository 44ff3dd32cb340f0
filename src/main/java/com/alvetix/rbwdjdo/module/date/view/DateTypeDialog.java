/*
 * Dialog whose content is a plain list of type names; tapping a row reports that name and the id
 * at the same index, then dismisses.
 */
package com.alvetix.rbwdjdo.module.date.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alvetix.rbwdjdo.R;

/**
 * 约会类型选择, 选中后关闭
 */
public class DateTypeDialog extends Dialog {
    private OnTypeSelectedListener listener;

    public interface OnTypeSelectedListener {
        void onTypeSelected(String name, int id);
    }

    /**
     * names and ids are parallel arrays: row i reports names[i] and ids[i], so ids needs at least
     * as many entries as names, and the listener must be set before the first tap.
     */
    public DateTypeDialog(Context context, int theme, String[] names, int[] ids) {
        super(context, theme);
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.yh_date_dialog_item, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            listener.onTypeSelected(names[position], ids[position]);
            dismiss();
        });
        setContentView(listView);
    }

    public void setOnTypeSelectedListener(OnTypeSelectedListener listener) {
        this.listener = listener;
    }
}
