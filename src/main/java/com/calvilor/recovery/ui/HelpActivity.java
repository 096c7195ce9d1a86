/*
 * Shows the help page in a WebView under a custom title bar with a back area and a hidden right
 * button. It registers with ApplicationManager on create, removes itself on destroy and reports
 * pause and resume to StatService.
 */
package com.calvilor.recovery.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;

public class HelpActivity extends Activity{
	private static final String logTag = HelpActivity.class.getSimpleName();
        WebView helpWebView;

	@Override
      public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationManager.getInstance().addActivity(this);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        //get the ActionBar
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    setContentView(R.layout.help);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
	    ImageView backBtn = (ImageView)findViewById(R.id.ab_back_icon);
	    TextView title = (TextView)findViewById(R.id.ab_title);
	    ImageView rightBtn = (ImageView)findViewById(R.id.ab_right_btn);
	    
	    // "<return" button
	    backBtn.setVisibility(View.VISIBLE);
	    // Tapping anywhere in the back area, not just the icon, closes the page through
	    // HelpCloseClickListener.
	    findViewById(R.id.ab_back_area).setOnClickListener(
                new HelpCloseClickListener(this));
	    
	    // title
	    title.setText(R.string.helps);
	    
	    // right button
	    rightBtn.setVisibility(View.GONE);
                
                helpWebView=(WebView)findViewById(R.id.help_webview);
                // Setting a WebViewClient keeps link navigation inside this WebView instead of
                // handing it to an external browser.
                helpWebView.setWebViewClient(new HelpWebViewClient(this));
               helpWebView.loadUrl("http://docs.example/recovery/help.html");
      }

      @Override
      public void onDestroy() {
              super.onDestroy();
              ApplicationManager.getInstance().removeActivity(this);
      }
      @Override
      public void onPause() {
          super.onPause();
          StatService.onPause(this);
      }
      
      @Override
      public void onResume() {
          super.onResume();
          StatService.onResume(this);
      }
}
