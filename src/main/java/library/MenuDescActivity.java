/*
 * Fills a plain text screen from the intent that opened it.
 */
package library;

import android.os.Bundle;
import android.widget.TextView;

import com.br.viabee.R;

/**
 * Shows a menu entry's description: the "title" extra as the screen title and the "content" extra
 * as its text. The menu button carries the back icon.
 */
public class MenuDescActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_desc);
        setActionMenuIcon(R.drawable.back);
        String title = getIntent().getStringExtra("title");
        // Without a title extra the bar keeps its current title text.
        if (title != null)
            setActionBarTitle(title);
        TextView contentText = (TextView) findViewById(R.id.tvMenuContent);
        // A missing content extra passes null, which the TextView shows as empty.
        contentText.setText(getIntent().getStringExtra("content"));
    }
}
