// Stands in for cn.pedant.SweetAlert.SweetAlertDialog (cn.pedant.sweetalert:library, served only
// as an AAR whose dependency com.pnikosis:materialish-progress is not served) as the code calls
// it: a plain android.app.AlertDialog with setTitleText, setCancelText, setConfirmText,
// showCancelButton and the cancel / confirm click listeners. Its buttons are real: pressing one
// calls its listener, or dismisses the dialog when none is set.
package cn.pedant.SweetAlert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SweetAlertDialog extends AlertDialog {
    public static final int WARNING_TYPE = 3;

    private String cancelText = "Cancel";
    private String confirmText = "OK";
    private boolean showCancel;
    private OnSweetClickListener cancelListener;
    private OnSweetClickListener confirmListener;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
    }

    public SweetAlertDialog setTitleText(String title) {
        setTitle(title);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelText = text;
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmText = text;
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        showCancel = show;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    @Override
    public void show() {
        if (showCancel) {
            setButton(BUTTON_NEGATIVE, cancelText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (cancelListener != null) {
                        cancelListener.onClick(SweetAlertDialog.this);
                    } else {
                        dismiss();
                    }
                }
            });
        }
        setButton(BUTTON_POSITIVE, confirmText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (confirmListener != null) {
                    confirmListener.onClick(SweetAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        super.show();
    }
}
