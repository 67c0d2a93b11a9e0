/*
 * Shows an untitled dialog with a transparent window background, and both of its buttons cancel
 * it. onCreate inflates the layout and binds the two Button fields through ButterKnife, which
 * fills them via CongratulationsDialog_ViewBinding. Only then does it attach the click listeners.
 * Until that bind step runs, both fields are null.
 */
package com.velvitra.watermark;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.camera.muscle.photo.editor.R;

public class CongratulationsDialog extends Dialog
{

    @BindView(R.id.btn_wow)
    Button wowBtn;

    @BindView(R.id.btn_cancel)
    Button cancelBtn;

    public CongratulationsDialog(Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features have to be requested before any content is set, so this call comes ahead
        // of setContentView, and requesting a feature later throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(View.inflate(getContext(), R.layout.layout_remove_ad, null));
        // Binding has to follow setContentView because the lookups search the installed view tree
        // and fail if btn_wow or btn_cancel is missing.
        ButterKnife.bind(this);

        final Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // With this set, the back key also cancels the dialog.
        setCancelable(true);

        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancel();
            }
        });

        // The wow button behaves exactly like the cancel button, and neither listener records
        // which one was pressed.
        wowBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancel();
            }
        });
    }
}
