/*
 * Each picker row is built by hand: a recycled or newly inflated row is filled from the
 * ItemSpinner at its position, then marked or dimmed from state fixed at construction. The
 * selected position and the no-voice list never change after that, so a different choice needs a
 * new adapter.
 */
package com.my.translate.languagetranslator.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.my.translate.languagetranslator.R;

import java.util.Arrays;
import java.util.List;

/**
 * Language picker rows: flag and name in txt_lang. The row at selectedPosition is marked, and the
 * languages listed in novoice (which may be null) are dimmed.
 */
public class SpinnerAdapter extends ArrayAdapter<ItemSpinner> {
    private int mLayout;
    private int mSelectedPosition;
    private List<String> mNoVoice;

    public SpinnerAdapter(Context context, int layout, int textViewResourceId, List<ItemSpinner> items,
                          int selectedPosition, String[] novoice) {
        super(context, layout, textViewResourceId, items);
        mLayout = layout;
        mSelectedPosition = selectedPosition;
        // Kept as a list so each row can test membership with contains; a null list dims no row.
        mNoVoice = novoice == null ? null : Arrays.asList(novoice);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        ItemSpinner item = getItem(position);
        TextView txtLang = row.findViewById(R.id.txt_lang);
        txtLang.setText(item.getText());
        txtLang.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
        boolean selected = position == mSelectedPosition;
        row.setSelected(selected);
        // Both branches set the background, and the next line sets alpha on every row, because
        // rows are recycled. A view that last showed the selected row would otherwise keep its
        // colour: with mSelectedPosition 3, the view reused at position 7 gets background 0.
        row.setBackgroundResource(selected ? R.color.selected_language : 0);
        // Matching is by the shown name, so a novoice entry dims a row only when it equals the
        // picker text exactly.
        row.setAlpha(mNoVoice != null && mNoVoice.contains(item.getText()) ? 0.5f : 1f);
        return row;
    }
}
