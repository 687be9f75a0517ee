/*
 * Shows the help screen: the instructions string gets its [version] placeholder replaced by the
 * version name, is parsed as HTML and shown in a text view whose links can be tapped, and the back
 * image closes the screen. The base context goes through LocaleManager.setLocale before attaching,
 * so later getText and getString calls read resources through the context that call returns.
 */
package com.lanroro.andybray.foxandhens;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

public class HelpActivity extends Activity {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        findViewById(R.id.imageBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // toString drops any styling spans, so the HTML markup in this string must be literal text
        // for Html.fromHtml below to parse it.
        String instructions = getText(R.string.instructions).toString();
        instructions = instructions.replace("[version]", getString(R.string.versionName));
        final TextView tvHelp = findViewById(R.id.textHelp);
        // Without LinkMovementMethod, anchors parsed from the HTML would show as links but not
        // respond to taps.
        tvHelp.setMovementMethod(LinkMovementMethod.getInstance());
        tvHelp.setLinkTextColor(getResources().getColor(R.color.chat_text_local));

        // The one-argument fromHtml is deprecated from API 24, so newer devices pass the legacy
        // mode flag explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            tvHelp.setText(Html.fromHtml(instructions, Html.FROM_HTML_MODE_LEGACY));
        else
            tvHelp.setText(Html.fromHtml(instructions));
    }
}
