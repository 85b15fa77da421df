/*
 * RelativeLayout that inflates the row_delete layout as its only child and exposes its label text
 * and its image button's click listener. A guid string is stored for callers to identify the row;
 * nothing in the row reads it. All constructors run init, so the views exist once construction
 * ends.
 */
package net.raltevel.intro.views.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import net.raltevel.intro.R;

/**
 * Adds a button and some text to the layout
 */
public class DeleteRow extends RelativeLayout {
    private ImageButton mDeleteBtn;
    private RalteVelTextView mLbl;

    private String mGuid;

    public void setGuid(String guid) {
        this.mGuid = guid;
    }

    public String getGuid() {
        return mGuid;
    }

    public void setLabel(String label) {
        mLbl.setText(label);
    }

    public String getLabel() {
        return mLbl.getText().toString();
    }

    /**
     * Only the delete image button gets the listener; taps elsewhere on the row do not reach it.
     */
    public void setButtonClickListener(OnClickListener onClickListener) {
        mDeleteBtn.setOnClickListener(onClickListener);
    }

    public DeleteRow(Context context) {
        super(context);
        init(context);
    }

    public DeleteRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DeleteRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The layout is inflated without a parent, then added as the single child; when the inflater
     * service is unavailable, no child views are created.
     */
    private void init(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View row = inflater.inflate(R.layout.row_delete, null);

            mDeleteBtn = (ImageButton) row.findViewById(R.id.row_delete_btn);
            mLbl = (RalteVelTextView) row.findViewById(R.id.row_delete_lbl);

            addView(row);
        }
    }
}
