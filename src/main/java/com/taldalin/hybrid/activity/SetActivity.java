/*
 * Builds label and edit pairs at runtime in one container and tags each edit with its key, so save
 * can rebuild the key-value pairs by walking the container's children. Save trims every value,
 * writes them as one JSON object over the file, and closes the screen only if that succeeds; any
 * failure is logged and shown in a toast.
 */
package com.taldalin.hybrid.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldalin.hybrid.R;
import com.taldalin.hybrid.util.CommUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The settings screen: one field per config key (R.array.hybrid_config_keys, "key=default"),
 * filled from the current config. Save writes them as the globals.txt that
 * PreludeActivity.loadContext reads, and returns to the prelude.
 */
public class SetActivity extends Activity {
    private LinearLayout fields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hybrid_settings);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("SCREEN_ORIENTATION") != null) {
            // Only applied when given; a value that is not an integer throws and stops onCreate.
            setRequestedOrientation(Integer.parseInt(extras.getString("SCREEN_ORIENTATION")));
        }
        fields = findViewById(R.id.llConfigFields);
        for (String entry : getResources().getStringArray(R.array.hybrid_config_keys)) {
            // Splits at the first '=' only, so a default may itself hold '='; each entry needs
            // one, or kv[1] is missing.
            String[] kv = entry.split("=", 2);
            TextView label = new TextView(this);
            label.setText(kv[0]);
            fields.addView(label);
            EditText edit = new EditText(this);
            edit.setTag(kv[0]);
            edit.setSingleLine(true);
            String value = CommUtil.getSharedPreference(this, kv[0]);
            // A stored value wins; with "port=8080" and nothing stored, the field shows 8080.
            edit.setText(value.isEmpty() ? kv[1] : value);
            fields.addView(edit);
        }
        findViewById(R.id.btnSaveConfig).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        try {
            JSONObject config = new JSONObject();
            for (int i = 0; i < fields.getChildCount(); i++) {
                View v = fields.getChildAt(i);
                // The labels are plain TextViews, so this test keeps only the edits and their key
                // tags.
                if (v instanceof EditText) {
                    config.put((String) v.getTag(), ((EditText) v).getText().toString().trim());
                }
            }
            // The stream closes even if the write fails, and the exception still reaches the catch
            // below, so the screen stays open.
            try (FileOutputStream out = new FileOutputStream(new File(getFilesDir(), CommUtil.GLOBALS_FILE))) {
                out.write(config.toString().getBytes(StandardCharsets.UTF_8));
            }
            finish();
        } catch (Exception e) {
            Log.e("SetActivity", "save", e);
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
