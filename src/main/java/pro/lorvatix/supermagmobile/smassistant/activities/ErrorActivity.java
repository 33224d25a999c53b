/*
 * Shows a block of error text that can be scrolled and selected. It uses the "ERROR" intent extra
 * when one is present; otherwise it loads the trace file contents on a worker thread and posts
 * them to the view. The send menu item shares whatever the view currently shows through the system
 * chooser.
 */
package pro.lorvatix.supermagmobile.smassistant.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import pro.lorvatix.supermagmobile.smassistant.R;
import pro.lorvatix.supermagmobile.smassistant.models.ErrorModel;

public class ErrorActivity extends SmActivity {

    public ErrorActivity() {
        super(R.layout.activity_error, INVALID_RESID, R.menu.error_menu, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textView = findViewById(R.id.textView);
        textView.setMovementMethod(new ScrollingMovementMethod());
        textView.setTextIsSelectable(true);
        myModel = new ViewModelProvider(this).get(ErrorModel.class);
        String error = getIntent().getStringExtra("ERROR");
        // A missing or empty extra falls back to the trace file.
        if (error != null && !error.isEmpty()) {
            textView.setText(error);
        }
        else {
            traceFileRead();
        }
    }

    private void traceFileRead() {
        Runnable run = () -> {
            // The file is read on a background thread, and the result is then posted to the
            // TextView on the UI thread.
            String contents = myModel.getSmApplication().getTraceFile().getContent();
            textView.post(() -> textView.setText(contents));
        };
        new Thread(run).start();
    }

    private TextView textView;
    private ErrorModel myModel;

    public void onSendClick(MenuItem item) {
        TextView tvTraceFile = findViewById(R.id.textView);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // Shares the current view text. If the trace file is still loading, that text may still be
        // empty.
        intent.putExtra(Intent.EXTRA_TEXT, tvTraceFile.getText());
        intent.setType("text/plain");
        // A null title makes the chooser use its default title.
        Intent shareIntent = Intent.createChooser(intent, null);
        startActivity(shareIntent);
    }
}
