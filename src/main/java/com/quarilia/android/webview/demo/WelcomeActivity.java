/*
 * Shows the activity_welcome layout when created and sets up nothing else.
 */
package com.quarilia.android.webview.demo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

/**
 * 欢迎页面
 */
public class WelcomeActivity extends AppCompatActivity {

    private Button btnRedirect; // 跳转按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

    }
}
