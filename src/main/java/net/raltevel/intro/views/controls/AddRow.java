/*
 * Custom RelativeLayout that inflates the row_add layout as its one child, then exposes its label
 * text and its button's click listener. A guid string is kept on the view for callers to tag the
 * row; the row itself never reads it. Every constructor runs init, so the label and button exist
 * before any setter is called.
 */
package net.raltevel.intro.views.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import net.raltevel.intro.R;

/**
 * Adds a button and some text to the layout
 */
public class AddRow extends RelativeLayout {
    private RalteVelButton mAddBtn;
    private RalteVelTextView mLbl;

    /**
     * Only stored and returned; none of the row's own behavior depends on it.
     */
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

    /**
     * Converts the label's CharSequence to a String, so any styling spans are dropped.
     */
    public String getLabel() {
        return mLbl.getText().toString();
    }

    /**
     * Replaces any earlier listener; only the button, not the whole row, responds to the click.
     */
    public void setButtonClickListener(OnClickListener onClickListener) {
        mAddBtn.setOnClickListener(onClickListener);
    }

    public AddRow(Context context) {
        super(context);
        init(context);
    }

    public AddRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates against this view for layout params without attaching, then adds the row explicitly
     * so it is added once.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.row_add, this, false);

        mAddBtn = (RalteVelButton) row.findViewById(R.id.row_add_btn);
        mLbl = (RalteVelTextView) row.findViewById(R.id.row_add_lbl);

        addView(row);
    }
}
