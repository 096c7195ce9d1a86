/*
 * Asks for a file name in a form under a custom title bar. A FileNameTextWatcher is attached to
 * the input field, and separate listener classes handle the back area, cancel and OK buttons.
 * sanitizeFileName is a static helper that reduces any name to the characters it allows.
 */
package com.calvilor.recovery.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvilor.recovery.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Input file name activity
 */
public class InputFileNameActivity extends Activity {
    static final String logTag = InputFileNameActivity.class.getSimpleName();
    
    Context context;
    
    private Button okButton;
    private Button cancelButton;
    EditText inputField;
    /**
     * Created during field initialization with this activity, before onCreate attaches it to
     * inputField.
     */
    TextWatcher nameWatcher = new FileNameTextWatcher(this);
    private View formView;
    
    /**
     * Keeps only ASCII letters, digits, underscore and hyphen, e.g. "my backup.v2!" becomes
     * "mybackupv2"; a name with none of these becomes an empty string.
     */
    public static String sanitizeFileName(String name) {
        String invalidChars = "[^a-zA-Z0-9_-]";
        Matcher m = Pattern.compile(invalidChars).matcher(name); 
        name = m.replaceAll(""); 
        return name;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getApplicationContext();
        // Requested before setContentView, and the title layout is set with setFeatureInt only
        // after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_input_file_name);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
        ImageView backBtn = (ImageView)findViewById(R.id.ab_back_icon);
        TextView title = (TextView)findViewById(R.id.ab_title);
        ImageView rightBtn = (ImageView)findViewById(R.id.ab_right_btn);
        
        // "<return" button
        backBtn.setVisibility(View.VISIBLE);
        // The whole back area, not only the icon, responds to taps.
        findViewById(R.id.ab_back_area).setOnClickListener(
                new InputFileNameCloseClickListener(this));
        
        // title
        title.setText(R.string.backup_partion_title);
        
        // right button
        rightBtn.setVisibility(View.GONE);
        
        formView = findViewById(R.id.input_file_name_form);
        inputField = (EditText)findViewById(R.id.dialog_input_text);
        inputField.addTextChangedListener(nameWatcher);
        
        cancelButton = (Button)this.findViewById(R.id.input_cancel);
        okButton = (Button)this.findViewById(R.id.input_ok);
        // set function listeners
        cancelButton.setOnClickListener(new InputFileNameExitClickListener(this));
        okButton.setOnClickListener(new InputFileNameConfirmClickListener(this));
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {        
        boolean processed = false;
        switch (keyCode) {
        // Back removes this activity from ApplicationManager's list and consumes the key without
        // calling finish here.
        case KeyEvent.KEYCODE_BACK:
            ApplicationManager.getInstance().removeActivity(this);
            processed = true;
            break;

        default:
            processed = super.onKeyUp(keyCode, event);
            break;
        }
        return processed;
    }
}
