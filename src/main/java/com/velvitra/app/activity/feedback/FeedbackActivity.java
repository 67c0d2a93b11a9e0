package com.velvitra.app.activity.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.camera.muscle.photo.editor.R;

/**
 * A text field and a send button that hands the text to a mail app.
 */
public class FeedbackActivity extends Activity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        final EditText text = findViewById(R.id.et_feedback);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)));
                mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
                mail.putExtra(Intent.EXTRA_TEXT, text.getText().toString());
                // The chooser copes with no mail app installed, where startActivity(mail) would throw.
                startActivity(Intent.createChooser(mail, getString(R.string.feedback_send)));
                finish();
            }
        });
    }
}
