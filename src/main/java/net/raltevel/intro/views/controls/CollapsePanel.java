/*
 * Panel with a title, a message and a toggle icon, inflated from control_collapse_panel into this
 * LinearLayout. Constructors that receive XML attributes first run init, which creates the labels,
 * and then setAttributes, which writes the title and message into them; the reverse order would
 * hit null labels. toggle() flips the message between VISIBLE and GONE and swaps the icon and text
 * colors to match. The starting state is whatever visibility the layout gives the message.
 */
package net.raltevel.intro.views.controls;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.raltevel.intro.R;
import net.raltevel.intro.models.Log;
import net.raltevel.intro.utility.Logging;

/*
 * A panel with a title that can be toggled to show or hide its message
 */
public class CollapsePanel extends LinearLayout {

        private RalteVelTextView mTitleLbl;
        private RalteVelTextView mMessageLbl;
        private ImageView mToggleIv;

        /**
         * Without attributes no title or message is set, so both labels keep the layout's text.
         */
        public CollapsePanel(Context context) {
            super(context);
            init(context);
        }

        public CollapsePanel(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
            setAttributes(context, attrs);
        }

        public CollapsePanel(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(context);
            setAttributes(context, attrs);
        }

        private void init(final Context context) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View panel = inflater.inflate(R.layout.control_collapse_panel, this, false);

            mToggleIv = (ImageView) panel.findViewById(R.id.collapse_panel_toggle_iv);
            mTitleLbl = (RalteVelTextView) panel.findViewById(R.id.collapse_panel_title_lbl);
            mMessageLbl = (RalteVelTextView) panel.findViewById(R.id.collapse_panel_message_lbl);

            addView(panel);
        }

        /**
         * Only attributes actually present in the XML are visited, via getIndexCount and getIndex.
         */
        private void setAttributes(Context context, AttributeSet attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CollapsePanel);

            String title;
            String message;

            int attributeCount = a.getIndexCount();
            for (int i = 0; i < attributeCount; i++) {
                int attr = a.getIndex(i);
                switch (attr)
                {
                    case 0:    // panel title
                        title = a.getString(attr);
                        mTitleLbl.setText(title);
                        break;
                    case 1:    // panel message
                        message = a.getString(attr);
                        mMessageLbl.setText(message);
                        break;
                    // Any other index is logged as an error and skipped, so an unhandled attribute
                    // does not stop the rest from being applied.
                    default:
                        Logging.log("Unknown attribute for " + this.getClass().getName() + ": " + attr, Log.LogType.LOG_TYPE_ERROR);
                        break;
                }
            }

            // The TypedArray must be recycled after its last read so the platform can reuse it;
            // reading it after this is not allowed.
            a.recycle();
        }

        /**
         * Visibility of the message decides the direction: a visible message becomes GONE with the
         * close icon and gray title and message, and a hidden one becomes VISIBLE with the open
         * icon, an orange title and a dark gray message.
         */
        public void toggle() {
            Resources res = this.getResources();

            if (mMessageLbl.getVisibility() == View.VISIBLE) {
                mMessageLbl.setVisibility(View.GONE);
                mToggleIv.setImageResource(R.drawable.toggle_close);

                mTitleLbl.setTextColor(res.getColor(R.color.raltevel_gray_color));
                mMessageLbl.setTextColor(res.getColor(R.color.raltevel_gray_color));
            } else {
                mMessageLbl.setVisibility(View.VISIBLE);
                mToggleIv.setImageResource(R.drawable.toggle_open);

                mTitleLbl.setTextColor(res.getColor(R.color.raltevel_orange_color));
                mMessageLbl.setTextColor(res.getColor(R.color.raltevel_dark_gray_color));
            }
        }
}
