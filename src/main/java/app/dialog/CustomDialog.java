/*
 * Builds a dialog from a layout chosen by the caller. The caller sets the public Builder fields,
 * then create() inflates the layout, fills the title, the message or custom content and the two
 * buttons, and returns the dialog without showing it. The layout must contain title,
 * positiveButton and negativeButton ids, since create() always looks them up and casts them.
 * message and content are looked up only when used.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritavia.irotg.R;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Set the fields directly before calling create(). Each call builds a new dialog and
	 * overwrites dialog and layoutView.
	 */
	public static class Builder {
        public Context context;
        public String title;
        public String message;
        public String positiveText;
        public String negativeText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public View contentView;
        public View layoutView;
        /**
         * Layout resource that create() inflates. It is given once, in the constructor.
         */
        public int layoutId;
        /**
         * Dialog built by the latest create() call; null before the first call.
         */
        public CustomDialog dialog;

        public Builder(Context context,int id) {
            this.context = context;
            this.layoutId = id;
        }

        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            this.dialog = dialog;
            // Inflated without a parent, so its size comes from the LayoutParams passed to
            // addContentView below.
            layoutView = inflater.inflate(layoutId, null);
            dialog.addContentView(layoutView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) layoutView.findViewById(R.id.title)).setText(title);
            // A null text hides the button with GONE. A text with a null listener shows the button
            // but attaches no click handler.
            if (positiveText != null) {
                ((Button) layoutView.findViewById(R.id.positiveButton))
                        .setText(positiveText);
                if (positiveListener != null) {
                    ((Button) layoutView.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Reports the click with this dialog and BUTTON_POSITIVE.
                                    // Nothing here dismisses the dialog, so the listener has to do
                                    // that if needed.
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                layoutView.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
            }
            if (negativeText != null) {
                ((Button) layoutView.findViewById(R.id.negativeButton))
                        .setText(negativeText);
                if (negativeListener != null) {
                    ((Button) layoutView.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Same pattern as the positive button, reporting
                                    // BUTTON_NEGATIVE.
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layoutView.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
            }
            // message takes priority. When both message and contentView are set, only the message
            // is used. For contentView, the content container is emptied first, so the custom view
            // becomes its only child and fills it.
            if (message != null) {
                ((TextView) layoutView.findViewById(R.id.message)).setText(message);
            } else if (contentView != null) {
                ((LinearLayout) layoutView.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layoutView.findViewById(R.id.content)).addView(
                        contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.FILL_PARENT));
            }
            dialog.setContentView(layoutView);
            return dialog;
        }

	}
}
